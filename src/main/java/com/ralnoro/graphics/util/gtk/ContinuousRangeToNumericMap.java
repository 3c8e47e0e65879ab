package com.ralnoro.graphics.util.gtk;

/**
 * Maps the input range [inMin, inMax] linearly onto the output range [outMin, outMax], then adds
 * the margin. Values outside the input range are extended along the same line. An empty input
 * range gives the output zeroRangeOutput chooses; an inverted one gives outMax.
 */
public class ContinuousRangeToNumericMap extends NumericMap {

   protected double inMin = 0;
   protected double inMax = 1;
   protected double outMin = 0;
   protected double outMax = 1;
   /**
    * Added to every output.
    */
   protected double margin = 0;
   /**
    * The output when inMin == inMax: 1 gives outMax, 2 the middle of the output range, any other
    * value outMin.
    */
   protected int zeroRangeOutput = 0;

   /**
    * A map from [0, 1] onto [0, 1].
    */
   public ContinuousRangeToNumericMap() {
   }

   public ContinuousRangeToNumericMap(double inMin, double inMax, double outMin, double outMax) {
      this.inMin = inMin;
      this.inMax = inMax;
      this.outMin = outMin;
      this.outMax = outMax;
   }

   public double getInputMin() {
      return inMin;
   }

   public double getInputMax() {
      return inMax;
   }

   public double getOutputMin() {
      return outMin;
   }

   public double getOutputMax() {
      return outMax;
   }

   /**
    * @param input A value of the input range.
    * @return The matching value of the output range, plus the margin.
    */
   public double getValue(double input) {
      double denominator = inMax - inMin;
      double mappedValue;
      if (denominator == 0.0) {
         switch (zeroRangeOutput) {
            case 1:
               mappedValue = outMax;
               break;
            case 2:
               mappedValue = 0.5 * (outMin + outMax);
               break;
            default:
               mappedValue = outMin;
         }
      } else if (denominator < 0.0) {
         return outMax;
      } else {
         mappedValue = outMin + (outMax - outMin) * (input - inMin) / denominator;
      }
      return mappedValue + margin;
   }
}
