/*
 * Draws a marker symbol centered on an anchor point, optionally with a text label beside, above,
 * below or over it, and records the screen area it covers. paint converts the size and anchor to
 * screen values through the container and builds the marker rectangle. It then draws the symbol
 * through Markers and calls drawText(Graphics2D, Rectangle), which fills textBounds and the
 * line-break measurer that the other drawText overload reuses for recoloring and the caret.
 * getHandles reads the anchorScreen and bounds fields that paint stores, so it returns handles
 * only after a paint. The width, height and size setters write the same value to both dimensions.
 */
package com.ralnoro.graphics.anno;

import com.ralnoro.graphics.util.Markers;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;

/** This class is used to display a marker at a specific location */
public class MarkerAnno extends AreaAnno {
	protected Color markerColor;

	public Color getColor() {
		return markerColor;
	}

	public void setColor(Color markerColor) {
		this.markerColor = markerColor;
	}

	public int getSymbol() {
		return this.symbol;
	}

	public void setSymbol(int symbol) {
		this.symbol = symbol;
	}

	@Override
	public void setWidth(double width) {
		size.width = width;
		size.height = width;
	}

	@Override
	public void setWidthSpace(int widthSpace) {
		/* can't set anything except pixels */
	}

	@Override
	public double getHeight() {
		return size.height;
	}

	@Override
	public void setHeight(double height) {
		size.height = height;
		size.width = height;
	}

	public void setSize(int markerSize) {
		size.height = markerSize;
		size.width = markerSize;
	}

	@Override
	public int getHeightSpace() {
		return size.heightSpace;
	}

	protected int symbol = 1;

	/** constructor */
	public MarkerAnno() {
		/* set default size to 7x7 */
		size = new SizeAndSpace(7, 7, 0, 0, true, true);

		/* no default anchor point; anchor coordinates use space 1 */
		anchorPoint = new PointAndSpace(null, null, 1, 1, true, true);
		// Any value other than 0 to 3 takes the last branch of drawText, so 4 puts the label
		// centered below the marker.
		textAnchor = 4;
	}

