package com.ralnoro.graphics.anno;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextHitInfo;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;

/**
 * Base annotation class with common field used in derived classes
 * 
 *
 */
public abstract class AbstractAnno {

   /**
    * Dashed 2-pixel stroke: 8 units drawn, 4 skipped, starting at phase 0, with square caps and
    * bevelled joins.
    */
   static final Stroke textBorder = new BasicStroke(2, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL, 1.0f, new float[] { 8, 4 }, 0.0f);

   // Default attributes used by all annotations
   public static AttributedCharacterIterator.Attribute[] attributes = new AttributedCharacterIterator.Attribute[] {
         TextAttribute.FOREGROUND, TextAttribute.FONT, TextAttribute.FAMILY, TextAttribute.SIZE, TextAttribute.WEIGHT,
         TextAttribute.POSTURE, TextAttribute.SUPERSCRIPT };

   // Annotation name
   protected String name;

   // The associated URL
   protected String url;

   // For general annotations, the tooltip to be displayed
   protected String tooltip;

   // The group this annotation is associated with
   protected String group;

   // Control whether the annotation should be clipped to the bounds
   protected boolean clip = false;

   // For reverse maps, the index of the particular annotation being hit
   protected int index = -1;

   // Container to interact with space data
   protected AnnotationContainer container;

   // Anti-aliasing enabled for the annotation
   protected boolean antialias = true;

   // Anti-aliasing enabled on text
   protected boolean antialiasText = true;

   // The transparency
   protected double transparency = 0;

   // Scale factor for objects being drawn in DPI space
   protected double dataDPIScaleFactor = 1.0;

   // Linear scale factor to return to get the effective size of an annotation
   // - defaults to 1
   protected double linearScaleFactor = 1.0;

   // The overall region that has been occupied by this annotation
   protected GeneralPath region = new GeneralPath();

   // For text based, where to anchor the text
   protected int textAnchor = 0;

   // For any text-based anchors, the text to draw, if any
   protected String label = null;
   protected Font font = null;
   protected Color textColor = null;

   // Bounding box used by many of the annos for various things
   protected Rectangle bounds;

   // Text bounds occupied by any text drawn 
   protected Shape textBounds;
   protected double textAngle = 0.;


   // Is data bad
   protected boolean badData = false;

   public String getURL() {
      return url;
   }

   public void setURL(String url) {
      this.url = url;
   }

   public String getTooltip() {
      return tooltip;
   }

   public void setTooltip(String tooltip) {
      this.tooltip = tooltip;
   }

   // Get the group
   public String getGroup() {
      return group;
   }

   public void setGroup(String group) {
      this.group = group;
   }

   // Should clip to bounds or not?
   public boolean isClip() {
      return clip;
   }

   public void setClip(boolean clip) {
      this.clip = clip;
   }

   // Used for reverse map
   public int getIndex() {
      return index;
   }

   public void setIndex(int index) {
      this.index = index;
   }

   // For text based, where to anchor the text
   public int getTextAnchor() {
      return textAnchor;
   }

   public void setTextAnchor(int textAnchor) {
      this.textAnchor = textAnchor;
   }

   // Return the label bound to this marker, if any
   public String getLabel() {
      return label;
   }

   public void setLabel(String label) {
      this.label = label;
   }

   // Return the font bound to this marker, if any
   public Font getFont() {
      return font;
   }

   public void setFont(Font font) {
      this.font = font;
   }

   // Return the text color bound to this marker, if any
   public Color getTextColor() {
      return textColor;
   }

   public void setTextColor(Color textColor) {
      this.textColor = textColor;
   }

   // Overall region this annotation occupies
   public Shape getRegion() {
      return region;
   }

   // Get the data bounding box, which is the total region including handles,
   // labels, etc.
   public Rectangle getObjectBounds() {
      return bounds;
   }

   // Return the scale factor to scale objects being drawn in DPI space
   public double getDataDPIScaleFactor() {
      return dataDPIScaleFactor;
   }

