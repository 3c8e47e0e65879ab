package com.ralnoro.graphics.util.gtk;

import java.awt.Color;

/**
 * Maps each category of its string input through a StringToColorMap.
 */
public class StringToColorMapper extends ColorMapper {

   public final StringPort input = new StringPort();

   private StringToColorMap map;

   public void setMap(StringToColorMap map) {
      this.map = map;
   }

   protected Port<?> getInput() {
      return input;
   }

   public Color getValue(int row) throws MissingValueException {
      return map.getValue(input.getValue(row));
   }
}
