/*
 * Tests maps from numbers or strings to numbers or colours, and mappers that read an input port
 * row by row through such a map.
 */
package com.ralnoro.graphics.util.gtk;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import org.junit.jupiter.api.Test;

class MapsTest {

   @Test
   void rangeMapAndItsMapper() throws Exception {
      ContinuousRangeToNumericMap m = new ContinuousRangeToNumericMap(0, 10, 100, 200);
      // The map is linear without clamping: 5 is halfway and gives 150, and 20 extends the line to
      // 300.
      assertEquals(150, m.getValue(5), 1e-9);
      assertEquals(300, m.getValue(20), 1e-9);
      m.margin = 1;
      assertEquals(101, m.getValue(0), 1e-9);
      ContinuousRangeToNumericMap z = new ContinuousRangeToNumericMap(5, 5, 10, 20);
      // With a zero input range, zeroRangeOutput 0, 1 and 2 give the output min, the output max
      // and their midpoint.
      assertEquals(10, z.getValue(5), 1e-9);
      z.zeroRangeOutput = 1;
      assertEquals(20, z.getValue(5), 1e-9);
      z.zeroRangeOutput = 2;
      assertEquals(15, z.getValue(5), 1e-9);
      // With the input min above the input max, the test expects the output max 20, where a line
      // from (10, 10) to (0, 20) would give 17.
      assertEquals(20, new ContinuousRangeToNumericMap(10, 0, 10, 20).getValue(3), 1e-9);

      // before any setMap the mapper has its own map; afterwards its setters write into the
      // installed one, whose getValue it calls for every row
      ContinuousRangeToNumericMapper mapper = new ContinuousRangeToNumericMapper();
      mapper.input.setValue(0.5);
      mapper.setOutputMax(8);
      assertEquals(4, mapper.value.getValue(0), 1e-9);
      ContinuousRangeToNumericMap squared = new ContinuousRangeToNumericMap() {
         public double getValue(double input) {
            return super.getValue(input) * super.getValue(input);
         }
      };
      mapper.setMap(squared);
      mapper.setInputMin(0);
      mapper.setInputMax(2);
      mapper.setOutputMin(0);
      mapper.setOutputMax(6);
      assertEquals(6, squared.getOutputMax(), 1e-9);
      // Input 0.5 over 0..2 maps to 1.5 in 0..6, and the override squares that to 2.25.
      assertEquals(2.25, mapper.getValue(0), 1e-9);
      NumericVector nv = new NumericVector();
      nv.addValue(2);
      nv.addValue(Double.NaN);
      mapper.input.connectFrom(nv);
      assertEquals(36, mapper.getValue(0), 1e-9);
      assertThrows(MissingValueException.class, () -> mapper.getValue(1));
      mapper.input.setValue(0);
      // A constant replaces the connection, so row 1 is no longer missing.
      assertEquals(0, mapper.getValue(1), 1e-9);
   }

   @Test
   void categoryAndColorMaps() throws Exception {
      Color half = new Color(0, 0, 0, 0);
      ContinuousRangeToColorMap ramp = new ContinuousRangeToColorMap(0, 10,
            new Color[] {Color.BLACK, Color.WHITE, half});
      assertEquals(Color.BLACK, ramp.getValue(-1));
      assertEquals(new Color(128, 128, 128), ramp.getValue(2.5));
      assertEquals(Color.WHITE, ramp.getValue(5));
      // The three colours sit at 0, 5 and 10, and alpha is blended too: 7.5 lies halfway from
      // opaque white to transparent black. Inputs outside the range clamp to the end colours.
      assertEquals(new Color(128, 128, 128, 128), ramp.getValue(7.5));
      assertEquals(half, ramp.getValue(20));

      StringToColorMap cm = new StringToColorMap(new String[] {"a", "b"},
            new Color[] {Color.RED, Color.BLUE});
      cm.add("b", Color.GREEN);
      cm.add("c", Color.GRAY);
      StringToColorMapper mapper = new StringToColorMapper();
      mapper.setMap(cm);
      mapper.input.setValue("b");
      assertEquals(Color.GREEN, mapper.value.getValue(7));
      StringVector sv = new StringVector();
      sv.addValue("c");
      sv.addValue("x");
      mapper.input.connectFrom(sv);
      assertEquals(Color.GRAY, mapper.getValue(0));
      // add replaced b's blue with green; a string with no colour gives null rather than an
      // exception.
      assertNull(mapper.getValue(1));

      StringToNumberMap byNumber = new StringToNumberMap(new String[] {"a", "b", "c"}, 0, 300);
      // The three strings are spread over 0..300, so b gets 150; unknown strings give NaN.
      assertEquals(150, byNumber.getValue("b"), 1e-9);
      assertTrue(Double.isNaN(byNumber.getValue("z")));
      assertEquals(7, new StringToNumericMap(new String[] {"x"}, new double[] {7}).getValue("x"), 1e-9);
   }
}
