package com.ralnoro.graphics.util.gtk;

/**
 * A boolean input: a constant, or a NumericPipe read as true where it is not 0.
 */
public class BooleanPort extends Port<NumericPipe> implements BooleanPipe {

   private boolean value = false;

   public void setValue(boolean value) {
      this.value = value;
      source = null;
   }

   public boolean getValue(int row) throws MissingValueException {
      return source != null ? source.getValue(row) != 0 : value;
   }
}
