package com.ralnoro.graphics.util.gtk;

/**
 * Base of the maps from a data value to a colour. A ColorMapper applies one to each row of its
 * input.
 */
public abstract class ColorMap {
}
