/*
 * Tests a processor that filters rows by a where expression, groups them by the group variables
 * and reduces each other variable per group. It writes the result into the variables themselves
 * until removeAllVariables restores them. rows lists a variable's values through the static
 * getValue, so a missing number shows as "." and a missing string as empty.
 */
package com.ralnoro.graphics.util.gtk;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class VariableProcessorTest {

   static String rows(Variable v) {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < v.getValueCount(); i++) {
         sb.append(Variable.getValue(v, i, true)).append(i + 1 < v.getValueCount() ? "," : "");
      }
      return sb.toString();
   }

   @Test
   void filtersGroupsAndReducesInPlace() {
      StringVectorVariable cat = new StringVectorVariable();
      cat.setName("CAT");
      cat.connectFrom(new String[] {"A", "B", "A", null, "C", "B", "A"});
      StringVectorVariable year = new StringVectorVariable();
      year.setLabel("Sales Year");
      year.connectFrom(new String[] {"1", "1", "2", "1", "1", "1", "1"});
      NumericVectorVariable sales = new NumericVectorVariable();
      sales.setName("SALES");
      sales.connectFrom(new double[] {1, 2, 3, 4, Double.NaN, 6, 7});
      NumericVectorVariable index = new NumericVectorVariable();
      index.connectFrom(new double[] {10, 20, 30, 40, 50, 60, 70});
      StringVariable wrapper = new StringVariable();
      wrapper.connectFrom(cat);

      VariableProcessor vp = new VariableProcessor();
      vp.addGroupVariable(year);
      vp.addVariable(index, 0);
      vp.addGroupVariable(cat);
      vp.addVariable(sales);
      // before the where expression the rows are the variables' own
      assertEquals(7, sales.getValueCount());
      // Names match case-insensitively, and by label when a variable has no name;
      // wrapper.getName() is CAT here. Row 0 fails sales >= 2, and row 3 has a missing CAT.
      vp.setWhereExpression("(sales >= 2 or SALES is missing) and Sales Year ^= '3' and (not ("
            + wrapper.getName() + " is missing))");

      // groups by (year, cat) in order of first occurrence; A/1 sums 7, B/1 sums 2 and 6
      assertEquals("1,2,1,1", rows(year));
      assertEquals("B,A,C,A", rows(cat));
      assertEquals("B,A,C,A", rows(wrapper));
      assertEquals("8,3,.,7", rows(sales));
      // Mode 0 keeps 20 for B's rows holding 20 and 60, where a sum would give 80.
      assertEquals("20,30,50,70", rows(index));

      // a variable added now is processed at once
      BooleanPort flag = new BooleanPort();
      flag.setValue(true);
      NumericVectorVariable ch = new NumericVectorVariable();
      ch.connectFrom(flag);
      vp.addVariable(ch);
      // The constant true counts as 1 and is summed per group, so B's two rows give 2.
      assertEquals("2,1,1,1", rows(ch));

      vp.removeAllVariables();
      assertEquals("A,B,A,,C,B,A", rows(cat));
      assertEquals("1,2,3,4,.,6,7", rows(sales));

      // no where clause: only grouping; an unknown name is an error
      vp.addGroupVariable(cat);
      vp.addVariable(sales, 12);
      vp.setWhereExpression(null);
      // Rows are grouped by CAT alone, giving A, B, missing and C; mode 12 gives 1 from A's values
      // 1, 3 and 7.
      assertEquals("1,2,4,.", rows(sales));
      // each comparison; a missing SALES is below any number
      String[][] cases = {{"=", "B"}, {"<", "A,C"}, {"<=", "A,B,C"}, {">", "A,,B"}, {"^=", "A,,C,B"}};
      for (String[] c : cases) {
         vp.setWhereExpression("SALES " + c[0] + " 2");
         // With no condition on CAT, rows with a missing CAT form their own group, shown as empty.
         assertEquals(c[1], rows(cat), c[0]);
      }
      assertThrows(IllegalArgumentException.class, () -> vp.setWhereExpression("PROFIT > 1"));
   }
}
