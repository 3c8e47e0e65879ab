/*
 * Paints annotations of each kind into a white 400x400 image and checks the result through pixel
 * colours, reported bounds, handles, caret lookups and stored coordinates. Every annotation is
 * attached to one DefaultAnnotationContainer that pairs the data panel with the graph panel, and
 * it is painted before its bounds, handles or drags are read. As the assertions show, space 0 is
 * pixels and space 1 is percent of the graph, both with y counted up from the bottom, while space
 * 2 is data units inside the data area. JUnit creates a fresh instance for each test, so each test
 * starts from a clean white image.
 */
package com.ralnoro.graphics.anno;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.text.AttributedString;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Annotations painted on a 400x400 graph whose data area is (40, 40, 320, 320). */
class AnnotationsTest {
   /**
    * Every paint goes here, and the helpers below read its pixels back, so all assertions use
    * screen coordinates with y growing downward.
    */
   final BufferedImage img = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
   final Graphics2D g = img.createGraphics();
   /**
    * The graph panel has no layout manager, so the data panel keeps the bounds the constructor
    * gives it.
    */
   final JPanel graph = new JPanel(null), data = new JPanel();
   final DefaultAnnotationContainer box = new DefaultAnnotationContainer(data, graph);
   /**
    * At this size each monospaced character advances 12 pixels, which the caret and wrapping
    * checks count on.
    */
   final Font font = new Font(Font.MONOSPACED, Font.PLAIN, 20);

   /**
    * Clears the image to white, which count treats as empty, and places the data area at (40, 40)
    * inside the 400x400 graph.
    */
   AnnotationsTest() {
      g.setColor(Color.white);
      g.fillRect(0, 0, 400, 400);
      graph.setSize(400, 400);
      data.setBounds(40, 40, 320, 320);
      graph.add(data);
   }

   <T extends AbstractAnno> T add(T a) {
      // Returns the annotation itself, so a test can create, attach and keep it in one expression.
      a.setContainer(box);
      return a;
   }

   /**
    * Allows up to 39 per channel, so antialiased edges and blended colours still match; half of
    * green over white comes out near (128, 255, 128).
    */
   boolean is(int x, int y, Color c) {
      Color p = new Color(img.getRGB(x, y));
      return Math.abs(p.getRed() - c.getRed()) < 40 && Math.abs(p.getGreen() - c.getGreen()) < 40
            && Math.abs(p.getBlue() - c.getBlue()) < 40;
   }

   /** Bounds of the pixels close to c, or null. */
   Rectangle ink(Color c) {
      // Scans every pixel, so it finds ink from every earlier paint, not only from the last one.
      Rectangle r = null;
      for (int x = 0; x < 400; x++)
         for (int y = 0; y < 400; y++)
            if (is(x, y, c)) {
               if (r == null)
                  r = new Rectangle(x, y, 1, 1);
               else
                  r.add(new Rectangle(x, y, 1, 1));
            }
      return r;
   }

   /**
    * Counts the non-white pixels inside r; r must lie within the image, or getRGB throws.
    */
   int count(Rectangle r) {
      int n = 0;
      for (int x = r.x; x < r.x + r.width; x++)
         for (int y = r.y; y < r.y + r.height; y++)
            n += (img.getRGB(x, y) & 0xffffff) == 0xffffff ? 0 : 1;
      return n;
   }

   static double angle(Line2D l) {
      // Works in screen coordinates, where y grows downward, so a positive angle means the second
      // end sits lower on screen than the first.
      return Math.toDegrees(Math.atan2(l.getY2() - l.getY1(), l.getX2() - l.getX1()));
   }

   LineAnno line(Object x1, Object y1, Object x2, Object y2) {
      LineAnno l = add(new LineAnno());
      // All four coordinates use space 0, so the values given are pixels with y counted from the
      // bottom.
      l.setX1Space(0);
      l.setY1Space(0);
      l.setX2Space(0);
      l.setY2Space(0);
      l.setX1(x1);
      l.setY1(y1);
      l.setX2(x2);
      l.setY2(y2);
      return l;
   }

