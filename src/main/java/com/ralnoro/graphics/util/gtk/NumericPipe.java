package com.ralnoro.graphics.util.gtk;

/**
 * A pipe of double values.
 */
public interface NumericPipe extends Pipe {
   double getValue(int row) throws MissingValueException;
}
