package com.ralnoro.graphics.util.gtk;

/**
 * Thrown by a pipe whose value at a row is missing. The missing value itself (NaN for a number,
 * null or blank for a string) is carried along, so that a caller can label it.
 */
public class MissingValueException extends Exception {

   private final Object missingValue;

   public MissingValueException(Object missingValue) {
      super("missing value");
      this.missingValue = missingValue;
   }

   public Object getMissingValue() {
      return missingValue;
   }
}
