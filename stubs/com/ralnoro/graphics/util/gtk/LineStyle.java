// Stand-in for the renderer's line style: visibility, colour, width and stipple of an outline.
package com.ralnoro.graphics.util.gtk;

import java.awt.Color;

/**
 * Stores outline settings; only visibility, true by default, can be read back.
 */
public class LineStyle {

   private boolean visible = true;
   private Color color;
   private int width;
   private int stipplePattern;
   private int stippleFactor;

   public boolean isVisible() {
      return visible;
   }

   public void setVisible(boolean visible) {
      this.visible = visible;
   }

   public void setColor(Color color) {
      this.color = color;
   }

   public void setWidth(int width) {
      this.width = width;
   }

   public void setStipplePattern(int stipplePattern) {
      this.stipplePattern = stipplePattern;
   }

   public void setStippleFactor(int stippleFactor) {
      this.stippleFactor = stippleFactor;
   }
}
