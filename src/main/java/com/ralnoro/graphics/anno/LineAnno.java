/*
 * Draws a straight line annotation between two endpoints whose coordinates live in configurable
 * spaces, with optional arrowheads and an optional label. paint maps p1 and p2 to the screen
 * points s1 and s2 through the container. It pulls the drawn line back so it ends at the arrowhead
 * bases and places the label at an end or along the middle. It also collects arrows, label box and
 * a thin polygon into region for hit testing. drawText, getCaretPosition, getHandles and the
 * editing methods reuse s1, s2, dir, textBounds and lbm as the last paint left them. move,
 * scaleFromCenter and setAllScreenPoints write new screen points back into p1 and p2 through
 * container.update.
 */
package com.ralnoro.graphics.anno;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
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
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.AttributedString;
import java.util.ArrayList;

/**
 * Fields used here but not declared here, such as container, stroke, region, label, textAnchor and
 * textBounds, come from the class hierarchy.
 */
public class LineAnno extends AbstractLineAnno {

	/**
	 * Both endpoints start with null coordinates, and paint returns at once while p1 has no x or
	 * y.
	 */
	protected PointAndSpace p1 = new PointAndSpace(null, null, 1, 1, true, true);
	protected PointAndSpace p2 = new PointAndSpace(null, null, 1, 1, true, true);
	/**
	 * Which end gets an arrowhead: 0 puts the tip at the second point, 1 at the first point, 2 at
	 * both; paint draws no head for any other value.
	 */
	protected int direction = 0;
	/**
	 * Arrowhead style: 0 is an open V that is only stroked, 1 a closed triangle outline, 2 a
	 * filled triangle, and any other value a filled head with a notched back.
	 */
	protected int shape = 0;
	/**
	 * Multiplies the pen width in the head size: base = 2 * penWidth * arrowScale + 8, and length
	 * = 1.5 * base.
	 */
	protected double arrowScale = 1.0;
	protected boolean arrow = false;
	
	/**
	 * Screen positions of p1 and p2 from the last paint, or moved by the editing methods; null
	 * until the first successful paint.
	 */
	protected Point s1;
	protected Point s2;

	/**
	 * Label rotation in radians from the last paint, folded so text never reads upside down;
	 * getHandleDirection also reads it.
	 */
	private double dir;
	/**
	 * Center of the rotated label, the pivot used to build its rotated textBounds.
	 */
	private Point dirAnchor;

	private FontRenderContext frc = null;

	/**
	 * Tells whether arrows are added to the ends of the line.
	 * 
	 * @return
	 */
	public boolean isArrowHeads() {
		return arrow;
	}

	/**
	 * Sets whether arrows are added to the ends of the line.
	 */
	public void setArrowHeads(boolean arrow) {
		this.arrow = arrow;
	}

	/**
	 * Get x coordinate of point 1. 
	 * 
	 * @return x1
	 */
	public Object getX1() {
		return p1.x;
	}

	/**
	 * Set the x1 coordinate. The value may be any value
	 * consistent with the type of the corresponding axis
	 * in the X space, or a Continuous value in the other
	 * coordinate systems.
	 * 
	 * @param x1
	 */
	public void setX1(Object x1) {
		p1.x = x1;
	}

	/**
	 * Get y1 coordinate. 
	 * 
	 * @return y1
	 */
	public Object getY1() {
		return p1.y;
	}

	/**
	 * Set the y1 coordinate. The value may be any value
	 * consistent with the type of the corresponding axis
	 * in the Y space, or a Continuous value in the other
	 * coordinate systems.
	 * 
	 * @param y1
	 */
	public void setY1(Object y1) {
		p1.y = y1;
	}

	public int getX1Space() {
		return p1.xSpace;
	}
	
	@Override
	public int getHandleDirection(int handleID)
	{
		// Handle 9 keeps its own direction; every other handle gets a code from the label angle.
		if (handleID == 9)
		{
			return 9;
		}
		
		// Brings dir into the range 0 to 2π before splitting the circle into eight 45 degree
		// steps.
		double nrot = dir;
		while (nrot < 0)
		{
			nrot += Math.PI * 2;
		}
		while (nrot > Math.PI * 2)
		{
			nrot -= Math.PI * 2;
		}
		
		// Rounds to the nearest multiple of π/4, so π/4 gives 1 and code 8. An angle at or beyond
		// 15π/8 rounds to 8, which matches no branch and returns 0. Since paint folds dir into [0,
		// π/2] or [3π/2, 2π], only the indices 0, 1, 2, 6, 7 and 8 arise from it.
		int rotNdx = (int) Math.round(nrot * 4 / Math.PI);
		
		if (rotNdx == 0)
		{
			return 2;
		}
		if (rotNdx == 1)
		{
			return 8;
		}
		if (rotNdx == 2)
		{
			return 3;
		}
		if (rotNdx == 3)
		{
			return 5;
		}
		if (rotNdx == 4)
		{
			return 1;
		}
		if (rotNdx == 5)
		{
			return 6;
		}
		if (rotNdx == 6)
		{
			return 4;
		}
		if (rotNdx == 7)
		{
			return 7;
		}
		
		return 0;
	}
	
	public void setX1Space(int space) {
		p1.xSpace = space;
	}

	public int getY1Space() {
		return p1.ySpace;
	}
	
	public void setY1Space(int space) {
		p1.ySpace = space;
	}

	/**
	 * Get x coordinate of point 2. 
	 * 
	 * @return x2
	 */
	public Object getX2() {
		return p2.x;
	}

