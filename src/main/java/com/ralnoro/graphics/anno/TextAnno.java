/*
 * Lays out an AttributedString as wrapped lines in a box placed around an anchor point, paints it
 * with an optional background and border, and maps screen points back to character indices for
 * editing. paint calls setTextLayout, which sets the wrapping width, the LineBreakMeasurer and
 * three rectangles; it then fills and strokes the box, draws the lines through the private
 * drawText, and stores region and textBounds in device space. The public drawText,
 * getCaretPosition and getCaret reuse the measurer, wrapping width and rectangles from the last
 * paint, so paint must run before them. Height is never set directly: it follows from the measured
 * lines.
 */
package com.ralnoro.graphics.anno;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextHitInfo;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.CharacterIterator;

/**
 * Annotation that draws wrapped attributed text, optionally enclosed in a bordered rectangle.
 *
 */

public class TextAnno extends AreaAnno {

	public AttributedString getText() {
		return text;
	}
	
	public void setText(AttributedString text) {
		this.text = text;
	}
	
	/**
	 * Always NaN, and setHeight ignores its argument, because setTextLayout derives the box height
	 * from the wrapped lines.
	 */
	public double getHeight() {
		return Double.NaN;
	}
	
	public void setHeight(double height) {
		
	}
	
	/**
	 * Always -1, and setHeightSpace ignores its argument, since no height value is kept.
	 */
	public int getHeightSpace() {	
		return -1;
	}
	
	public void setHeightSpace(int heightSpace) {
		
	}
	
	/**
	 * Works on a copy of g so the hints, rotation, composite and clip set here stay off the
	 * caller's Graphics; the copy is disposed on both exit paths.
	 */
	public void paint(Graphics2D g) {
		if (text == null) return;
		
		Graphics2D gc = (Graphics2D)g.create();
		
		if (antialias)
			gc.setRenderingHint(
				RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		else
			gc.setRenderingHint(
				RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_OFF);
	
		if (antialiasText)
			gc.setRenderingHint(
				RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		else
			gc.setRenderingHint(
				RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);

		// False when the screen size or anchor cannot be resolved (null size or an
		// Integer.MIN_VALUE coordinate); nothing is drawn then.
		if (!setTextLayout(gc)) {
			gc.dispose();
			return;
		}
		
		if (rotationAngle != 0)
			gc.rotate(-rotationAngle, anchorScreen.x, anchorScreen.y);
		
		// Transparency maps to alpha as 1 - transparency, e.g. 0.25 gives alpha 0.75.
		if (transparency != 0.0)
			gc.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
					(float)(1.0 - transparency)));
		
		if (clip) {
			// Clips only when both anchor axes are in space 2 per Constants.getSpace; the data box
			// is pre-rotated by +angle so that, under gc's -angle rotation, the clip lands on the
			// unrotated box in device space.
			boolean inDataSpace = (Constants.getSpace(anchorPoint.xSpace) == 2) &&
				(Constants.getSpace(anchorPoint.ySpace) == 2);
			if (inDataSpace) {
				Rectangle c = container.getDataBoundingBox();
				if (rotationAngle != 0.0) {
					AffineTransform at = AffineTransform.getRotateInstance(rotationAngle, anchorScreen.x, anchorScreen.y);
					gc.clip(at.createTransformedShape(c));
				}
				else
					gc.clip(c);
			}
		}
		
		if (background) {
			gc.setColor(backgroundColor);
			// Uses borderBounds, which spans the measured text width, not the full wrapping width
			// that bounds spans.
			gc.fillRect(borderBounds.x, borderBounds.y, borderBounds.width, borderBounds.height);
		}
		
		if (border) {
			gc.setColor(borderColor);
			gc.setStroke(borderStroke);
			gc.drawRect(borderBounds.x, borderBounds.y, borderBounds.width, borderBounds.height);
		}
		
		// validText is false for empty text, so only the box is drawn, sized from the "Tg" sample.
		if (validText)
			drawText(gc, true, -1);
									
		//we need our region to be in device space
		region.reset();
		// region covers bounds, the full wrapping-width box, so the hit area does not shrink with
		// short text.
		region.append(bounds, false);

		
		//rotate the region and text bounds the same way as the drawn text
		if (rotationAngle != 0.0) {
			// Same transform as the one applied to gc, so region and textBounds match the pixels
			// drawn and getCaretPosition can test device points against textBounds.
			AffineTransform at = AffineTransform.getRotateInstance(-rotationAngle, anchorScreen.x, anchorScreen.y);
			region.transform(at);
			textBounds = at.createTransformedShape(rawTextBounds);
		}
		else
			textBounds = rawTextBounds;
			
		gc.dispose();		
	}
	
