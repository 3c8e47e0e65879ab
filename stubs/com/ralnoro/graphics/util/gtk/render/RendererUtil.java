// Stand-in for the renderer's shared settings: the label, placement, skin and gap enums the pie names.
package com.ralnoro.graphics.util.gtk.render;

public class RendererUtil {

   /**
    * What a slice label shows.
    */
   public static enum DataLabel {
      NONE, CATEGORY_RESPONSE_PERCENT
   }

   /**
    * Where a slice label goes.
    */
   public static enum Placement {
      DEFAULT, BEST, ARROW, INSIDE_IF_FIT
   }

   /**
    * The surface look of filled areas.
    */
   public static enum Skin {
      NONE, PRESSED
   }

   /**
    * The unit in which the gap between groups is measured.
    */
   public static enum GroupGapDimension {
      PIXELS, PERCENT
   }

   /**
    * The legend's code for a skin: its position in Skin, NONE giving 0.
    */
   public static int getSkinType(Skin skin) {
      return skin.ordinal();
   }
}
