package com.ralnoro.graphics.util.gtk;

import java.text.Format;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

/**
 * A named column of values read by row. A value is a Double (NaN when missing) or a String (null
 * or blank when missing). The formattedValue pipe gives each row formatted; formattedUniqueValue
 * gives the distinct formatted values, in data order (sort 0) or ascending (sort 1). A missing
 * value makes both pipes throw MissingValueException, or, once the exceptions are disabled, give
 * ValueMap's missing label. A VariableProcessor may replace the rows with processed ones.
 */
public abstract class Variable {

   private static long changeCounter = 0;

   private String name;
   private String label;
   private Format format;
   private Formatter formatter = new Formatter();
   protected Variable connection;

   private int uniqueValueSort = 0;
   private boolean sortByFormattedValues = false;
   private boolean missingValueExceptionsEnabled = true;

   /** Rows set by a VariableProcessor; null while the variable reads its own rows. */
   private Object[] processedValues;

   private long changed = 0;
   private long uniqueStamp = -1;
   private int uniqueCountKey = -1;
   private int[] uniqueRows;

   /** The formatted value of each row. */
   public final StringPipe formattedValue = new StringVariablePipe() {
      public String getValue(int row) throws MissingValueException {
         return format(getObject(row));
      }
   };

   /** The formatted value of each unique value, in the unique-value sort. */
   public final StringPipe formattedUniqueValue = new StringVariablePipe() {
      public String getValue(int index) throws MissingValueException {
         return format(getObject(getFirstOccurringValueIndex(index)));
      }
   };

   /** Base of the pipes a variable offers: formatted by the variable, init passed to the source. */
   protected abstract class VariablePipe {
      public Formatter getFormatter() {
         return Variable.this.getFormatter();
      }

      public void init(AInitAction initAction) {
         initSource(initAction);
      }

      public void reset(AResetAction resetAction) {
      }
   }

   private abstract class StringVariablePipe extends VariablePipe implements StringPipe {
   }

   /** The value of a row in the variable's own data, ignoring any processing. */
   protected abstract Object getRawObject(int row);

   /** The number of rows in the variable's own data. */
   protected abstract int getRawValueCount();

   /** Passes an init action on to the variable's source. */
   protected void initSource(AInitAction initAction) {
   }

   /** The value of a row: Double or String, missing as NaN, null or blank. */
   Object getObject(int row) {
      return processedValues != null ? processedValues[row] : getRawObject(row);
   }

   void setProcessedValues(Object[] values) {
      processedValues = values;
      changed();
   }

   /** Marks the data or its settings as changed, so that unique values are found again. */
   protected void changed() {
      changed = ++changeCounter;
   }

   private long stamp() {
      return connection != null ? Math.max(changed, connection.stamp()) : changed;
   }

   /** Whether a value is missing: null, NaN or a blank string. */
   public static boolean isMissing(Object value) {
      if (value == null) {
         return true;
      }
      if (value instanceof Double) {
         return ((Double)value).isNaN();
      }
      return value.toString().trim().length() == 0;
   }

   private String format(Object value) throws MissingValueException {
      if (isMissing(value)) {
         if (missingValueExceptionsEnabled) {
            throw new MissingValueException(value);
         }
         return ValueMap.getDefaultMissingValueLabel(value);
      }
      return formatter.format(value);
   }

   /** The formatted value, with a missing value given its missing label. */
   private String formatOrLabel(Object value) {
      return isMissing(value) ? ValueMap.getDefaultMissingValueLabel(value) : formatter.format(value);
   }

   /**
    * The value of v at row: the formatted text (a missing value gives its missing label), or the
    * value itself.
    */
   public static Object getValue(Variable v, int row, boolean formatted) {
      Object value = v.getObject(row);
      return formatted ? v.formatOrLabel(value) : value;
   }

   /** The name; without one of its own, the connection's name, else the label, else "". */
   public String getName() {
      if (name != null) {
         return name;
      }
      if (connection != null && connection.getName().length() > 0) {
         return connection.getName();
      }
      return label != null ? label : "";
   }

   public void setName(String name) {
      this.name = name;
   }

   /** The label; without one, the name. */
   public String getLabel() {
      return label != null ? label : getName();
   }

   public void setLabel(String label) {
      this.label = label;
   }

   public Format getFormat() {
      return format;
   }

   public void setFormat(Format format) {
      this.format = format;
      formatter = format != null ? new Formatter(format) : new Formatter();
      changed();
   }

   public Formatter getFormatter() {
      return formatter;
   }

   /** The variable this one reads its values from, or null. */
   public Variable getConnection() {
      return connection;
   }

   public boolean isConnected() {
      return connection != null;
   }

   /** Drops the connection or data, and any processed rows. */
   public void disconnect() {
      connection = null;
      processedValues = null;
      changed();
   }

   public int getValueCount() {
      return processedValues != null ? processedValues.length : getRawValueCount();
   }

   /**
    * When false, the formatted pipes give the missing label for a missing value instead of
    * throwing MissingValueException.
    */
   public void setFormattedValueMissingValueExceptionsEnabled(boolean enabled) {
      missingValueExceptionsEnabled = enabled;
   }

   /** 0 keeps unique values in order of first occurrence, 1 sorts them ascending. */
   public void setUniqueValueSort(int sort) {
      uniqueValueSort = sort;
      changed();
   }

   /** Whether an ascending sort compares formatted values rather than the values themselves. */
   public void setSortByFormattedValues(boolean b) {
      sortByFormattedValues = b;
      changed();
   }

   public int getUniqueValueCount() {
      return getUniqueRows().length;
   }

   /** The row at which the unique value at index first occurs. */
   public int getFirstOccurringValueIndex(int index) {
      return getUniqueRows()[index];
   }

   /**
    * Finds the first row of each distinct formatted value (missing values share their label), and
    * sorts them when asked: missing values come first, numbers by value, strings by text.
    */
   private int[] getUniqueRows() {
      int n = getValueCount();
      long stamp = stamp();
      if (uniqueRows != null && uniqueStamp == stamp && uniqueCountKey == n) {
         return uniqueRows;
      }
      LinkedHashMap<String, Integer> firstRows = new LinkedHashMap<String, Integer>();
      for (int i = 0; i < n; i++) {
         String key = formatOrLabel(getObject(i));
         if (!firstRows.containsKey(key)) {
            firstRows.put(key, i);
         }
      }
      ArrayList<Integer> rows = new ArrayList<Integer>(firstRows.values());
      if (uniqueValueSort == 1) {
         Collections.sort(rows, new Comparator<Integer>() {
            public int compare(Integer r1, Integer r2) {
               return compareValues(getObject(r1), getObject(r2));
            }
         });
      }
      uniqueRows = new int[rows.size()];
      for (int i = 0; i < uniqueRows.length; i++) {
         uniqueRows[i] = rows.get(i);
      }
      uniqueStamp = stamp;
      uniqueCountKey = n;
      return uniqueRows;
   }

   private int compareValues(Object v1, Object v2) {
      boolean m1 = isMissing(v1), m2 = isMissing(v2);
      if (m1 || m2) {
         return m1 == m2 ? 0 : (m1 ? -1 : 1);
      }
      if (sortByFormattedValues) {
         return formatter.format(v1).compareTo(formatter.format(v2));
      }
      if (v1 instanceof Double && v2 instanceof Double) {
         return ((Double)v1).compareTo((Double)v2);
      }
      return v1.toString().compareTo(v2.toString());
   }
}