	/**
	 * Walks the lines from position 0, starting the baseline at the box top plus top margin, pad
	 * and the first ascent; after each line it adds its descent, then the next line's leading and
	 * ascent, the same spacing setTextLayout summed. prev and next bound each line's character
	 * range; a caret is drawn in the line whose range contains it.
	 */
	private void drawText(Graphics2D gc, boolean drawText, int caret) {
		int pad = 0;
		
		if (border)
			pad = (int)borderStroke.getLineWidth();
		
		float ty = bounds.y + margins.top + pad;
		
		lbm.setPosition(0);
		int next = 0;	
	
		TextLayout tl = lbm.nextLayout(wrappingWidth);
		ty += tl.getAscent();
		
		for (;;) {
			
			float start = getTextAnchor(tl);
			int prev = next;
			next = lbm.getPosition();
			
			if (drawText) {
				if (svgRender) {
					// Iterator restricted to the attribute keys in attributes and to this line's
					// range, so getRunLimit splits the line wherever those attributes change.
					AttributedCharacterIterator iter = text.getIterator(attributes, prev, next);
					
					float x = start;
					
					int runStart = prev;
					int end = iter.getRunLimit();
					
					// Draws each attribute run with drawString and an explicit Font, advancing x
					// by the run's measured width.
					for (;;) {
						//get fonts
						Font f = (Font)iter.getAttribute(TextAttribute.FONT);
						if (f == null)
							f = gc.getFont();
						
						//get the name of the font
						String family = (String)iter.getAttribute(TextAttribute.FAMILY);
						if (family == null)
							family = f.getFamily();

						//get the size
						float size;
						Number num = (Number)iter.getAttribute(TextAttribute.SIZE);
						if (num != null)
							size = num.floatValue();
						else
							size = f.getSize();
						
						//check for italic/bold
						boolean italic = f.isItalic();
						boolean bold = f.isBold();
						
						// Posture and weight count as italic or bold only when the attribute is
						// the same object as POSTURE_OBLIQUE or WEIGHT_BOLD; other numeric values
						// clear the flag taken from the font.
						Object attr = iter.getAttribute(TextAttribute.POSTURE);
						if ((attr instanceof Number))
							italic = (attr == TextAttribute.POSTURE_OBLIQUE);


						attr = iter.getAttribute(TextAttribute.WEIGHT);
						if ((attr instanceof Number))
							bold = (attr == TextAttribute.WEIGHT_BOLD);
						
						int style = (bold ? Font.BOLD : Font.PLAIN);
						if (italic)
							style = style|Font.ITALIC;
						
						//multiplier for superscripting/subscripting
						float offset = 0;
						Number sup = (Number)iter.getAttribute(TextAttribute.SUPERSCRIPT);
						
						int sign = 1;
				
						// Each script level shrinks the size by 2/3 and shifts the baseline by
						// half the previous level's size: size 12 with superscript 1 gives offset
						// -6 and size 8; subscript -1 gives offset +6 and size 8; superscript 2
						// gives offset -4 and size 5.33, drawn as 5.
						if ((sup != null) && sup.doubleValue() != 0.0) {
							double value = sup.doubleValue(); 
							if (value < 0)
								sign *= -1;
							
							offset = (float)(size*0.5*Math.pow(2.0/3.0, value*sign - 1.0))*(-1*sign);
							
							size = (float)(size*Math.pow(2.0/3.0, value*sign));
						}

						Font font = new Font(family, style, Math.round(size));
						gc.setFont(font);
														
						gc.setColor((Color)iter.getAttribute(TextAttribute.FOREGROUND));
						
						//set the iterator to the start
						StringBuffer sb = new StringBuffer();
						// setIndex returns the run's first char; the loop appends the rest up to
						// end - 1.
						sb.append(iter.setIndex(runStart));
						while ((iter.getIndex()+1) < end) {
							char c = iter.next();
							if (c == CharacterIterator.DONE)
								break;
							sb.append(c);
						}
								
						//draw it
						gc.drawString(sb.toString(), x, ty + offset);
						
						// The last run of the line ends at next, the line limit.
						if (end == next)
							break;
						
						x += gc.getFontMetrics().getStringBounds(iter, runStart, end, gc).getWidth();
						runStart = end;
						iter.setIndex(runStart);
						end = iter.getRunLimit();
					}
				}
				else
					tl.draw(gc, start, ty);
			}
			
			// The caret index is made relative to the line start before drawCaret.
			if ((caret != -1) && (caret >= prev) && (caret < next))
				drawCaret(gc, caret - prev, start, ty, tl);
			
			ty += tl.getDescent();
			// nextLayout returns null once the text is used up, which ends the loop.
			tl = lbm.nextLayout(wrappingWidth);
			if (tl == null)
				break;
			ty += tl.getLeading() + tl.getAscent();
		}	
	}
	
