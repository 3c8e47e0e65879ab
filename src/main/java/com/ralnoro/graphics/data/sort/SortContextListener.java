package com.ralnoro.graphics.data.sort;

import java.util.EventListener;

/**
 * Told when a MutableSortContext's order or variables are set.
 */
public interface SortContextListener extends EventListener {

   void sortChanged(SortChangeEvent e);
}
