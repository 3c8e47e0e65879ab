package com.ralnoro.graphics.util.gtk;

/**
 * A pipe that applies a ColorMap to each row of its input. The mapper is its own output pipe,
 * also reachable as value.
 */
public abstract class ColorMapper extends Mapper implements ColorPipe {

   /**
    * The mapped colours: this mapper itself.
    */
   public final ColorPipe value = this;
}
