package com.ralnoro.graphics.silk.data;

/**
 * Walks the selected observations of a data filter.
 */
public interface SelectionIterator {
}