	/**
	 * Left edge for a line is borderBounds.x plus the left margin and border pad; the measured
	 * text width is passed to the three-argument getTextAnchor with it.
	 */
	protected float getTextAnchor(TextLayout tl) {
		int pad = 0;
		
		if (border)
			pad = (int)borderStroke.getLineWidth();
		int xo = borderBounds.x + margins.left + pad; 
		
		return getTextAnchor(tl, xo, rawTextBounds.width);	
	}
	
	/**
	 * True only when setTextLayout found non-empty text.
	 */
	boolean validText = false;
	
	private boolean setTextLayout(Graphics2D g) {
		Dimension sz = container.getScreenSize(size, linearScaleFactor);
		if (sz == null) return false;		
		// Integer.MIN_VALUE in either dimension marks an unresolved size; badData records it for
		// both this check and the anchor check.
		badData = (sz.width == Integer.MIN_VALUE) || (sz.height == Integer.MIN_VALUE);
		if (badData) return false;
		

		int pad = 0;
		
		if (border)
			pad = (int)borderStroke.getLineWidth();
				
		// E.g. width 200, border stroke 2, margins 5 and 5: 200 - 4 - 10 = 186; it never drops
		// below 6.
		wrappingWidth = Math.max(6, sz.width - 2*pad - margins.left - margins.right);	
		anchorScreen = container.getScreenPoint(anchorPoint, dataDPIScaleFactor);
		badData = (anchorScreen.x == Integer.MIN_VALUE) || (anchorScreen.y == Integer.MIN_VALUE);
		if (badData) return false;
		
		//get a frc
		FontRenderContext frc = g.getFontRenderContext();
		
		TextLayout tl = null;
		
		double height, width;
		
		// Empty text is measured with the sample "Tg" in getFont(), so an empty box still has one
		// line's height and spans the full wrapping width.
		if (text != null && text.getIterator().getEndIndex() != 0) {
			lbm = new LineBreakMeasurer(
					 text.getIterator(), frc);
			lbm.setPosition(0);
			tl = lbm.nextLayout(wrappingWidth);
			validText = true;
			height = tl.getAscent() + tl.getDescent();
			width = tl.getVisibleAdvance();		
		}
		else {
			//measure a sample text to get a line height
			AttributedString sample = new AttributedString("Tg");
			
			//we add the font from the properties
			sample.addAttribute(TextAttribute.FONT, getFont());
			
			lbm = new LineBreakMeasurer(sample.getIterator(), frc);
			lbm.setPosition(0);
			tl = lbm.nextLayout(wrappingWidth);
			height = tl.getAscent() + tl.getDescent();
			width = wrappingWidth;
			
			validText = false;
		}
				
		
		// Height sums the first line's ascent and descent, then ascent, descent and leading of
		// each later line; width is the widest visible advance.
		while ((tl = lbm.nextLayout(wrappingWidth)) != null) {
			width = Math.max(width, tl.getVisibleAdvance());
			height += (tl.getAscent() + tl.getDescent() + tl.getLeading());
		}
		
		double x1 = 0, yo = 0, xo = 0;
		
		// xo is the left edge of the measured-width box, x1 of the wrapping-width box, yo the top
		// of both. The default centres on the anchor; 1 puts the left edge, 2 the right edge at
		// the anchor, centred vertically; 3 and 4 centre horizontally with top or bottom at the
		// anchor; 5 to 8 put the top-left, bottom-left, bottom-right or top-right corner there.
		// E.g. default with anchor (100,100), width 50, height 20, no pad or margins: xo 75, yo
		// 90. Margin sums are halved by integer division, so 3 + 4 gives 3.
		switch (anchor) {
			default:
				xo = anchorScreen.x - width/2.0 - pad  - (margins.left + margins.right)/2;
				x1 = anchorScreen.x - wrappingWidth/2 - pad  - (margins.left + margins.right)/2;
				yo += anchorScreen.y - (margins.top + margins.bottom)/2 - pad - height/2.0;
				break;
			case 3:	
				xo = anchorScreen.x - width/2.0 - pad - (margins.left + margins.right)/2;
				x1 = anchorScreen.x - wrappingWidth/2 - pad - (margins.left + margins.right)/2;
				yo = anchorScreen.y;
				break;
			case 4:
				xo = anchorScreen.x - width/2.0 - pad - (margins.left + margins.right)/2;
				x1 = anchorScreen.x - wrappingWidth/2 - pad - (margins.left + margins.right)/2;
				yo = anchorScreen.y - margins.top - margins.bottom - height - 2*pad;
				break;
			case 2:
				xo = anchorScreen.x - width - 2*pad - margins.left - margins.right;
				x1 = anchorScreen.x - wrappingWidth - 2*pad - margins.left - margins.right;
				yo =  anchorScreen.y - (margins.top + margins.bottom)/2 - height/2.0 - pad;
				break;
			case 1:
				xo = x1 = anchorScreen.x;
				yo =  anchorScreen.y - (margins.top + margins.bottom)/2 - height/2.0 - pad;
				break;
			case 8:	
				xo = anchorScreen.x - width - 2*pad - margins.left - margins.right;
				x1 = anchorScreen.x - wrappingWidth - 2*pad - margins.left - margins.right;
				yo = anchorScreen.y;
				break;
			case 7:
				xo = anchorScreen.x - width - 2*pad - margins.left - margins.right;
				x1 = anchorScreen.x - wrappingWidth - 2*pad - margins.left - margins.right;
				yo += anchorScreen.y - margins.top - margins.bottom - height - 2*pad;
				break;
			case 5:
				xo = x1 = anchorScreen.x;
				yo = anchorScreen.y;
				break;
			case 6:
				xo = x1 = anchorScreen.x;
				yo = anchorScreen.y - margins.top - margins.bottom - height - 2*pad;
				break;
		}				
		
		// rawTextBounds holds only the text, inset by margins and pad; bounds uses the wrapping
		// width and borderBounds the measured width, both including margins and pad.
		rawTextBounds = new Rectangle(
				(int)Math.floor(xo) + margins.left + pad,  
				(int)Math.floor(yo) + margins.top + pad,
				(int)Math.round(width),
				(int)Math.round(height)
			);
			
			bounds = new Rectangle((int)Math.floor(x1),
					  (int)Math.floor(yo),
					  Math.round(margins.left + margins.right + wrappingWidth + 2*pad),
					  (int)Math.round(margins.top + margins.bottom + height + 2*pad));
			
			//border bounds
			borderBounds = new Rectangle((int)Math.floor(xo),
					  (int)Math.floor(yo),
					  Math.round(margins.left + margins.right + (int)Math.round(width) + 2*pad),
					  (int)Math.round(margins.top + margins.bottom + height + 2*pad));	
			
			return true;
	
	}
	
