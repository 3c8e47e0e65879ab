package com.ralnoro.graphics.anno;

/**
 * One annotation coordinate: an x and a y value, each with the space it is given in, the axis it
 * belongs to and its discrete offset. AnnotationContainer.update rewrites x and y in place.
 */
public class PointAndSpace {

   // Data values: a Number, or a category value on a discrete axis; null while unset
   public Object x, y;

   // Space code of each value (see Constants.getSpace)
   public int xSpace, ySpace;

   // True for the primary axis, false for the secondary one
   public boolean xPrimary, yPrimary;

   // Offsets within a discrete category slot
   public double xOffset, yOffset;

   public PointAndSpace(Object x, Object y, int xSpace, int ySpace, boolean xPrimary, boolean yPrimary) {
      this.x = x;
      this.y = y;
      this.xSpace = xSpace;
      this.ySpace = ySpace;
      this.xPrimary = xPrimary;
      this.yPrimary = yPrimary;
   }
}
