package com.ralnoro.graphics.util.gtk;

/**
 * Base of the maps from a data value to a number, such as a position in pixels. A NumericMapper
 * applies one to each row of its input.
 */
public abstract class NumericMap {
}
