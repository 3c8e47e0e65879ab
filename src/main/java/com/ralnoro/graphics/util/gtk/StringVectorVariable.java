/*
 * Reads strings either from its own StringVector or, when none is set, from the variable it is
 * connected to through StringVariable. Connecting a vector drops any variable connection, and
 * while a vector is set it wins over the connection in reads and row counts.
 */
package com.ralnoro.graphics.util.gtk;

/**
 * A string variable over an array of strings or a StringVector. The value pipe gives each row's
 * string, throwing MissingValueException for a missing one.
 */
public class StringVectorVariable extends StringVariable {

   private StringVector vector;

   /** The string of each row. */
   public final StringPipe value = new StringValuePipe();

   /**
    * Reads through getObject, so processed rows apply; toString turns a Double from a connected
    * numeric variable into text.
    */
   private class StringValuePipe extends VariablePipe implements StringPipe {
      public String getValue(int row) throws MissingValueException {
         Object v = getObject(row);
         if (isMissing(v)) {
            throw new MissingValueException(v);
         }
         return v.toString();
      }
   }

   /**
    * Copies the array into a new vector, so later changes to the array are not seen.
    */
   public void connectFrom(String[] values) {
      StringVector v = new StringVector();
      for (int i = 0; i < values.length; i++) {
         v.addValue(values[i]);
      }
      connectFrom(v);
   }

   public void connectFrom(StringVector vector) {
      this.vector = vector;
      connection = null;
      changed();
   }

   protected Object getRawObject(int row) {
      if (vector == null) {
         return super.getRawObject(row);
      }
      try {
         return vector.getValue(row);
      } catch (MissingValueException e) {
         return e.getMissingValue();
      }
   }

   protected int getRawValueCount() {
      return vector != null ? vector.size() : super.getRawValueCount();
   }

   protected void initSource(AInitAction initAction) {
      if (vector != null) {
         vector.init(initAction);
      }
      super.initSource(initAction);
   }

   public boolean isConnected() {
      return vector != null || super.isConnected();
   }

   public void disconnect() {
      vector = null;
      super.disconnect();
   }
}
