package com.ralnoro.graphics.util.gtk;

import java.util.ArrayList;

/**
 * An in-memory column of doubles, itself a pipe. NaN is a missing value; a row past the end throws
 * IndexOutOfBoundsException.
 */
public class NumericVector implements NumericPipe {

   private ArrayList<Double> values = new ArrayList<Double>();

   public void addValue(double value) {
      values.add(value);
   }

   public double getValue(int row) throws MissingValueException {
      double d = values.get(row);
      if (Double.isNaN(d)) {
         throw new MissingValueException(d);
      }
      return d;
   }

   public Formatter getFormatter() {
      return new Formatter();
   }

   public void init(AInitAction initAction) {
   }

   public void reset(AResetAction resetAction) {
   }
}