	/** paint the annotation */
	@Override
	public void paint(Graphics2D g) {
		if (anchorPoint.x == null || anchorPoint.y == null) {
			return;
		}

		Dimension sz = container.getScreenSize(size, linearScaleFactor);
		if (sz == null) {
			return;
		}

		anchorScreen = container.getScreenPoint(anchorPoint, dataDPIScaleFactor);
		if (anchorScreen == null) {
			return;
		}
		// Integer.MIN_VALUE in any converted coordinate or dimension counts as bad data; the flag
		// stays set and painting stops.
		badData = (anchorScreen.x == Integer.MIN_VALUE || anchorScreen.y == Integer.MIN_VALUE
				|| sz.width == Integer.MIN_VALUE || sz.height == Integer.MIN_VALUE);
		if (badData) {
			return;
		}

		// Drawing goes to a copy so the rotation, composite and clip set below do not leak into
		// the caller's context; the copy is disposed at the end.
		Graphics2D gc = (Graphics2D) g.create();

		if (antialias) {
			gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		} else {
			gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		}
		if (antialiasText) {
			gc.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		} else {
			gc.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		}

		/* determine the screen position of the marker and it's size */
		int xo = anchorScreen.x - sz.width / 2;
		// The top-left corner is centered on the anchor using integer division: anchor (100, 50)
		// and size 7x7 give xo 97 and yo 47.
		int yo = anchorScreen.y - sz.height / 2;

		// A negative dimension is made positive and the corner is shifted back by it: width -8 at
		// anchor x 100 gives xo 104, then width 8 and xo 96, still centered on 100.
		if (sz.width < 0) {
			sz.width *= -1;
			xo -= sz.width;
		}
		if (sz.height < 0) {
			sz.height *= -1;
			yo -= sz.height;
		}
		bounds = new Rectangle(xo, yo, sz.width, sz.height);

		/* rotate the graphics context */
		if (rotationAngle != 0) {
			gc.rotate(-rotationAngle, anchorScreen.x, anchorScreen.y);
		}

		/* set the transparency */
		if (transparency != 0.0) {
			gc.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
					(float) (1.0 - transparency)));
		}

		/* clip the drawing if appropriate */
		if (clip) {
			// Clipping applies only when both anchor axes are in space 2, and then drawing is
			// limited to the container's data box.
			boolean inDataSpace = (Constants.getSpace(anchorPoint.xSpace) == 2
					&& Constants.getSpace(anchorPoint.ySpace) == 2);
			if (inDataSpace) {
				Rectangle c = container.getDataBoundingBox();

				/* adjust clip for rotation */
				if (rotationAngle != 0) {
					// The box is rotated by +rotationAngle so that, after the context's
					// -rotationAngle, the clip lands on the unrotated data box on screen.
					AffineTransform at = AffineTransform.getRotateInstance(rotationAngle, anchorScreen.x, anchorScreen.y);
					gc.clip(at.createTransformedShape(c));
				} else {
					gc.clip(c);
				}
			}
		}

		/* recompute the marker size */
		int msize = Math.min(Math.abs(sz.width), Math.abs(sz.height));

		/* determine the correct edge weight and size */
		int edgeWeight = Markers.isBold(symbol) ? 2 : 0;
		// Bold symbols use weight 2 and others 0, applied to the smaller side msize; a 7-pixel
		// non-bold marker has ratio 1, which is under 3, so its edge width is 1.
		int edgeSize = getMarkerEdgeWidth(msize, edgeWeight);
		Markers.draw(gc, markerColor, markerColor, symbol, msize, anchorScreen.x, anchorScreen.y, false, edgeWeight,
				edgeSize);

		/* compute the enclosing region */
		region.reset();
		region.append(bounds, false);

		/* add text */
		drawText(gc, bounds);

		// Only labels beside, above or below the marker extend the region; a centered label
		// (textAnchor 0) is left out.
		if (textBounds != null && textAnchor != 0) {
			region.append(textBounds, false);
		}

		/* rotate the region */
		if (rotationAngle != 0) {
			// The region and textBounds are turned by the same negated angle about the anchor so
			// they match what was drawn; textBounds then holds a general shape, not a rectangle.
			AffineTransform at = AffineTransform.getRotateInstance(-rotationAngle, anchorScreen.x, anchorScreen.y);
			region.transform(at);
			/* rotate the text bounds */
			textBounds = at.createTransformedShape(textBounds);
		}

		gc.dispose();
	}

	/** is this annotation anchored in data space */
	@Override
	public boolean isInDataSpace() {
		return (Constants.getSpace(anchorPoint.xSpace) == 2 && Constants
				.getSpace(anchorPoint.ySpace) == 2);
	}

	/**
	 * compute the handles used for moving obj
	 * 
	 * @return array of handles
	 */
	@Override
	public Shape[] getHandles() {
		/* no handles until the annotation has been painted */
		if (anchorScreen == null || bounds == null) {
			return new GeneralPath[0];
		}

		/* define the rotation transformation */
		AffineTransform at = AffineTransform.getRotateInstance(-rotationAngle, anchorScreen.x, anchorScreen.y);

		// Slot 0 is an 8-pixel circle centered 20 pixels above the top edge's midpoint, joined by
		// a line down to the marker center. Slots 5 to 8 are 8-pixel circles on the top-left,
		// top-right, bottom-left and bottom-right corners, and slots 1 to 4 are empty paths. All
		// of them use the region's rotation.
		GeneralPath[] handles = new GeneralPath[9];
		Ellipse2D ee = new Ellipse2D.Double(bounds.x + bounds.width / 2 - 4, bounds.y - 24, 8, 8);
		Line2D ll = new Line2D.Double(bounds.x + bounds.width / 2, bounds.y - 16, bounds.x + bounds.width / 2, bounds.y
				+ bounds.height / 2);

		handles[0] = new GeneralPath();
		handles[0].append(ee.getPathIterator(at), false);
		handles[0].append(ll.getPathIterator(at), false);

		ee = new Ellipse2D.Double(bounds.x - 4, bounds.y - 4, 8, 8);
		handles[5] = new GeneralPath(at.createTransformedShape(ee));

		ee = new Ellipse2D.Double(bounds.x + bounds.width - 4, bounds.y - 4, 8, 8);
		handles[8] = new GeneralPath(at.createTransformedShape(ee));

		ee = new Ellipse2D.Double(bounds.x - 4, bounds.y + bounds.height - 4, 8, 8);
		handles[6] = new GeneralPath(at.createTransformedShape(ee));

		ee = new Ellipse2D.Double(bounds.x + bounds.width - 4, bounds.y + bounds.height - 4, 8, 8);
		handles[7] = new GeneralPath(at.createTransformedShape(ee));

		handles[3] = new GeneralPath();
		handles[2] = new GeneralPath();
		handles[1] = new GeneralPath();
		handles[4] = new GeneralPath();

		return handles;
	}

	/**
	 * Return the appropriate edge size given a marker's size and weight.
	 * 
	 * @param size
	 *            marker size
	 * @param weight
	 *            marker weight
	 * @return edge size
	 */
	public static int getMarkerEdgeWidth(double size, int weight) {
		double width;
		// Size is measured in units of a 7-pixel marker; above a threshold ratio the width grows
		// as a power below 1, so the edge thickens more slowly than the marker grows.
		double ratio = size / 7.0;
		if (weight == 2) {
			double power = 0.7;
			double minWidth = 2;
			// Weight 2 starts at 2 and grows past ratio 2: size 28 gives ratio 4 and 2 + 2^0.7,
			// about 3.62, which the final cast truncates to 3.
			width = ratio <= 2.0 ? minWidth : minWidth + Math.pow(ratio - 2.0, power);
		} else if (weight == 1) {
			double power = 0.65;
			double minWidth = 1;
			width = ratio <= 2.0 ? minWidth : minWidth + Math.pow(ratio - 2.0, power);
		} else {
			double power = 0.5;
			double minWidth = 1;
			// Any weight other than 1 or 2 stays at 1 up to ratio 3: size 28 gives 1 + 1^0.5 = 2.
			width = ratio <= 3.0 ? minWidth : minWidth + Math.pow(ratio - 3.0, power);
		}
		return (int) width;
	}

	/** draw the text string for this object */
	@Override
	protected Shape drawText(Graphics2D gc, Rectangle bounds) {
		// Cleared first so that a missing label leaves lbm null, which makes the redraw overload
		// return early.
		textBounds = null;
		lbm = null;

		/* set up an attributed string with any default attributes */
		if (label != null && label.length() > 0) {
			as = new AttributedString(label);

			/* add the font and color */
			if (font != null) {
				as.addAttribute(TextAttribute.FONT, font);
			}
			if (textColor != null) {
				as.addAttribute(TextAttribute.FOREGROUND, textColor);
			}

			lbm = new LineBreakMeasurer(as.getIterator(), gc.getFontRenderContext());
			lbm.setPosition(0);
			float width = bounds.width;
			float height = bounds.height;
			TextLayout tl;
			AttributedCharacterIterator iter;
			float vspace;
			float xo, yo;
			// Anchors 1 and 2 set the label vertically, reading upward, to the left or right of
			// the marker; 0 centers it on the marker, 3 puts it above, and anything else puts it
			// below.
			switch (textAnchor) {
			case 1:
				tl = lbm.nextLayout(Integer.MAX_VALUE);
				height = tl.getAscent() + tl.getDescent();
				// vspace, 20 percent of the line height, is both the gap to the marker and the
				// padding of textBounds: ascent 10 and descent 3 give height 13 and vspace 2.6.
				vspace = 0.2f * height;
				width = tl.getVisibleAdvance();

				// After the -90 degree turn the descent points right, toward the marker, so the
				// baseline sits descent plus vspace to the left of the marker's left edge.
				xo = bounds.x - tl.getDescent() - vspace;
				// The text runs upward from (xo, yo), so starting half its length below the marker
				// center centers it vertically.
				yo = bounds.y + bounds.height / 2 + width / 2;

				textBounds = new Rectangle((int) (bounds.x - height - 2 * vspace), (int) (yo - width - vspace),
						(int) (height + 2 * vspace), (int) (width + 2 * vspace));

				/* rotate the graphics context -90 degrees */
				gc.rotate(-Math.PI / 2, xo, yo);

				/* get the attributes and set the font and color */
				iter = as.getIterator(attributes);
				gc.setFont((Font) iter.getAttribute(TextAttribute.FONT));
				gc.setColor((Color) iter.getAttribute(TextAttribute.FOREGROUND));
				gc.drawString(iter, xo, yo);

				/* rotate the graphics context back */
				gc.rotate(Math.PI / 2, xo, yo);

				/* set the rotation angle */
				textAngle = -Math.PI / 2;
				break;
			case 2:
				tl = lbm.nextLayout(Integer.MAX_VALUE);
				height = tl.getAscent() + tl.getDescent();
				vspace = 0.2f * height;
				width = tl.getVisibleAdvance();

				// On this side the ascent faces the marker after the turn, so the baseline sits
				// ascent plus vspace to the right of the right edge.
				xo = bounds.x + bounds.width + tl.getAscent() + vspace;
				yo = bounds.y + bounds.height / 2 + width / 2;

				textBounds = new Rectangle((int) (bounds.x + bounds.width), (int) (yo - width - vspace),
						(int) (height + 2 * vspace), (int) (width + 2 * vspace));

				/* rotate the graphics context */
				gc.rotate(-Math.PI / 2, xo, yo);

				/* get the attributes and set the font and color */
				iter = as.getIterator(attributes);
				gc.setFont((Font) iter.getAttribute(TextAttribute.FONT));
				gc.setColor((Color) iter.getAttribute(TextAttribute.FOREGROUND));
				gc.drawString(iter, xo, yo);

				/* rotate the graphics context */
				gc.rotate(Math.PI / 2, xo, yo);

				/* set the rotation angle */
				textAngle = -Math.PI / 2;
				break;
			default:
				tl = lbm.nextLayout(Integer.MAX_VALUE);
				height = tl.getAscent() + tl.getDescent();
				vspace = 0.2f * height;
				width = tl.getVisibleAdvance();

				xo = bounds.x + bounds.width / 2 - width / 2;
				if (textAnchor == 0) {
					// Centers the line's full height on the marker, then adds the ascent to reach
					// the baseline.
					yo = bounds.y + bounds.height / 2 - height / 2 + tl.getAscent();
				} else if (textAnchor == 3) {
					// Places the bottom of the line vspace above the marker's top edge.
					yo = bounds.y - height - vspace + tl.getAscent();
				} else {
					// Places the top of the line vspace below the marker's bottom edge.
					yo = bounds.y + bounds.height + vspace + tl.getAscent();
				}
				textBounds = new Rectangle((int) (xo - vspace), (int) (yo - tl.getAscent() - vspace), (int) (width + 2
						* vspace), (int) (height + 2 * vspace));

				/* get the attributes and set the font and color */
				iter = as.getIterator(attributes);
				gc.setFont((Font) iter.getAttribute(TextAttribute.FONT));
				gc.setColor((Color) iter.getAttribute(TextAttribute.FOREGROUND));
				gc.drawString(iter, xo, yo);

				/* set the rotation angle */
				textAngle = 0;
			}
		} else {
			textBounds = null;
			textAngle = 0;
		}
		return textBounds;
	}

	/** draw the text string for this object */
	@Override
	public void drawText(Graphics2D gc, boolean redraw, Color c, int caret) {
		if (lbm == null) {
			// nothing to draw
			return;
		}

		Rectangle bounds = flipIfNeeded(this.bounds);

		// A redraw in color c swaps the foreground attribute and rebuilds the measurer; the end of
		// the method restores textColor whenever c is non-null.
		if (redraw && c != null) {
			as.addAttribute(TextAttribute.FOREGROUND, c);
			lbm = new LineBreakMeasurer(as.getIterator(), gc.getFontRenderContext());
		}

		lbm.setPosition(0);
		float width = bounds.width;
		float height = bounds.height;

		TextLayout tl;
		float vspace;
		float xo, yo;
		// These positions repeat those in drawText(Graphics2D, Rectangle) so the recolored text
		// and the caret line up with the painted label; a change to one must be made in both.
		switch (textAnchor) {
		case 1:
			tl = lbm.nextLayout(Integer.MAX_VALUE);
			height = tl.getAscent() + tl.getDescent();
			vspace = 0.2f * height;
			width = tl.getVisibleAdvance();
			xo = bounds.x - tl.getDescent() - vspace;
			yo = bounds.y + bounds.height / 2 + width / 2;

			// draw the text
			gc.rotate(-Math.PI / 2, xo, yo);
			if (redraw) {
				AttributedCharacterIterator iter = as.getIterator(attributes);
				gc.setFont((Font) iter.getAttribute(TextAttribute.FONT));
				gc.setColor((Color) iter.getAttribute(TextAttribute.FOREGROUND));
				gc.drawString(iter, xo, yo);
			}
			if (caret != -1) {
				drawCaret(gc, caret, xo, yo, tl);
			}
			gc.rotate(Math.PI / 2, xo, yo);
			break;
		case 2:
			tl = lbm.nextLayout(Integer.MAX_VALUE);
			height = tl.getAscent() + tl.getDescent();
			vspace = 0.2f * height;
			width = tl.getVisibleAdvance();

			xo = bounds.x + bounds.width + tl.getAscent() + vspace;
			yo = bounds.y + bounds.height / 2 + width / 2;

			gc.rotate(-Math.PI / 2, xo, yo);

			if (redraw) {
				AttributedCharacterIterator iter = as.getIterator(attributes);
				gc.setFont((Font) iter.getAttribute(TextAttribute.FONT));
				gc.setColor((Color) iter.getAttribute(TextAttribute.FOREGROUND));
				gc.drawString(iter, xo, yo);
			}
			if (caret != -1) {
				drawCaret(gc, caret, xo, yo, tl);
			}
			gc.rotate(Math.PI / 2, xo, yo);
			break;
		default:
			tl = lbm.nextLayout(Integer.MAX_VALUE);
			height = tl.getAscent() + tl.getDescent();
			vspace = 0.2f * height;
			width = tl.getVisibleAdvance();

			xo = bounds.x + bounds.width / 2 - width / 2;
			if (textAnchor == 0) {
				yo = bounds.y + bounds.height / 2 - height / 2 + tl.getAscent();
			} else if (textAnchor == 3) {
				yo = bounds.y - height - vspace + tl.getAscent();
			} else {
				yo = bounds.y + bounds.height + vspace + tl.getAscent();
			}

			if (redraw) {
				AttributedCharacterIterator iter = as.getIterator(attributes);
				gc.setFont((Font) iter.getAttribute(TextAttribute.FONT));
				gc.setColor((Color) iter.getAttribute(TextAttribute.FOREGROUND));
				gc.drawString(iter, xo, yo);
			}
			if (caret != -1) {
				drawCaret(gc, caret, xo, yo, tl);
			}
			break;
		}
		if (c != null) {
			as.addAttribute(TextAttribute.FOREGROUND, textColor);
			lbm = new LineBreakMeasurer(as.getIterator(), gc.getFontRenderContext());
		}
	}

	@Override
	public void resetAdjusters() {
		super.resetAdjusters();
		// After the parent's reset, a negative height is made positive; the width is left as it
		// is.
		if (size.height < 0)
			size.height *= -1;
	}
}
