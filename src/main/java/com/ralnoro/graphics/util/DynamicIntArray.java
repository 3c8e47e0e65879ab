package com.ralnoro.graphics.util;

/**
 * A list of ints that grows as values are added, kept in insertion order.
 */
public class DynamicIntArray {

   private int[] values = new int[16];
   private int count = 0;

   public void add(int value) {
      if (count == values.length) {
         int[] grown = new int[values.length * 2];
         System.arraycopy(values, 0, grown, 0, count);
         values = grown;
      }
      values[count++] = value;
   }

   /**
    * Gives the index-th value added; an index outside the added values throws.
    */
   public int get(int index) {
      if (index < 0 || index >= count) {
         throw new ArrayIndexOutOfBoundsException(index);
      }
      return values[index];
   }

   public int getNumberElements() {
      return count;
   }

   /**
    * Empties the list; it can be added to again.
    */
   public void removeAll() {
      count = 0;
   }
}
