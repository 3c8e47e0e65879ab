/*
 * Tests variables: unique values with their first row and their sort orders, how missing values
 * are thrown or labelled, and a wrapper variable that reads another through its own format and
 * name. unique lists each unique value's formatted text with the index of its first row.
 */
package com.ralnoro.graphics.util.gtk;

import static org.junit.jupiter.api.Assertions.*;

import java.text.DecimalFormat;
import org.junit.jupiter.api.Test;

class VariableTest {

   static String unique(Variable v) throws MissingValueException {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < v.getUniqueValueCount(); i++) {
         sb.append(v.formattedUniqueValue.getValue(i)).append('@').append(v.getFirstOccurringValueIndex(i)).append(' ');
      }
      return sb.toString().trim();
   }

   @Test
   void uniqueValuesFollowTheSort() throws MissingValueException {
      NumericVectorVariable n = new NumericVectorVariable();
      n.connectFrom(new double[] {10, 9, 10, Double.NaN, 100});
      n.setFormattedValueMissingValueExceptionsEnabled(false);
      // Unique values start in order of first occurrence; with exceptions off, NaN formats as ".".
      assertEquals("10@0 9@1 .@3 100@4", unique(n));
      n.setUniqueValueSort(1);
      // Sort 1 orders by value, with the missing value ahead of 9.
      assertEquals(".@3 9@1 10@0 100@4", unique(n));
      n.setSortByFormattedValues(true);
      // Sorting by formatted text puts "100" before "9"; getMax skips the NaN.
      assertEquals(".@3 10@0 100@4 9@1", unique(n));
      assertEquals(100, n.getMax());
   }

   @Test
   void missingValuesThrowOrGiveTheirLabel() throws MissingValueException {
      StringVectorVariable s = new StringVectorVariable();
      s.connectFrom(new String[] {"a", " ", null});
      NumericVectorVariable n = new NumericVectorVariable();
      n.connectFrom(new double[] {Double.NaN});
      MissingValueException e = assertThrows(MissingValueException.class, () -> n.formattedValue.getValue(0));
      assertEquals(".", ValueMap.getDefaultMissingValueLabel(e.getMissingValue()));
      assertThrows(MissingValueException.class, () -> n.value.getValue(0));
      assertThrows(MissingValueException.class, () -> s.formattedUniqueValue.getValue(1));
      assertThrows(MissingValueException.class, () -> s.value.getValue(2));
      // blank and null are one missing value; static getValue never throws
      assertEquals(2, s.getUniqueValueCount());
      assertEquals("", Variable.getValue(s, 2, true));
      assertEquals(".", Variable.getValue(n, 0, true));
      s.setFormattedValueMissingValueExceptionsEnabled(false);
      // With exceptions off, the blank formats as empty text.
      assertEquals("", s.formattedValue.getValue(1));
   }

   @Test
   void wrapperReadsItsSourceWithItsOwnFormat() throws MissingValueException {
      NumericVectorVariable src = new NumericVectorVariable();
      src.connectFrom(new double[] {1.5, 2});
      src.setLabel("Amount");
      StringVariable w = new StringVariable();
      w.connectFrom(src);
      assertSame(src, w.getConnection());
      assertEquals("2", src.formattedValue.getValue(1));
      w.setFormat(new DecimalFormat("0.00"));
      assertEquals(2, w.getValueCount());
      // The format belongs to the wrapper alone: it gives "2.00" while the source still gives
      // "1.5", and the row count comes from the source.
      assertEquals("2.00", w.formattedValue.getValue(1));
      assertEquals("1.5", src.formattedValue.getValue(0));
      // the name falls back to the connection's name, which falls back to its label
      assertEquals("Amount", w.getName());
      src.setName("AMT");
      assertEquals("AMT", w.getName());
      w.setName("W");
      assertEquals("W", w.getName());
      w.disconnect();
      assertFalse(w.isConnected());
   }
}
