package com.ralnoro.graphics.util.attrmap;

import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.FillAttrs;
import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.LineAttrs;
import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.MarkerAttrs;
import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.TextAttrs;

import java.util.HashMap;

/**
 * Maps a discrete (formatted) data value to the graphic attributes drawn for it. Values are
 * matched exactly; a blank value is kept under " ".
 */
public class DiscreteAttributeMap {

   private HashMap<String, Entry> entries = new HashMap<String, Entry>();

   /**
    * The attributes of one value. Each part is null where the value sets none.
    */
   public static class Entry {
      private FillAttrs fillAttrs;
      private MarkerAttrs markerAttrs;
      private LineAttrs lineAttrs;
      private TextAttrs textAttrs;

      private Entry(FillAttrs fillAttrs, MarkerAttrs markerAttrs, LineAttrs lineAttrs,
            TextAttrs textAttrs) {
         this.fillAttrs = fillAttrs;
         this.markerAttrs = markerAttrs;
         this.lineAttrs = lineAttrs;
         this.textAttrs = textAttrs;
      }

      public FillAttrs getFillAttrs() {
         return fillAttrs;
      }

      public MarkerAttrs getMarkerAttrs() {
         return markerAttrs;
      }

      public LineAttrs getLineAttrs() {
         return lineAttrs;
      }

      public TextAttrs getTextAttrs() {
         return textAttrs;
      }
   }

   /**
    * Puts (or replaces) the attributes of a value; any part may be null.
    */
   public void put(String value, FillAttrs fillAttrs, MarkerAttrs markerAttrs,
         LineAttrs lineAttrs, TextAttrs textAttrs) {
      entries.put(value, new Entry(fillAttrs, markerAttrs, lineAttrs, textAttrs));
   }

   /**
    * @return The entry of the value, or null for a null or unknown value.
    */
   public Entry get(String value) {
      return entries.get(value);
   }

   public boolean contains(String value) {
      return entries.containsKey(value);
   }
}
