/*
 * Bins paired x and y values into a 2 by 2 grid and checks cell counts, the rows in each cell, one
 * summary row per non-empty cell, tick values, bin sizes and the cell behind a select result.
 * Numeric axes use the given ranges, a boundary rule for values on an inner edge, optional row
 * weights and custom cut points. A string x axis gets one bin per distinct value.
 */
package com.ralnoro.graphics.common.heatmap;

import static org.junit.jupiter.api.Assertions.*;

import com.ralnoro.graphics.applets.statgraph.sgchart.range.ContinuousRange;
import com.ralnoro.graphics.util.Bin;
import com.ralnoro.graphics.util.gtk.NumericVectorVariable;
import com.ralnoro.graphics.util.gtk.StringVectorVariable;
import com.ralnoro.graphics.util.gtk.Variable;
import com.ralnoro.graphics.util.gtk.gl.SelectResult;
import org.junit.jupiter.api.Test;

class HeatmapBinningUtilityTest {

   static final double NaN = Double.NaN;

   static NumericVectorVariable num(double... v) {
      NumericVectorVariable var = new NumericVectorVariable();
      var.connectFrom(v);
      return var;
   }

   /**
    * Reads each value as a Double, so it works only on numeric variables.
    */
   static double[] column(Variable v) {
      double[] d = new double[v.getValueCount()];
      for (int i = 0; i < d.length; i++) {
         d[i] = (Double) Variable.getValue(v, i, false);
      }
      return d;
   }

   static HeatmapBinningUtility binned(Variable x, Variable color) {
      HeatmapBinningUtility h = new HeatmapBinningUtility();
      h.setXVariable(x);
      // The y values shared by both tests. Over 0..20 with two bins, values below 10 fall low, and
      // 10 and above fall high.
      h.setYVariable(num(1, 12, 3, 15, 12, 18, 14, 11, 12, 5, 19, 10));
      h.setColorVariable(color);
      h.setXNumberOfBins(2);
      h.setYNumberOfBins(2);
      return h;
   }