   @Test
   void lineWithArrowColourStrokeAndLabel() {
      // The start is in pixels and the end is switched to percent below: 75% of 400 is 300, and
      // 50% of 400 counted from the bottom is 200, so the line lies flat at y 200.
      LineAnno l = line(40.0, 200.0, 75.0, 50.0);
      l.setX2Space(1);
      l.setY2Space(1);
      l.setLineColor(Color.blue);
      l.setLineStroke(new BasicStroke(3));
      l.setArrowHeads(true);
      l.setArrowShape(2);
      l.setLabel("label");
      l.setFont(font);
      l.setTextColor(Color.red);
      l.setTextAnchor(3);
      l.paint(g);

      // pixels at (40, 200) and 75% / 50% of the graph at (300, 200)
      assertEquals(new Point2D.Double(40, 200), l.getLine().getP1());
      assertEquals(new Point2D.Double(300, 200), l.getLine().getP2());
      assertTrue(is(150, 200, Color.blue));
      // Both samples sit 3 pixels below a 3 pixel stroke, so only a head reaches them: (285, 203)
      // near the end must be blue and (45, 203) near the start white.
      assertTrue(is(285, 203, Color.blue), "filled head at the end");
      assertTrue(is(45, 203, Color.white), "no head at the start");
      Rectangle text = ink(Color.red);
      assertNotNull(text);
      // Anchor 3 puts the label above the line's middle, so all red ink must end above y 199 and
      // stay between x 100 and 260.
      assertTrue(text.getMaxY() < 199 && text.x > 100 && text.getMaxX() < 260, "label above the middle: " + text);
      Rectangle b = l.getObjectBounds();
      // The object bounds cover both ends and the label, not just the line.
      assertTrue(b.contains(40, 200) && b.contains(299, 200) && b.contains(text.x, text.y + 2));
   }

   @Test
   void rectangleAndOvalFilledBorderedRotatedTranslucentClippedLabelled() {
      RectangleAnno r = add(new RectangleAnno());
      r.setWidth(40);
      r.setHeight(10);
      r.setRotationAngle(Math.PI / 2);
      r.setBackground(true);
      r.setBackgroundColor(Color.green);
      r.setBorder(true);
      r.setBorderColor(Color.red);
      r.setBorderStroke(new BasicStroke(4));
      r.setTransparency(0.5);
      r.setLabel("box");
      r.setFont(font);
      r.paint(g);
      // 160x40 about (200, 200), turned upright: 40 wide, 160 tall
      assertEquals(new Rectangle(120, 180, 160, 40), r.getObjectBounds());
      // The turned box spans x 180 to 220 and y 120 to 280, so (200, 140) lies inside it, even
      // though getObjectBounds still reports the unturned 160x40.
      assertTrue(is(200, 140, new Color(128, 255, 128)), "half-transparent fill");
      // (179, 200) lies on the turned box's left edge, under the 4 pixel red border blended half
      // with white.
      assertTrue(is(179, 200, new Color(255, 128, 128)), "half-transparent border");
      // (260, 200) lies inside the unturned box only.
      assertTrue(is(260, 200, Color.white), "nothing where the unturned box would be");
      Rectangle t = r.getTextBoundingBox().getBounds();
      assertTrue(t.height > t.width, "label turned with the box");

      // a label on the left ends where the box starts
      r.setRotationAngle(0);
      r.setTextAnchor(1);
      r.paint(g);
      t = r.getTextBoundingBox().getBounds();
      // With anchor 1 and no turn, the label's right end meets the box's left edge at x 120,
      // within a pixel.
      assertEquals(120, t.x + t.width, 1);

      // a clip applies in data space (2) only
      OvalAnno o = add(new OvalAnno());
      // In data space x 0 lands on the data area's left edge at 40, and y 80 lands at 280, 80
      // pixels above its bottom at 360, so the 60x60 oval is centred on (40, 280).
      o.setXSpace(2);
      o.setYSpace(2);
      o.setX(0.0);
      o.setY(80.0);
      o.setWidthSpace(0);
      o.setHeightSpace(0);
      o.setWidth(60);
      o.setHeight(60);
      o.setBackground(true);
      o.setBackgroundColor(Color.blue);
      o.setClip(true);
      o.paint(g);
      assertEquals(new Rectangle(10, 250, 60, 60), o.getObjectBounds());
      // The clip keeps only the half inside the data area: (50, 280) is blue, while (30, 280) and
      // (15, 255), left of x 40, stay white.
      assertTrue(is(50, 280, Color.blue) && is(30, 280, Color.white) && is(15, 255, Color.white));
      // Percent space puts the same centre at 10% of 400 = 40 and 400 - 30% of 400 = 280; the clip
      // no longer applies, so (30, 280) turns blue.
      o.setXSpace(1);
      o.setYSpace(1);
      o.setX(10.0);
      o.setY(30.0);
      o.paint(g);
      assertTrue(is(30, 280, Color.blue));
   }

