package com.ralnoro.graphics.applets.statgraph.sgchart.attrs;

import java.awt.Color;
import java.util.Objects;

/**
 * Fill attributes of an area. A new one fills with gray. Two are equal when their colour and
 * transparency are, so that legend symbols compare by what they show.
 */
public class FillAttrs extends ColorAttr {

   public FillAttrs() {
      this(Color.GRAY);
   }

   public FillAttrs(Color color) {
      super(color);
   }

   public boolean equals(Object o) {
      return o instanceof FillAttrs && Objects.equals(getColor(), ((FillAttrs)o).getColor())
            && getTransparency() == ((FillAttrs)o).getTransparency();
   }

   public int hashCode() {
      return Objects.hash(getColor(), getTransparency());
   }
}
