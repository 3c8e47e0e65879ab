package com.ralnoro.graphics.anno;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;

/**
 * Base annotation class for annotations using the line stroke
 * 
 *
 */
public abstract class AbstractLineAnno extends AbstractAnno {

   // Line color
   protected Color lineColor;

   // Controls line style - defaults to simple stroke
   protected BasicStroke stroke = new BasicStroke();

   // Offset
   protected double offset = 0;

   public Color getLineColor() {
      return lineColor;
   }

   // Set the line color
   public void setLineColor(Color lineColor) {
      this.lineColor = lineColor;
   }

   /**
    * Returned as Stroke, but setLineStroke only accepts BasicStroke, so the field always holds a
    * BasicStroke. It defaults to a solid line of width 1.
    */
   public Stroke getLineStroke() {
      return stroke;
   }

   public void setLineStroke(BasicStroke stroke) {
      this.stroke = stroke;
   }
}