   @Test
   void imageOwnSizeStretchedAndTiled(@TempDir File dir) throws Exception {
      // The tile is 20x10, red on its left 10 pixels and blue on its right 10, and is written to a
      // temporary PNG for setResource to load.
      BufferedImage tile = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
      Graphics2D tg = tile.createGraphics();
      tg.setColor(Color.red);
      tg.fillRect(0, 0, 10, 10);
      tg.setColor(Color.blue);
      tg.fillRect(10, 0, 10, 10);
      File f = new File(dir, "tile.png");
      ImageIO.write(tile, "png", f);

      ImageAnno im = add(new ImageAnno());
      assertTrue(im.setResource(f.getPath()));
      im.setWidthSpace(0);
      im.setHeightSpace(0);
      // A NaN width and height in pixel space draw the image at its own 20x10, centred on the
      // default (200, 200).
      im.setWidth(Double.NaN);
      im.setHeight(Double.NaN);
      im.paint(g);
      assertEquals(new Rectangle(190, 195, 20, 10), im.getObjectBounds());
      assertTrue(is(192, 200, Color.red) && is(207, 200, Color.blue));

      // Stretched to 80x20 pixels, it spans x 160 to 240: red fills the left half up to 200, blue
      // the right half.
      im.setWidth(80);
      im.setHeight(20);
      im.paint(g);
      assertTrue(is(195, 200, Color.red) && is(205, 200, Color.blue) && is(165, 200, Color.red));

      // tiled: an unset size is 10% of the graph, and the pixel spaces stay
      im.setWidth(Double.NaN);
      im.setHeight(Double.NaN);
      im.setScale(3);
      im.paint(g);
      // The 40x40 box from (180, 180) holds two tiles a row, counted from its left edge: x 185 and
      // 205 fall 5 pixels into a tile and are red, while x 195 falls 15 pixels in and is blue.
      assertEquals(new Rectangle(180, 180, 40, 40), im.getObjectBounds());
      assertTrue(is(185, 215, Color.red) && is(195, 185, Color.blue) && is(205, 205, Color.red));
      assertEquals(0, im.getWidthSpace());
      assertEquals(0, im.getHeightSpace());

      // turned on the left edge of the data area and clipped to it, tiled or stretched
      im.setXSpace(2);
      im.setYSpace(2);
      im.setX(0.0);
      im.setY(160.0);
      im.setWidth(100);
      im.setHeight(100);
      im.setRotationAngle(Math.PI / 4);
      im.setClip(true);
      // Paints once tiled (scale 3) and once stretched (scale 0), both turned 45 degrees about a
      // point on the data area's left edge.
      for (int s = 3; s >= 0; s -= 3) {
         im.setScale(s);
         im.paint(g);
      }
      // Nothing may reach the 40 pixels left of the data area, while its first 30 pixels inside
      // must gain more than 1000 painted pixels.
      assertEquals(0, count(new Rectangle(0, 100, 40, 200)));
      assertTrue(count(new Rectangle(40, 150, 30, 100)) > 1000);

      // a file that is no image fails at once
      File bad = new File(dir, "bad.png");
      Files.writeString(bad.toPath(), "not an image");
      // setResource must return false within 10 seconds rather than block.
      assertTimeoutPreemptively(Duration.ofSeconds(10),
            () -> assertFalse(add(new ImageAnno()).setResource(bad.getPath())));

      // a label on an image dragged past its own edge wraps, and takes clicks, as drawn
      ImageAnno w = add(new ImageAnno());
      w.setResource(f.getPath());
      w.setWidthSpace(0);
      w.setHeightSpace(0);
      w.setWidth(80);
      w.setHeight(40);
      w.setLabel("abcdefgh");
      w.setFont(font);
      w.paint(g);
      w.resetAdjusters();
      w.move(7, -120, 0, false);
      w.paint(g);
      // tb is read after the drag, so the click is relative to the label as it now wraps: 29
      // pixels is 24 plus 5, inside the third character of the second line, whose first character
      // is index 3, so the caret falls at 3 + 2.
      Rectangle tb = w.getTextBoundingBox().getBounds();
      // three characters a line, 12 pixels each: the left half of the sixth
      assertEquals(5, w.getCaretPosition(tb.x + 29, tb.y + 31));
   }

