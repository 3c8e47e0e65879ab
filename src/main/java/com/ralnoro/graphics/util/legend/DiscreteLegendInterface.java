package com.ralnoro.graphics.util.legend;

/**
 * A chart whose discrete legend lists one item per category.
 */
public interface DiscreteLegendInterface {

   /**
    * @param attrType The kind of attribute the legend shows.
    * @return The legend's items, in display order.
    */
   LegendItem[] getLegendItems(int attrType);

   /**
    * @param attrType The kind of attribute the legend shows.
    * @return Whether there is a legend for it.
    */
   boolean hasLegend(int attrType);
}
