package com.ralnoro.graphics.util.gtk;

import java.util.ArrayList;

/**
 * An in-memory column of strings, itself a pipe. Null or blank is a missing value; a row past the
 * end throws IndexOutOfBoundsException.
 */
public class StringVector implements StringPipe {

   private ArrayList<String> values = new ArrayList<String>();

   public void addValue(String value) {
      values.add(value);
   }

   public String getValue(int row) throws MissingValueException {
      String s = values.get(row);
      if (Variable.isMissing(s)) {
         throw new MissingValueException(s);
      }
      return s;
   }

   int size() {
      return values.size();
   }

   public Formatter getFormatter() {
      return new Formatter();
   }

   public void init(AInitAction initAction) {
   }

   public void reset(AResetAction resetAction) {
   }
}
