package com.ralnoro.graphics.util.gtk;

/**
 * Labels for values.
 */
public class ValueMap {

   /**
    * The label a missing value formats to: "." for a numeric missing value, blank for a string.
    */
   public static String getDefaultMissingValueLabel(Object missingValue) {
      return missingValue instanceof Number ? "." : "";
   }
}
