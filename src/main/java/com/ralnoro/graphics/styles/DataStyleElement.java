package com.ralnoro.graphics.styles;

import java.awt.Color;

/**
 * The look of one data series in a style: the colour its areas are filled with, and the default
 * colour used where a value has no colour of its own (such as a missing value).
 */
public class DataStyleElement {

   private Color fillColor;
   private Color defaultColor;

   public DataStyleElement(Color fillColor, Color defaultColor) {
      this.fillColor = fillColor;
      this.defaultColor = defaultColor;
   }

   public Color getFillColor() {
      return fillColor;
   }

   public Color getDefaultColor() {
      return defaultColor;
   }
}