   @Test
   void markerWithLabel() {
      MarkerAnno m = add(new MarkerAnno());
      m.setX(50.0);
      m.setY(50.0);
      m.setSymbol(6);
      m.setSize(20);
      m.setColor(Color.blue);
      m.setLabel("m");
      m.setFont(font);
      m.setTextColor(Color.red);
      m.paint(g);
      // 50% and 50% centre the marker at (200, 200), and size 20 gives the 20 pixel square around
      // that point.
      assertEquals(new Rectangle(190, 190, 20, 20), m.getObjectBounds());
      // The centre and the middle of the top edge are blue and the top-left corner is white, so
      // symbol 6 does not fill its square's corners.
      assertTrue(is(200, 200, Color.blue) && is(200, 191, Color.blue) && is(191, 191, Color.white));
      assertTrue(ink(Color.red).y > 210, "label below");

      // outline, unknown (a circle) and bold circle
      int[][] at = { { 0, 25, 50 }, { 99, 75, 50 }, { 10, 50, 25 } };
      // Each row of at holds a symbol, an x% and a y%: symbol 0 at (100, 200), 99 at (300, 200)
      // and 10 at (200, 300); n keeps each marker's painted pixel count within its bounds.
      int[] n = new int[3];
      for (int i = 0; i < 3; i++) {
         MarkerAnno o = add(new MarkerAnno());
         o.setSymbol(at[i][0]);
         o.setX((double) at[i][1]);
         o.setY((double) at[i][2]);
         o.setSize(20);
         o.setColor(Color.blue);
         o.paint(g);
         n[i] = count(o.getObjectBounds());
      }
      // Symbol 0 is an outline: its centre (100, 200) stays white, while a point 9 pixels to the
      // right, on the ring, is blue.
      assertTrue(is(100, 200, Color.white) && is(109, 200, Color.blue));
      // The unknown symbol 99 paints exactly as many pixels as symbol 0, and symbol 10 paints
      // more.
      assertEquals(n[0], n[1]);
      assertTrue(n[2] > n[0]);

      // a label on the left ends where the marker starts
      m.setTextAnchor(1);
      m.paint(g);
      Rectangle t = m.getTextBoundingBox().getBounds();
      assertEquals(190, t.x + t.width, 1);
   }

   /**
    * Blue 20 point monospaced text whose width, 100 or 300 here, is in pixels.
    */
   TextAnno text(String s, int width) {
      TextAnno t = add(new TextAnno());
      AttributedString as = new AttributedString(s);
      as.addAttribute(TextAttribute.FONT, font);
      as.addAttribute(TextAttribute.FOREGROUND, Color.blue);
      t.setText(as);
      t.setWidthSpace(0);
      t.setWidth(width);
      return t;
   }

   @Test
   void wrappedTextWithMarginsBorderAndBackground() {
      TextAnno t = text("one two three four five six", 100);
      t.setMargins(new Insets(5, 5, 5, 5));
      t.setBorder(true);
      t.setBorderColor(Color.red);
      t.setBorderStroke(new BasicStroke(2));
      t.setBackground(true);
      t.setBackgroundColor(Color.yellow);
      t.paint(g);
      // 86 equals 100 less 5 + 5 of margins and 2 + 2 of border stroke.
      assertEquals(86, t.getWrappingWidth());
      Rectangle b = t.getObjectBounds();
      assertEquals(100, b.width);
      // At 12 pixels a character within 86, "one two" (84) fits on one line but "three four" (120)
      // does not, giving the lines one two, three, four, five, six.
      assertTrue(b.height > 100, "wrapped onto five lines: " + b);
      Rectangle border = ink(Color.red), text = ink(Color.blue);
      // Three pixels inside the border's left edge the yellow background shows, and the blue text
      // stays within the border.
      assertTrue(is(border.x + 3, 200, Color.yellow));
      assertTrue(border.contains(text) && text.height > 90 && text.width <= 86);
   }

