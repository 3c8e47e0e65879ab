package com.ralnoro.graphics.util.gtk;

/**
 * A pipe that applies a ColorMap to each row of its input. The mapper is its own output pipe,
 * also reachable as value.
 */
public abstract class ColorMapper implements ColorPipe {

   /**
    * The mapped colours: this mapper itself.
    */
   public final ColorPipe value = this;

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
