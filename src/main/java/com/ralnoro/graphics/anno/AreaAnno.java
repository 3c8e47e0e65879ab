package com.ralnoro.graphics.anno;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;

public abstract class AreaAnno extends DisplayAnno {

	/** The position of the box's anchor point */
	protected int anchor= 0;

	/** The size of the box. */
	protected SizeAndSpace size= new SizeAndSpace(10, 10, 1, 1, true, true);

	/** The anchor point for the box */
	protected PointAndSpace anchorPoint= new PointAndSpace((double) 50, (double) 50, 1, 1, true, true);

	/** Rotation angle, radians */	
	protected double rotationAngle= 0;
	
	/** Location of the anchor point in screen coords */
	protected Point anchorScreen;

    
	public Point getAnchorScreen() { return anchorScreen; }
	public PointAndSpace getAnchorPoint() { return anchorPoint; }
	public SizeAndSpace getSize() { return size; }
	
	
	/** Returns the anchor position of the annotation.
	 * @return the value of the anchor position .
	 */
	public int getAnchor() {
		return anchor;
	}

	public void setAnchor(int anchor) {
		this.anchor= anchor;
	}

	/** Returns the width of the annotation.
	 * @return the width of the annotation as a Double.
	 */
	public double getWidth() {
		return size.width;
	}
	
	public int getScreenWidth() {
		return bounds.width;
	}
	
	public void setWidth(double width) {
		size.width= width;
	}
	
	
	/** Returns the value used to determine the width units.
	 * @return the value used to determine the width units.
	 */
	public int getWidthSpace() {
		return size.widthSpace;
	}
	
	public void setWidthSpace(int widthSpace) {
		size.widthSpace= widthSpace;
	}
	
	
	/** Returns the height of the annotation in screen pixels.
	 * @return the height of the annotation in screen pixels.
	 */
	public int getScreenHeight() {
		return bounds.height;
	}
	
	/** Returns the height of the annotation.
	 * @return the height of the annotation as a Double.
	 */
	public double getHeight() {
		return size.height;
	}
	
	public void setHeight(double height) {
		size.height= height;
	}
	
	
	/** Returns the value used to determine the height units.
	 * @return the value used to determine the height units.
	 */
	public int getHeightSpace() {
		return size.heightSpace;
	}
	
	public void setHeightSpace(int heightSpace) {
		size.heightSpace= heightSpace;
	}
	
	
	/** Returns the x position of the anchor point.
	 * @return the x position of the anchor point.
	 */
	public Object getX() {
		return anchorPoint.x;
	}
	
	public void setX(Object x) {
		anchorPoint.x= x;
	}
	
	/** Returns the y position of the anchor point.
	 * @return the y position of the anchor point.
	 */
	public Object getY() {
		return anchorPoint.y;
	}
	
	public void setY(Object y) {
		anchorPoint.y= y;
	}
	
	@Override
	public void setDiscreteOffset(double discreteOffset) {
		anchorPoint.xOffset= discreteOffset;
		anchorPoint.yOffset= discreteOffset;
    }
	
	public void setXDiscreteOffset(double discreteOffset) {
		anchorPoint.xOffset= discreteOffset;
    }
	
	public void setYDiscreteOffset(double discreteOffset) {
		anchorPoint.yOffset= discreteOffset;
    }
	
	public double getXDiscreteOffset() {
		return anchorPoint.xOffset;
    }
	
	public double getYDiscreteOffset() {
		return anchorPoint.yOffset;
    }
	
	/** Returns the value used to determine the x units.
	 * @return the value used to determine the x units.
	 */
	public int getXSpace() {
		return anchorPoint.xSpace;
	}
	
	public void setXSpace(int space) {
		anchorPoint.xSpace= space;
	}
	
	/** Returns the value used to determine the y units.
	 * @return the value used to determine the y units.
	 */
	public int getYSpace() {
		return anchorPoint.ySpace;
	}
	
	public void setYSpace(int space) {
		anchorPoint.ySpace= space;
	}
	
	
	
	/** @return the rotation angle, in radians */
	public double getRotationAngle() {
		return rotationAngle;
	}
	
