/*
 * Renders BubbleObject into an ARGB image through a Channel whose graphics are flipped so y points
 * up, then checks pixels at and around each expected centre. The tests cover sizing by area or by
 * data units and which source wins for the fill colour. They also cover data labels, picking,
 * selection outlines, legend items, range widening, label margins and failed connections. Each
 * test starts from the three rows and sizes set in the constructor. Helpers read pixels in y-up
 * coordinates and count inked pixels in a box.
 */
package com.ralnoro.graphics.common.bubble;

import static org.junit.jupiter.api.Assertions.*;

import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.FillAttrs;
import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.LineAttrs;
import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.TextAttrs;
import com.ralnoro.graphics.applets.statgraph.sgchart.range.ContinuousRange;
import com.ralnoro.graphics.common.attrmap.DiscreteAttrMapper;
import com.ralnoro.graphics.common.attrmap.RangeAttrMapper;
import com.ralnoro.graphics.util.SASLinePatterns;
import com.ralnoro.graphics.util.attrmap.DiscreteAttributeMap;
import com.ralnoro.graphics.util.gl.Channel;
import com.ralnoro.graphics.util.gtk.ColorMap;
import com.ralnoro.graphics.util.gtk.ContinuousRangeToColorMap;
import com.ralnoro.graphics.util.gtk.ContinuousRangeToNumericMap;
import com.ralnoro.graphics.util.gtk.NumericMap;
import com.ralnoro.graphics.util.gtk.NumericVectorVariable;
import com.ralnoro.graphics.util.gtk.StringToColorMap;
import com.ralnoro.graphics.util.gtk.StringToNumericMap;
import com.ralnoro.graphics.util.gtk.StringVariable;
import com.ralnoro.graphics.util.gtk.StringVectorVariable;
import com.ralnoro.graphics.util.gtk.Variable;
import com.ralnoro.graphics.util.legend.LegendItem;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

/**
 * Drives BubbleObject as a host does: 200 x 200 pixels with y up, x and y data 0..100 mapped onto
 * 0..200 pixels, so rows (20,30), (50,50), (80,70) are centred at (40,60), (100,100), (160,140).
 */
class BubbleObjectTest {

   /**
    * WHITE is opaque white as getRGB reports it, so background checks compare the full ARGB int.
    */
   static final int W = 200, WHITE = 0xFFFFFFFF;
   static final double[] CX = { 40, 100, 160 }, CY = { 60, 100, 140 };

   /**
    * JUnit creates a new instance for each test method, so every test gets its own image, channel
    * and bubble object.
    */
   BufferedImage img = new BufferedImage(W, W, BufferedImage.TYPE_INT_ARGB);
   Channel channel = new Channel(null);
   BubbleObject b = new BubbleObject();

   BubbleObjectTest() {
      Graphics2D g = img.createGraphics();
      // A new TYPE_INT_ARGB image is all transparent zeros, so it is painted white before any
      // pixel is compared with WHITE.
      clear();
      // Translating first and then scaling maps user y to W - y, so y = 0 lands on the bottom row.
      g.translate(0, W);
      g.scale(1, -1);
      channel.setGraphics(g);
      b.setChannel(channel);
      b.setXVar(num(20, 50, 80));
      b.setYVar(num(30, 50, 70));
      // Sizes 0, 50 and 100 against a size maximum of 100 give the smallest, middle and largest
      // bubbles.
      b.setSizeVar(num(0, 50, 100));
      b.setSizeMax(100);
   }

   void clear() {
      for (int x = 0; x < W; x++)
         for (int y = 0; y < W; y++)
            img.setRGB(x, y, WHITE);
   }

   static NumericVectorVariable num(double... v) {
      NumericVectorVariable var = new NumericVectorVariable();
      var.connectFrom(v);
      return var;
   }

   static StringVectorVariable str(String... v) {
      StringVectorVariable var = new StringVectorVariable();
      var.connectFrom(v);
      return var;
   }

   /**
    * Maps data 0..100 linearly onto 0..pixels; with W = 200, x 20 goes to 40 and y 30 goes to 60.
    */
   static ContinuousRangeToNumericMap axis(double pixels) {
      return new ContinuousRangeToNumericMap(0, 100, 0, pixels);
   }

   boolean connect(NumericMap x, ColorMap fill, RangeAttrMapper ram, DiscreteAttrMapper dam) {
      // Always passes axis(W) as the y map; the boolean returned is connectNetwork's success
      // result.
      return b.connectNetwork(x, axis(W), fill, null, null, ram, dam, null, null);
   }

