package com.ralnoro.graphics.applets.statgraph.sgchart.attrs;

import java.awt.Color;

/**
 * The colour part shared by the graphic attributes: a colour and a transparency, where a
 * transparency of -1, the default, means not set.
 */
public abstract class ColorAttr {

   private Color color;
   private double transparency = -1;

   protected ColorAttr(Color color) {
      this.color = color;
   }

   public Color getColor() {
      return color;
   }

   /**
    * @param color The colour; null means none.
    */
   public void setColor(Color color) {
      this.color = color;
   }

   /**
    * @return The transparency from 0 (opaque) to 1, or -1 when not set.
    */
   public double getTransparency() {
      return transparency;
   }

   public void setTransparency(double transparency) {
      this.transparency = transparency;
   }
}
