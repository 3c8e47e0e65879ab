package com.ralnoro.graphics.util.gtk;

/**
 * A numeric input: a NumericPipe or a constant.
 */
public class NumericPort extends Port<NumericPipe> implements NumericPipe {

   private double value = Double.NaN;

   public void setValue(double value) {
      this.value = value;
      source = null;
   }

   public double getValue(int row) throws MissingValueException {
      return source != null ? source.getValue(row) : value;
   }
}
