package com.ralnoro.graphics.applets.statgraph.sgchart.attrs;

/**
 * Marker attributes: colour, shape code and size. A new one sets none of them: its colour is null
 * and its shape and size are -1 (a negative shape or size means not set).
 */
public class MarkerAttrs extends ColorAttr {

   private int shape = -1;
   private int size = -1;

   public MarkerAttrs() {
      super(null);
   }

   public int getShape() {
      return shape;
   }

   public void setShape(int shape) {
      this.shape = shape;
   }

   public int getSize() {
      return size;
   }

   public void setSize(int size) {
      this.size = size;
   }
}
