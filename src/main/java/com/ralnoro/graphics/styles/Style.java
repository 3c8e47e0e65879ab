package com.ralnoro.graphics.styles;

/**
 * A palette of data style elements. Series are numbered from 0; past the last element the
 * palette starts again from the first.
 */
public class Style {

   private DataStyleElement[] elements;

   public Style(DataStyleElement... elements) {
      this.elements = elements;
   }

   public DataStyleElement getDataStyleElement(int index) {
      return elements[index % elements.length];
   }
}
