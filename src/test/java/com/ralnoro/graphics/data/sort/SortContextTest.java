/*
 * Tests sort contexts built by SortContextFactory over a six-row table. It covers one or more sort
 * variables, both directions, sorting within a subset, resorting when the table fires, and
 * releasing listeners on dispose. getSortedIndex(i, filter) gives the table row at sorted place i,
 * or the subset position when a subset filter is passed.
 */
package com.ralnoro.graphics.data.sort;

import static com.ralnoro.graphics.data.sort.SortContext.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ralnoro.graphics.data.TableFilter;
import com.ralnoro.graphics.silk.interfaces.DataFilterReadInterface;

import org.junit.jupiter.api.Test;

class SortContextTest {

   private final TableFilter table = new TableFilter("g,x",
         new Object[] {"b", 3.0}, new Object[] {"a", 1.0}, new Object[] {"B", Double.NaN},
         new Object[] {"a", 3.0}, new Object[] {"b", 1.0}, new Object[] {"a", 2.0});

   private static int[] order(SortContext sc, DataFilterReadInterface filter, int n) {
      int[] rows = new int[n];
      for (int i = 0; i < n; i++) {
         rows[i] = sc.getSortedIndex(i, filter);
      }
      return rows;
   }

   private SortContext sort(int order, String... vars) {
      return SortContextFactory.createSortContext(table.filter, vars, order);
   }

   @Test
   void sortsByOneVariableBothWays() {
      // NaN counts below every number, so it leads ascending and ends descending; equal values
      // keep data order both ways, so descending is not the ascending list reversed.
      assertArrayEquals(new int[] {2, 1, 4, 5, 0, 3}, order(sort(SORT_ASCENDING, "x"), null, 6));
      assertArrayEquals(new int[] {0, 3, 5, 1, 4, 2}, order(sort(SORT_DESCENDING, "x"), null, 6));
      // Strings sort a before B before b.
      assertArrayEquals(new int[] {1, 3, 5, 2, 0, 4}, order(sort(SORT_ASCENDING, "g"), null, 6));
   }

   @Test
   void laterVariablesBreakTiesAlsoOnResort() {
      SortContext sc = sort(SORT_ASCENDING, "g", "x");
      assertArrayEquals(new int[] {1, 5, 3, 2, 4, 0}, order(sc, null, 6));
      table.rows[0][1] = 1.0;
      table.rows[3][0] = "b";
      table.rows[5][1] = 1.0;
      table.fire(3, null, false);
      // After the edits and the event, the a rows 1 and 5 tie at 1.0, B is row 2, and the b rows 0
      // and 4 tie at 1.0 ahead of row 3 at 3.0.
      assertArrayEquals(new int[] {1, 5, 2, 0, 4, 3}, order(sc, null, 6));
      assertArrayEquals(new int[] {3, 0, 4, 2, 1, 5}, order(sort(SORT_DESCENDING, "g", "x"), null, 6));
   }

   @Test
   void sortsWithinSubsetAndFollowsSourceChanges() {
      TableFilter sub = new TableFilter("g,x");
      sub.subset = new int[] {0, 2, 3, 5};
      SortContext sc = sort(SORT_ASCENDING, "x");
      assertArrayEquals(new int[] {1, 3, 0, 2}, order(sc, sub.filter, 4));
      table.rows[5][1] = 9.0;
      table.fire(3, null, false);
      assertArrayEquals(new int[] {1, 0, 2, 3}, order(sc, sub.filter, 4));
      SortContextFactory.dispose(sc);
      // After dispose, neither the table nor the subset filter holds a listener.
      assertTrue(table.listeners.isEmpty() && sub.listeners.isEmpty());
   }

   @Test
   void refusesNullAndUnknownModels() {
      assertThrows(IllegalArgumentException.class,
            () -> SortContextFactory.createSortContext(null, new String[] {"x"}, SORT_ASCENDING));
      assertThrows(IllegalArgumentException.class,
            () -> SortContextFactory.createSortContext("model", new String[] {"x"}, SORT_ASCENDING));
   }
}
