package com.ralnoro.graphics.util.gtk;

/**
 * A pipe of boolean values.
 */
public interface BooleanPipe extends Pipe {
   boolean getValue(int row) throws MissingValueException;
}
