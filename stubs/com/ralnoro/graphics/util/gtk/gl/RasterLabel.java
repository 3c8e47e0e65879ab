// Stand-in for the renderer's raster text element: one upright string per row, drawn with Java 2D.
package com.ralnoro.graphics.util.gtk.gl;

import com.ralnoro.graphics.util.gl.Channel;
import com.ralnoro.graphics.util.gtk.ColorPort;
import com.ralnoro.graphics.util.gtk.IntegerPort;
import com.ralnoro.graphics.util.gtk.MissingValueException;
import com.ralnoro.graphics.util.gtk.NumericPort;
import com.ralnoro.graphics.util.gtk.Pipe;
import com.ralnoro.graphics.util.gtk.StringPort;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

/**
 * Row i is string(i) anchored at (coordX, coordY) in the user space of the channel's graphics. As
 * raster text, only the anchor goes through the graphics' transform: the text itself is drawn
 * upright in device pixels. Horizontal justification: 0 the text starts at the anchor, 1 it is
 * centred on it, 2 it ends at it. Vertical justification: 0 the text hangs below the anchor, 1 it
 * is centred on it, 3 it stands above it, any other code puts its baseline on it.
 */
public class RasterLabel extends Element {

   public NumericPort coordX = new NumericPort();
   public NumericPort coordY = new NumericPort();
   public StringPort string = new StringPort();
   public ColorPort color = new ColorPort();
   public IntegerPort horizontalJustification = new IntegerPort();
   public IntegerPort verticalJustification = new IntegerPort();

   private Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 12);

   public void setFont(Font font) {
      this.font = font;
   }

   public Font getFont() {
      return font;
   }

   public void draw(Channel channel) {
      Graphics2D g = channel.getGraphics();
      Pipe[] ports = { coordX, coordY, string, color, horizontalJustification, verticalJustification };
      initPorts(channel, ports);
      AffineTransform toDevice = g.getTransform();
      Color oldColor = g.getColor();
      Font oldFont = g.getFont();
      g.setTransform(new AffineTransform());
      g.setFont(font);
      FontMetrics fm = g.getFontMetrics();
      for (int row = 0; ; row++) {
         double ax, ay;
         try {
            ax = read(coordX, row);
            ay = read(coordY, row);
         } catch (IndexOutOfBoundsException e) {
            break;
         }
         try {
            String s = string.getValue(row);
            Color c = color.getValue(row);
            if (Double.isNaN(ax + ay) || s == null || c == null) continue;
            Point2D p = toDevice.transform(new Point2D.Double(ax, ay), null);
            double x = p.getX() - horizontalJustification.getValue(row) * fm.stringWidth(s) / 2.0;
            double y = p.getY();
            switch (verticalJustification.getValue(row)) {
               case 0:
                  y += fm.getAscent();
                  break;
               case 1:
                  y += (fm.getAscent() - fm.getDescent()) / 2.0;
                  break;
               case 3:
                  y -= fm.getDescent();
                  break;
            }
            g.setColor(c);
            g.drawString(s, (float)x, (float)y);
         } catch (MissingValueException e) {
            // a row with a missing value is not drawn
         }
      }
      g.setTransform(toDevice);
      g.setColor(oldColor);
      g.setFont(oldFont);
      resetPorts(ports);
   }
}
