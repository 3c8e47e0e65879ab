package com.ralnoro.graphics.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * Draws marker symbols. Symbol codes: 0 circle, 1 square, 2 triangle, 3 diamond, 4 plus, 5 cross
 * (outlines); 6 to 9 the circle, square, triangle and diamond filled; 10 to 15 the six outlines
 * again as bold symbols, which the caller draws with a heavier edge. Any other code draws a circle.
 */
public class Markers {

   // Glyph of each symbol code: 0 circle, 1 square, 2 triangle, 3 diamond, 4 plus, 5 cross
   private static final int[] glyphs = { 0, 1, 2, 3, 4, 5, 0, 1, 2, 3, 0, 1, 2, 3, 4, 5 };

   /**
    * Tells whether a symbol is one of the bold, heavy-edged ones.
    */
   public static boolean isBold(int symbol) {
      return symbol >= 10 && symbol <= 15;
   }

   /**
    * Draws a symbol size pixels across, centred on (x, y), in the current user space of gc.
    * Filled symbols are filled with fillColor and edged with edgeColor; the others are drawn in
    * edgeColor alone. The edge pen is edgeSize pixels wide and stays inside the size. edgeWeight
    * (0 normal, 1 medium, 2 bold) is the class edgeSize was chosen for; the flag is taken for the
    * callers' form and changes nothing here.
    */
   public static void draw(Graphics2D gc, Color fillColor, Color edgeColor, int symbol, int size, int x, int y,
         boolean flag, int edgeWeight, int edgeSize) {
      int glyph = (symbol >= 0 && symbol < glyphs.length) ? glyphs[symbol] : 0;
      // Closed outlines are inset by half the pen, so the stroke ends at the size.
      double half = (glyph >= 4) ? size / 2.0 : (size - edgeSize) / 2.0;
      Shape s;
      GeneralPath gp = new GeneralPath();
      switch (glyph) {
         case 1:
            s = new Rectangle2D.Double(x - half, y - half, 2 * half, 2 * half);
            break;
         case 2:
            gp.moveTo(x, y - half);
            gp.lineTo(x + half, y + half);
            gp.lineTo(x - half, y + half);
            gp.closePath();
            s = gp;
            break;
         case 3:
            gp.moveTo(x, y - half);
            gp.lineTo(x + half, y);
            gp.lineTo(x, y + half);
            gp.lineTo(x - half, y);
            gp.closePath();
            s = gp;
            break;
         case 4:
            gp.moveTo(x - half, y);
            gp.lineTo(x + half, y);
            gp.moveTo(x, y - half);
            gp.lineTo(x, y + half);
            s = gp;
            break;
         case 5:
            gp.moveTo(x - half, y - half);
            gp.lineTo(x + half, y + half);
            gp.moveTo(x - half, y + half);
            gp.lineTo(x + half, y - half);
            s = gp;
            break;
         default:
            s = new Ellipse2D.Double(x - half, y - half, 2 * half, 2 * half);
            break;
      }

      if (symbol >= 6 && symbol <= 9) {
         gc.setColor(fillColor);
         gc.fill(s);
      }
      Stroke save = gc.getStroke();
      gc.setColor(edgeColor);
      gc.setStroke(new BasicStroke(edgeSize, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));
      gc.draw(s);
      gc.setStroke(save);
   }
}
