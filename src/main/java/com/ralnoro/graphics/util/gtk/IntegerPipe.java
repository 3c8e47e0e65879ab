package com.ralnoro.graphics.util.gtk;

/**
 * A pipe of int values.
 */
public interface IntegerPipe extends Pipe {
   int getValue(int row) throws MissingValueException;
}
