package com.ralnoro.graphics.util;

/**
 * The result of a bivariate binning: each observation's x and y bin (-1 for none), and each
 * cell's count, observation indices and colour value. The colour type is 1 for a numeric colour
 * variable (the cell's mean), 0 for a string one (its most frequent value), -1 without one.
 */
public class BinValues {

   int[] xBinIndex;
   int[] yBinIndex;
   double[][] count;
   int[][][] observationIndices;
   int colorType = -1;
   double[][] colorNumeric;
   String[][] colorDiscrete;

   public double getCount(int xBin, int yBin) {
      return count[xBin][yBin];
   }

   /** The mean colour value of a cell; NaN without a numeric colour variable or value. */
   public double getColorNumeric(int xBin, int yBin) {
      return colorNumeric[xBin][yBin];
   }

   /** The most frequent colour value of a cell; null without a string colour variable or value. */
   public String getColorDiscrete(int xBin, int yBin) {
      return colorDiscrete[xBin][yBin];
   }

   public int getColorType() {
      return colorType;
   }

   public int getXBinIndex(int obs) {
      return xBinIndex[obs];
   }

   public int getYBinIndex(int obs) {
      return yBinIndex[obs];
   }

   public int[] getObservationIndices(int xBin, int yBin) {
      return observationIndices[xBin][yBin];
   }

   /** Drops the results. */
   public void dispose() {
      xBinIndex = null;
      yBinIndex = null;
      count = null;
      observationIndices = null;
      colorNumeric = null;
      colorDiscrete = null;
   }
}