   public void setDataDPIScaleFactor(double dataDPIScaleFactor) {
      this.dataDPIScaleFactor = dataDPIScaleFactor;
   }

   // Return the linear size scale factor of an annotation
   public double getLinearSizeScaleFactor() {
      return linearScaleFactor;
   }

   /**
    * Sets the value read back by getLinearSizeScaleFactor.
    */
   public void setLinearScaleFactor(double linearScaleFactor) {
      this.linearScaleFactor = linearScaleFactor;
   }

   // Return the antialias settings
   public boolean isAntialias() {
      return antialias;
   }

   /**
    * Same flag as isAntialias. Data antialiasing and general antialiasing are one setting; text
    * has its own flag.
    */
   public boolean isDataAntialias() {
      return antialias;
   }

   public boolean isTextAntialias() {
      return antialiasText;
   }

   public void setAntialias(boolean antialias) {
      this.antialias = antialias;
   }

   public void setDataAntialias(boolean antialias) {
      this.antialias = antialias;
   }

   public void setTextAntialias(boolean antialiasText) {
      this.antialiasText = antialiasText;
   }

   // Set container into subclasses as required
   public AnnotationContainer getContainer() {
      return container;
   }

   public void setContainer(AnnotationContainer container) {
      this.container = container;
   }

   public abstract boolean isInDataSpace();

   public abstract void paint(Graphics2D gc);

   // Get annotation/marker name
   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public double getTransparency() {
      return transparency;
   }

   public void setTransparency(double transparency) {
      this.transparency = transparency;
   }

   protected LineBreakMeasurer lbm;
   protected AttributedString as;
   protected int justify = 0;

