package com.ralnoro.graphics.util.gtk;

import java.text.Format;

/**
 * Turns a value into its display text: a String passes through, a number goes through the format
 * when one is set (else Double.toString, dropping a ".0" on whole numbers), and null gives "".
 */
public class Formatter {

   private Format format;

   public Formatter() {
   }

   public Formatter(Format format) {
      this.format = format;
   }

   public String format(Object value) {
      if (value == null) {
         return "";
      }
      if (value instanceof String) {
         return (String)value;
      }
      if (format != null) {
         return format.format(value);
      }
      if (value instanceof Double || value instanceof Float) {
         double d = ((Number)value).doubleValue();
         if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
            return Long.toString((long)d);
         }
      }
      return value.toString();
   }
}