   /** The pixel at (x, y), y up. */
   int px(double x, double y) {
      // Undoes the flip for reading: y 0 reads image row W - 1, and fractional coordinates are
      // truncated.
      return img.getRGB((int)x, W - 1 - (int)y);
   }

   /** Row i is filled with c to about rx and ry around its centre, and not beyond. */
   void bubble(int i, double rx, double ry, Color c) {
      // The 1.5-pixel offsets keep each check clear of the pixels on the shape's edge, where
      // rounding could go either way.
      assertEquals(c.getRGB(), px(CX[i], CY[i]), "centre " + i);
      assertEquals(c.getRGB(), px(CX[i] + rx - 1.5, CY[i]), "inside x " + i);
      assertEquals(c.getRGB(), px(CX[i], CY[i] - ry + 1.5), "inside y " + i);
      assertEquals(WHITE, px(CX[i] - rx - 1.5, CY[i]), "outside x " + i);
      assertEquals(WHITE, px(CX[i], CY[i] + ry + 1.5), "outside y " + i);
   }

   /** The pixels not white in the box, or of the colour rgb when it is given. */
   int inked(double x0, double y0, double x1, double y1, int... rgb) {
      // rgb acts as an optional colour: when empty, every non-white pixel counts, otherwise only
      // exact matches do. The box is half-open at x1 and y1.
      int n = 0;
      for (int x = (int)x0; x < x1; x++)
         for (int y = (int)y0; y < y1; y++)
            if (rgb.length == 0 ? px(x, y) != WHITE : px(x, y) == rgb[0]) n++;
      return n;
   }

   @Test
   void bubblesSitAtTheMappedPositionsSizedByAreaOrByDataUnits() {
      b.setDisplayMode("Fill");
      // In Fill mode with no colour map, the bubbles come out gray.
      assertTrue(connect(axis(W), null, null, null));
      b.draw();
      // area from 7^2 to 21^2 pixels: the middle size has radius sqrt(245)
      bubble(0, 7, 7, Color.GRAY);
      // Area runs linearly from 49 to 441 square pixels. Size 50 is halfway: 49 + (441 - 49) / 2 =
      // 245, so the radius is sqrt(245), about 15.65.
      bubble(1, Math.sqrt(245), Math.sqrt(245), Color.GRAY);
      bubble(2, 21, 21, Color.GRAY);

      // absolute sizes, after a relative connect: 2 pixels per x unit, 1 per y unit, so the
      // bubbles are ellipses
      clear();
      b.setXVar(num(20, 50, 80));
      b.setYVar(num(60, 100, 140));
      b.setSizeVar(num(4, 8, 12));
      b.setSizeMax(12);
      b.setRelativeScale(false);
      b.setDisplayMode("Fill");
      b.setFillAttrs(new FillAttrs(Color.RED));
      // The y map from 0..200 onto 0..200 makes y data equal to pixels, so the centres stay at CY.
      // Size 4 in data units becomes 8 pixels along x (2 per unit) and 4 along y.
      assertTrue(b.connectNetwork(axis(W), new ContinuousRangeToNumericMap(0, W, 0, W), null, null,
            null, null, null, null, null));
      b.draw();
      bubble(0, 8, 4, Color.RED);
      // Size 12 gives radii of 24 and 12.
      bubble(2, 24, 12, Color.RED);

      // a string x is placed by category
      clear();
      // A fresh object drops the absolute scale, red fill and variables set above, and reuses the
      // shared channel.
      b = new BubbleObject();
      b.setChannel(channel);
      b.setXVar(str("a", "b", "c"));
      b.setYVar(num(30, 50, 70));
      // With all sizes equal, every bubble gets the smallest radius, 7.
      b.setSizeVar(num(0, 0, 0));
      b.setDisplayMode("Fill");
      b.setFillAttrs(new FillAttrs(Color.BLUE));
      // The category map sends a, b and c straight to the pixel x values in CX.
      assertTrue(connect(new StringToNumericMap(new String[] { "a", "b", "c" }, CX), null, null, null));
      b.draw();
      for (int i = 0; i < 3; i++) bubble(i, 7, 7, Color.BLUE);
   }

