// Stand-in for the renderer's pick result: the row that was picked.
package com.ralnoro.graphics.util.gtk.gl;

public class SelectResult {

   private int valueIndex;

   public SelectResult(int valueIndex) {
      this.valueIndex = valueIndex;
   }

   public int getValueIndex() {
      return valueIndex;
   }
}