   /**
    * Lays out and paints the label around bounds, then returns the text region or null. It also
    * leaves lbm and as set up, which the other drawText and getCaret rely on. The graphics font
    * and color are left changed, but any rotation is undone before returning.
    */
   protected Shape drawText(Graphics2D gc, Rectangle bounds) {
      textBounds = null;

      // Get our font, then create a LineBreakMeasurer so that we can do
      // multi-line labels
      // Calculate the location of the label based on the anchor point
      // We support multi-line labels - see if the text is longer than the
      // bounds, if so put on multiple lines
      lbm = null;
      // With a null or empty label lbm stays null, so the other drawText and getCaret return at
      // once.
      if (label != null && label.length() > 0) {
         as = new AttributedString(label);
         if (font != null) {
            as.addAttribute(TextAttribute.FONT, font);
         }

         if (textColor != null) {
            as.addAttribute(TextAttribute.FOREGROUND, textColor);
         }

         // The measurer is built from the attributed string, so line breaks are measured with the
         // label font rather than the context font.
         lbm = new LineBreakMeasurer(as.getIterator(), gc.getFontRenderContext());
         lbm.setPosition(0);

         float width = bounds.width;
         float height = bounds.height;

         AttributedCharacterIterator iter;

         // Do want to use too narrow of an advance at least 10, plus we allow
         // some space over the handles
         int wrappingWidth = Math.max(10, bounds.width - 2 * getPad());
         TextLayout tl;
         float vspace;
         float xo, yo;
         // Anchors: 1 draws the text vertically left of bounds, 2 vertically to the right, 0
         // centred inside, 3 above, and any other value below.
         switch (textAnchor) {
            case 1: // Label to left
               // Side labels are never wrapped. Integer.MAX_VALUE keeps the whole label on one
               // layout.
               tl = lbm.nextLayout(Integer.MAX_VALUE);
               height = tl.getAscent() + tl.getDescent();
               vspace = height * 0.2f;
               width = tl.getVisibleAdvance();
               // Rotated by -90 degrees, the ascent points left, so the baseline sits the descent
               // plus a 20% gap left of the bounds.
               xo = bounds.x - tl.getDescent() - vspace;
               // Rotated text runs upward from its origin, so starting half its length below the
               // centre centres it. Example: y 100, height 50, text 40 long gives yo 145, spanning
               // 145 up to 105.
               yo = bounds.y + bounds.height / 2 + width / 2;

               // Width and height are swapped because the text runs vertically.
               textBounds = new Rectangle((int) (bounds.x - height - 2 * vspace), (int) (yo - width - vspace), (int) (height + 2 * vspace), (int) (width + 2 * vspace));

               // The rotation below is about the same point and cancels this one, so the caller's
               // transform is restored.
               gc.rotate(-Math.PI / 2, xo, yo);
               {
                  iter = as.getIterator(attributes);
                  gc.setFont((Font) iter.getAttribute(TextAttribute.FONT));
                  gc.setColor((Color) iter.getAttribute(TextAttribute.FOREGROUND));
                  gc.drawString(iter, xo, yo);
               }
               gc.rotate(Math.PI / 2, xo, yo);
               textAngle = -Math.PI / 2;
               break;
            case 2: // Label to right
               tl = lbm.nextLayout(Integer.MAX_VALUE);
               height = tl.getAscent() + tl.getDescent();
               vspace = height * 0.2f;
               width = tl.getVisibleAdvance();
               xo = bounds.x + bounds.width + tl.getAscent() + vspace;
               yo = bounds.y + bounds.height / 2 + width / 2;

               textBounds = new Rectangle(bounds.x + bounds.width, (int) (yo - width - vspace), (int) (height + 2 * vspace), (int) (width + 2 * vspace));

               gc.rotate(-Math.PI / 2, xo, yo);
               {
                  iter = as.getIterator(attributes);
                  gc.setFont((Font) iter.getAttribute(TextAttribute.FONT));
                  gc.setColor((Color) iter.getAttribute(TextAttribute.FOREGROUND));
                  gc.drawString(iter, xo, yo);
               }
               gc.rotate(Math.PI / 2, xo, yo);
               textAngle = -Math.PI / 2;
               break;
            default:
               int twidth;
               // The first pass only measures, collecting the widest line and the total height.
               // The measurer is then rewound and drawing happens in a second pass.
               tl = lbm.nextLayout(wrappingWidth);
               height = tl.getAscent() + tl.getDescent();
               width = tl.getVisibleAdvance();
               vspace = height * 0.2f;
               while ((tl = lbm.nextLayout(wrappingWidth)) != null) {
                  width = Math.max(width, tl.getVisibleAdvance());
                  // Only lines after the first add leading. Three lines with ascent 10, descent 3
                  // and leading 1 total 13 + 14 + 14 = 41.
                  height += tl.getAscent() + tl.getDescent() + tl.getLeading();
               }

               twidth = Math.round(width);
               // Left edge of the whole text block when it is centred on the bounds.
               xo = bounds.x + bounds.width / 2 - width / 2;

               if (textAnchor == 0) {
                  yo = bounds.y + bounds.height / 2 - height / 2;
                  // Inside the bounds, the text region is clipped to them on both axes. Above and
                  // below, only the x and width are limited.
                  textBounds = new Rectangle((int) Math.max(xo-vspace, bounds.x), (int) Math.max(yo-vspace, bounds.y), (int) Math.min(bounds.width, width+2*vspace), (int) Math.min(bounds.height, height+2*vspace));
               } else if (textAnchor == 3) {
                  yo = bounds.y - height - vspace;
                  textBounds = new Rectangle((int) Math.max(xo-vspace, bounds.x), (int) (yo-vspace), (int) Math.min(bounds.width, width+2*vspace), (int) (height+2*vspace));
               } else {
                  yo = bounds.y + bounds.height + vspace;
                  textBounds = new Rectangle((int) Math.max(xo-vspace, bounds.x), (int) (yo-vspace), (int) Math.min(bounds.width, width+2*vspace), (int) (height+2*vspace));
               }

               // Rewinding makes the drawing pass produce exactly the same line breaks as the
               // measuring pass.
               lbm.setPosition(0);
               int start = Math.round(xo);
               tl = lbm.nextLayout(wrappingWidth);
               // Each line is placed within the widest-line block according to justify.
               xo = getTextAnchor(tl, start, twidth);
               // yo was the top of the block. Adding the ascent moves it to the first baseline.
               yo += tl.getAscent();
               int curPos = 0;
               // After nextLayout the position is the end index of that line, so curPos..nextPos
               // are the characters drawn on it.
               int nextPos = lbm.getPosition();
               while (true) {
                  iter = as.getIterator(attributes, curPos, nextPos);
                  gc.setFont((Font) iter.getAttribute(TextAttribute.FONT));
                  gc.setColor((Color) iter.getAttribute(TextAttribute.FOREGROUND));
                  gc.drawString(iter, xo, yo);

                  // Steps this line's descent, then the next line's leading and ascent, matching
                  // the height summed in the first pass.
                  yo += tl.getDescent();
                  tl = lbm.nextLayout(wrappingWidth);
                  if (tl == null) {
                     break;
                  }
                  xo = getTextAnchor(tl, start, twidth);
                  yo += tl.getLeading() + tl.getAscent();

                  curPos = nextPos;
                  nextPos = lbm.getPosition();
               }
               textAngle = 0.;
         } 
      } else {
         textBounds = null;
         textAngle = 0.;
      }

      return textBounds;
   }