	/** Set the rotation angle for the annotation.
	 * @param rotationAngle The rotation angle, in radians.
	 */
	public void setRotationAngle(double rotationAngle) {
		this.rotationAngle= rotationAngle;
	}
	
	
	/**
	 * Returns null, leaving bounds unchanged, when the size cannot be resolved or either anchor
	 * coordinate is Integer.MIN_VALUE. Negative sizes are made positive.
	 */
	protected Rectangle computeBounds() {
		Dimension sz= container.getScreenSize(size, linearScaleFactor);
		if (sz == null) return null;
		anchorScreen= container.getScreenPoint(anchorPoint, dataDPIScaleFactor);
		badData= (anchorScreen.x == Integer.MIN_VALUE || anchorScreen.y == Integer.MIN_VALUE);
		if (badData) return null;
		int xo= 0;
		int yo= 0;
		int width= Math.abs(sz.width);
		int height= Math.abs(sz.height);
		
		// Anchor codes: 1 left-middle, 2 right-middle, 3 top-centre, 4 bottom-centre, 5 top-left,
		// 6 bottom-left, 7 bottom-right, 8 top-right, anything else centre. Example: centre anchor
		// at (100,50) with size 20x10 gives bounds (90,45,20,10).
		switch (anchor) {
			case 1:
				xo= anchorScreen.x;
				yo= anchorScreen.y - height / 2;
				break;
			case 2:
				xo= anchorScreen.x - width;
				yo= anchorScreen.y - height / 2;
				break;
			case 3:
				xo= anchorScreen.x - width / 2;
				yo= anchorScreen.y;
				break;
			case 4:
				xo= anchorScreen.x - width / 2;
				yo= anchorScreen.y - height;
				break;
			case 5:
				xo= anchorScreen.x;
				yo= anchorScreen.y;
				break;
			case 6:
				xo= anchorScreen.x;
				yo= anchorScreen.y - height ;
				break;
			case 7:
				xo= anchorScreen.x - width;
				yo= anchorScreen.y - height ;
				break;
			case 8:
				xo= anchorScreen.x - width;
				yo= anchorScreen.y;
				break;
			default:// CENTER
				xo= anchorScreen.x - width / 2;
				yo= anchorScreen.y - height / 2;
				break;
		}
		
		bounds= new Rectangle(xo, yo, width, height);
		return bounds;
	}
	
	
	public boolean isXPrimary() { return anchorPoint.xPrimary; }
	/**
	 * Position and width share one primary flag, so both stay on the same axis.
	 */
	public void setXPrimary(boolean primary) { anchorPoint.xPrimary= size.widthPrimary= primary; }
	
	public boolean isYPrimary() { return anchorPoint.yPrimary; }
	public void setYPrimary(boolean primary) { anchorPoint.yPrimary= size.heightPrimary= primary; }
	 
	@Override
	public boolean isInDataSpace() {
		// Both the x and the y space must resolve to 2.
		return (Constants.getSpace(anchorPoint.xSpace) == 2 && Constants.getSpace(anchorPoint.ySpace) == 2);
	}
	
