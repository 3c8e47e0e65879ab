// Stand-in for the pie renderer's pick result: the pie picked, the processed row of the slice, and the kind of part.
package com.ralnoro.graphics.util.gtk;

import com.ralnoro.graphics.util.gtk.gl.GTKPie;

public class GTKPieSelectDetail {

   /** The type of a picked slice. */
   public static final int DETAIL_TYPE_SLICE = 0;

   public GTKPie pie;
   private int processedIndex;
   private int type;

   public GTKPieSelectDetail(GTKPie pie, int processedIndex, int type) {
      this.pie = pie;
      this.processedIndex = processedIndex;
      this.type = type;
   }

   public int getType() {
      return type;
   }

   public int getProcessedIndex() {
      return processedIndex;
   }
}
