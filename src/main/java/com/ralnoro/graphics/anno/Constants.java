package com.ralnoro.graphics.anno;

/**
 * Space codes of annotation coordinates and sizes
 *
 */
public class Constants {

   /**
    * Returns the kind of a space code: 2 (data value space) for the codes 2, 4 and 6, which
    * DefaultAnnotationContainer maps as values. Any other code, such as 0 (pixels) or 1 (percent
    * of the graph), is returned as it is.
    */
   public static int getSpace(int space) {
      switch (space) {
         case 2:
         case 4:
         case 6:
            return 2;
         default:
            return space;
      }
   }
}
