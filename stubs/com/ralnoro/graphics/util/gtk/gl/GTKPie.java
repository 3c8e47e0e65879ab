// Stand-in for the renderer's pie element: the slices of one pie, the processed rows behind them, and its legend entries.
package com.ralnoro.graphics.util.gtk.gl;

import com.ralnoro.graphics.util.gtk.NumericPipe;
import com.ralnoro.graphics.util.gtk.StringPipe;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class GTKPie {

   /**
    * One legend line of a pie: the slice's label and colour, and whether it is the Other slice or
    * a subgroup (never, as the stand-in draws no sector pies). Entries with equal values are
    * equal, so that pies can share them.
    */
   public static class LegendEntry {

      public String category;
      public Color color;
      public boolean isOther;

      public LegendEntry(String category, Color color, boolean isOther) {
         this.category = category;
         this.color = color;
         this.isOther = isOther;
      }

      public boolean isSubGroup() {
         return false;
      }

      public boolean equals(Object o) {
         if (!(o instanceof LegendEntry)) {
            return false;
         }
         LegendEntry e = (LegendEntry)o;
         return Objects.equals(category, e.category) && Objects.equals(color, e.color) && isOther == e.isOther;
      }

      public int hashCode() {
         return Objects.hash(category, color, isOther);
      }
   }

   /**
    * One slice: its label, size and colour (null when unfilled), and the processed row it shows
    * (-1 for the Other slice, which gathers several).
    */
   public static class Slice {

      public String category;
      public double value;
      public Color color;
      public boolean isOther;
      public int processedIndex;

      public Slice(String category, double value, Color color, boolean isOther, int processedIndex) {
         this.category = category;
         this.value = value;
         this.color = color;
         this.isOther = isOther;
         this.processedIndex = processedIndex;
      }
   }

   /** Category, response and subgroup of the processed rows, read by processed index. */
   public StringPipe processedCategory;
   public NumericPipe processedResponse;
   public StringPipe processedSubgroup;

   private ArrayList<Slice> slices = new ArrayList<Slice>();

   public GTKPie(StringPipe processedCategory, NumericPipe processedResponse, StringPipe processedSubgroup) {
      this.processedCategory = processedCategory;
      this.processedResponse = processedResponse;
      this.processedSubgroup = processedSubgroup;
   }

   public void addSlice(Slice slice) {
      slices.add(slice);
   }

   /**
    * The slices in drawing order, the Other slice last.
    */
   public List<Slice> getSlices() {
      return slices;
   }

   /**
    * One entry per slice, in slice order.
    */
   public List<LegendEntry> getLegendItems() {
      ArrayList<LegendEntry> entries = new ArrayList<LegendEntry>();
      for (Slice s : slices) {
         entries.add(new LegendEntry(s.category, s.color, s.isOther));
      }
      return entries;
   }
}