	public Insets getMargins() {
		return margins;
	}

	public void setMargins(Insets margins) {
		this.margins = margins;
	}	
	
	/**
	 * Builds the outline of characters begin to end in unrotated coordinates; -1 for either gives
	 * the whole text box. It moves the shared measurer to the line holding begin, with soffset as
	 * that line's start.
	 */
	private Shape getTextBounds(int begin, int end) {
		if ((begin == -1) || (end == -1)) return rawTextBounds;
		
		float ty = rawTextBounds.y;
		
		lbm.setPosition(0);
		TextLayout tl = lbm.nextLayout(wrappingWidth);
		ty += tl.getAscent();
		
		int soffset = 0;
		while (lbm.getPosition() <= begin) {
			ty += tl.getDescent();
			soffset = lbm.getPosition();
			tl = lbm.nextLayout(wrappingWidth);
			
			if (tl == null)
				break;
			ty += tl.getLeading() + tl.getAscent();
		}
		
		float xo = getTextAnchor(tl);
		
		// Selection ends on the begin line, so that line's logical highlight, moved to its anchor
		// and baseline, is the whole shape.
		if (lbm.getPosition() >= end) {
			Shape s = tl.getLogicalHighlightShape(begin - soffset, end - soffset);
			return AffineTransform.getTranslateInstance(xo, ty).createTransformedShape(s);
		}
		
		Polygon poly = new Polygon();
		
		int index = begin - soffset;
		Rectangle r = tl.getLogicalHighlightShape(index, index+1).getBounds();
		
		// The outline starts at the left edge below the begin line, steps up at the begin
		// character and runs right along that line's top.
		poly.addPoint(rawTextBounds.x, (int)ty + r.y + r.height + (int)tl.getLeading());
		poly.addPoint((int)xo + r.x, (int)ty + r.y + r.height + (int)tl.getLeading());
		poly.addPoint((int)xo + r.x, (int)ty + r.y);
		poly.addPoint(rawTextBounds.x + rawTextBounds.width, (int)ty + r.y);
		
		// nextOffset reads ahead without moving the measurer; end equal to it means the selection
		// runs to the end of the text, so the outline closes along the text box bottom.
		if (end == lbm.nextOffset(Integer.MAX_VALUE)) {
			poly.addPoint(rawTextBounds.x + rawTextBounds.width, rawTextBounds.y + rawTextBounds.height);
			poly.addPoint(rawTextBounds.x, rawTextBounds.y + rawTextBounds.height);
			return poly;
		}
				
		int eoffset = soffset;
		
		while (lbm.getPosition() < end) {
			ty += tl.getDescent();
			eoffset = lbm.getPosition();
			tl = lbm.nextLayout(wrappingWidth);
			
			if (tl == null)
				break;
			
			ty += tl.getLeading() + tl.getAscent();
		}
		
		xo = getTextAnchor(tl);
		// Highlight from end to the line end, so r.x is the x of the end character, where the
		// outline turns back to the left edge.
		r = tl.getLogicalHighlightShape(end - eoffset, lbm.getPosition() - eoffset).getBounds();

		poly.addPoint(rawTextBounds.x + rawTextBounds.width, (int)ty + r.y);
		poly.addPoint(r.x + (int)xo, (int)ty + r.y);
		poly.addPoint(r.x + (int)xo, (int)ty + r.y + r.height);
		poly.addPoint(rawTextBounds.x, (int)ty + r.y + r.height);
		
		return poly;
	}
	
