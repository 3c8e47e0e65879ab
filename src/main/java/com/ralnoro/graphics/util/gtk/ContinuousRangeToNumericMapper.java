package com.ralnoro.graphics.util.gtk;

/**
 * Maps each value of its numeric input through a ContinuousRangeToNumericMap. It starts with a
 * map of its own from [0, 1] onto [0, 1]; the range setters write into whichever map is
 * installed.
 */
public class ContinuousRangeToNumericMapper extends NumericMapper {

   public final NumericPort input = new NumericPort();

   private ContinuousRangeToNumericMap map = new ContinuousRangeToNumericMap();

   public void setMap(ContinuousRangeToNumericMap map) {
      this.map = map;
   }

   public void setInputMin(double inMin) {
      map.inMin = inMin;
   }

   public void setInputMax(double inMax) {
      map.inMax = inMax;
   }

   public void setOutputMin(double outMin) {
      map.outMin = outMin;
   }

   public void setOutputMax(double outMax) {
      map.outMax = outMax;
   }

   protected Port<?> getInput() {
      return input;
   }

   public double getValue(int row) throws MissingValueException {
      return map.getValue(input.getValue(row));
   }
}
