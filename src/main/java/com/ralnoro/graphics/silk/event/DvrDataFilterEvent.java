package com.ralnoro.graphics.silk.event;

/**
 * A change in a data filter. type 2 is a selection change (oldValue the int array of changed
 * observations, newValue the optional count of its entries that count); type 3 is a change of the
 * observations or their values. source is the filter that sent it.
 */
public class DvrDataFilterEvent {

   public int type;
   public Object source;
   public Object oldValue;
   public Object newValue;
   public boolean isAdjusting;

   public DvrDataFilterEvent(Object source, int type, Object oldValue, Object newValue,
         boolean isAdjusting) {
      this.source = source;
      this.type = type;
      this.oldValue = oldValue;
      this.newValue = newValue;
      this.isAdjusting = isAdjusting;
   }
}
