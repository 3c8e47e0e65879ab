package com.ralnoro.graphics.util.gtk;

/**
 * Maps each category of its string input through a StringToNumericMap.
 */
public class StringToNumericMapper extends NumericMapper {

   public final StringPort input = new StringPort();

   private StringToNumericMap map;

   public void setMap(StringToNumericMap map) {
      this.map = map;
   }

   protected Port<?> getInput() {
      return input;
   }

   public double getValue(int row) throws MissingValueException {
      return map.getValue(input.getValue(row));
   }
}