   @Test
   void fillColoursComeFromTheMapsAndAttributeMappers() {
      b.setDisplayMode("Fill");
      StringToColorMap byGroup = new StringToColorMap(new String[] { "p", "q" },
            new Color[] { Color.RED, Color.BLUE });
      b.setColorVar(str("p", "q", "p"));
      // Colour values p, q, p pick red, blue, red from the map.
      assertTrue(connect(axis(W), byGroup, null, null));
      b.draw();
      assertEquals(Color.RED.getRGB(), px(CX[0], CY[0]));
      assertEquals(Color.BLUE.getRGB(), px(CX[1], CY[1]));

      // the attribute map's colour wins over the map's
      DiscreteAttributeMap attrs = new DiscreteAttributeMap();
      attrs.put("q", new FillAttrs(Color.GREEN), null, null, null);
      // Only q has an attribute entry, so row 1 turns green while the p rows keep the map's red.
      connect(axis(W), byGroup, null, new DiscreteAttrMapper(attrs));
      b.draw();
      assertEquals(Color.RED.getRGB(), px(CX[2], CY[2]));
      assertEquals(Color.GREEN.getRGB(), px(CX[1], CY[1]));

      ContinuousRangeToColorMap ramp = new ContinuousRangeToColorMap(0, 100,
            new Color[] { Color.RED, Color.BLUE });
      b.setColorVar(num(0, 50, 100));
      // A numeric colour variable with a two-colour ramp over 0..100: the value 50 sits halfway
      // and gives 128, 0, 128.
      connect(axis(W), ramp, null, null);
      b.draw();
      assertEquals(Color.RED.getRGB(), px(CX[0], CY[0]));
      assertEquals(new Color(128, 0, 128).getRGB(), px(CX[1], CY[1]));
      assertEquals(Color.BLUE.getRGB(), px(CX[2], CY[2]));

      RangeAttrMapper ram = new RangeAttrMapper(new ContinuousRangeToColorMap(0, 100,
            new Color[] { Color.BLACK, Color.GREEN }));
      // The range attribute mapper wins over the ramp: 0 gives black and 100 gives green.
      connect(axis(W), ramp, ram, null);
      b.draw();
      assertEquals(Color.BLACK.getRGB(), px(CX[0], CY[0]));
      assertEquals(Color.GREEN.getRGB(), px(CX[2], CY[2]));
   }

   @Test
   void dataLabelIsDrawnAtTheTopRightOfEachBubble() {
      b.setDisplayMode("Fill");
      // The space-padded labels are checked with the same boxes as the unpadded one.
      b.setDataLabelVar(str(" W", "W", "W "));
      connect(axis(W), null, null, null);
      b.draw();
      double[] r = { 7, Math.sqrt(245), 21 };
      for (int i = 0; i < 3; i++) {
         // The anchor is the top-right corner of each bubble's bounding box.
         double ax = CX[i] + r[i], ay = CY[i] + r[i];
         // the text starts at the anchor and is centred on it in height
         int black = Color.BLACK.getRGB();
         // Black must appear within 12 pixels right of the anchor and 4 above or below it, but not
         // in the 11 pixels to its left nor 8 to 14 pixels above it.
         assertTrue(inked(ax, ay - 4, ax + 12, ay + 4, black) > 10, "label " + i);
         assertEquals(0, inked(ax - 12, ay - 4, ax - 1, ay + 4, black), "left of " + i);
         assertEquals(0, inked(ax, ay + 8, ax + 12, ay + 14, black), "above " + i);
      }
   }

   @Test
   void selectPicksTheRowUnderThePointAndHighlightsOnlySelectedRows() {
      connect(axis(W), null, null, null);
      // The pick point is in device coordinates with y down, hence W - CY. A point 10 pixels right
      // of row 1's centre lies inside its radius of about 15.65.
      channel.setPickPoint(new Point2D.Double(CX[1] + 10, W - CY[1]));
      b.select();
      assertEquals(1, b.getNetworkRoot().getSelectResults().size());
      assertEquals(1, b.getNetworkRoot().getSelectResults().get(0).getValueIndex());
      channel.setPickPoint(new Point2D.Double(CX[0] + 10, W - CY[0]));
      // The same offset from row 0, whose radius is 7, hits no bubble, and the results come back
      // empty.
      b.select();
      assertTrue(b.getNetworkRoot().getSelectResults().isEmpty());
      assertEquals(WHITE, px(CX[1], CY[1]), "picking draws nothing");

      b.setSelectionVar(num(0, 1, 0));
      b.drawSelections();
      // A box of half-width 18 around row 1, wider than its radius, must hold more than 50 inked
      // pixels.
      assertTrue(inked(CX[1] - 18, CY[1] - 18, CX[1] + 18, CY[1] + 18) > 50);
      assertEquals(WHITE, px(CX[1], CY[1]), "highlights are outlines");
      // Boxes reaching 2 pixels past the radii of rows 0 and 2 (7 and 21) stay blank, so
      // unselected rows get no highlight.
      assertEquals(0, inked(CX[0] - 9, CY[0] - 9, CX[0] + 9, CY[0] + 9));
      assertEquals(0, inked(CX[2] - 23, CY[2] - 23, CX[2] + 23, CY[2] + 23));

      // a row missing both x and y is skipped; the row after it is still drawn and picked
      b.setXVar(num(20, Double.NaN, 80));
      b.setYVar(num(30, Double.NaN, 70));
      connect(axis(W), null, null, null);
      b.draw();
      assertEquals(Color.GRAY.getRGB(), px(CX[2], CY[2]));
      channel.setPickPoint(new Point2D.Double(CX[2], W - CY[2]));
      b.select();
      // The picked row still reports index 2, so skipping row 1 does not shift the indices of
      // later rows.
      assertEquals(2, b.getNetworkRoot().getSelectResults().get(0).getValueIndex());
   }