	double adjustRot= 0;
	double adjustX= 0;
	double adjustY= 0;
	double saveAdjustRot= 0;
	double saveAdjustX= 0;
	double saveAdjustY= 0;
	Dimension saveSize= null;
	Point saveAnchor= null;
	Double saveRotationAngle= null;
	
	
	@Override
	public void move(int handle, int x, int y, boolean snapToGrid) {
		// Keeps the state from before this step so undoMove can restore it.
		saveAdjustRot= adjustRot;
		saveAdjustX= adjustX;
		saveAdjustY= adjustY;
		saveSize= (tempSize == null) ? null : new Dimension(tempSize.width, tempSize.height);
		saveAnchor= (anchorScreen == null) ? null : new Point(anchorScreen.x, anchorScreen.y);
		saveRotationAngle= rotationAngle;
		
		// Rotates the screen drag into the box's unrotated frame, because getHandles draws the box
		// turned by -rotationAngle.
		AffineTransform at= AffineTransform.getRotateInstance(rotationAngle, 0, 0);
		Point2D drag= at.transform(new Point2D.Double(x, y), null);
		
		if (snapToGrid) switch(handle) {
		case 1:
		case 2:
		case 3:
		case 4:
			// One dimension scaling not allowed.
			return;
		case 5:
		case 6:
		case 7:
		case 8:
		case 11:
			// Handles 6 and 8 change width and height with opposite signs of the drag, so x is mirrored.
			double sx= (handle == 6 || handle == 8) ? -1 : 1;
			double nw= tempSize.width+sx*drag.getX()+adjustX;
			// With snapping, the edge handles 1 to 4 do nothing, and corner handles keep the
			// current bounds' aspect ratio. Any excess is carried in adjustX or adjustY for the
			// next call. Example: bounds 40x20 (aspect 2) dragged to 50x20 gives width 40 and
			// adjustX 10. tempSize must already be set here.
			double nh= tempSize.height+drag.getY()+adjustY;
			double aspect= (double)bounds.width/(double)bounds.height;
			double na= nw/nh;
			if (na>aspect) {
				adjustX= nw-nh*aspect;
				nw= nh*aspect;
				adjustY= 0;
			} else {
				adjustY= nh-nw/aspect;
				nh= nw/aspect;
				adjustX= 0;
			}
			drag.setLocation(sx*(nw-tempSize.width), nh-tempSize.height);
			break;
		}
		else { // No snap, but correct roundoff
			double xx= drag.getX()+adjustX;
			double yy= drag.getY()+adjustY;
			int halfx= (int)Math.round(xx/2d);
			int halfy= (int)Math.round(yy/2d);
			drag.setLocation(2*halfx, 2*halfy);
			adjustX= xx-2*halfx;
			adjustY= yy-2*halfy;
		}
		
		
		Point2D p1= null;
		Point2D p2= null;
		// p1 is the shift of the top-left corner and p2 of the bottom-right corner. Handles 1 to 4
		// are the left, right, top and bottom edges, 5 to 8 are the corners, 11 scales about the
		// centre, and any other handle moves the whole box.
		switch(handle) {
		case 0: // rotate
			// A drag as long as the box width turns it by half a turn.
			double theta= ((double)Math.abs(x)+(double)Math.abs(y))*Math.PI/bounds.width;
			if (x > 0)
				rotationAngle -= theta;
			else
				rotationAngle += theta;
			if (snapToGrid) {
				// Snaps to the nearest 15 degrees and re-adds the leftover from the previous step,
				// so slow drags still accumulate. Example: 55 degrees gives rot 10, then -5, so
				// the angle becomes 60 and adjustRot is -5 degrees. rot is taken in [0, 15), so a
				// negative angle snaps to its nearest step too.
				rotationAngle += adjustRot;
				double rot= (Math.toDegrees(rotationAngle)%15+15)%15;
				if (rot>8) rot-=15;
				adjustRot= Math.toRadians(rot);
				rotationAngle -= adjustRot;
			}
			while (rotationAngle < 0)
				rotationAngle += 2 * Math.PI;
			while (rotationAngle > 2 * Math.PI)
				rotationAngle -= 2 * Math.PI;
			return;
		case 1:
			p1= new Point2D.Double(drag.getX(), 0);
			break;
		case 2:
			p2= new Point2D.Double(drag.getX(), 0);
			break;
		case 3:
			p1= new Point2D.Double(0, drag.getY());
			break;
		case 4:
			p2= new Point2D.Double(0, drag.getY());
			break;
		case 5:
			p1= drag;
			break;
		case 6:
			p1= new Point2D.Double(drag.getX(), 0);
			p2= new Point2D.Double(0, drag.getY());
			break;
		case 7:
			p2= drag;
			break;
		case 8:
			p1= new Point2D.Double(0, drag.getY());
			p2= new Point2D.Double(drag.getX(), 0);
			break;
		case 11:
			p2= drag;
			p1= new Point2D.Double(-drag.getX(), -drag.getY());
			break;
			
		default:
			p1= p2= new Point2D.Double(x, y);
		break;
		}
		
		move(p1, p2);
		
	}
	
	
	private void move(Point2D p1, Point2D p2) {
		// Builds bounds and the hit region on first use, turned to match how the box is drawn.
		if (bounds == null) {
			computeBounds();
			region.reset();
			region.append(bounds, false);
			if (rotationAngle != 0.0)
				region.transform(AffineTransform.getRotateInstance(-rotationAngle, anchorScreen.x, anchorScreen.y));
		}
		
		int x1= 0;
		int y1= 0;
		int x2= 0;
		int y2= 0;
		
		if (p1 != null) {
			x1= ((int)Math.round(p1.getX()/2))*2;
			y1= ((int)Math.round(p1.getY()/2))*2;
		}
		if (p2 != null) {
			x2= ((int)Math.round(p2.getX()/2))*2;
			y2= ((int)Math.round(p2.getY()/2))*2;
		}
		
		if (tempSize == null)
			tempSize= bounds.getSize();
		
		// The anchor follows whichever edge or corner it sits on. An anchor on a moved edge shifts
		// with it, and a midpoint anchor shifts by half.
		switch (anchor) {
			case 1:
				anchorScreen.x += x1;
				anchorScreen.y += (y1 + y2) / 2;
				break;
			case 2:
				anchorScreen.x += x2;
				anchorScreen.y += (y1 + y2) / 2;
				break;
			case 3:
				anchorScreen.x += (x1 + x2) / 2;
				anchorScreen.y += (y1);
				break;
			case 4:
				anchorScreen.x += (x1 + x2) / 2;
				anchorScreen.y += y2;
				break;
			case 5:
				anchorScreen.x += x1;
				anchorScreen.y += y1;
				break;
			case 6:
				anchorScreen.x += x1;
				anchorScreen.y += y2;
				break;
			case 7:
				anchorScreen.x += x2;
				anchorScreen.y += y2;
				break;
			case 8:
				anchorScreen.x += x2;
				anchorScreen.y += y1;
				break;
			default: // CENTER
				anchorScreen.x += (x1 + x2) / 2;
				anchorScreen.y += (y1 + y2) / 2;
				break;
		}
		
		// Screen values are written back to the model first, then bounds are recomputed from the
		// model. The update calls must stay before computeBounds.
		container.update(anchorPoint, dataDPIScaleFactor, anchorScreen);
		
		tempSize.width += x2 - x1;
		tempSize.height += y2 - y1;
		
		container.update(size, linearScaleFactor, tempSize);
		
		computeBounds();
		
	}
	
	
	@Override
	public void undoMove() {
		adjustRot= saveAdjustRot;
		adjustX= saveAdjustX;
		adjustY= saveAdjustY;
		
		// Only the last step can be undone. Clearing the saved values makes a second call leave
		// the anchor, size and angle alone.
		if (saveAnchor != null) {
			anchorScreen= saveAnchor;
			container.update(anchorPoint, dataDPIScaleFactor, anchorScreen);
		}
		if (saveSize != null) {
			tempSize= saveSize;
			container.update(size, linearScaleFactor, tempSize);
		}
		if (saveRotationAngle != null)
			rotationAngle= saveRotationAngle;
		computeBounds();
		saveSize= null;
		saveAnchor= null;
		saveRotationAngle= null;
	}
	
	
	Dimension tempSize= null;
	@Override
	public void resetAdjusters() {
		adjustX= 0;
		adjustY= 0;
		adjustRot= 0;
		tempSize= bounds.getSize();
	}
	
	
	@Override
	public Shape[] getHandles() {
		if (anchorScreen == null) return new GeneralPath[0];
		Rectangle r= flipIfNeeded(bounds);
		AffineTransform at= AffineTransform.getRotateInstance(-rotationAngle, anchorScreen.x, anchorScreen.y);
		
		// The array index matches the handle id used by move. Index 0 is the rotation knob, placed
		// 24 pixels above the top edge and linked to the anchor.
		GeneralPath[] handles= new GeneralPath[9];
		for (int i= 0; i < 9; i++)
			handles[i]= new GeneralPath();
		
		Ellipse2D ee= new Ellipse2D.Double(r.x + r.width / 2 - 4, r.y - 24, 8, 8);
		Line2D ll1= new Line2D.Double(r.x + r.width / 2, r.y - 16, r.x + r.width / 2, r.y);
		Line2D ll2= new Line2D.Double(r.x + r.width / 2, r.y, anchorScreen.x, anchorScreen.y);
		
		// rotation handle
		handles[0].append(ee.getPathIterator(at), false);
		handles[0].append(ll1.getPathIterator(at), false);
		handles[0].append(ll2.getPathIterator(at), false);
		
		ee= new Ellipse2D.Double(bounds.x - 4, bounds.y - 4, 8, 8);
		handles[5].append(ee.getPathIterator(at), false);
		
		ee= new Ellipse2D.Double(bounds.x  + bounds.width / 2 - 4, bounds.y - 4, 8, 8);
		handles[3].append(ee.getPathIterator(at), false);
		
		ee= new Ellipse2D.Double(bounds.x  + bounds.width - 4, bounds.y - 4, 8, 8);
		handles[8].append(ee.getPathIterator(at), false);
		
		ee= new Ellipse2D.Double(bounds.x + bounds.width - 4, bounds.y  + bounds.height / 2 - 4, 8, 8);
		handles[2].append(ee.getPathIterator(at), false);
		
		ee= new Ellipse2D.Double(bounds.x - 4, bounds.y  + bounds.height / 2 - 4, 8, 8);
		handles[1].append(ee.getPathIterator(at), false);
		
		ee= new Ellipse2D.Double(bounds.x - 4, bounds.y + bounds.height - 4, 8, 8);
		handles[6].append(ee.getPathIterator(at), false);
		
		ee= new Ellipse2D.Double(bounds.x + bounds.width / 2 - 4, bounds.y + bounds.height - 4, 8, 8);
		handles[4].append(ee.getPathIterator(at), false);
		
		ee= new Ellipse2D.Double(bounds.x + bounds.width - 4, bounds.y + bounds.height - 4, 8, 8);
		handles[7].append(ee.getPathIterator(at), false);
		
		
		return handles;
	}
	
