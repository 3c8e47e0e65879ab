package com.ralnoro.graphics.util;

/**
 * Turns a line pattern code into the OpenGL-style stipple that draws it: a 16-bit mask, read from
 * the lowest bit, and a factor by which each bit is repeated. Codes: 1 solid, 2 dotted, 3 dashed,
 * 4 dash-dot. Any other code draws solid.
 */
public class SASLinePatterns {

   /**
    * The code of a solid line.
    */
   public static final int SOLID = 1;

   // Mask and factor of codes 1, 2, 3 and 4.
   private static final int[] PATTERNS = {0xFFFF, 0xAAAA, 0x0F0F, 0x18FF};
   private static final int[] FACTORS = {1, 2, 2, 1};

   /**
    * @return The 16-bit stipple mask of the line pattern code.
    */
   public static int getStipplePattern(int linePatternCode) {
      return PATTERNS[index(linePatternCode)];
   }

   /**
    * @return The repeat factor of each bit of the code's stipple mask.
    */
   public static int getStippleFactor(int linePatternCode) {
      return FACTORS[index(linePatternCode)];
   }

   private static int index(int code) {
      return (code >= 1 && code <= PATTERNS.length) ? code - 1 : SOLID - 1;
   }
}