   /**
    * Draw the label
    * 
    * @param gc
    *           - graphics context
    * @param redraw
    *           - boolean if actually drawing or just recalculate parameters
    * @param c
    *           - color to temporary override the font color
    */
   public void drawText(Graphics2D gc, boolean redraw, Color c, int caret) {
      // Does nothing until drawText(gc, bounds) has laid out a non-empty label.
      if (lbm == null) {
         return;
      }

      // Negative sizes from flipping are normalised first. this.bounds itself is not changed.
      Rectangle bounds = flipIfNeeded(this.bounds);
      // The override color covers the whole string. The measurer is rebuilt so its layouts pick up
      // the new attribute. It is reset at the end.
      if (redraw && c != null) {
         as.addAttribute(TextAttribute.FOREGROUND, c);
         lbm = new LineBreakMeasurer(as.getIterator(), gc.getFontRenderContext());
      }

      // Reset to run through all the calculations again
      lbm.setPosition(0);

      float width = bounds.width;
      float height = bounds.height;

      AttributedCharacterIterator iter;

      // Do want to use too narrow of an advance at least 10, plus we allow some
      // space over the handles
      int wrappingWidth = Math.max(10, bounds.width - 2 * getPad());
      TextLayout tl;
      float vspace;
      float xo, yo;
      switch (textAnchor) {
         case 1: // Label to left
            tl = lbm.nextLayout(Integer.MAX_VALUE);
            height = tl.getAscent() + tl.getDescent();
            vspace = height * 0.2f;
            width = tl.getVisibleAdvance();
            xo = bounds.x - tl.getDescent() - vspace;
            yo = bounds.y + bounds.height / 2 + width / 2;

            gc.rotate(-Math.PI / 2, xo, yo);
            {
               // With redraw false only the caret is painted, but the positions are still computed
               // the same way.
               if (redraw) {
                  iter = as.getIterator(attributes);
                  gc.setFont((Font) iter.getAttribute(TextAttribute.FONT));
                  gc.setColor((Color) iter.getAttribute(TextAttribute.FOREGROUND));
                  gc.drawString(iter, xo, yo);
               }
               if (caret != -1) {
                  drawCaret(gc, caret, xo, yo, tl);
               }
            }
            gc.rotate(Math.PI / 2, xo, yo);
            break;
         case 2: // Label to right
            tl = lbm.nextLayout(Integer.MAX_VALUE);
            height = tl.getAscent() + tl.getDescent();
            vspace = height * 0.2f;
            width = tl.getVisibleAdvance();
            xo = bounds.x + bounds.width + tl.getAscent() + vspace;
            yo = bounds.y + bounds.height / 2 + width / 2;

            gc.rotate(-Math.PI / 2, xo, yo);
            {
               if (redraw) {
                  iter = as.getIterator(attributes);
                  gc.setFont((Font) iter.getAttribute(TextAttribute.FONT));
                  gc.setColor((Color) iter.getAttribute(TextAttribute.FOREGROUND));
                  gc.drawString(iter, xo, yo);
               }
               if (caret != -1) {
                  drawCaret(gc, caret, xo, yo, tl);
               }
            }
            gc.rotate(Math.PI / 2, xo, yo);
            break;
         default:
            int twidth;
            tl = lbm.nextLayout(wrappingWidth);
            height = tl.getAscent() + tl.getDescent();
            width = tl.getVisibleAdvance();
            vspace = height * 0.2f;
            while ((tl = lbm.nextLayout(wrappingWidth)) != null) {
               width = Math.max(width, tl.getVisibleAdvance());
               height += tl.getAscent() + tl.getDescent() + tl.getLeading();
            }

            twidth = Math.round(width);
            // Same block left edge as in drawText(gc, bounds), computed in double before rounding.
            int start = (int) Math.round(bounds.x + (bounds.width - width) / 2.0);

            if (textAnchor == 0) {
               yo = bounds.y + bounds.height / 2 - height / 2;
            } else if (textAnchor == 3) {
               yo = bounds.y - height - vspace;
            } else {
               yo = bounds.y + bounds.height + vspace;
            }

            lbm.setPosition(0);
            tl = lbm.nextLayout(wrappingWidth);
            xo = getTextAnchor(tl, start, twidth);
            yo += tl.getAscent();
            int prev = 0;
            int next = lbm.getPosition();

            while (true) {
               if (redraw) {
                  iter = as.getIterator(attributes, prev, next);
                  gc.setFont((Font) iter.getAttribute(TextAttribute.FONT));
                  gc.setColor((Color) iter.getAttribute(TextAttribute.FOREGROUND));
                  gc.drawString(iter, xo, yo);
               }
               // Caret indices are over the whole label. Only the line whose range [prev, next)
               // holds it draws it, shifted to a line-local index; a caret at the label's end is
               // drawn on the last line.
               if (caret != -1 && caret >= prev && (caret < next || next == label.length())) {
                  drawCaret(gc, caret - prev, xo, yo, tl);
               }

               yo += tl.getDescent();
               tl = lbm.nextLayout(wrappingWidth);
               if (tl == null) {
                  break;
               }

               xo = getTextAnchor(tl, start, twidth);
               prev = next;
               next = lbm.getPosition();
               yo += tl.getLeading() + tl.getAscent();
            }
      }

      // Puts the label's own textColor back and rebuilds the measurer. This runs whenever c is
      // given, even when nothing was redrawn.
      if (c != null) {
         as.addAttribute(TextAttribute.FOREGROUND, textColor);
         lbm = new LineBreakMeasurer(as.getIterator(), gc.getFontRenderContext());
      }
   }

