/*
 * Checks that Calculator reads rows from constant or connected inputs, passes a missing row on as
 * MissingValueException, and parses with operator precedence.
 */
package com.ralnoro.graphics.util.gtk;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CalculatorTest {

   @Test
   void evaluatesWithPrecedenceAndPassesMissingValuesOn() throws Exception {
      NumericVector a = new NumericVector();
      a.addValue(10);
      a.addValue(Double.NaN);
      Calculator half = new Calculator("inA-inB/2");
      half.inA.connectFrom(a);
      half.inB.setValue(4);
      // Division binds first: 10 - 4 / 2 = 8.
      assertEquals(8, half.getValue(0));
      assertThrows(MissingValueException.class, () -> half.getValue(1));

      Calculator c = new Calculator(" (inA - inB) * 2 + 1.5 ");
      c.inA.setValue(5);
      c.inB.setValue(3);
      assertEquals(5.5, c.getValue(0));
      // Evaluation runs left to right: (8 / 4) / 2 = 1 and (4 - 2) - 1 = 1, not 4 and 3.
      assertEquals(1, new Calculator("8/4/2").getValue(0));
      assertEquals(1, new Calculator("4-2-1").getValue(0));
      assertThrows(IllegalArgumentException.class, () -> new Calculator("inA+"));
      assertThrows(IllegalArgumentException.class, () -> new Calculator("(inA"));
   }
}
