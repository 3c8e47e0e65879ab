package com.ralnoro.graphics.util.gtk;

/**
 * A pipe of Color values.
 */
public interface ColorPipe extends Pipe {
   java.awt.Color getValue(int row) throws MissingValueException;
}
