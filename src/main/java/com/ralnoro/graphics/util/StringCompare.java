package com.ralnoro.graphics.util;

/**
 * Orders strings for sorting.
 */
public class StringCompare {

   /**
    * Compares without regard to case, so "a" and "B" sort as in the alphabet; strings differing
    * only in case are ordered by String.compareTo, so only equal strings give 0.
    */
   public static int compareTo(String a, String b) {
      int rc = a.compareToIgnoreCase(b);
      if (rc == 0) {
         rc = a.compareTo(b);
      }
      return rc;
   }
}
