/*
 * Holds a numeric range as two doubles fixed by the constructor and only read afterwards; no order
 * between min and max is enforced.
 */
package com.ralnoro.graphics.applets.statgraph.sgchart.range;

/**
 * A numeric range from min to max.
 */
public class ContinuousRange extends DataRange {

   private double min;
   private double max;

   public ContinuousRange(double min, double max) {
      this.min = min;
      this.max = max;
   }

   public double getMin() {
      return min;
   }

   public double getMax() {
      return max;
   }
}
