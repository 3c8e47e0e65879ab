// Stand-in for the renderer's vectorised ellipse element: one ellipse per row, drawn with Java 2D.
package com.ralnoro.graphics.util.gtk.gl;

import com.ralnoro.graphics.util.gl.Channel;
import com.ralnoro.graphics.util.gtk.BooleanPort;
import com.ralnoro.graphics.util.gtk.ColorPort;
import com.ralnoro.graphics.util.gtk.IntegerPort;
import com.ralnoro.graphics.util.gtk.MissingValueException;
import com.ralnoro.graphics.util.gtk.NumericPort;
import com.ralnoro.graphics.util.gtk.Pipe;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.util.Vector;

/**
 * Row i is an ellipse centred at (transform.translateX, transform.translateY) with the radii
 * xRadius * transform.scaleX and yRadius * transform.scaleY, in the user space of the channel's
 * graphics. A row with a missing value is neither drawn nor picked.
 */
public class Ellipse extends Element {

   public BooleanPort selectEnabled = new BooleanPort();
   public BooleanPort selectDetailEnabled = new BooleanPort();
   public BooleanPort highlightOn = new BooleanPort();
   public BooleanPort fillOn = new BooleanPort();
   public BooleanPort edgeOn = new BooleanPort();
   public ColorPort color = new ColorPort();
   public ColorPort edgeColor = new ColorPort();
   public IntegerPort lineWidth = new IntegerPort();
   public IntegerPort stipplePattern = new IntegerPort();
   public IntegerPort stippleFactor = new IntegerPort();
   public NumericPort xRadius = new NumericPort();
   public NumericPort yRadius = new NumericPort();
   public Transform transform = new Transform();

   /** Marks the end of the rows. */
   private static final Shape END = new Ellipse2D.Double();

   private int highlightWidth = 1;
   private boolean highlightOnly = false;
   private Object userData;
   private double stippleScaleFactor = 1.0;
   private Image skin;
   private int skinType;
   private float dpiScaleFactor = 1.0f;
   private Image[] pixelBenderImages;

   /**
    * Sets the line width of the outlines drawn in highlight-only mode.
    */
   public void setHighlightWidth(int width) {
      highlightWidth = width;
   }

   /**
    * In highlight-only mode only the rows whose highlightOn is set are drawn, as outlines.
    */
   public void setHighlightOnly(boolean highlightOnly) {
      this.highlightOnly = highlightOnly;
   }

   public void setUserData(Object userData) {
      this.userData = userData;
   }

   public void setStippleScaleFactor(double factor) {
      stippleScaleFactor = factor;
   }

   public void setSkin(Image skin) {
      this.skin = skin;
   }

   public void setSkinType(int skinType) {
      this.skinType = skinType;
   }

   public void setDPIScaleFactor(float factor) {
      dpiScaleFactor = factor;
   }

   public void setPixelBenderImages(Image[] images) {
      pixelBenderImages = images;
   }

   public void draw(Channel channel) {
      Graphics2D g = channel.getGraphics();
      Pipe[] ports = ports();
      initPorts(channel, ports);
      Paint oldPaint = g.getPaint();
      Stroke oldStroke = g.getStroke();
      Shape shape;
      for (int row = 0; (shape = shapeAt(row)) != END; row++) {
         try {
            if (shape == null) continue;
            if (highlightOnly) {
               if (highlightOn.getValue(row)) {
                  Color c = edgeColor.getValue(row);
                  outline(g, shape, c != null ? c : color.getValue(row), highlightWidth);
               }
               continue;
            }
            if (fillOn.getValue(row) && color.getValue(row) != null) {
               g.setPaint(color.getValue(row));
               g.fill(shape);
            }
            if (edgeOn.getValue(row)) {
               outline(g, shape, edgeColor.getValue(row), lineWidth.getValue(row));
            }
         } catch (MissingValueException e) {
            // a row with a missing value is not drawn
         }
      }
      g.setPaint(oldPaint);
      g.setStroke(oldStroke);
      resetPorts(ports);
   }

   public void select(Channel channel, Vector<SelectResult> results) {
      Point2D pick = channel.getPickPoint();
      if (pick == null) return;
      AffineTransform toDevice = channel.getGraphics() != null
            ? channel.getGraphics().getTransform() : new AffineTransform();
      Pipe[] ports = ports();
      initPorts(channel, ports);
      Shape shape;
      for (int row = 0; (shape = shapeAt(row)) != END; row++) {
         try {
            readDrawValues(row);
            if (shape != null && selectEnabled.getValue(row)
                  && toDevice.createTransformedShape(shape).contains(pick)) {
               results.add(new SelectResult(row));
            }
         } catch (MissingValueException e) {
            // a row with a missing value is not picked
         }
      }
      resetPorts(ports);
   }

   /**
    * The ellipse of a row; null when one of its values is missing, END past the last row.
    */
   private Shape shapeAt(int row) {
      double cx, cy, rx, ry;
      try {
         cx = read(transform.translateX, row);
         cy = read(transform.translateY, row);
         rx = read(xRadius, row) * read(transform.scaleX, row);
         ry = read(yRadius, row) * read(transform.scaleY, row);
      } catch (IndexOutOfBoundsException e) {
         return END;
      }
      if (Double.isNaN(cx + cy + rx + ry)) return null;
      return new Ellipse2D.Double(cx - rx, cy - ry, 2 * rx, 2 * ry);
   }

   /**
    * Reads the fill and edge values that draw reads, so a row that draw leaves out for a missing
    * value throws here too.
    */
   private void readDrawValues(int row) throws MissingValueException {
      if (fillOn.getValue(row)) color.getValue(row);
      if (edgeOn.getValue(row)) {
         edgeColor.getValue(row);
         lineWidth.getValue(row);
      }
   }

   private void outline(Graphics2D g, Shape shape, Color c, int width) {
      if (c == null) return;
      g.setPaint(c);
      g.setStroke(new BasicStroke(width));
      g.draw(shape);
   }

   private Pipe[] ports() {
      return new Pipe[] { selectEnabled, highlightOn, fillOn, edgeOn, color, edgeColor, lineWidth,
            xRadius, yRadius, transform.translateX, transform.translateY, transform.scaleX,
            transform.scaleY };
   }
}
