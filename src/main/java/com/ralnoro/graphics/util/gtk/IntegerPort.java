package com.ralnoro.graphics.util.gtk;

/**
 * An integer input: a constant, or a NumericPipe whose values are truncated.
 */
public class IntegerPort extends Port<NumericPipe> implements IntegerPipe {

   private int value = 0;

   public void setValue(int value) {
      this.value = value;
      source = null;
   }

   public int getValue(int row) throws MissingValueException {
      return source != null ? (int)source.getValue(row) : value;
   }
}
