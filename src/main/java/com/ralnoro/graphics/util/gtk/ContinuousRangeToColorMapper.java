/*
 * Turns each row of its numeric input into a colour by passing the value through the installed
 * ContinuousRangeToColorMap.
 */
package com.ralnoro.graphics.util.gtk;

import java.awt.Color;

/**
 * Maps each value of its numeric input through a ContinuousRangeToColorMap.
 */
public class ContinuousRangeToColorMapper extends ColorMapper {

   public final NumericPort input = new NumericPort();

   /**
    * Starts null, so setMap must be called before getValue.
    */
   private ContinuousRangeToColorMap map;

   public void setMap(ContinuousRangeToColorMap map) {
      this.map = map;
   }

   protected Port<?> getInput() {
      return input;
   }

   public Color getValue(int row) throws MissingValueException {
      return map.getValue(input.getValue(row));
   }
}
