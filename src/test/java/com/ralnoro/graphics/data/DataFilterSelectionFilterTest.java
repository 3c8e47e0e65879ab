/*
 * Tests a view that shows only the selected rows of a base data filter, renumbered from zero, and
 * that rebuilds itself on the base's events. open fills the nine one-variable TableFilter rows
 * with r * 10.0, marks the given rows and records the type of each event the view relays. The
 * table tells no listener by itself, so each test edits base.selected and then calls base.fire.
 */
package com.ralnoro.graphics.data;

import static org.junit.jupiter.api.Assertions.*;

import com.ralnoro.graphics.data.sort.SortContext;
import com.ralnoro.graphics.data.sort.SortContextFactory;
import com.ralnoro.graphics.silk.event.DataFilterListenerInterface;
import com.ralnoro.graphics.silk.event.DvrDataFilterEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DataFilterSelectionFilterTest {

   private final TableFilter base = new TableFilter("x", new Object[9][]);
   private final List<Integer> heard = new ArrayList<>();
   private DataFilterSelectionFilter view;

   private void open(int... selectedRows) {
      for (int r = 0; r < 9; r++) {
         base.rows[r] = new Object[] {r * 10.0};
      }
      for (int r : selectedRows) {
         base.selected[r] = true;
      }
      view = new DataFilterSelectionFilter(base.filter);
      // The cast gives the lambda a target type, because addDataFilterListener takes any object,
      // as the String refused at the end of the first test shows.
      view.addDataFilterListener((DataFilterListenerInterface)e -> heard.add(e.type));
   }

   @Test
   void viewsSelectedRowsAndFollowsSelectionEvents() {
      open(1, 4, 7);
      assertEquals(3, view.getNumberObservations(-1));
      // Arguments are variable, then view row: view row 1 of the selected rows 1, 4 and 7 is base
      // row 4, so 40.0.
      assertEquals(40.0, view.getValue(0, 1));
      base.selected[2] = true;
      base.fire(2, new int[] {2}, false);
      assertEquals(4, view.getNumberObservations(-1));
      assertEquals(20.0, view.getValue(0, 1));
      // The base sent type 2, but the view's listener heard a single type 3; building the view
      // sent nothing.
      assertEquals(List.of(3), heard);
      assertFalse(view.addDataFilterListener("not a listener"));
   }

   @Test
   void eventBranchesAndRowsOutsideTheView() {
      open(1, 4, 7);
      assertThrows(ArrayIndexOutOfBoundsException.class, () -> view.getValue(0, 3));
      // other events wait until adjusting stops
      base.selected[8] = true;
      base.fire(5, null, true);
      assertEquals(3, view.getNumberObservations(-1));
      base.fire(5, null, false);
      assertEquals(4, view.getNumberObservations(-1));
      // a selection event with no array clears the view; the base keeps one registration
      base.fire(2, null, false);
      assertEquals(0, view.getNumberObservations(-1));
      // Each of the three events, the adjusting one included, reached the listener as type 3.
      assertEquals(List.of(3, 3, 3), heard);
      assertEquals(1, base.listeners.size());
      // a new base takes the registration from the old one
      TableFilter other = new TableFilter("x", new Object[] {5.0});
      assertTrue(view.setSource(other.filter));
      assertTrue(base.listeners.isEmpty());
      assertEquals(1, other.listeners.size());
   }

   @Test
   void sortOverTheViewFollowsBaseSelection() {
      open(1, 4, 7);
      SortContext sc = SortContextFactory.createSortContext(view, new String[] {"x"},
            SortContext.SORT_DESCENDING);
      List<Integer> baseHeard = new ArrayList<>();
      base.listeners.add((DataFilterListenerInterface)e -> baseHeard.add(e.type));
      base.selected[8] = true;
      base.fire(2, new int[] {8}, false);
      // the view's own event re-sorts its 4 rows; the base's other listeners hear the event as sent
      assertEquals(3, sc.getSortedIndex(0, null));
      assertEquals(List.of(2), baseHeard);
   }
}
