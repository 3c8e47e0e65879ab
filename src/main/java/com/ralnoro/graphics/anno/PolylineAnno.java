/*
 * Draws an open line annotation through a list of model points, which the container converts to
 * screen points while painting. Paint records those screen points in screen. move, undoMove,
 * setAllScreenPoints and getHandles then use that list, so they act on the last painted positions.
 * Changes travel back to the model by passing each edited screen point to container.update
 * together with the model point at the same index. Each paint also rebuilds region from the drawn
 * segments plus any anchored text, and sets bounds from that region.
 */
package com.ralnoro.graphics.anno;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.util.ArrayList;

public class PolylineAnno extends AbstractLineAnno {
	/**
	 * Model points in drawing order; paint needs at least two.
	 */
	protected ArrayList <PointAndSpace> points;
	   
	public void setPointSet(ArrayList <PointAndSpace> list) {
		points = list;
	}
	
	public ArrayList <PointAndSpace> getAllPoints() {
		return points;
	}

	@Override
	public ArrayList<PointAndSpace> getAllPointAndSpacePoints() {
		return points;
	}

	@Override
	public void setAllPointAndSpacePoints(ArrayList<PointAndSpace> points) {
		this.points = points;
	}

	/**
	 * Returns the same value for every handle.
	 */
	@Override
	public int getHandleDirection(int handleID) {
		return 9;
	}
	   
	/**
	 * Snapshots each screen point, then shifts it in place by (x, y) and writes it back to the
	 * model point at the same index; screen must hold one entry per point from a completed paint.
	 */
	@Override
	public void move(int handle, int x, int y, boolean snapToGrid) {
		int i = 0;
		if (savedPoints == null)
			savedPoints = new ArrayList<Point>();
		else 
			savedPoints.clear();
		for (Point s:screen) {
			savedPoints.add (new Point(s.x, s.y));
			s.x += x;
			s.y += y;
			this.container.update(this.points.get (i), this.dataDPIScaleFactor, s);
			i ++;
		}
	}

	/**
	 * One 8-pixel circle centred on each screen point; an empty array while fewer than two screen
	 * points exist.
	 */
	@Override
	public Shape [] getHandles() {
		if (screen == null || screen.size() < 2)
			return new GeneralPath[0];
		int size = screen.size();
		Shape [] handles = new Shape[size];
		int index = 0;
		for (Point p:screen) {
			handles[index] = new Ellipse2D.Double (p.x - 4, p.y - 4, 
					8.0, 8.0);
			index ++;
		}
		return handles;
	}
	
	/**
	 * Stores the offset and applies it to both axes of every point; with no point list only the
	 * stored value changes.
	 */
	@Override
	public void setDiscreteOffset(double offset) {
		this.offset = offset;
		if (points == null)
			return;
		for (int i = 0; i < points.size(); i ++) {
			PointAndSpace pas = points.get(i);
			pas.xOffset = offset;
			pas.yOffset = offset;
		}
	}
	/**
	 * Copies of the screen positions taken by the latest move, for undoMove to restore.
	 */
	ArrayList <Point> savedPoints = null;

	/**
	 * Restores only when the snapshot has one entry per point; the saved Point objects become
	 * screen, and clearing the snapshot means a repeated call restores nothing more.
	 */
	@Override
	public void undoMove() {
		if (savedPoints == null || 
				savedPoints.size() != points.size())
			return;
		screen.clear();
		for (int i = 0; i < savedPoints.size(); i ++) {
			Point s = savedPoints.get(i);
			screen.add(s);
			container.update(points.get (i), this.dataDPIScaleFactor, s);
		}
		savedPoints.clear();
	}

