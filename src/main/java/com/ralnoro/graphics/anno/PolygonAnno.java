/*
 * Draws a filled and/or outlined polygon annotation from a list of model points, which the
 * container converts to screen points during paint. Paint stores those screen points in screen.
 * move, undoMove, setAllScreenPoints and getHandles all work from that list, so they act on the
 * positions from the last paint. Edits travel back the other way: each shifted or replaced screen
 * point is passed to container.update with the model point at the same index. Each paint also
 * rebuilds region and bounds from the polygon plus any anchored text.
 */
package com.ralnoro.graphics.anno;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;

public class PolygonAnno extends DisplayAnno {
	/**
	 * Model points in drawing order; paint draws nothing with fewer than three.
	 */
	protected ArrayList <PointAndSpace> points;
	/**
	 * Screen positions from the last paint, index-aligned with points; cleared and refilled on
	 * every paint.
	 */
	protected ArrayList <Point> screen = new ArrayList <Point>();
	public void setPointSet(ArrayList <PointAndSpace> list) {
		points = list;
	}
	/**
	 * Returns the same value for every handle.
	 */
	public int getHandleDirection(int handleID) {
		return 9;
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
	 * Gives every point the same offset on both axes; does nothing while no point list is set.
	 */
	@Override
	public void setDiscreteOffset(double offset) {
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
	 * Snapshots each screen point, then shifts it in place by (x, y) and writes it back to the
	 * model point at the same index, so screen must hold one entry per point from a completed
	 * paint.
	 */
	@Override
	public void move(int handle, int x, int y, boolean snapToGrid) {
		if (savedPoints == null)
			savedPoints = new ArrayList<Point>();
		else
			savedPoints.clear();
		for (int i = 0; i < screen.size(); i ++) {
			Point s = screen.get (i);
			savedPoints.add (new Point(s.x, s.y));
			s.x += x;
			s.y += y;
			container.update(points.get (i), this.dataDPIScaleFactor, s);
		}
	}

	/**
	 * Restores only when the snapshot has one entry per point; the saved Point objects become the
	 * new screen list, and clearing the snapshot means a repeated call restores nothing more.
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
	
	@Override
	public void paint(Graphics2D g) {	
		if ((points == null) || points.size() < 3)
			return;
		if (!container.isValidContainer())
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
		// Clipping to the data box applies only when every point is in data space.
		if (clip && isInDataSpace()) {
			Rectangle c = container.getDataBoundingBox();
			gc.clip(c);
		}
		// Opacity is 1 - transparency, so a transparency of 0.25 draws at 0.75 alpha.
		if (transparency != 0)  {
			gc.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) (1 - transparency)));
		}
		int size = points.size();
		int [] xPoints = new int [size];
		int [] yPoints = new int[size];
		
		// All points are converted before anything is drawn, so a null or Integer.MIN_VALUE
		// coordinate ends the paint with nothing drawn, badData set and screen holding only the
		// points converted so far.
		screen.clear();
		for (int i = 0; i < size; i ++) {
			PointAndSpace ps = points.get(i);
			Point pt = container.getScreenPoint(ps, this.dataDPIScaleFactor);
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
			xPoints [i] = pt.x;
			yPoints [i] = pt.y;
		}
		if (background) {
			gc.setColor(backgroundColor);
			gc.fillPolygon(xPoints, yPoints, size);
		}

		if (border) {			
			gc.setColor(borderColor);
			gc.setStroke(borderStroke);
			gc.drawPolygon(xPoints, yPoints, size);
		}
		region.reset();
		Polygon polygon = new Polygon(xPoints, yPoints, size);
		this.bounds = polygon.getBounds();
		// A zero-width or zero-height polygon would give a hit region with no area, so it is
		// widened to a 2-pixel strip; bounds (50,10,0,80) become (49,10,2,80), and a repeated
		// single point at (5,5) ends as (4,4,2,2).
		if (bounds.width == 0 || bounds.height == 0) {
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
			region.append(bounds, false);
		} else
			region.append(polygon, false);
		// Text is laid out inside bounds; its box joins the hit region only when textAnchor is
		// nonzero.
		drawText(gc, bounds);
		if (textBounds != null && textAnchor != 0)
			region.append(this.textBounds, false);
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
	
	/**
	 * One 8-pixel circle centred on each screen point; an empty array while fewer than two screen
	 * points exist.
	 */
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
	 * the text colour, so (200, 30, 0) becomes (55, 225, 255); the light-grey outline restores the
	 * stroke afterwards but not the colour.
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
