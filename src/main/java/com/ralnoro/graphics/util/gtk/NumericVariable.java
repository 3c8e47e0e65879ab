package com.ralnoro.graphics.util.gtk;

/**
 * A variable of numbers. The value pipe gives each row's number, throwing MissingValueException
 * for NaN.
 */
public abstract class NumericVariable extends Variable {

   /** The number of each row. */
   public final NumericPipe value = new NumericValuePipe();

   private class NumericValuePipe extends VariablePipe implements NumericPipe {
      public double getValue(int row) throws MissingValueException {
         Object v = getObject(row);
         double d = v != null ? ((Number)v).doubleValue() : Double.NaN;
         if (Double.isNaN(d)) {
            throw new MissingValueException(d);
         }
         return d;
      }
   }

   /** The largest non-missing value, NaN if there is none. */
   public double getMax() {
      double max = Double.NaN;
      int n = getValueCount();
      for (int i = 0; i < n; i++) {
         Object v = getObject(i);
         double d = v != null ? ((Number)v).doubleValue() : Double.NaN;
         if (!Double.isNaN(d) && (Double.isNaN(max) || d > max)) {
            max = d;
         }
      }
      return max;
   }
}
