package com.ralnoro.graphics.anno;

/**
 * An annotation size: a width and a height, each with the space it is given in and the axis it
 * belongs to. NaN means the size is unspecified.
 */
public class SizeAndSpace {

   public double width, height;

   // Space code of each size, the same codes as PointAndSpace
   public int widthSpace, heightSpace;

   // True for the primary axis, false for the secondary one
   public boolean widthPrimary, heightPrimary;

   public SizeAndSpace(double width, double height, int widthSpace, int heightSpace, boolean widthPrimary,
         boolean heightPrimary) {
      this.width = width;
      this.height = height;
      this.widthSpace = widthSpace;
      this.heightSpace = heightSpace;
      this.widthPrimary = widthPrimary;
      this.heightPrimary = heightPrimary;
   }
}
