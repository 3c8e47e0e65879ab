package com.ralnoro.graphics.data.sort;

import java.util.EventObject;

/**
 * A change of a sort; the source is the MutableSortContext.
 */
public class SortChangeEvent extends EventObject {

   public SortChangeEvent(MutableSortContext source) {
      super(source);
   }
}