	@Override
	public Point2D getCenter() {
		Point p= new Point(bounds.x+bounds.width/2, bounds.y+bounds.height/2);
		if (rotationAngle == 0) return p;
		return AffineTransform.getRotateInstance(-rotationAngle, anchorScreen.x, anchorScreen.y).transform(p, null);
	}
	
	@Override
	public void scaleFromCenter(int x, int y, boolean snapToGrid) {
		AffineTransform at= AffineTransform.getRotateInstance(rotationAngle, 0, 0);
		Point2D p2= at.transform(new Point2D.Double(x, y), null);
		// Opposite corner shifts, so the box grows or shrinks evenly about its centre.
		Point2D p1= at.transform(new Point2D.Double(-x, -y), null);
		move(p1, p2);
	}
	
	
	@Override
	public ArrayList<Point> getAllScreenPoints() {
		ArrayList<Point> points= new ArrayList<Point>();
		// Only the unrotated top-left and bottom-right corners are returned. Throws if bounds is
		// null.
		points.add(new Point(bounds.x, bounds.y));
		points.add(new Point(bounds.x+bounds.width, bounds.y+bounds.height));
		return points;
	}
	@Override
	public ArrayList<PointAndSpace> getAllPointAndSpacePoints() {
		ArrayList<PointAndSpace> points= new ArrayList<PointAndSpace>();
		points.add(anchorPoint);
		return points;
	}
	@Override
	public void setAllPointAndSpacePoints(ArrayList<PointAndSpace> points) {
		anchorPoint= points.get(0);
	}
	
