package com.ralnoro.graphics.util.gtk;

/**
 * Base of the mappers: a pipe that applies a map to each row of its input port.
 */
public abstract class Mapper implements Pipe {

   /**
    * @return The input port the subclass reads.
    */
   protected abstract Port<?> getInput();

   public Formatter getFormatter() {
      return new Formatter();
   }

   public void init(AInitAction initAction) {
      getInput().init(initAction);
   }

   public void reset(AResetAction resetAction) {
      getInput().reset(resetAction);
   }
}