   @Test
   void nestedSuperscriptsShrink() {
      TextAnno t = text("HH", 300);
      AttributedString as = t.getText();
      as.addAttribute(TextAttribute.FONT, new Font(Font.SANS_SERIF, Font.PLAIN, 40));
      as.addAttribute(TextAttribute.FOREGROUND, Color.black);
      // Indices 1 to 2 cover only the second H, and superscript value 2 asks for two nested
      // levels.
      as.addAttribute(TextAttribute.SUPERSCRIPT, 2, 1, 2);
      t.setSVGRender(true);
      t.paint(g);
      Rectangle h = ink(Color.black);
      assertTrue(h.height < 34 && h.width > 30, "second H smaller and above: " + h);
   }

   @Test
   void polygonAndPolyline() {
      ArrayList<PointAndSpace> pts = new ArrayList<PointAndSpace>();
      // Pixel space counts y from the bottom, so the triangle's corners land on screen at (100,
      // 300), (300, 300) and (200, 100).
      pts.add(new PointAndSpace(100.0, 100.0, 0, 0, true, true));
      pts.add(new PointAndSpace(300.0, 100.0, 0, 0, true, true));
      pts.add(new PointAndSpace(200.0, 300.0, 0, 0, true, true));
      PolygonAnno p = add(new PolygonAnno());
      p.setPointSet(pts);
      p.setBackground(true);
      p.setBackgroundColor(Color.green);
      p.setBorder(true);
      p.setBorderColor(Color.black);
      p.setBorderStroke(new BasicStroke(2));
      p.paint(g);
      assertEquals(new Rectangle(100, 100, 200, 200), p.getObjectBounds());
      // (200, 250) lies inside near the bottom edge, (120, 150) outside beside the upper corner,
      // and (200, 300) on the bottom edge under the border.
      assertTrue(is(200, 250, Color.green) && is(120, 150, Color.white) && is(200, 300, Color.black));
      assertEquals(3, p.getHandles().length);
      // a point that cannot be placed stops the paint; the handles are those placed
      pts.get(2).x = "far";
      p.paint(g);
      // Handles are 8x8 squares centred on each placed point, here the two screen points at y 300.
      assertArrayEquals(new Rectangle[] { new Rectangle(96, 296, 8, 8), new Rectangle(296, 296, 8, 8) },
            Arrays.stream(p.getHandles()).map(Shape::getBounds).toArray());
      // Restores the point, so the drag below acts on a whole triangle.
      pts.get(2).x = 200.0;
      p.paint(g);

      ArrayList<PointAndSpace> path = new ArrayList<PointAndSpace>();
      // In the same pixel space the screen path runs from (50, 350) to (350, 350) and then up to
      // (350, 250).
      path.add(new PointAndSpace(50.0, 50.0, 0, 0, true, true));
      path.add(new PointAndSpace(350.0, 50.0, 0, 0, true, true));
      path.add(new PointAndSpace(350.0, 150.0, 0, 0, true, true));
      PolylineAnno pl = add(new PolylineAnno());
      pl.setPointSet(path);
      pl.setLineColor(Color.red);
      pl.setLineStroke(new BasicStroke(3));
      pl.paint(g);
      assertEquals(new Rectangle(50, 250, 300, 100), pl.getObjectBounds());
      // The samples lie on the lower leg, on the right leg, and at a white point between them.
      assertTrue(is(200, 350, Color.red) && is(350, 300, Color.red) && is(200, 320, Color.white));

      // dragged as a whole, then undone
      p.move(0, 10, -20, false);
      assertEquals(110.0, pts.get(0).x);
      assertEquals(120.0, pts.get(0).y);
      p.undoMove();
      assertEquals(100.0, pts.get(0).x);
      assertEquals(100.0, pts.get(0).y);
   }

