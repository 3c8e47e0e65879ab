package com.ralnoro.graphics.applets.statgraph.sgchart.attrs;

import java.awt.Color;

/**
 * Fill attributes of an area. A new one fills with gray.
 */
public class FillAttrs extends ColorAttr {

   public FillAttrs() {
      this(Color.GRAY);
   }

   public FillAttrs(Color color) {
      super(color);
   }
}
