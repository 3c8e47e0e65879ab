package com.ralnoro.graphics.util.gtk;

/**
 * Maps each category of its string input through a StringToNumberMap.
 */
public class StringToNumberMapper extends NumericMapper {

   public final StringPort input = new StringPort();

   private StringToNumberMap map;

   public void setMap(StringToNumberMap map) {
      this.map = map;
   }

   protected Port<?> getInput() {
      return input;
   }

   public double getValue(int row) throws MissingValueException {
      return map.getValue(input.getValue(row));
   }
}
