package com.ralnoro.graphics.applets.statgraph.sgchart.attrs;

import java.awt.Color;
import java.awt.Font;

/**
 * Text attributes: colour and font. A new one is black with no font (null: the renderer's own).
 */
public class TextAttrs extends ColorAttr {

   private Font font;

   public TextAttrs() {
      super(Color.BLACK);
   }

   public Font getFont() {
      return font;
   }

   public void setFont(Font font) {
      this.font = font;
   }
}