   /**
    * Draw the caret
    */
   protected void drawCaret(Graphics2D gc, int caret, float xo, float yo, TextLayout tl) {
      // Draw the shadow of the caret
      Shape[] carets = tl.getCaretShapes(caret);
      // White first, then black one pixel to the right, so the caret shows on both light and dark
      // backgrounds.
      gc.setColor(Color.white);
      gc.translate(xo, yo);
      // Caret shapes are relative to the layout origin, hence the translate to the baseline first.
      // Index 0 is the strong caret.
      gc.draw(carets[0]);
      gc.translate(1, 0);
      gc.setColor(Color.black);
      gc.draw(carets[0]);
      // Undoes both translations: xo + 1 - xo - 1 = 0 in x and yo - yo = 0 in y.
      gc.translate(-xo - 1, -yo);
   }

   public double getTextAngle() {
      return textAngle;
   }

   /**
    * Get the Data Bounding box for the entire container - all annotation are
    * inside the total draw area of a "Data" container type
    */
   public Rectangle getDataBoundingBox() {
      if (container == null) {
         return null;
      }
      return container.getDataBoundingBox();
   }

   /**
    * Get the bounding box for drawing the text
    */
   public Shape getTextBoundingBox() {
      // Never returns null. With no text drawn it gives an empty rectangle.
      if (textBounds != null) {
         return textBounds;
      } else {
         return new Rectangle();
      }
   }

