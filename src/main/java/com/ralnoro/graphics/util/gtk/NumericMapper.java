package com.ralnoro.graphics.util.gtk;

/**
 * A pipe that applies a NumericMap to each row of its input. The mapper is its own output pipe,
 * also reachable as value.
 */
public abstract class NumericMapper implements NumericPipe {

   /**
    * The mapped values: this mapper itself.
    */
   public final NumericPipe value = this;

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
