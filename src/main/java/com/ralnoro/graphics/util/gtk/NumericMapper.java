package com.ralnoro.graphics.util.gtk;

/**
 * A pipe that applies a NumericMap to each row of its input. The mapper is its own output pipe,
 * also reachable as value.
 */
public abstract class NumericMapper extends Mapper implements NumericPipe {

   /**
    * The mapped values: this mapper itself.
    */
   public final NumericPipe value = this;
}
