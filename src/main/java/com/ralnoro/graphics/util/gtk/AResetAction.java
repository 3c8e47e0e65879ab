package com.ralnoro.graphics.util.gtk;

/**
 * Passed down a network of pipes after a pass, so that they drop what they cached.
 */
public class AResetAction {
}