	@Override
	public void setAllScreenPoints(ArrayList<Point> points) {
		// Expects exactly two points, the top-left and bottom-right corners. Any other count is
		// ignored. If s2 lies left of or above s1, the size is stored negative.
		if (points.size() !=2) return;
		Point s1= points.get(0);
		Point s2= points.get(1);
		switch (anchor) {
			case 1:
				anchorScreen.x= s1.x;
				anchorScreen.y= (s1.y+s2.y)/2;
				break;
			case 2:
				anchorScreen.x= s2.x;
				anchorScreen.y= (s1.y+s2.y)/2;
				break;
			case 3:
				anchorScreen.x= (s2.x+s1.x)/2;
				anchorScreen.y= s1.y;
				break;
			case 4:
				anchorScreen.x= (s2.x+s1.x)/2;
				anchorScreen.y= s2.y;
				break;
			case 5:
				anchorScreen.x= s1.x;
				anchorScreen.y= s1.y;
				break;
			case 6:
				anchorScreen.x= s1.x;
				anchorScreen.y= s2.y;
				break;
			case 7:
				anchorScreen.x= s2.x;
				anchorScreen.y= s2.y;
				break;
			case 8:
				anchorScreen.x= s2.x;
				anchorScreen.y= s1.y;
				break;
			default: // CENTER
				anchorScreen.x= (s2.x+s1.x)/2;
				anchorScreen.y= (s1.y+s2.y)/2;
				break;
		}
		container.update(anchorPoint, dataDPIScaleFactor, anchorScreen);
		
		Dimension sz= new Dimension(s2.x-s1.x, s2.y-s1.y);
		container.update(size, linearScaleFactor, sz);
	}
	