   @Test
   void legendRangeAndMarginsGiveWhatTheCodeComputes() {
      b.setColorVar(str("p", "q", "p"));
      StringToColorMap fill = new StringToColorMap(new String[] { "p", "q" },
            new Color[] { Color.RED, Color.BLUE });
      // A transparency of 0.25 gives alpha 191 (255 times 0.75, truncated).
      LegendItem[] items = b.getLegendItems((StringVariable)b.getColorVar(), 0, null, fill, null,
            null, 0.25, 0);
      assertEquals(2, items.length);
      assertEquals("q", items[1].getLabel());
      assertEquals(new Color(0, 0, 255, 191), items[1].getFillAttrs().getColor());
      assertEquals(Color.BLACK, items[1].getLineAttrs().getColor());

      b.setDisplayMode("Outline");
      HashMap<String, Integer> styles = new HashMap<String, Integer>();
      styles.put("p", SASLinePatterns.SOLID);
      styles.put("q", 2);
      items = b.getLegendItems((StringVariable)b.getColorVar(), 0, null, fill, fill, styles, 0, 0);
      // In Outline mode the item type is 2, and its symbol carries q's colour and the stipple of
      // pattern code 2.
      assertEquals(2, items[1].getType());
      assertEquals(Color.BLUE, items[1].getSymbolAttrs().getColor());
      assertEquals(SASLinePatterns.getStipplePattern(2), ((LineAttrs)items[1].getSymbolAttrs()).getStipplePattern());

      ContinuousRange range = new ContinuousRange(0, 100);
      // With relative scale, dimension 1 comes back as the same object.
      assertSame(range, b.adjustRange(range, (byte)1));
      b.setRelativeScale(false);
      // With absolute scale, dimension 2 grows by 100 on each side, from 0..100 to -100..200,
      // while dimension 3 is returned as is.
      ContinuousRange wide = (ContinuousRange)b.adjustRange(range, (byte)2);
      assertEquals(-100, wide.getMin());
      assertEquals(200, wide.getMax());
      assertSame(range, b.adjustRange(range, (byte)3));

      Font font = new Font(Font.SERIF, Font.PLAIN, 14);
      TextAttrs ta = new TextAttrs();
      ta.setFont(font);
      b.setDataLabelAttrs(ta);
      b.setDataLabelVar(str("a", "wide", "mid"));
      FontMetrics fm = BubbleObject.getFontMetrics(font);
      int w = fm.stringWidth("wide");
      // Insets run top, left, bottom, right. With absolute scale and the default label position,
      // the margin is one text height on top and the width of the widest label, "wide", on the
      // right.
      assertEquals(new Insets(fm.getHeight(), 0, 0, w), b.getPreferredInnerMargin());
      b.setRelativeScale(true);
      b.setDataLabelPosition(BubbleObject.BOTTOM);
      // With relative scale and labels at the bottom, every side gets 26 pixels. Half the widest
      // label is added on the left and right, and one text height at the bottom.
      assertEquals(new Insets(26, 26 + w / 2, 26 + fm.getHeight(), 26 + w / 2),
            b.getPreferredInnerMargin());
   }

   @Test
   void connectingWithoutAnXMapFailsAndDrawsNothing() {
      assertTrue(connect(axis(W), null, null, null));
      // Even after a successful connect, connecting without an x map fails, and the next draw
      // leaves the image blank.
      assertFalse(connect(null, null, null, null));
      b.draw();
      assertEquals(0, inked(0, 0, W, W));
      // so does a continuous y map over a character y variable
      b.setYVar(str("a", "b", "c"));
      assertFalse(connect(axis(W), null, null, null));
      b.setYVar(num(30, 50, 70));
      b.setSizeVar(new NumericVectorVariable());
      // An empty size variable also makes the connection fail.
      assertFalse(connect(axis(W), null, null, null));
   }
}