	/**
	 * Set the x2 coordinate. The value may be any value
	 * consistent with the type of the corresponding axis
	 * in the X space, or a Continuous value in the other
	 * coordinate systems.
	 * 
	 * @param x2
	 */
	public void setX2(Object x2) {
		p2.x = x2;
	}

	/**
	 * Get y2 coordinate. 
	 * 
	 * @return y2
	 */
	public Object getY2() {
		return p2.y;
	}

	/**
	 * Set the y2 coordinate. The value may be any value
	 * consistent with the type of the corresponding axis
	 * in the Y space, or a Continuous value in the other
	 * coordinate systems.
	 * 
	 * @param y2
	 */
	public void setY2(Object y2) {
		p2.y = y2;
	}

	public int getX2Space() {
		return p2.xSpace;
	}
	
	public void setX2Space(int space) {
		p2.xSpace = space;
	}

	public int getY2Space() {
		return p2.ySpace;
	}
	
	public void setY2Space(int space) {
		p2.ySpace = space;
	}

	/**
	 * Returns the arrow head direction.
	 * 
	 * @return
	 */
	public int getArrowDirection() {
		return direction;
	}

	/**
	 * Sets the direction of the arrow head.
	 */
	public void setArrowDirection(int direction) {
		this.direction = direction;
	}

	/**
	 * Gets the shape of the arrow head.
	 *  
	 * @return
	 */
	public int getArrowShape() {
		return shape;
	}

	/**
	 * Sets the shape of the arrow head.
	 */
	public void setArrowShape(int shape) {
		this.shape = shape;
	}

	/**
	 * Get the size of the arrow head relative to the stroke
	 * width. The default is <code>1.0</code>.
	 * 
	 * @return
	 */
	public double getArrowScale() {
		return arrowScale;
	}

	/**
	 * Set the size of the arrow head relative to the stroke
	 * width. The default is <code>1.0</code>.
	 */
	public void setArrowScale(double scale) {
		arrowScale = scale;
	}

	@Override
	public void paint(Graphics2D g) {

		// check for valid values
		if (p1.x == null || p1.y == null)
			return;

		// With no valid container nothing is drawn, and s1 and s2 keep their values from the
		// previous paint.
		if (!container.isValidContainer())
			return;

		// transform user/custom points to screen points
		s1 = container.getScreenPoint(p1, dataDPIScaleFactor);
		s2 = container.getScreenPoint(p2, dataDPIScaleFactor);

		// A null screen point means the container could not place that endpoint, so the line is
		// skipped.
		if (s1 == null || s2 == null)
			return;
		
		// Integer.MIN_VALUE in any coordinate marks an endpoint that could not be mapped; badData
		// stays set on the object for other code to read.
		badData = (s1.x == Integer.MIN_VALUE || s1.y == Integer.MIN_VALUE || s2.x == Integer.MIN_VALUE || s2.y == Integer.MIN_VALUE);
		if (badData)
			return;

		// Works on a copy so that the hints, composite, clip and strokes set below never reach the
		// caller's Graphics2D; the copy is disposed at the end.
		Graphics2D gc = (Graphics2D) g.create();
		
		// set graphics context
		if (antialias)
			gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
		else 
			gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_OFF);