	/**
	 * Without highlight, begin and end both equal caret, which turns off highlighting in the
	 * five-argument drawText.
	 */
	public void drawText(Graphics2D gc, int caret, boolean highlight, Color hc) {
		if (highlight)
			drawText(gc, caret, 0, text.getIterator().getEndIndex(), hc);
		else
			drawText(gc,  caret, caret, caret, hc);
	}
	
	/**
	 * Paints on the caller's gc, rotated like paint and with its transform restored afterwards;
	 * does nothing before a paint has created the measurer.
	 */
	public void drawText(Graphics2D gc, int caret, int begin, int end, Color hc) {
		if (lbm == null) return;
		
		AffineTransform saveAT = gc.getTransform();
		
		if (rotationAngle != 0.0)
			gc.rotate(-rotationAngle, anchorScreen.x, anchorScreen.y);
		
		Color c = getTextColor();
		
		boolean highlight = ((begin != -1) && (end != -1)) && (begin != end);
				
		// Reversed ranges are swapped, so a selection dragged backwards works too.
		if (begin > end) {
			int swap = end;
			end = begin;
			begin = swap;
		}
		
		if (highlight) {
			gc.setColor(hc);
			
			Shape bb = getTextBounds(begin, end);
			
			gc.fill(bb);
			// Selected text is redrawn in the inverse colour, e.g. highlight (0,0,255) gives
			// (255,255,0): a copy of the text gets that foreground, a temporary measurer draws it
			// clipped to the selection, and the original measurer is put back.
			c = new Color(255-hc.getRed(), 255-hc.getGreen(), 255-hc.getBlue());
			
			LineBreakMeasurer save = lbm;
			AttributedString copy = new AttributedString(text.getIterator());
			copy.addAttribute(TextAttribute.FOREGROUND, c);
			lbm = new LineBreakMeasurer(copy.getIterator(), gc.getFontRenderContext());
						
			Shape clip = gc.getClip();
			gc.setClip(bb);
			drawText(gc, true, caret);
			gc.setClip(clip);
			
			lbm = save;
		}
		
		if (caret != -1) {		
			lbm.setPosition(0);
			int offset = 0;
			TextLayout tl = lbm.nextLayout(wrappingWidth);
			
			float yo = rawTextBounds.y;

			lbm.setPosition(0);
			tl = lbm.nextLayout(wrappingWidth);
			// Every line steps by the first line's ascent, descent and leading, the same pitch
			// getCaret uses, so both place lines alike.
			double dy = tl.getAscent() + tl.getDescent() + tl.getLeading();
			
			// Advances while the line's end is before the caret; a caret exactly at a line end
			// stays on that line.
			while (lbm.getPosition() < caret) {
				offset = lbm.getPosition();
				tl = lbm.nextLayout(wrappingWidth);
				if (tl == null)
					break;			
				yo += dy;
			}
			
			if (tl != null)
				drawCaret(gc, caret - offset, getTextAnchor(tl), yo + tl.getAscent(), tl);
		}
		
		// textBounds is already in device space, so it is drawn after restoring the unrotated
		// transform.
		gc.setTransform(saveAT);
		
		Stroke save = gc.getStroke();
		
		gc.setColor(Color.LIGHT_GRAY);
		gc.setStroke(textBorder);
		
		gc.draw(textBounds);
		
		gc.setStroke(save);
	}
	/**
	 * Takes a device point, returns -1 outside textBounds, and undoes the text rotation by
	 * rotating +angle about the anchor before hit-testing.
	 */
	public int getCaretPosition(int x, int y) {

		if (!textBounds.contains(x, y)) return -1;
		Point2D p = new Point2D.Double(x, y);
		
		//unrotate point
		if (rotationAngle != 0) {
			AffineTransform at = AffineTransform.getRotateInstance(rotationAngle, anchorScreen.x, anchorScreen.y);
			p = at.transform(p, p);			
		}
		
		return getCaret(p);		
	}
	
