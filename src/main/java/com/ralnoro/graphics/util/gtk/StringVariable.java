package com.ralnoro.graphics.util.gtk;

/**
 * A variable of categories. Connected from another variable it is a wrapper: it reads the
 * source's values (numbers stay numbers) and formats them with its own format.
 */
public class StringVariable extends Variable {

   public void connectFrom(NumericVariable source) {
      connection = source;
      changed();
   }

   public void connectFrom(StringVariable source) {
      connection = source;
      changed();
   }

   protected Object getRawObject(int row) {
      return connection.getObject(row);
   }

   protected int getRawValueCount() {
      return connection != null ? connection.getValueCount() : 0;
   }

   protected void initSource(AInitAction initAction) {
      if (connection != null) {
         connection.formattedValue.init(initAction);
      }
   }
}
