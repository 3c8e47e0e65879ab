package com.ralnoro.graphics.util.gtk;

/**
 * A column of values read by row. The typed sub-interfaces add getValue(int row); init passes the
 * action on to the pipe's sources before a pass, and reset drops what a pass cached.
 */
public interface Pipe {
   Formatter getFormatter();

   void init(AInitAction initAction);

   void reset(AResetAction resetAction);
}