   /**
    * Get the center point
    * This uses the projected screen coordinates
    */
   public Point2D getCenter() {
      // Integer division truncates, so x 10 and width 5 give 12. A negative (flipped) width still
      // yields the midpoint.
      return new Point(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
   }

   /**
    * Get the caret position on drill
    * 
    * @param p
    */
   protected int getCaret(Point2D p) {
      // Returns a character index from 0 to the label length, or -1 when there is no layout.
      if (lbm == null || label == null) {
         return -1;
      }
      int size = label.length();
      // Flipped bounds are normalised as in drawText, so clicks meet the lines as drawn.
      Rectangle bounds = flipIfNeeded(this.bounds);

      lbm.setPosition(0);

      // Calculate the location of the label based on the anchor point
      // We support multi-line labels - see if the text is longer than the
      // bounds, if so put on multiple lines
      float width = bounds.width;
      float height = bounds.height;

      // Do want to use too narrow of an advance at least 10, plus we allow some
      // space over the handles
      int wrappingWidth = Math.max(10, bounds.width - 2 * getPad());
      TextLayout tl;
      float vspace;
      float xo, yo;
      int offset = 0;
      switch (textAnchor) {
         case 1: // Label to left
            tl = lbm.nextLayout(Integer.MAX_VALUE);
            height = tl.getAscent() + tl.getDescent();
            vspace = height * 0.2f;
            width = tl.getVisibleAdvance();
            xo = bounds.x - tl.getDescent() - vspace;
            yo = bounds.y + bounds.height / 2 + width / 2;

            // Rotating back by +90 degrees about the drawing origin maps the point into the
            // unrotated text frame. p is transformed in place, so the caller's point changes.
            p = AffineTransform.getRotateInstance(Math.PI / 2, xo, yo).transform(p, p);
            break;
         case 2: // Label to right
            tl = lbm.nextLayout(Integer.MAX_VALUE);
            height = tl.getAscent() + tl.getDescent();
            vspace = height * 0.2f;
            width = tl.getVisibleAdvance();
            xo = bounds.x + bounds.width + tl.getAscent() + vspace;
            yo = bounds.y + bounds.height / 2 + width / 2;

            p = AffineTransform.getRotateInstance(Math.PI / 2, xo, yo).transform(p, p);
            break;
         default:
            int twidth;
            tl = lbm.nextLayout(wrappingWidth);
            height = tl.getAscent() + tl.getDescent();
            width = tl.getVisibleAdvance();
            vspace = height * 0.2f;
            while ((tl = lbm.nextLayout(wrappingWidth)) != null) {
               width = Math.max(width, tl.getVisibleAdvance());
               height += tl.getAscent() + tl.getDescent() + tl.getLeading();
            }

            twidth = Math.round(width);
            int start = Math.round(bounds.x + bounds.width / 2 - width / 2);

            if (textAnchor == 0) {
               yo = bounds.y + bounds.height / 2 - height / 2;
            } else if (textAnchor == 3) {
               yo = bounds.y - height - vspace;
            } else {
               yo = bounds.y + bounds.height + vspace;
            }

            lbm.setPosition(0);
            tl = lbm.nextLayout(wrappingWidth);
            xo = getTextAnchor(tl, start, twidth);
            // The first line's height is used as the step for every line.
            double dy = tl.getAscent() + tl.getDescent() + tl.getLeading();
            double py = p.getY();
            while (true) {
               // Walks down while the point lies below the current line. offset ends up as the
               // start index of the line containing the point.
               if (yo + dy <= py) {
                  offset = lbm.getPosition();
                  tl = lbm.nextLayout(wrappingWidth);
                  if (tl == null) {
                     break;
                  }
                  xo = getTextAnchor(tl, start, twidth);
                  yo += dy;
               } else {
                  break;
               }
            }
      }
      // Reached only when the point is below the last line. The caret then goes to the end of the
      // text.
      if (tl == null) {
         return size;
      }
      TextHitInfo thi = tl.hitTestChar((float) p.getX() - xo, (float) p.getY() - yo);
      int caret = 0;
      if (thi != null) {
         caret = offset + thi.getInsertionIndex();
      }
      // Keeps the result within the label length.
      if (caret > size) {
         caret = size;
      }
      return caret;
   }

   /**
    * Get justification of annotation string
    */
   public int getJustify() {
      return justify;
   }

   public void setJustify(int justify) {
      this.justify = justify;
   }

   protected float getTextAnchor(TextLayout tl, int xo, int totalWidth) {
      int width = (int) tl.getVisibleAdvance();
      float start;
      if (justify == 2) {
         start = xo + totalWidth - width;
      } else if (justify == 1) {
         start = xo;
      } else {
         start = xo + (totalWidth - width) / 2.0f;
      }
      return start;
   }

   /**
    * Return the number of pixels around the bounds to use for any text wrapping
    */
   protected int getPad() {
      // Subclasses return a margin here. The wrap width is reduced by twice it but never below 10,
      // so width 100 with pad 5 wraps at 90.
      return 0;
   }

   /**
    * Method to adjust the height/width if they are negative which happens when
    * flpping
    * 
    * @param bounds
    */
   protected Rectangle flipIfNeeded(Rectangle bounds) {
      // The same instance is returned when both sizes are non-negative. Otherwise a new one is
      // returned, e.g. x 50 and width -20 become x 30 and width 20.
      Rectangle r = bounds;
      if (bounds.width < 0 || bounds.height < 0) {
         int x = bounds.x;
         int y = bounds.y;
         int width = bounds.width;
         int height = bounds.height;

         if (width < 0) {
            x += width;
            width *= -1;
         }

         if (height < 0) {
            y += height;
            height *= -1;
         }

         r = new Rectangle(x, y, width, height);
      }

      return r;
   }

   /**
    * Scale the annotation centered at a given point
    * 
    * @param x
    *           - screen x
    * @param y
    *           - screen y
    */
   public void scaleFromCenter(int x, int y, boolean snapToGrid) {
   }

   public void resetAdjusters() {
   }

   /**
    * Return boolean indicating if the MIN/MAX is out of range
    * 
    */
   public boolean isBadData() {
      return badData;
   }

   // ==========================================================//
   // Abstract methods that need to be implemented by subclasses
   // ==========================================================//
   /**
    * Get the handles
    */
   public abstract Shape[] getHandles();

   /**
    * Get the handle direction for a particular handle
    */
   public abstract int getHandleDirection(int handle);

   /**
    * Method to process a move screen coordinate
    * 
    * @param handle
    *           - handle number
    * @param x
    *           - x screen coordinate
    * @param y
    *           - y screen coordinate
    * @param snapToGrid
    *           - boolean if to snap drag to the grid
    */
   public abstract void move(int handle, int x, int y, boolean snapToGrid);

   /**
    * Undo a move
    */
   public abstract void undoMove();

   /**
    * Return all the points in screen coordinates
    */
   public abstract ArrayList<Point> getAllScreenPoints();

   /**
    * Set all the points in screen coordinates
    * 
    * @param points
    */
   public abstract void setAllScreenPoints(ArrayList<Point> points);

   /**
    * Return all the points in data coordinates
    */
   public abstract ArrayList<PointAndSpace> getAllPointAndSpacePoints();

   /**
    * Set all the points in data coordinates for an annotation
    * 
    * @param pnts
    */
   public abstract void setAllPointAndSpacePoints(ArrayList<PointAndSpace> pnts);

   /**
    * Draw the text with an optional caret
    * 
    * @param gc
    * @param caret
    * @param redraw
    * @param c
    */
   public abstract void drawText(Graphics2D gc, int caret, boolean redraw, Color c);

   public abstract void setDiscreteOffset(double off);

   public abstract int getCaretPosition(int x, int y);

}
