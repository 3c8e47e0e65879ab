package com.ralnoro.graphics.util.gtk;

import java.util.HashMap;

/**
 * Maps each category to the number given for it, such as its position on a discrete axis. An
 * unknown category gives NaN.
 */
public class StringToNumericMap extends NumericMap {

   private HashMap<String, Double> values = new HashMap<String, Double>();

   /**
    * @param keys The categories.
    * @param numbers The number of each category, in the same order.
    */
   public StringToNumericMap(String[] keys, double[] numbers) {
      for (int i = 0; i < keys.length; i++) {
         values.put(keys[i], numbers[i]);
      }
   }

   public double getValue(String key) {
      Double d = values.get(key);
      return d != null ? d : Double.NaN;
   }
}
