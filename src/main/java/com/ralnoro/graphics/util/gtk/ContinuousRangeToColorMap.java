package com.ralnoro.graphics.util.gtk;

import java.awt.Color;

/**
 * Maps the range [min, max] onto a colour ramp: the ramp's colours are spread evenly over the
 * range and a value between two of them blends the two linearly (alpha included). Values below
 * or above the range take the end colours.
 */
public class ContinuousRangeToColorMap extends ColorMap {

   private double min;
   private double max;
   private Color[] ramp;

   /**
    * @param min The value of the first colour.
    * @param max The value of the last colour.
    * @param ramp The colours, at least one.
    */
   public ContinuousRangeToColorMap(double min, double max, Color[] ramp) {
      this.min = min;
      this.max = max;
      this.ramp = ramp;
   }

   public Color getValue(double input) {
      int last = ramp.length - 1;
      double pos = (max > min) ? (input - min) / (max - min) * last : 0;
      if (pos <= 0 || last == 0) {
         return ramp[0];
      }
      if (pos >= last) {
         return ramp[last];
      }
      int i = (int) pos;
      double f = pos - i;
      Color a = ramp[i];
      Color b = ramp[i + 1];
      return new Color(blend(a.getRed(), b.getRed(), f), blend(a.getGreen(), b.getGreen(), f),
            blend(a.getBlue(), b.getBlue(), f), blend(a.getAlpha(), b.getAlpha(), f));
   }

   private static int blend(int a, int b, double f) {
      return (int) Math.round(a + (b - a) * f);
   }
}
