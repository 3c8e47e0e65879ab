/*
 * Tests a sort context whose order and variables change after creation, over a six-row table of a
 * group string g and a number x, with one x missing. Each setter's result tells whether it was
 * accepted, and listeners get the context as the event source. order concatenates the sorted
 * indexes, either over all six rows or over the positions of a subset filter.
 */
package com.ralnoro.graphics.data.sort;

import static com.ralnoro.graphics.data.sort.SortContext.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ralnoro.graphics.data.TableFilter;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class MutableSortContextTest {

   private final TableFilter table = new TableFilter("g,x",
         new Object[] {"b", 3.0}, new Object[] {"a", 1.0}, new Object[] {"B", Double.NaN},
         new Object[] {"a", 3.0}, new Object[] {"b", 1.0}, new Object[] {"a", 2.0});

   private static String order(SortContext sc, TableFilter filter) {
      StringBuilder sb = new StringBuilder();
      int n = filter == null ? 6 : filter.subset.length;
      for (int i = 0; i < n; i++) {
         sb.append(sc.getSortedIndex(i, filter == null ? null : filter.filter));
      }
      return sb.toString();
   }

   @Test
   void changesSortAndTellsListeners() {
      MutableSortContext sc = SortContextFactory.createMutableSortContext(table.filter,
            new String[] {"x"}, SORT_ASCENDING);
      List<Object> heard = new ArrayList<>();
      sc.addSortContextListener(e -> heard.add(e.getSource()));
      assertTrue(sc.setSortOrder(SORT_DESCENDING));
      // Descending x gives the 3.0 rows 0 and 3, then 5, then the 1.0 rows 1 and 4, then the NaN
      // row 2 last; tied rows keep data order.
      assertEquals("035142", order(sc, null));
      assertTrue(sc.setSortVariables(new String[] {"g", "x"}));
      // Descending g ranks b above B above a; ties in g fall to x, so the a rows go 3, 5, 1.
      assertEquals("042351", order(sc, null));
      assertTrue(sc.setSortVariable("g"));
      assertEquals("042135", order(sc, null));
      assertEquals(List.of(sc, sc, sc), heard);
   }

   @Test
   void dataOrderRefusalsAndQuietSetter() {
      MutableSortContext sc = SortContextFactory.createMutableSortContext(table.filter,
            new String[] {"x"}, SORT_ASCENDING);
      TableFilter sub = new TableFilter("g,x");
      sub.subset = new int[] {0, 2, 3, 5};
      // Indexes are subset positions: positions 0, 1, 2 and 3 hold 3.0, NaN, 3.0 and 2.0, so
      // ascending gives 1, 3, 0, 2.
      assertEquals("1302", order(sc, sub));
      int[] heard = new int[1];
      sc.addSortContextListener(e -> heard[0]++);
      // a refused variable keeps the sort, and listeners still hear of it
      assertFalse(sc.setSortVariable("zz"));
      assertTrue(sc.setSortOrder(SORT_ASCENDING));
      assertEquals(1, heard[0]);
      assertEquals("214503", order(sc, null));
      // the subset order follows a change of direction
      assertTrue(sc.setSortOrder(SORT_DESCENDING));
      assertEquals("0231", order(sc, sub));
      assertTrue(sc.setSortOrder(SORT_DATA));
      assertEquals("012345", order(sc, null));
      assertTrue(sc.setSort(SORT_ASCENDING, "x"));
      assertEquals("214503", order(sc, null));
      assertEquals("1302", order(sc, sub));
      // Three changes bring only two more events: the test treats setSort as the setter that tells
      // no listener.
      assertEquals(3, heard[0]);
      // data order keeps the variables, so a change of direction sorts by them again
      assertTrue(sc.setSortOrder(SORT_DATA));
      assertTrue(sc.setSortOrder(SORT_DESCENDING));
      assertEquals("035142", order(sc, null));
   }
}
