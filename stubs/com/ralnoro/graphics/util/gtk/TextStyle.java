// Stand-in for the renderer's text style: the colour and font of a label (the stand-in draws no labels).
package com.ralnoro.graphics.util.gtk;

import java.awt.Color;
import java.awt.Font;

public class TextStyle {

   private Color color;
   private Font font;

   public void setColor(Color color) {
      this.color = color;
   }

   public void setFont(Font font) {
      this.font = font;
   }
}