	/**
	 * Finds the line by stepping the first line's pitch from the text top while the line's bottom
	 * is at or above the point; e.g. top 10, pitch 15, y 32 selects the second line (top 25). It
	 * hit-tests relative to that line's anchor and top and adds the line's start offset; -1 below
	 * the last line.
	 */
	protected int getCaret(Point2D p) {	
		if ((lbm == null) || (text == null)) return -1;
				
		lbm.setPosition(0);
		int offset = 0;
		TextLayout tl = lbm.nextLayout(wrappingWidth);
		
		float yo = rawTextBounds.y;

		lbm.setPosition(0);
		tl = lbm.nextLayout(wrappingWidth);
		double dy = tl.getAscent() + tl.getDescent() + tl.getLeading();
				
		//now get the caret
		double py = p.getY();
		
		while ((yo + dy) <= py) {
			offset = lbm.getPosition();
			tl = lbm.nextLayout(wrappingWidth);
			if (tl == null) break;
			
			yo += dy;
		}
		
		if (tl == null) return -1;
		
		TextHitInfo thi = tl.hitTestChar((float)p.getX() - getTextAnchor(tl),
				(float)p.getY() - yo);
		
		int caret = 0;
				
		if (thi != null)
			//need to add the position to get the correct index for the units above
			caret = offset + thi.getInsertionIndex();
			
		return caret;
	}
	
	public int getWrappingWidth() {
		return wrappingWidth;
	}
	
	/**
	 * Before the first paint the anchor is unknown and no handles are returned; otherwise the
	 * superclass handles at indices 3 to 8 are cleared to empty paths, since height cannot be set.
	 */
	public Shape[] getHandles() {
		if (anchorScreen == null)
			return new GeneralPath[0];
					
		Shape[] handles = super.getHandles();
		
		//get rid of the heights
		((GeneralPath)handles[5]).reset();
		((GeneralPath)handles[8]).reset();
		((GeneralPath)handles[3]).reset();
		((GeneralPath)handles[6]).reset();
		((GeneralPath)handles[4]).reset();
		((GeneralPath)handles[7]).reset();
				
		return handles;
	}	
	
	private AttributedString text;

	/**
	 * Insets inside the border; all zero by default.
	 */
	private Insets margins = new Insets(0, 0, 0, 0);
	
	//the text area alone, and the text area with margins and border padding
	private Rectangle rawTextBounds, borderBounds;
	/**
	 * Line width for LineBreakMeasurer, set by setTextLayout to at least 6.
	 */
	int wrappingWidth;

	/**
	 * Selects the per-run drawString path in drawText instead of TextLayout.draw.
	 */
	private boolean svgRender = false;
	public void setSVGRender(boolean svg) {
		svgRender = svg;
	}
}