		if (antialiasText)
			gc.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
					RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		else 
			gc.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
					RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);

		// The transparency value becomes an alpha, so 0.25 draws at alpha 0.75; 0 leaves the
		// composite as it is.
		if (transparency != 0.0)
			gc.setComposite(AlphaComposite
					.getInstance(AlphaComposite.SRC_OVER,
							(float) (1 - transparency)));

		// The data bounding box only clips when all four endpoint coordinates resolve to space 2,
		// the same test isInDataSpace makes.
		if (clip) {
			boolean inDataSpace = Constants.getSpace(p1.xSpace) == 2;
			inDataSpace = inDataSpace && (Constants.getSpace(p1.ySpace) == 2);
			inDataSpace = inDataSpace && (Constants.getSpace(p2.xSpace) == 2);
			inDataSpace = inDataSpace && (Constants.getSpace(p2.ySpace) == 2);
			if (inDataSpace) {
				Rectangle c = container.getDataBoundingBox();
				gc.clip(c);
			}
		}

		gc.setColor(lineColor);
		// Heads use a plain BasicStroke with only the line width, so a dash pattern on the line
		// stroke does not break up their outlines.
		gc.setStroke(new BasicStroke(stroke.getLineWidth()));

		// used for region
		region.reset();

		// if arrows are on, draw the arrow heads
		if (arrow) {	
			// With direction 1 or 2 the tip sits on s1, because getArrow puts the tip at its
			// second argument.
			if (direction == 1 || direction == 2) {
				GeneralPath ar = getArrow(s2, s1);
				if (ar != null) {
					// Shapes 2 and 3 are filled; shapes 0 and 1 are stroked only.
					if (shape == 2 || shape == 3)
						gc.fill(ar);
					else
						gc.draw(ar);
					region.append(ar, false); // save arrow(s) as part of region of this line
				}
			}

			// With direction 0 or 2 the tip sits on s2.
			if (direction == 0 || direction == 2) {
				GeneralPath ar = getArrow(s1, s2);
				if (ar != null) {
					if (shape == 2 || shape == 3)
						gc.fill(ar);
					else
						gc.draw(ar);
					region.append(ar, false); // save arrow(s) as part of region of this line
				}
			}
		}

		// stroke the line itself
		gc.setStroke(stroke);
		// Endpoints pulled back to the arrow bases. The line, the label position and the hit
		// polygon all use these, not s1 and s2.
		Point[] pp = getAdjustedPoints(s1, s2);
		
		boolean needToClip = false;
		if (label != null && label.length() > 0) {
			as = new AttributedString(label);
			if (font != null)
				as.addAttribute(TextAttribute.FONT, font);
			if (textColor != null)
				as.addAttribute(TextAttribute.FOREGROUND, textColor);

			frc = gc.getFontRenderContext();
			lbm = new LineBreakMeasurer(as.getIterator(), frc);
			lbm.setPosition(0);			
			// A wrapping width of Integer.MAX_VALUE lays the label out as one unbroken line.
			TextLayout tl = lbm.nextLayout(Integer.MAX_VALUE);
			float height = tl.getAscent() + tl.getDescent();
			float width = tl.getVisibleAdvance();
			
			// Only the anchors that place text along the line (0, 3, 4) follow the line angle; the
			// end anchors 1 and 2 keep the text level.
			dir = textAnchor == 0 || textAnchor == 3 || textAnchor == 4 ?
					calculateDir(s1, s2) : 0;
			
			// adjust angles for reading
			while (dir > 2*Math.PI)
				dir -= 2*Math.PI;
			while (dir < 0)
				dir += 2*Math.PI;
			// Angles that would draw text upside down are turned half a circle. For example, 3π/4
			// becomes 7π/4, and 5π/4 becomes π/4.
			if (dir > Math.PI/2 && dir <= Math.PI)
				dir += Math.PI;
			else if (dir > Math.PI && dir < Math.PI *1.5)
				dir -= Math.PI;
			
			// Reset for end anchors; drawRotatedText sets textAngle again for the rotated cases.
			textAngle = 0;

			float xo = 0, yo = 0;
			// True when the line is steeper than 45 degrees. The division is on ints, but
			// truncation still gives true exactly when |dx| < |dy|. A horizontal line is false and
			// so avoids dividing by zero.
			boolean hcenter = s1.y == s2.y ? false : Math.abs((s1.x - s2.x) / (s1.y - s2.y)) < 1;

			switch (textAnchor) {
			// Places the label just beyond s1, away from s2. With height 10, width 40, s1 =
			// (100,50) and s2 = (200,60), the line is shallow, so xo = 100 - 40 - 1 = 59 and yo =
			// 50 - 5 = 45. The box spans x 59 to 99, just left of s1.
			case 1:
				// TODO adjust if text is rotated, also consider adjusting
				// position for left justified text when above the line
				if (hcenter)
					xo = s1.x - width / 2f;
				else {
					if (s1.x > s2.x)
						xo = s1.x + 0.1f * height;
					else 
						xo = s1.x - width - 0.1f * height;
				}
				// For steep lines the text goes below s1 when s1 is lower than s2 and above it
				// otherwise. For shallow lines it is centered on s1 vertically.
				if (s1.y > s2.y)
					if (hcenter)
						yo = s1.y + 0.1f * height;
					else 
						yo = s1.y - 0.5f * height;
				else
					if (hcenter)
						yo = s1.y - 1.1f * height;
					else 
						yo = s1.y - 0.5f * height;
				// TextLayout draws from the baseline, so the top edge yo is moved down by the
				// ascent.
				tl.draw(gc, xo, yo + tl.getAscent());
				// An axis-aligned box is enough here because end labels are never rotated.
				textBounds = new Rectangle((int) xo, (int) yo, 
						(int) tl.getVisibleAdvance(), (int) (tl.getAscent() + tl.getDescent()));
				break;
			// Mirror of anchor 1 at the s2 end, again on the side away from the other endpoint.
			case 2:
				if (hcenter)
					xo = s2.x - width / 2f;
				else {
					if (s1.x > s2.x)
						xo = s2.x - width - 0.1f * height;
					else
						xo = s2.x + 0.1f * height;
				}
				if (s1.y > s2.y)
					if (hcenter)
						yo = s2.y - 1.1f * height;
					else
						yo = s2.y - 0.5f * height;
				else
					if (hcenter)
						yo = s2.y + 0.1f * height;
					else
						yo = s2.y - 0.5f * height;
				tl.draw(gc, xo, yo + tl.getAscent());
				textBounds = new Rectangle((int) xo, (int) yo, 
						(int) tl.getVisibleAdvance(), (int) (tl.getAscent() + tl.getDescent()));
				break;
				
			// A negative shift lifts the label 0.6 of its height off the line. The shift is
			// applied after rotation, so it is perpendicular to the line.
			case 3:
				drawRotatedText(gc, pp[0], pp[1], dir, tl, -0.6*height);
				break;
				
			case 4:
				drawRotatedText(gc, pp[0], pp[1], dir, tl, 0.6*height);
				break;
				
			// Centered on the line itself, so the line must be clipped around the label instead of
			// striking through it.
			default:
				drawRotatedText(gc, pp[0], pp[1], dir, tl, 0);
				needToClip = true;
			}
			// The label box becomes part of the region used for hit testing.
			region.append(textBounds, false);
		}
		else
			textBounds = null;
		
		// thin polygon around the line, used for the region and the label clip
		Shape cp = gc.getClip();
		// Four corners offset by one pixel at each adjusted endpoint give the line a hit area a
		// couple of pixels wide.
		Polygon poly = new Polygon(
				new int[]{ pp[0].x - 1, pp[0].x + 1, pp[1].x + 1, pp[1].x - 1 },
				new int[]{ pp[0].y - 1, pp[0].y + 1, pp[1].y + 1, pp[1].y - 1 },
				 4);
		// Even-odd winding makes the label box a hole inside the outer area, either the current
		// clip or the line's bounding box when there is none, so drawLine below skips the label.
		if(needToClip){
			GeneralPath gp = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
			if(cp==null)
				gp.append(poly.getBounds(), false);
			else
				gp.append(cp, false);
			gp.append(textBounds, false);
			gc.setClip(gp);
		}
		
		region.append(poly, false);

		// bounds covers everything collected in region: heads, label box and the line polygon.
		bounds = region.getBounds();
		// Drawn last so it picks up the caller's stroke set above and any label clip.
		gc.drawLine(pp[0].x, pp[0].y, pp[1].x, pp[1].y);

		// restore graphics context
		gc.dispose();
	}

	/**
	 * Centers tl on the midpoint of the two points, rotates it by rot about its own center, shifts
	 * it by transY across the line and draws it. It leaves a padded rotated box in textBounds and
	 * restores the transform.
	 */
	private void drawRotatedText(Graphics2D gc, Point s1, Point s2,
            double rot, TextLayout tl, double transY) {
		
		float height = tl.getAscent() + tl.getDescent();
		float width = tl.getVisibleAdvance();
		
		AffineTransform at = gc.getTransform();
		
		// The midpoint uses int division and truncates, so points at x 0 and 101 give 50.
		float xo = (s1.x + s2.x)/2 - width / 2f;
		float yo = (s1.y + s2.y)/2 - height / 2f;
		
		textAngle = rot;
		// Rotating about the text center keeps the label centered on the line at any angle.
		gc.rotate(rot, xo + width / 2f, yo + height / 2f);				
		dirAnchor = new Point((int)(xo + width / 2f), (int)(yo + height / 2f));
		
		if(transY !=0){
			gc.translate(0, transY);	
			tl.draw(gc, xo, yo + tl.getAscent());
			
		}
		else
			tl.draw(gc, xo, yo + tl.getAscent());
				
		// The box pads the text by 0.2 of its height on each side, so it is width + 0.4h wide and
		// 1.4h tall. It is shifted by transY before the same rotation, so it lines up with the
		// moved text.
		Rectangle2D rr = new Rectangle2D.Double(xo - 0.2*height, yo - 0.2*height + transY, 
				width + height*0.4, height * 1.4);
		textBounds = AffineTransform.getRotateInstance(textAngle, dirAnchor.x, dirAnchor.y).createTransformedShape(rr);		
		// Restoring the saved transform undoes both the rotation and the translation for the rest
		// of paint.
		gc.setTransform(at);
    }

	/**
	 * Shortens the line so it ends at the arrowhead base rather than running through the tip. With
	 * no arrows, or the open shape 0, the points come back unchanged.
	 */
	private Point[] getAdjustedPoints(Point p1, Point p2) {
		if ((!arrow) || (shape == 0))
			return new Point[] { p1, p2 };
		
		// Size rules match getArrow, so the shortened line meets the head exactly.
		float penWidth = (stroke == null ? 2 : stroke.getLineWidth());
        float arrowBase = (float) (2f * penWidth * arrowScale + 8);
        float arrowLength = 1.5f * arrowBase;
		
        // validate point locations, if identical, do nothing
        float fx = (float) p1.getX();
        float fy = (float) p1.getY();
        float x = (float) p2.getX();
        float y = (float) p2.getY();
        
        // Points within one pixel, by summed x and y distance, are left alone, matching the null
        // head getArrow returns for them.
        if (Math.abs(fx - x) + Math.abs(fy - y) < 1) {
            return new Point[] { p1, p2 };
        }

        // adjust arrow size
        float aw, al;
        switch (shape) {
        case 3:
            // The notched head is wider and longer: with pen width 1 and scale 1, aw = 2 + 10 = 12
            // and al = 3 + 15 = 18.
            aw = 2 * penWidth + arrowBase;
            al = aw / 4 + arrowLength;
            break;
        default:
            aw = arrowBase;
            al = arrowLength;
            break;
        }
        
        // set up arrow position and rotation
        double rot = Math.PI + calculateDir(p1, p2);
        double x1;
        switch (shape) {
        case 1:
        case 2:
        	// Closed triangles end the line at their full length, while the notched head ends it
        	// at the notch, 0.75 of its length. For the head above that is 13.5 pixels.
        	x1 = al;
        	break;
        default:
        	x1 = 0.75f * al;
        	break;
        }
        // Example: pen width 1, scale 1, shape 1 and a line from (0,0) to (100,0) give rot = π and
        // dx = -15. The second point becomes (85,0) and the first becomes (15,0).
        double dx = x1 * Math.cos(rot);
        double dy = x1 * Math.sin(rot);
        
        if (direction == 2)
        	return new Point[]{new Point((int) (fx - dx), (int) (fy - dy)),
        		new Point((int) (x + dx), (int) (y + dy))};

       if (direction == 1)
        	return new Point[]{new Point((int) (fx - dx), (int) (fy - dy)),
        		p2};

        return new Point[]{p1,
        		new Point((int) (x + dx), (int) (y + dy))};

	}
	
	/**
	 * Builds an arrowhead whose tip is p2 and whose back points toward p1. It returns null when
	 * the points nearly coincide, so paint draws no head.
	 */
	private GeneralPath getArrow(Point p1, Point p2) {

        float penWidth = (stroke == null ? 2 : stroke.getLineWidth());
        float arrowBase = (float) (2f * penWidth * arrowScale + 8);
        float arrowLength = 1.5f * arrowBase;
		
        // validate point locations, if identical, do nothing
        float fx = (float) p1.getX();
        float fy = (float) p1.getY();
        float x = (float) p2.getX();
        float y = (float) p2.getY();
        if (Math.abs(fx - x) + Math.abs(fy - y) < 1) {
            return null;
        }

        // adjust arrow size
        float aw, al;
        switch (shape) {
        case 3:
            aw = 2 * penWidth + arrowBase;
            al = aw / 4 + arrowLength;
            break;
        default:
            aw = arrowBase;
            al = arrowLength;
            break;
        }

        // set up arrow position and rotation
        GeneralPath ar = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 3);
        double rot = Math.PI + calculateDir(p1, p2);

        switch (shape) {
        // draw an open arrow head
        case 0:
            // Every shape is first built pointing left, with its back at x + al, then rotated
            // about the tip.
            ar.moveTo(x + al, y - aw / 2);
            ar.lineTo(x, y);
            ar.lineTo(x + al, y + aw / 2);
            break;

        // closed arrow head
        case 1:
        case 2:
            ar.moveTo(x + al, y - aw / 2);
            ar.lineTo(x, y);
            ar.lineTo(x + al, y + aw / 2);
            ar.closePath();
            break;

        // arrow head with a notched back
        default:
            // The notch point at 0.75 * al on the axis is where getAdjustedPoints ends the line
            // for this shape.
            ar.moveTo(x, y);
            ar.lineTo(x + al, y - aw / 2);
            ar.lineTo(x + 0.75f * al, y);
            ar.lineTo(x + al, y + aw / 2);
            ar.closePath();
            break;
        }

        // rotate the arrow to final position
        AffineTransform r = AffineTransform.getRotateInstance(rot, x, y);
        ar.transform(r);
        return ar;
	}

    /**
     * Compute the direction of the line from one point to another in radians.
     */
    static double calculateDir(Point from, Point to) {
    	double dx = to.getX() - from.getX();
    	double dy = to.getY() - from.getY();
    	
    	double ang = 0;
    	if (dx == 0) {
    		if (dy > 0)
    			ang = Math.PI/2;
    		else
    			if (dy < 0)
    				ang = -Math.PI/2;
    	}
    	else if (dy == 0) {
    		if (dx > 0)
    			ang = 0;
    		else
    			if (dx < 0)
    				ang = Math.PI;
    	}
    	else if (dx > 0 && dy > 0 || dx > 0 && dy < 0)
    		ang = Math.atan(dy / dx);
    	else if (dx < 0 && dy > 0)
    		ang = Math.PI - Math.atan(-dy / dx);
    	else
    		ang = Math.PI + Math.atan(dy / dx);
    	
    	return ang;
    }

	public boolean isX1Primary() {
		return p1.xPrimary;
	}

	public void setX1Primary(boolean primary) {
		p1.xPrimary = primary;
	}

	public boolean isY1Primary() {
		return p1.yPrimary;
	}

	public void setY1Primary(boolean primary) {
		p1.yPrimary = primary;
	}
	
	public boolean isX2Primary() {
		return p2.xPrimary;
	}

	public void setX2Primary(boolean primary) {
		p2.xPrimary = primary;
	}

	public boolean isY2Primary() {
		return p2.yPrimary;
	}

	public void setY2Primary(boolean primary) {
		p2.yPrimary = primary;
	}
	
	@Override
	public void setDiscreteOffset(double discreteOffset) {
	    // Sets the shared offset and all four per-coordinate offsets at once; the
	    // single-coordinate setters can then override one of them.
	    offset = discreteOffset;
		p1.xOffset = discreteOffset;
		p1.yOffset = discreteOffset;
	    p2.xOffset = discreteOffset;
		p2.yOffset = discreteOffset;
	}

	public void setX1DiscreteOffset(double discreteOffset) {
		p1.xOffset = discreteOffset;
	}

	public void setY1DiscreteOffset(double discreteOffset) {
		p1.yOffset = discreteOffset;
	}

	public double getX1DiscreteOffset() {
		return p1.xOffset;
	}
	
	public double getY1DiscreteOffset() {
		return p1.yOffset;
	}
	
	public void setX2DiscreteOffset(double discreteOffset) {
		p2.xOffset = discreteOffset;
	}

	public void setY2DiscreteOffset(double discreteOffset) {
		p2.yOffset = discreteOffset;
	}

	public double getX2DiscreteOffset() {
		return p2.xOffset;
	}
	
	public double getY2DiscreteOffset() {
		return p2.yOffset;
	}
	
	public double getDirection() {
		return dir;
	}
	
	public Point getDirectionAnchor() {
		return dirAnchor;
	}

	@Override
	public boolean isInDataSpace() {
		// True only when both endpoints have both coordinates in space 2.
		if (!isP1InDataSpace())
			return false;
		if (!isP2InDataSpace())
			return false;
		return true;
	}

	public boolean isP1InDataSpace() {
		if (Constants.getSpace(p1.xSpace) != 2) return false;
		if (Constants.getSpace(p1.ySpace) != 2) return false;
		return true;
	}
	
	public boolean isP2InDataSpace() {
		if (Constants.getSpace(p2.xSpace) != 2) return false;
		if (Constants.getSpace(p2.ySpace) != 2) return false;
		return true;
	}

	/**
	 * The unshortened screen line from the last paint, or a zero-length line at the origin before
	 * any paint.
	 */
	public Line2D getLine() {
		if (s1 == null)
			return new Line2D.Double();
		else
			return new Line2D.Double(s1.x, s1.y, s2.x, s2.y);
	}

	@Override
	public Shape[] getHandles() {
		// Returns no handles until paint has set s1.
		if (s1 == null)
			return new GeneralPath[0];
		Shape[] handles = new Shape[2];
		// Eight-pixel circles centered on each endpoint; index 0 and 1 are the handle IDs move
		// uses for the start and end.
		handles[0] = new Ellipse2D.Double(s1.x - 4, s1.y - 4, 8, 8);
		handles[1] = new Ellipse2D.Double(s2.x - 4, s2.y - 4, 8, 8);
		return handles;
	}

	/**
	 * Difference between where dragging put an endpoint and where snapping placed it. The next
	 * move adds it back, so the drag keeps following the pointer instead of sticking at the
	 * snapped angle.
	 */
	double adjustX = 0;
	double adjustY = 0;
	/**
	 * State from just before the latest move, restored by undoMove.
	 */
	double saveAdjustX = 0;
	double saveAdjustY = 0;
	Point saveS1 = null;
	Point saveS2 = null;

	@Override
	public void move(int handleID, int x, int y, boolean snapToGrid) {
		
		// Snapshot taken before any change so undoMove can return to it; the points are copied
		// because the cases below change s1 and s2 in place.
		saveAdjustX = adjustX;
		saveAdjustY = adjustY;
		saveS1 = s1 == null ? null : new Point(s1.x, s1.y);
		saveS2 = s2 == null ? null : new Point(s2.x, s2.y);

		switch (handleID) {
		// x and y are deltas. This case moves only s1, and snapping keeps its distance from s2 but
		// rounds the angle to 15 degrees. With s2 = (0,0) and s1 dragged to (100,10), the angle of
		// about 5.7 degrees rounds to 0, so snapped = (100,0) and adjustY = 10.
		case 0: // start
			s1.x += (x + adjustX);
			s1.y += (y + adjustY);
			if (snapToGrid) {
				double dist = s1.distance(s2);
				double rad = Math.atan2(s1.y - s2.y, s1.x - s2.x);
				double ang = Math.toDegrees(rad);
				double modang = Math.round(ang / 15) * 15;
				double x1 = dist * Math.cos(Math.toRadians(modang));
				double y1 = dist * Math.sin(Math.toRadians(modang));
				Point snapped = new Point((int) (s2.x + x1), (int) (s2.y + y1));
				adjustX = Math.round(s1.x - snapped.x);
				adjustY = Math.round(s1.y - snapped.y);
				s1 = snapped;
			}
			// Writes the new screen point back into p1 in its own coordinate spaces.
			container.update(p1, dataDPIScaleFactor, s1);
			break;
		case 1: // end
			s2.x += (x + adjustX);
			s2.y += (y + adjustY);
			if (snapToGrid) {
				double dist = s2.distance(s1);
				double rad = Math.atan2(s2.y - s1.y, s2.x - s1.x);
				double ang = Math.toDegrees(rad);
				double modang = Math.round(ang / 15) * 15;
				double x1 = dist * Math.cos(Math.toRadians(modang));
				double y1 = dist * Math.sin(Math.toRadians(modang));
				Point snapped = new Point((int) (s1.x + x1), (int) (s1.y + y1));
				adjustX = Math.round(s2.x - snapped.x);
				adjustY = Math.round(s2.y - snapped.y);
				s2 = snapped;
			}
			container.update(p2, dataDPIScaleFactor, s2);
			break;
		// Moves the two ends by opposite deltas, turning and stretching the line about its
		// midpoint. When snapping, the adjust holds snapped minus dragged, split half to each end.
		// That is why it is subtracted from the delta here, where the end handles add it.
		case 11: // center
			s1.x -= (x - adjustX);
			s1.y -= (y - adjustY);
			s2.x += (x - adjustX);
			s2.y += (y - adjustY);
			if (snapToGrid) {
				double dist = s2.distance(s1);
				double rad = Math.atan2(s2.y - s1.y, s2.x - s1.x);
				double ang = Math.toDegrees(rad);
				double modang = Math.round(ang / 15) * 15;
				double x1 = dist * Math.cos(Math.toRadians(modang));
				double y1 = dist * Math.sin(Math.toRadians(modang));
				adjustX = Math.round((x1 - (s2.x - s1.x)) / 2);
				adjustY = Math.round((y1 - (s2.y - s1.y)) / 2);
				s1.translate((int) -adjustX, (int) -adjustY);
				s2.translate((int) adjustX, (int) adjustY);
			}
			container.update(p1, dataDPIScaleFactor, s1);
			container.update(p2, dataDPIScaleFactor, s2);
			break;

		// Any other handle drags the whole line by the delta, without snapping.
		default:
			s1.x += x;
			s1.y += y;
			container.update(p1, dataDPIScaleFactor, s1);
			s2.x += x;
			s2.y += y;
			container.update(p2, dataDPIScaleFactor, s2);
			break;
		}

	}

	@Override
	public void undoMove() {
		// Restores the state saved by the last move. The saved points are cleared, so a second
		// call with no move in between leaves the points alone.
		adjustX = saveAdjustX;
		adjustY = saveAdjustY;
		if (saveS1 != null) {
			s1 = saveS1;
			container.update(p1, dataDPIScaleFactor, s1);
		}
		if (saveS2 != null) {
			s2 = saveS2;
			container.update(p2, dataDPIScaleFactor, s2);
		}
		saveS1 = null;
		saveS2 = null;
	}

	@Override
	public void resetAdjusters() {
		// Drops the carried snap remainder so the next move starts from the raw pointer delta.
		adjustX = 0;
		adjustY = 0;
    }

	@Override
	public void scaleFromCenter(int x, int y, boolean snapToGrid) {
    	// The midpoint comes from int division before being widened to double, so it is truncated.
    	double xo = (s1.x + s2.x)/2, yo = (s1.y + s2.y)/2;
		if (snapToGrid) {
		   	// The dragged s2 position, including the carried remainder, is snapped to a 15 degree
		   	// angle about the midpoint at the same distance. s1 is mirrored through the midpoint,
		   	// so the line stays centered.
		   	Point ns = new Point((int)(s2.x+x+adjustX), (int)(s2.y+y+adjustY));
		   	double dist = ns.distance(xo,yo);
	    	double rad = Math.atan2(ns.y - yo, ns.x - xo);
	        double ang = Math.toDegrees(rad);
	        double modang = Math.round(ang/15)*15;
	        double x1 = dist * Math.cos(Math.toRadians(modang));
	        double y1 = dist * Math.sin(Math.toRadians(modang));
	        s2 = new Point((int) (xo + x1), (int) (yo + y1));
	        adjustX = Math.round(ns.x - s2.x);
	        adjustY = Math.round(ns.y - s2.y);
	        s1 = new Point((int) (xo - x1), (int) (yo - y1));
		}
		else {
        	// Without snapping, the ends move apart or together by the delta while the midpoint
        	// stays put.
        	s1 = new Point(s1.x-x, s1.y-y);
        	s2 = new Point(s2.x+x, s2.y+y);
		}
       	container.update(p1, dataDPIScaleFactor, s1);
       	container.update(p2, dataDPIScaleFactor, s2);
	}

	@Override
	public ArrayList<Point> getAllScreenPoints() {
		// Returns the cached screen points themselves, which are null before the first paint.
		ArrayList<Point> points = new ArrayList<Point>();
		points.add(s1);
		points.add(s2);
		return points;
	}

	@Override
	public void setAllScreenPoints(ArrayList<Point> points) {
		// Lists of any size but two are ignored.
		if (points.size() != 2)
			return;
		s1 = points.get(0);
		s2 = points.get(1);
		// The given points are kept as they are and mapped back into p1 and p2 through the
		// container.
		container.update(p1, dataDPIScaleFactor, s1);
		container.update(p2, dataDPIScaleFactor, s2);
	}

	@Override
	public ArrayList<PointAndSpace> getAllPointAndSpacePoints() {
		ArrayList<PointAndSpace> points = new ArrayList<PointAndSpace>();
		points.add(p1);
		points.add(p2);
		return points;
	}

	@Override
	public void setAllPointAndSpacePoints(ArrayList<PointAndSpace> points) {
		// Replaces the endpoints without touching s1 and s2, which stay as they were until the
		// next paint.
		if (points.size() != 2)
			return;
		p1 = points.get(0);
		p2 = points.get(1);
	}

	@Override
	public void drawText(Graphics2D gc, int caret, boolean highlight, Color hc) {
		// Depends on the layout, attributed string and textBounds from the last paint; with no
		// label laid out there is nothing to draw.
		if (lbm == null)
			return;
		Color c = getTextColor();
		if (highlight) {
			gc.setColor(hc);
			gc.fill(textBounds);
			// Highlighted text takes the inverse of the text color, so red (255,0,0) becomes
			// (0,255,255) and stands out against the fill.
			c = new Color(255-c.getRed(),255-c.getGreen(),255-c.getBlue());	
		}
		if (c != null) {
			// The color is written into the shared attributed string and the measurer is rebuilt
			// so the new layout uses it. paint builds a fresh string each time, so the change
			// lasts only until then.
			as.addAttribute(TextAttribute.FOREGROUND, c);
			lbm = new LineBreakMeasurer(as.getIterator(), gc.getFontRenderContext());
		}
		
		lbm.setPosition(0);
		TextLayout tl = lbm.nextLayout(Integer.MAX_VALUE);
		float height = tl.getAscent() + tl.getDescent();
		float width = tl.getVisibleAdvance();
		
		// Repeats paint's placement: rotated anchors center on the midpoint of the shortened line,
		// and end anchors use the same offsets as paint.
		Point[] pp = getAdjustedPoints(s1, s2);
		float xo = (pp[0].x + pp[1].x)/2 - width / 2f;
		float yo = (pp[0].y + pp[1].y)/2 - height / 2f;
		
		AffineTransform at = gc.getTransform();
		boolean hcenter = s1.y == s2.y ? false : Math.abs((s1.x - s2.x) / (s1.y - s2.y)) < 1;

		switch (textAnchor) {
		case 1:
			if (hcenter)
				xo = s1.x - width / 2f;
			else {
				if (s1.x > s2.x)
					xo = s1.x + 0.1f * height;
				else 
					xo = s1.x - width - 0.1f * height;
			}
			if (s1.y > s2.y)
				if (hcenter)
					yo = s1.y + 0.1f * height;
				else
					yo = s1.y - 0.5f * height;
			else
				if (hcenter)
					yo = s1.y - 1.1f * height;
				else
					yo = s1.y - 0.5f * height;
			break;
			
		case 2:
			if (hcenter)
				xo = s2.x - width / 2f;
			else {
				if (s1.x > s2.x)
					xo = s2.x - width - 0.1f * height;
				else
					xo = s2.x + 0.1f * height;
			}
			if (s1.y > s2.y)
				if (hcenter)
					yo = s2.y - 1.1f * height;
				else
					yo = s2.y - 0.5f * height;
			else
				if (hcenter)
					yo = s2.y + 0.1f * height;
				else
					yo = s2.y - 0.5f * height;					
			break;
			
		// Applies the same rotation and perpendicular shift that drawRotatedText used, so the
		// caret lands on the painted text.
		case 3:
			if (dir != 0)
				gc.rotate(dir, xo + width / 2f, yo + height / 2f);
			gc.translate(0, -0.6 * height);
			break;
			
		case 4:
			if (dir != 0)
				gc.rotate(dir, xo + width / 2f, yo + height / 2f);
			gc.translate(0, 0.6 * height);
			break;
			
		default:
			if (dir != 0)
				gc.rotate(dir, xo + width / 2f, yo + height / 2f);
		}
		
		// The label is only redrawn here when highlighted; otherwise just the caret and the border
		// are added.
		if (highlight) 
			tl.draw(gc, xo, yo + tl.getAscent());
		if (caret != -1)
            drawCaret(gc, caret, xo, yo + tl.getAscent(), tl);	
		
		// The transform is restored before drawing the border, because textBounds is already a
		// rotated shape in screen coordinates.
		gc.setTransform(at);
		
		Stroke save = gc.getStroke();
		gc.setColor(Color.LIGHT_GRAY);
		gc.setStroke(textBorder);
		gc.draw(textBounds);
		gc.setStroke(save);
	}

	/**
	 * Maps a click to a caret index in the label. Returns -1 when the click is outside the label,
	 * or when no paint has laid out a label, which leaves textBounds null.
	 */
	@Override
	public int getCaretPosition(int x, int y) {
		if (textBounds == null || !textBounds.contains(x,y))
			return -1;
			
		if (lbm == null || label == null)
			return -1;
		// Rebuilds the layout from the measurer left by the last paint or drawText.
		lbm.setPosition(0);
		TextLayout tl = lbm.nextLayout(Integer.MAX_VALUE);
		
		float height = tl.getAscent() + tl.getDescent();
		float width = tl.getVisibleAdvance();
		
		Point[] pp = getAdjustedPoints(s1, s2);
		float xo = (pp[0].x + pp[1].x)/2 - width / 2f;
		float yo = (pp[0].y + pp[1].y)/2 - height / 2f;
		
		Point2D p = new Point2D.Double(x,y);		
		boolean hcenter = s1.y == s2.y ? false : Math.abs((s1.x - s2.x) / (s1.y - s2.y)) < 1;

		switch (textAnchor) {
		case 1:
			if (hcenter)
				xo = s1.x - width / 2f;
			else {
				if (s1.x > s2.x)
					xo = s1.x + 0.1f * height;
				else 
					xo = s1.x - width - 0.1f * height;
			}
			if (s1.y > s2.y)
				if (hcenter)
					yo = s1.y + 0.1f * height;
				else
					yo = s1.y - 0.5f * height;
			else
				if (hcenter)
					yo = s1.y - 1.1f * height;
				else
					yo = s1.y - 0.5f * height;
			break;
			
		case 2:
			if (hcenter)
				xo = s2.x - width / 2f;
			else {
				if (s1.x > s2.x)
					xo = s2.x - width - 0.1f * height;
				else
					xo = s2.x + 0.1f * height;
			}
			if (s1.y > s2.y)
				if (hcenter)
					yo = s2.y - 1.1f * height;
				else
					yo = s2.y - 0.5f * height;
			else
				if (hcenter)
					yo = s2.y + 0.1f * height;
				else
					yo = s2.y - 0.5f * height;					
			break;
			
		// Maps the click back into the text's unrotated frame with the inverse steps in reverse
		// order. It rotates by -dir about the text center, then undoes the shift: +0.6 height
		// here, because anchor 3 drew the text 0.6 height up.
		case 3:
			if (dir != 0)
				p = AffineTransform.getRotateInstance(-dir, xo + width / 2f, yo + height / 2f).transform(p,p);
			p = AffineTransform.getTranslateInstance(0, 0.6*height).transform(p,p);
			break;
			
		case 4:
			if (dir != 0)
				p = AffineTransform.getRotateInstance(-dir, xo + width / 2f, yo + height / 2f).transform(p,p);
			p = AffineTransform.getTranslateInstance(0, -0.6*height).transform(p,p);
			break;
			
		default:
			if (dir != 0)
				p = AffineTransform.getRotateInstance(-dir, xo + width / 2f, yo + height / 2f).transform(p,p);
		}

		int size = label.length();
		if (tl == null)
			return size;
		
		// The hit test uses the click relative to the label's corner at xo, yo.
		TextHitInfo thi = tl.hitTestChar((float)p.getX()-xo,(float) p.getY()-yo);
		int caret = 0;
		if (thi != null)
			caret = thi.getInsertionIndex();
		// Keeps the caret index within the label's length.
		if (caret > size)
			caret = size;
		return caret;
	}
}
