package com.ralnoro.graphics.silk.event;

import java.util.EventListener;

/**
 * Told when a data filter's observations, values or selection change.
 */
public interface DataFilterListenerInterface extends EventListener {

   void dataFilterChanged(DvrDataFilterEvent evt);
}
