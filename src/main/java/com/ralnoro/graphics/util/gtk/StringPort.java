package com.ralnoro.graphics.util.gtk;

/**
 * A string input: a StringPipe or a constant.
 */
public class StringPort extends Port<StringPipe> implements StringPipe {

   private String value = null;

   public void setValue(String value) {
      this.value = value;
      source = null;
   }

   public String getValue(int row) throws MissingValueException {
      return source != null ? source.getValue(row) : value;
   }
}
