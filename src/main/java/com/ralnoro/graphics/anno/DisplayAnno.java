package com.ralnoro.graphics.anno;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;

/**
 * Base annotation class for annotations with a fill and a border
 *
 */
public abstract class DisplayAnno extends AbstractAnno {

   // Draw the border?
   protected boolean border = false;

   // Controls the border style - defaults to simple stroke
   protected BasicStroke borderStroke = new BasicStroke();

   // Border color
   protected Color borderColor;

   // Fill the background?
   protected boolean background = false;

   // Background color
   protected Color backgroundColor;

   public boolean isBorder() {
      return border;
   }

   public void setBorder(boolean border) {
      this.border = border;
   }

   /**
    * Returned as Stroke, but setBorderStroke only accepts BasicStroke, so the field always holds a
    * BasicStroke.
    */
   public Stroke getBorderStroke() {
      return borderStroke;
   }

   public void setBorderStroke(BasicStroke borderStroke) {
      this.borderStroke = borderStroke;
   }

   public Color getBorderColor() {
      return borderColor;
   }

   public void setBorderColor(Color borderColor) {
      this.borderColor = borderColor;
   }

   public boolean isBackground() {
      return background;
   }

   public void setBackground(boolean background) {
      this.background = background;
   }

   public Color getBackgroundColor() {
      return backgroundColor;
   }

   public void setBackgroundColor(Color backgroundColor) {
      this.backgroundColor = backgroundColor;
   }
}
