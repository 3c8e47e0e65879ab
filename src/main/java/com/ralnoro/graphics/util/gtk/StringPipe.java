package com.ralnoro.graphics.util.gtk;

/**
 * A pipe of String values.
 */
public interface StringPipe extends Pipe {
   String getValue(int row) throws MissingValueException;
}