   @Test
   void dragHandlesAndUndoInOwnSpaces() {
      RectangleAnno r = add(new RectangleAnno());
      // Width and height are percent of the graph: 20% and 10% of 400 give 80x40, centred at (200,
      // 200), so the box starts at (160, 180).
      r.setWidth(20);
      r.setHeight(10);
      r.paint(g);
      r.resetAdjusters();
      Shape[] h = r.getHandles();
      assertEquals(9, h.length);
      // Handle 7 sits on the bottom-right corner, (240, 220).
      assertTrue(h[7].contains(240, 220));
      r.move(7, 20, 10, false);
      // percent of the graph: top-left stays, the box grows to 100x50
      assertEquals(new Rectangle(160, 180, 100, 50), r.getObjectBounds());
      // x and y hold the new centre (210, 205) in percent: 210 / 400 is 52.5 and (400 - 205) / 400
      // is 48.75; 100 and 50 pixels are 25% and 12.5%.
      assertEquals(52.5, r.getX());
      assertEquals(48.75, r.getY());
      assertEquals(25.0, r.getWidth());
      assertEquals(12.5, r.getHeight());
      // Undo restores both the bounds and the stored percentages.
      r.undoMove();
      assertEquals(new Rectangle(160, 180, 80, 40), r.getObjectBounds());
      assertEquals(50.0, r.getX());
      assertEquals(20.0, r.getWidth());
      // snapped, the bottom-left corner keeps the aspect as it grows
      r.move(6, -10, 5, true);
      assertEquals(new Rectangle(150, 180, 90, 46), r.getObjectBounds());

      LineAnno l = line(100.0, 200.0, 300.0, 200.0);
      l.paint(g);
      // Handle 1 drags the second end; 50 pixels up on screen raises y2 from 200 to 250 in
      // bottom-up pixels.
      l.move(1, 0, -50, false);
      assertEquals(250.0, l.getY2());
      l.undoMove();
      assertEquals(200.0, l.getY2());
   }

   @Test
   void lineSnapsAboutItsMidpointAndCarriesTheRest() {
      LineAnno l = line(100.0, 200.0, 300.0, 200.0);
      l.paint(g);
      l.resetAdjusters();
      // stretched from the centre: 10 pixels snap back to flat, 20 reach 15 degrees
      l.move(11, 0, 10, true);
      // The second call sees the drag carried over from the first, so the total of 20 pixels
      // decides the snap, and the midpoint stays at (200, 200).
      assertEquals(0, angle(l.getLine()), 1);
      l.move(11, 0, 10, true);
      Line2D s = l.getLine();
      assertEquals(15, angle(s), 1);
      assertEquals(200, (s.getX1() + s.getX2()) / 2, 1);
      assertEquals(200, (s.getY1() + s.getY2()) / 2, 1);
      l.undoMove();
      assertEquals(200.0, l.getY1());
      assertEquals(200.0, l.getY2());

      l = line(100.0, 200.0, 300.0, 200.0);
      l.paint(g);
      l.resetAdjusters();
      // scaleFromCenter on handle 0 snaps the same way as move on handle 11 above.
      l.scaleFromCenter(0, 10, true);
      assertEquals(0, angle(l.getLine()), 1);
      l.scaleFromCenter(0, 10, true);
      s = l.getLine();
      assertEquals(15, angle(s), 1);
      assertEquals(205, s.getP1().distance(s.getP2()), 3);
   }

   @Test
   void rotatedAreasScaleAndShowHandlesAsDrawn() {
      RectangleAnno r = add(new RectangleAnno());
      r.setWidth(20);
      r.setHeight(10);
      r.setRotationAngle(Math.PI / 2);
      r.paint(g);
      r.resetAdjusters();
      // the box stands upright, so a drag along x makes it taller in its own frame
      r.scaleFromCenter(10, 0, false);
      // Scaling from the centre moves both sides, so the 40 pixel side grows by 10 on each side to
      // 60, while the 80 pixel side stays.
      assertEquals(80, r.getScreenWidth());
      assertEquals(60, r.getScreenHeight());

      MarkerAnno m = add(new MarkerAnno());
      m.setX(50.0);
      m.setY(50.0);
      m.setSize(20);
      m.setRotationAngle(Math.PI / 4);
      m.paint(g);
      Shape[] h = m.getHandles();
      // Handles 5 to 8 are expected at the unturned square's corners turned by -45 degrees about
      // the centre, so on a y-down screen a positive rotation angle turns the marker
      // counter-clockwise.
      AffineTransform turn = AffineTransform.getRotateInstance(-Math.PI / 4, 200, 200);
      Point2D[] corners = { null, null, null, null, null, new Point(190, 190), new Point(190, 210),
            new Point(210, 210), new Point(210, 190) };
      for (int i = 5; i < 9; i++) {
         Point2D c = turn.transform(corners[i], null);
         assertEquals(c.getX(), h[i].getBounds2D().getCenterX(), 0.5);
         assertEquals(c.getY(), h[i].getBounds2D().getCenterY(), 0.5);
      }

      // snapped turns of 24.75 degrees land on 15 degree steps, the leftover carried
      RectangleAnno t = add(new RectangleAnno());
      t.setWidth(20);
      t.setHeight(10);
      t.paint(g);
      t.resetAdjusters();
      // Each pixel of drag on handle 0 turns 2.25 degrees: 11 pixels is 24.75, which snaps to 30
      // with -5.25 carried; the next 24.75 brings the raw total to 49.5, which snaps to 45.
      t.move(0, -11, 0, true);
      assertEquals(30, Math.toDegrees(t.getRotationAngle()), 1e-9);
      t.move(0, -11, 0, true);
      assertEquals(45, Math.toDegrees(t.getRotationAngle()), 1e-9);
      // undo takes the last turn back
      t.move(0, -20, 0, false);
      // The unsnapped 20 pixel drag, 45 degrees, is removed, leaving the 45 from before it.
      t.undoMove();
      assertEquals(45, Math.toDegrees(t.getRotationAngle()), 1e-9);
      // a clockwise 13.5 degrees snaps to the nearer step, -15
      t.setRotationAngle(0);
      t.resetAdjusters();
      // 6 pixels down is -13.5 degrees, which snaps to -15 and reads back here as 345.
      t.move(0, 6, 0, true);
      assertEquals(345, Math.toDegrees(t.getRotationAngle()), 1e-9);
   }

