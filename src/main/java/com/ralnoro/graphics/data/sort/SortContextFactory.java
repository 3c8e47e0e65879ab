package com.ralnoro.graphics.data.sort;

/**
 * Makes and disposes sort contexts. A model no data filter reads, or null, is refused with an
 * IllegalArgumentException; variables the model lacks leave the context in data order.
 */
public class SortContextFactory {

   /**
    * Makes a context sorted by the variables in order (SortContext.SORT_ASCENDING,
    * SORT_DESCENDING or SORT_DATA).
    */
   public static SortContext createSortContext(Object model, String[] variables, int order) {
      SortContext sc = new SortContext(model);
      sc.setSort(order, variables);
      return sc;
   }

   public static MutableSortContext createMutableSortContext(Object model, String[] variables,
         int order) {
      return new MutableSortContext(model, variables, order);
   }

   /**
    * Stops the context listening to its filters and releases its order.
    */
   public static void dispose(SortContext sc) {
      sc.dispose();
   }
}
