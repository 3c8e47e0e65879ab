package com.ralnoro.graphics.util;

/**
 * A bin of an axis: a numeric interval from min to max, or a discrete value. A discrete bin of a
 * numeric variable has min, max and midpoint at its value; one of a string variable has them NaN.
 */
public class Bin {

   private double min;
   private double max;
   private String discreteValue;

   public Bin(double min, double max) {
      this.min = min;
      this.max = max;
   }

   public Bin(String discreteValue, double value) {
      this.discreteValue = discreteValue;
      this.min = value;
      this.max = value;
   }

   public double getMin() {
      return min;
   }

   public double getMax() {
      return max;
   }

   public double getMidpoint() {
      return (min + max) / 2;
   }

   /** The formatted value of a discrete bin, null for an interval. */
   public String getDiscreteValue() {
      return discreteValue;
   }
}
