package com.ralnoro.graphics.util.gtk;

/**
 * Describes the data tip or probe of a graphic element; an element carries it as its user data.
 */
public class Probe {
}
