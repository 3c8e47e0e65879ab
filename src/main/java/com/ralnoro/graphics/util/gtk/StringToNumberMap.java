package com.ralnoro.graphics.util.gtk;

import java.util.HashMap;

/**
 * Maps each category to its position by number: the output range is cut into one equal slot per
 * category, in the order given, and category i goes to the middle of slot i. An unknown category
 * gives NaN.
 */
public class StringToNumberMap extends NumericMap {

   private HashMap<String, Integer> numbers = new HashMap<String, Integer>();
   private double outMin;
   private double outMax;
   private int count;

   /**
    * @param keys The categories, in order.
    * @param outMin The start of the output range.
    * @param outMax The end of the output range.
    */
   public StringToNumberMap(String[] keys, double outMin, double outMax) {
      for (int i = 0; i < keys.length; i++) {
         numbers.put(keys[i], i);
      }
      count = keys.length;
      this.outMin = outMin;
      this.outMax = outMax;
   }

   public double getValue(String key) {
      Integer i = numbers.get(key);
      if (i == null) {
         return Double.NaN;
      }
      return outMin + (i + 0.5) * (outMax - outMin) / count;
   }
}
