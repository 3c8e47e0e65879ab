package com.ralnoro.graphics.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;

/**
 * Reads the items of a source that is an array, a Collection or a single value (one item).
 */
public class Extract {

   private static final int SINGLE = 0;
   private static final int ARRAY = 1;
   private static final int COLLECTION = 2;

   /**
    * Gives the kind of the source, to hand to getNumberItems.
    */
   public static int getSourceType(Object source) {
      if (source != null && source.getClass().isArray()) {
         return ARRAY;
      }
      if (source instanceof Collection) {
         return COLLECTION;
      }
      return SINGLE;
   }

   /**
    * Gives the number of items elements enumerates for the source of that kind.
    */
   public static int getNumberItems(Object source, int sourceType) {
      if (sourceType == ARRAY) {
         return Array.getLength(source);
      }
      if (sourceType == COLLECTION) {
         return ((Collection)source).size();
      }
      return 1;
   }

   /**
    * Enumerates the source's items in order.
    */
   public static Enumeration elements(final Object source) {
      int sourceType = getSourceType(source);
      if (sourceType == COLLECTION) {
         return Collections.enumeration((Collection)source);
      }
      if (sourceType == SINGLE) {
         return Collections.enumeration(Collections.singletonList(source));
      }
      return new Enumeration() {
         private int next = 0;

         public boolean hasMoreElements() {
            return next < Array.getLength(source);
         }

         public Object nextElement() {
            return Array.get(source, next++);
         }
      };
   }
}
