package com.ralnoro.graphics.util;

import com.ralnoro.graphics.applets.statgraph.sgchart.range.ContinuousRange;
import com.ralnoro.graphics.applets.statgraph.sgchart.range.DataRange;
import com.ralnoro.graphics.util.gtk.NumericVariable;
import com.ralnoro.graphics.util.gtk.Variable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Binning of variables.
 */
public class BinUtilities {

   /**
    * Bins the rows of x and y into a grid. A numeric axis is cut at its bin boundaries when they
    * are given, else into numberOfBins equal bins over the variable's own minimum and maximum when
    * binToDataRange is on or the data range is not continuous, else over the data range. Boundary
    * code 0 puts a value on an inner edge into the upper bin, 1 into the lower one; the outer
    * edges belong to the bins inside them. A string axis, or one flagged discrete, gets one bin
    * per unique formatted value, in the variable's unique-value order. A missing value or one
    * outside the bins falls in no bin. Each cell gets its count (the sum of the frequency
    * variable, or one per row), its observation indices, and its colour value (see BinValues).
    * The bins are added to xbins and ybins, the values stored in binValues.
    */
   public static void doBivariateBinning(Variable xVariable, DataRange xDataRange, boolean xAxisIsDiscrete,
         int xNumberOfBins, double[] xBinBoundaries, int xBoundary, boolean xBinToDataRange,
         Variable yVariable, DataRange yDataRange, boolean yAxisIsDiscrete,
         int yNumberOfBins, double[] yBinBoundaries, int yBoundary, boolean yBinToDataRange,
         NumericVariable frequencyVariable, Variable colorVariable,
         List<Bin> xbins, List<Bin> ybins, BinValues binValues) {

      int n = Math.min(xVariable.getValueCount(), yVariable.getValueCount());
      binValues.xBinIndex = binAxis(xVariable, xDataRange, xAxisIsDiscrete, xNumberOfBins, xBinBoundaries,
            xBoundary, xBinToDataRange, n, xbins);
      binValues.yBinIndex = binAxis(yVariable, yDataRange, yAxisIsDiscrete, yNumberOfBins, yBinBoundaries,
            yBoundary, yBinToDataRange, n, ybins);

      int nx = xbins.size(), ny = ybins.size();
      binValues.count = new double[nx][ny];
      binValues.colorNumeric = new double[nx][ny];
      binValues.colorDiscrete = new String[nx][ny];
      binValues.observationIndices = new int[nx][ny][];
      if (colorVariable != null) {
         binValues.colorType = (colorVariable instanceof NumericVariable) ? 1 : 0;
      }

      ArrayList<ArrayList<Integer>> cells = new ArrayList<ArrayList<Integer>>();
      for (int c = 0; c < nx * ny; c++) {
         cells.add(new ArrayList<Integer>());
      }
      for (int row = 0; row < n; row++) {
         int xb = binValues.xBinIndex[row], yb = binValues.yBinIndex[row];
         if (xb >= 0 && yb >= 0) {
            cells.get(xb * ny + yb).add(row);
         }
      }

      for (int i = 0; i < nx; i++) {
         for (int j = 0; j < ny; j++) {
            ArrayList<Integer> rows = cells.get(i * ny + j);
            int[] obs = new int[rows.size()];
            double count = 0, colorSum = 0;
            int colorN = 0;
            HashMap<String, Integer> colorCounts = new HashMap<String, Integer>();
            String mostFrequent = null;
            for (int k = 0; k < obs.length; k++) {
               int row = rows.get(k);
               obs[k] = row;
               if (frequencyVariable == null) {
                  count++;
               } else {
                  double f = numericValue(frequencyVariable, row);
                  count += Double.isNaN(f) ? 0 : f;
               }
               if (binValues.colorType == 1) {
                  double v = numericValue((NumericVariable)colorVariable, row);
                  if (!Double.isNaN(v)) {
                     colorSum += v;
                     colorN++;
                  }
               } else if (binValues.colorType == 0 && !Variable.isMissing(Variable.getValue(colorVariable, row, false))) {
                  String v = (String)Variable.getValue(colorVariable, row, true);
                  Integer seen = colorCounts.get(v);
                  int times = (seen == null) ? 1 : seen + 1;
                  colorCounts.put(v, times);
                  if (mostFrequent == null || times > colorCounts.get(mostFrequent)) {
                     mostFrequent = v;
                  }
               }
            }
            binValues.observationIndices[i][j] = obs;
            binValues.count[i][j] = count;
            binValues.colorNumeric[i][j] = colorN > 0 ? colorSum / colorN : Double.NaN;
            binValues.colorDiscrete[i][j] = mostFrequent;
         }
      }
   }

   /** Adds the bins of one axis to bins, and gives each of the n rows its bin index or -1. */
   private static int[] binAxis(Variable var, DataRange range, boolean discrete, int numberOfBins,
         double[] boundaries, int boundary, boolean binToDataRange, int n, List<Bin> bins) {
      int[] index = new int[n];
      if (discrete || !(var instanceof NumericVariable)) {
         HashMap<String, Integer> binOfValue = new HashMap<String, Integer>();
         for (int u = 0; u < var.getUniqueValueCount(); u++) {
            int row = var.getFirstOccurringValueIndex(u);
            Object value = Variable.getValue(var, row, false);
            if (!Variable.isMissing(value)) {
               binOfValue.put((String)Variable.getValue(var, row, true), bins.size());
               bins.add(new Bin((String)Variable.getValue(var, row, true),
                     value instanceof Double ? (Double)value : Double.NaN));
            }
         }
         for (int row = 0; row < n; row++) {
            Integer b = Variable.isMissing(Variable.getValue(var, row, false)) ? null
                  : binOfValue.get((String)Variable.getValue(var, row, true));
            index[row] = (b == null) ? -1 : b;
         }
         return index;
      }

      NumericVariable nv = (NumericVariable)var;
      double[] edges = boundaries;
      if (edges == null) {
         double lo, hi;
         if (binToDataRange || !(range instanceof ContinuousRange)) {
            lo = Double.NaN;
            hi = nv.getMax();
            for (int row = 0; row < nv.getValueCount(); row++) {
               double v = numericValue(nv, row);
               if (!Double.isNaN(v) && (Double.isNaN(lo) || v < lo)) {
                  lo = v;
               }
            }
         } else {
            lo = ((ContinuousRange)range).getMin();
            hi = ((ContinuousRange)range).getMax();
         }
         edges = new double[Math.max(numberOfBins, 0) + 1];
         for (int i = 0; i < edges.length; i++) {
            edges[i] = lo + i * (hi - lo) / numberOfBins;
         }
         edges[edges.length - 1] = hi;
      }
      for (int i = 0; i + 1 < edges.length; i++) {
         bins.add(new Bin(edges[i], edges[i + 1]));
      }

      int last = edges.length - 1;
      for (int row = 0; row < n; row++) {
         double v = numericValue(nv, row);
         int b = -1;
         if (last > 0 && v >= edges[0] && v <= edges[last]) {
            if (boundary == 1) {
               b = 0;
               while (v > edges[b + 1]) {
                  b++;
               }
            } else {
               b = last - 1;
               while (v < edges[b]) {
                  b--;
               }
            }
         }
         index[row] = b;
      }
      return index;
   }

   /** The value of a row, NaN when missing. */
   private static double numericValue(NumericVariable v, int row) {
      Object value = Variable.getValue(v, row, false);
      return value == null ? Double.NaN : ((Double)value).doubleValue();
   }
}