   @Test
   void caretDrawnAndFoundUnderAClick() {
      TextAnno t = text("abcdefgh", 300);
      t.paint(g);
      Rectangle tb = t.getTextBoundingBox().getBounds();
      // y is the text's vertical middle; x 38 is past the boundary at 36 and short of the middle
      // of the fourth character, so the caret falls at 3, while a click 5 pixels left of the text
      // gives -1.
      int y = tb.y + tb.height / 2;
      // 12 pixels a character
      assertEquals(3, t.getCaretPosition(tb.x + 38, y));
      assertEquals(-1, t.getCaretPosition(tb.x - 5, y));
      // The caret at position 3 is drawn in black at the boundary 36 pixels in, within a pixel or
      // two.
      t.drawText(g, 3, false, Color.yellow);
      assertTrue(is(tb.x + 37, y, Color.black) || is(tb.x + 38, y, Color.black));
      // a caret after the last character of a wrapped label is drawn on its last line
      RectangleAnno r = add(new RectangleAnno());
      r.setWidth(20);
      r.setHeight(10);
      r.setLabel("abcdefgh");
      r.setFont(font);
      // Clears the image, so the caret becomes the only black ink to look for.
      g.setColor(Color.white);
      g.fillRect(0, 0, 400, 400);
      r.paint(g);
      // Painting the labelled box leaves no black, so the black found after drawText comes from
      // the caret at position 8, past the last character.
      assertNull(ink(Color.black));
      r.drawText(g, 8, false, Color.yellow);
      assertNotNull(ink(Color.black));
      // with no label a click finds no caret
      r.setLabel(null);
      r.paint(g);
      assertEquals(-1, r.getCaretPosition(200, 200));
      LineAnno l = line(100.0, 100.0, 300.0, 100.0);
      l.paint(g);
      // A line with no label likewise finds no caret.
      assertEquals(-1, l.getCaretPosition(200, 300));
   }

   @Test
   void lineCaretOnASlope() {
      FontRenderContext frc = new FontRenderContext(null, true, false);
      // h is the label's ascent plus descent and w its visible width in this font, computed
      // independently of the annotation.
      float h = new TextLayout("abcdefghij", font, frc).getAscent() + new TextLayout("abcdefghij", font, frc).getDescent();
      float w = new TextLayout("abcdefghij", font, frc).getVisibleAdvance();
      // Anchors 3 and 4 put the label above and below the line; the diagonal passes through (200,
      // 200) at 45 degrees.
      for (int anchor = 3; anchor <= 4; anchor++) {
         LineAnno l = line(100.0, 100.0, 300.0, 300.0);
         l.setLabel("abcdefghij");
         l.setFont(font);
         l.setTextAnchor(anchor);
         l.paint(g);
         // the label is turned with the line about (200, 200), then moved off it by 0.6 of its height
         AffineTransform at = AffineTransform.getRotateInstance(l.getDirection(), 200, 200);
         at.translate(0, (anchor == 3 ? -0.6 : 0.6) * h);
         for (int k = 2; k < 8; k++) {
            // Each sample sits 2 pixels right of the boundary before character k, at 12.04 pixels
            // a character from the label's left end 200 - w / 2, so it falls in the left half of
            // character k and must give caret k.
            Point2D p = at.transform(new Point2D.Double(200 - w / 2 + 12.04 * k + 2, 200), null);
            assertEquals(k, l.getCaretPosition((int) Math.round(p.getX()), (int) Math.round(p.getY())));
         }
      }
   }