   @Test
   void binsNumericAxes() {
      // Rows 0 to 11: row 8 holds the edge value 5, row 9 is NaN, and rows 10 and 11 hold the
      // range ends 0 and 10.
      NumericVectorVariable x = num(1, 2, 3, 4, 6, 7, 8, 9, 5, NaN, 0, 10);
      HeatmapBinningUtility h = binned(x, num(0, 3, 6, 9, 12, 15, 18, 21, 24, 27, 30, 33));
      ContinuousRange xr = new ContinuousRange(0, 10), yr = new ContinuousRange(0, 20);
      h.computeBins(xr, yr, false, false);

      // x 5 sits on the inner edge and goes up; y 10 too; x NaN falls in no bin
      assertEquals(2, h.getBinCount(0, 0));
      // Cell (0, 1) holds rows 1, 3 and 10 (x 2, 4, 0; y 12, 15, 19). Cell (1, 1) holds all six
      // rows with x of 5 or more, including row 11 at y 10.
      assertEquals(3, h.getBinCount(0, 1));
      assertEquals(0, h.getBinCount(1, 0));
      assertEquals(6, h.getBinCount(1, 1));
      assertEquals(-1, h.getXBinIndex(9));
      assertArrayEquals(new int[] {1, 3, 10}, h.getObservationIndices(0, 1));
      // one row per non-empty cell, x-major; colour is the cell mean
      assertArrayEquals(new double[] {2.5, 2.5, 7.5}, column(h.getXBinVariable()));
      assertArrayEquals(new double[] {5, 15, 15}, column(h.getYBinVariable()));
      assertArrayEquals(new double[] {2, 3, 6}, column(h.getBinCountVariable()));
      // Cell means of the colour values: (0 + 6) / 2 = 3, (3 + 9 + 30) / 3 = 14, and (12 + 15 + 18
      // + 21 + 24 + 33) / 6 = 20.5.
      assertArrayEquals(new double[] {3, 14, 20.5}, column(h.getBinColorVariable()));
      // Cell (1, 1) is the third summary row, index 2.
      assertEquals(2, h.getBinVariableIndex(1, 1));

      // Dimension 1 is x: true gives the bin edges and false gives the midpoints.
      assertArrayEquals(new Object[] {0.0, 5.0, 10.0}, h.getTickmarkValuesForDimension((byte) 1, true));
      assertArrayEquals(new Object[] {2.5, 7.5}, h.getTickmarkValuesForDimension((byte) 1, false));
      assertEquals(5, h.getXBinSize());
      assertEquals(10, h.getYBinSize());

      // Summary row 1 is cell (0, 1), giving its x bin, its y bin, count 3 and mean colour 14. Row
      // 3 lies past the three summary rows, so the result is null.
      Object[] sel = h.getBinCorrespondingToSelectResult(new SelectResult(1));
      assertEquals(0.0, ((Bin) sel[0]).getMin());
      assertEquals(15.0, ((Bin) sel[1]).getMidpoint());
      assertEquals(3, sel[2]);
      assertEquals(14.0, sel[3]);
      assertNull(h.getBinCorrespondingToSelectResult(new SelectResult(3)));

      // boundary code 1: the edge value goes down; weighted counts; custom y cut points
      h.setXBoundary(1);
      h.setFrequencyVariable(num(1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2.5));
      h.setYBinBoundaries(new double[] {0, 12, 20});
      h.computeBins(xr, yr, false, false);
      // With x 5 now in the low bin and y cut at 12, row 8 (x 5, y 12) moves into cell (0, 1).
      // Cell (1, 0) holds rows 7 and 11, weighted 1 and 2.5, for a total of 3.5.
      assertEquals(2, h.getBinCount(0, 0));
      assertEquals(4, h.getBinCount(0, 1));
      assertEquals(3.5, h.getBinCount(1, 0));
      assertEquals(3, h.getBinCount(1, 1));
      assertArrayEquals(new Object[] {0.0, 12.0, 20.0}, h.getTickmarkValuesForDimension((byte) 2, true));

      // without an x variable the earlier results stay
      Variable counts = h.getBinCountVariable();
      h.setXVariable(null);
      h.computeBins(xr, yr, false, false);
      // Computing with no x variable keeps the same count variable object and the counts from the
      // previous run.
      assertSame(counts, h.getBinCountVariable());
      assertEquals(3.5, h.getBinCount(1, 0));
   }

   @Test
   void binsStringAxis() {
      StringVectorVariable x = new StringVectorVariable();
      // The distinct values in order of first appearance are b, a and c; row 7 is blank.
      x.connectFrom(new String[] {"b", "a", "b", "a", "c", "c", "b", " ", "a", "b", "c", "a"});
      StringVectorVariable color = new StringVectorVariable();
      color.connectFrom(new String[] {"r", "g", "g", "g", "r", "g", "r", "r", "r", "g", "r", "g"});
      HeatmapBinningUtility h = binned(x, color);
      h.computeBins(null, new ContinuousRange(0, 20), true, false);

      // one bin per value in data order; the blank row falls in none
      assertEquals(-1, h.getXBinIndex(7));
      // b's rows with y below 10 are 0, 2 and 9 (y 1, 3, 5); row 6 (y 14) is b's only high row.
      assertArrayEquals(new int[] {0, 2, 9}, h.getObservationIndices(0, 0));
      Variable xv = h.getXBinVariable();
      // There are four non-empty cells: b low, b high, a high and c high, so summary row 1 is b
      // and row 3 is c.
      assertEquals(4, xv.getValueCount());
      assertEquals("b", Variable.getValue(xv, 1, true));
      assertEquals("c", Variable.getValue(xv, 3, true));
      // The string axis has no midpoint ticks and a bin size of 1.
      assertNull(h.getTickmarkValuesForDimension((byte) 1, false));
      assertEquals(1, h.getXBinSize());
      // the most frequent colour of cell (b, low): r, g, g
      assertEquals("g", h.getBinCorrespondingToSelectResult(new SelectResult(0))[3]);
   }
}