	/**
	 * Screen positions from the last paint, index-aligned with points.
	 */
	ArrayList <Point> screen = new ArrayList <Point>();
	/**
	 * The first point is converted before the Graphics copy is made, so failing on it needs no
	 * dispose.
	 */
	@Override
	public void paint(Graphics2D g) {		
		if ((points == null) || points.size() < 2)
			return;
		if (!container.isValidContainer())
			return;
		PointAndSpace ps = points.get(0);
		
		Point pt = container.getScreenPoint(ps, this.dataDPIScaleFactor);
		if (pt == null)
			return;
		badData = pt.x == Integer.MIN_VALUE || pt.y == Integer.MIN_VALUE;
		if (badData)
			return;
		
		Graphics2D gc = (Graphics2D)g.create();
		if (antialias)
			gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
		                         RenderingHints.VALUE_ANTIALIAS_ON);
		else
			gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
	                RenderingHints.VALUE_ANTIALIAS_OFF);
		if (antialiasText)
			gc.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		else
			gc.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		if (transparency != 0)  {
			gc.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) (1 - transparency)));
		}
		if (clip && isInDataSpace()) {
			Rectangle c = container.getDataBoundingBox();
			gc.clip(c);
		}
		gc.setColor(lineColor);
		gc.setStroke(stroke);
		this.region.reset();
		this.screen.clear();
		screen.add(pt);
		// Each segment is drawn as soon as its end point converts; a null or Integer.MIN_VALUE
		// point stops the paint, leaving earlier segments drawn, badData set and screen partly
		// filled.
		for (int i = 1; i < points.size(); i ++) {
			Point prev = pt;
			ps = points.get(i);
			pt = container.getScreenPoint(ps, this.dataDPIScaleFactor);
			if (pt == null) {
				gc.dispose();
				return;
			}
			badData = pt.x == Integer.MIN_VALUE || pt.y == Integer.MIN_VALUE;
			if (badData) {
				gc.dispose();
				return;
			}
			screen.add(pt);
			gc.drawLine(prev.x, prev.y, pt.x, pt.y);
			Line2D.Double line = new Line2D.Double (prev.x, prev.y, pt.x, pt.y);
			// Appended with the connect flag set, so the segments chain into one path that serves
			// as the hit region.
			region.append(line, true);
		}
		bounds = region.getBounds();
		// A straight vertical or horizontal line has a zero-size side, so it is widened to 2
		// pixels; a line along y=40 from x=10 to 90 has bounds (10,40,80,0) and becomes
		// (10,39,80,2).
		if (bounds.width == 0) {
			region.reset();
			Rectangle r = new Rectangle(bounds.x - 1, bounds.y, 2, bounds.height);
			region.append(r, false);
			bounds = r;
		}
		if (bounds.height == 0) {
			region.reset();
			Rectangle r = new Rectangle(bounds.x, bounds.y - 1, bounds.width, 2);
			region.append(r, false);
			bounds = r;
		}
		// Its box joins the hit region only when textAnchor is nonzero.
		drawText(gc, bounds);
		if (textBounds != null && textAnchor != 0)
			this.region.append(this.textBounds, false);
		gc.dispose();
	}

	/**
	 * True only when both the x and y space of every point map to 2; an empty list gives true.
	 */
	public boolean isInDataSpace() {
		for (PointAndSpace p:points)
			if (!(Constants.getSpace(p.xSpace) == 2 &&
				Constants.getSpace(p.ySpace) == 2))
					return false;
		return true;		
	}

	public ArrayList <Point> getAllScreenPoints() {
		return screen;
	}
	
	/**
	 * Ignores a list whose size differs from points; otherwise adopts that list itself as screen
	 * and writes each entry back to its model point.
	 */
	public void setAllScreenPoints(ArrayList <Point> sp) {
		if (points.size() != sp.size())
			return;
		this.screen = sp;
		int index = 0;
		int len = points.size();
		for (index = 0; index < len; index ++) {
			PointAndSpace pp = points.get(index);
			Point sc = sp.get(index);
			this.container.update(pp, this.dataDPIScaleFactor, sc);
		}
	}
	
	/**
	 * Returns without drawing while lbm is null. Highlighting fills textBounds with hc and inverts
	 * the text colour, so (200, 30, 0) becomes (55, 225, 255); the outline restores the stroke but
	 * not the colour.
	 */
	@Override
	public void drawText(Graphics2D gc, int caret, boolean highlight, Color hc) {
		if (lbm == null)
			return;
		Color c = this.getTextColor();
		if (highlight) {
			gc.setColor(hc);
			gc.fill(textBounds);
			c = new Color(255 - c.getRed(), 255 - c.getGreen(), 255 - c.getBlue());
		}
		super.drawText(gc, highlight, c, caret);
		Stroke save = gc.getStroke();
		gc.setColor(Color.LIGHT_GRAY);
		gc.setStroke(textBorder);
		gc.draw(textBounds);
		gc.setStroke(save);
	}

	/**
	 * Gives -1 when there is no text box or the point lies outside it.
	 */
	@Override
	public int getCaretPosition(int x, int y) {
		if (textBounds == null || ! textBounds.contains(x, y)) {
			return -1;
		}
		return this.getCaret(new Point (x, y));		
	}

}