	@Override
	public int getHandleDirection(int handleID) {
		// Ids 0 and 9 do not depend on rotation.
		if (handleID == 0) return 0;
		if (handleID == 9) return 9;
		double normalizedRot= rotationAngle;
		while (normalizedRot < 0) normalizedRot+= 2*Math.PI;
		while (normalizedRot > 2*Math.PI) normalizedRot-= 2*Math.PI;
		// rotation in eighths of a turn
		int angle= (int)Math.round((4d*normalizedRot/Math.PI));
		switch(handleID) {
			case 1:
				angle+=4;
				break;
			case 3:
				angle+=2;
				break;
			case 4:
				angle+=6;
				break;
			case 5:
				angle+=3;
				break;
			case 6:
				angle+=5;
				break;
			case 7:
				angle+=7;
				break;
			case 8:
				angle++;
				break;
			default:
				break;
		}
		angle%=8;
		if (angle== 0) return 2;
		if (angle== 1) return 8;
		if (angle== 2) return 3;
		if (angle== 3) return 5;
		if (angle== 4) return 1;
		if (angle== 5) return 6;
		if (angle== 6) return 4;
		if (angle== 7) return 7;
		return 0;
		
	}
	@Override
	public void drawText(Graphics2D gc, int caret, boolean highlight, Color hc) {
		if (lbm == null) return;
		Color c= getTextColor();
		
		if (highlight) {
			gc.setColor(hc);
			gc.fill(textBounds);
			// Inverts the highlight colour so the text stays readable on it.
			c= new Color(255-hc.getRed(), 255-hc.getGreen(), 255-hc.getBlue());
		}
		AffineTransform saveAT= gc.getTransform();
		if (rotationAngle != 0.0)
			gc.rotate(-rotationAngle, anchorScreen.x, anchorScreen.y);

		drawText(gc, highlight, c, caret);
		
		// Restored before drawing the border, so textBounds is drawn in plain screen coordinates.
		gc.setTransform(saveAT);
		
		Stroke save= gc.getStroke();
		gc.setColor(java.awt.Color.LIGHT_GRAY);
		gc.setStroke(textBorder);
		gc.draw(textBounds);
		gc.setStroke(save);
	
	}
	
	
	@Override
	public int getCaretPosition(int x, int y) {
		if (textBounds == null || !textBounds.contains(x, y)) return -1;
		
		Point2D p= new Point2D.Double(x, y);
		if (rotationAngle != 0) {
			// Undoes the -rotationAngle used when the text is drawn, so the caret is found in
			// unrotated text coordinates.
			AffineTransform at= AffineTransform.getRotateInstance(rotationAngle, anchorScreen.x, anchorScreen.y);
			p= at.transform(p, p);
		}
		return getCaret(p);
		
		
	}

	
	/** Returns the padding around the label: the border line width if a border is drawn, else 0. */
	@Override
	protected int getPad() {
		return (border) ? (int) borderStroke.getLineWidth() : 0;
	}

}