   @Test
   void hitTestAndCopyGeometry() {
      RectangleAnno r = add(new RectangleAnno());
      r.setAnchor(5);
      r.setWidth(20);
      r.setHeight(10);
      r.setRotationAngle(Math.PI / 4);
      r.paint(g);
      assertTrue(r.getRegion().contains(r.getCenter()));
      // The region follows the turned shape: (230, 190) is inside and (270, 210) outside.
      assertTrue(r.getRegion().contains(230, 190));
      assertFalse(r.getRegion().contains(270, 210));

      // The first screen point is the anchor, and the second lies 80 right and 40 below it, the
      // box's pixel size.
      ArrayList<Point> sp = r.getAllScreenPoints();
      assertEquals(new Point(200, 200), sp.get(0));
      assertEquals(new Point(280, 240), sp.get(1));
      // Moving that point to 100 right and 60 below the anchor sets the width to 100 / 400 = 25%
      // and the height to 60 / 400 = 15%.
      sp.set(1, new Point(300, 260));
      r.setAllScreenPoints(sp);
      assertEquals(25.0, r.getWidth());
      assertEquals(15.0, r.getHeight());

      ArrayList<PointAndSpace> pts = r.getAllPointAndSpacePoints();
      // The list holds the annotation's own anchor point, not a copy of it.
      assertSame(r.getAnchorPoint(), pts.get(0));
      RectangleAnno copy = add(new RectangleAnno());
      copy.setAllPointAndSpacePoints(pts);
      copy.paint(g);
      assertEquals(new Point(200, 200), copy.getAnchorScreen());
      // The copy's new anchor, at 25% and 75% of 400 with y from the bottom, lands on (100, 100).
      pts.set(0, new PointAndSpace(25.0, 75.0, 1, 1, true, true));
      copy.setAllPointAndSpacePoints(pts);
      copy.paint(g);
      assertEquals(new Point(100, 100), copy.getAnchorScreen());

      // a data area a level down in the graph: written back, the points stay where they were
      JPanel outer = new JPanel(null), mid = new JPanel(null), inner = new JPanel();
      outer.setSize(400, 400);
      mid.setBounds(20, 20, 360, 360);
      inner.setBounds(20, 20, 320, 320);
      mid.add(inner);
      outer.add(mid);
      RectangleAnno n = new RectangleAnno();
      // The data area sits at (20, 20) in mid, which sits at (20, 20) in outer, so in graph pixels
      // it starts at (40, 40), as in the other tests.
      n.setContainer(new DefaultAnnotationContainer(inner, outer));
      n.setXSpace(2);
      n.setYSpace(2);
      n.setX(100.0);
      n.setY(100.0);
      n.paint(g);
      // Reading the screen points and writing them straight back must leave the data values at
      // 100.
      n.setAllScreenPoints(n.getAllScreenPoints());
      assertEquals(100.0, n.getX());
      assertEquals(100.0, n.getY());
   }

   @Test
   void pointsThatCannotBePlacedAreBadData() {
      OvalAnno o = add(new OvalAnno());
      // A string that names no position cannot be placed, so paint marks the annotation as bad
      // data and draws nothing, not even its red background.
      o.setX("north");
      o.setBackground(true);
      o.setBackgroundColor(Color.red);
      o.paint(g);
      assertTrue(o.isBadData());
      assertNull(ink(Color.red));

      ImageAnno im = add(new ImageAnno());
      im.setX("north");
      im.paint(g);
      assertTrue(im.isBadData());
      assertNull(ink(Color.red));

      // Only the second x is unplaceable, yet no part of the line may be drawn.
      LineAnno l = line(100.0, 100.0, "east", 300.0);
      l.setLineColor(Color.red);
      l.paint(g);
      assertTrue(l.isBadData());
      assertNull(ink(Color.red));
   }
}
