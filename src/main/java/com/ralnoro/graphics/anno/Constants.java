package com.ralnoro.graphics.anno;

/**
 * Space codes of annotation coordinates and sizes
 *
 */
public class Constants {

   /**
    * Returns the kind of a space code, grouped as DefaultAnnotationContainer maps them: 2 (data
    * value space) for 2, 4 and 6; 3 (percent of the data area) for 3, 5, 7 and 8. Any other code,
    * such as 0 (pixels) or 1 (percent of the graph), is its own kind.
    */
   public static int getSpace(int space) {
      switch (space) {
         case 2:
         case 4:
         case 6:
            return 2;
         case 3:
         case 5:
         case 7:
         case 8:
            return 3;
         default:
            return space;
      }
   }
}
