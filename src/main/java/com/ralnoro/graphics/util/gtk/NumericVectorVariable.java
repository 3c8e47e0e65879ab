package com.ralnoro.graphics.util.gtk;

/**
 * A numeric variable over an array of doubles, or over a BooleanPipe read as 1 and 0.
 */
public class NumericVectorVariable extends NumericVariable {

   private double[] values;
   private BooleanPipe booleanSource;

   public void connectFrom(double[] values) {
      this.values = values;
      booleanSource = null;
      changed();
   }

   /** Rows read as 1 where the pipe is true, 0 where false, NaN where it is missing. */
   public void connectFrom(BooleanPipe pipe) {
      booleanSource = pipe;
      values = null;
      changed();
   }

   protected Object getRawObject(int row) {
      if (booleanSource != null) {
         try {
            return booleanSource.getValue(row) ? 1.0 : 0.0;
         } catch (MissingValueException e) {
            return Double.NaN;
         }
      }
      return values[row];
   }

   /** A BooleanPipe has no row count of its own: 0 then, until a processor gives it rows. */
   protected int getRawValueCount() {
      return values != null ? values.length : 0;
   }

   protected void initSource(AInitAction initAction) {
      if (booleanSource != null) {
         booleanSource.init(initAction);
      }
   }

   public boolean isConnected() {
      return values != null || booleanSource != null;
   }

   public void disconnect() {
      values = null;
      booleanSource = null;
      super.disconnect();
   }
}
