/*
 * Converts annotation positions and sizes between stored values and pixel coordinates in
 * graphContainer, and back again. Each axis carries an integer space code. Codes 0 and 1 are
 * placed relative to graphContainer itself, while codes 2, 4 and 6 and the percentage codes are
 * measured against the inner container and shifted by that container's origin inside
 * graphContainer. Scaled codes multiply by a factor and percentage codes take a share of a width
 * or height. Y values grow upward, so every y formula is flipped against a height. The update
 * methods invert getScreenPoint and getScreenSize and write the results back into the object
 * passed in.
 */
package com.ralnoro.graphics.anno;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.SwingUtilities;

public class DefaultAnnotationContainer implements AnnotationContainer {
	/**
	 * container is the inner area that the offset spaces refer to; graphContainer holds the final
	 * pixel coordinates and is the component that gets repainted.
	 */
	protected Container container, graphContainer;
	
	public DefaultAnnotationContainer(Container container, Container graphContainer) {
		this.container = container;
		this.graphContainer = graphContainer;
	}

	public Container getPrimaryContainer() { return container; }

	/**
	 * False until the container has been laid out with a positive size; before that, percentage
	 * conversions against it would give zero.
	 */
	public boolean isValidContainer() {
		return container.getWidth() > 0 && container.getHeight() > 0;
	}
	/**
	 * If a coordinate is not a Number, no conversion is done and Integer.MIN_VALUE is returned in
	 * its place, which callers test for.
	 */
	public Point getScreenPoint(PointAndSpace p, double dataDPIScaleFactor) {
		int xs = 0, ys = 0;
		// Integer.MIN_VALUE marks a coordinate that is not a number
		double xd = (p.x instanceof Number) ? ((Number) p.x).doubleValue() : Integer.MIN_VALUE;
		double yd = (p.y instanceof Number) ? ((Number) p.y).doubleValue() : Integer.MIN_VALUE;
		if (xd != Integer.MIN_VALUE && yd != Integer.MIN_VALUE) {
			// This is the offset of container's top-left corner inside graphContainer; with no
			// container the offset is zero.
			Point origin = (container != null) ? SwingUtilities.convertPoint(container, 0, 0, graphContainer) : new Point(0, 0);
			switch (p.xSpace) {
			case 0 :
				xs = (int) (dataDPIScaleFactor * xd);
				break;
			case 1 :
				xs = (int) (xd * graphContainer.getWidth() / 100.0);
				break;
			case 2 :
			case 4 :
			case 6 :
				xs = origin.x + (int) (dataDPIScaleFactor * xd);
				break;
			default : // Essentially a percentage space
				xs = origin.x + (int) (xd * container.getWidth() / 100.0);
				break;
			}
			switch (p.ySpace) {
			case 0 :
				// Example with height 300 and factor 2: yd 50 gives 300 - 100 = 200, so larger
				// values move up the screen.
				ys = graphContainer.getHeight() - (int) (dataDPIScaleFactor * yd);
				break;
			case 1 :
				// Example: yd 25 on a graph 400 pixels high gives 75% of 400, which is 300.
				ys = (int) ((100.0 - yd) * graphContainer.getHeight() / 100.0);
				break;
			case 2 :
			case 4 :
			case 6 :
				ys = origin.y + (int) (container.getHeight() - dataDPIScaleFactor * yd);
				break;
			case 3 :
			case 5 :
			case 7 :
			case 8 :
				ys = origin.y + (int) ((100.0 - yd) * container.getHeight() / 100.0);
				break;
			default :
				break;
			}
			
			return new Point(xs, ys);
		}
		else {
			return new Point((int) xd, (int) yd);
		}
	}

	/**
	 * A NaN width or height means the value is unspecified, and it comes back as
	 * Integer.MAX_VALUE; ImageAnno.computeBounds reads that as a signal to size from the image.
	 */
	public Dimension getScreenSize(SizeAndSpace size, double linearScaleFactor) {
		int xs = 0, ys = 0;
		if (Double.isNaN(size.width))
			xs = Integer.MAX_VALUE;
		else {
			switch (size.widthSpace) {
			case 0 :
				xs = (int) (linearScaleFactor * size.width) ;
				break;
			case 1 :
				xs = (int) (size.width * graphContainer.getWidth() / 100.0);
				break;
			case 3 :
			case 5 :
			case 7 :
			case 8 :  // Essentially a percentage space
				xs = (int) (size.width * container.getWidth() / 100.0);
			}
		}
		
		if (Double.isNaN(size.height))
			ys = Integer.MAX_VALUE;
		else {
			switch (size.heightSpace) {
			case 0 :
				ys = (int) (linearScaleFactor * size.height);
				break;
			case 1 :
				ys = (int) (size.height * graphContainer.getHeight() / 100.0);
				break;
			case 3 :
			case 5 :
			case 7 :
			case 8 :  // Essentially a percentage space 
				ys = (int) (size.height * container.getHeight() / 100.0);
				break;
			}
		}
		return new Dimension(xs, ys);
	}

	public boolean isDataValueSupported() { return false; }
	public boolean isWallSpaceSupported() { return false; }

	/**
	 * Inverse of getScreenPoint; it replaces p.x and p.y with new Double values. Example for code
	 * 1 on a graph 400 pixels wide: screen.x 100 becomes 25.0, and getScreenPoint maps that back
	 * to 100.
	 */
	public void update(PointAndSpace p, double dataDPIScaleFactor, Point screen) {	
		// The same offset of container inside graphContainer as getScreenPoint uses.
		Point origin = (container != null) ? SwingUtilities.convertPoint(container, 0, 0, graphContainer) : new Point(0, 0);
		switch (p.xSpace) {
		case 0 :
			p.x = new Double(screen.x / dataDPIScaleFactor);
			break;
			case 1 :
				p.x = new Double(screen.x * 100.0 / graphContainer.getWidth());
				break;
			case 2 :
			case 4 :
			case 6 :
				p.x = new Double((screen.x - origin.x) / dataDPIScaleFactor);
				break;
			default : // Essentially a percentage space
				p.x = new Double( (screen.x - origin.x) * 100.0 / container.getWidth() );
				break;
			}
			switch (p.ySpace) {
			case 0 :
				// Example with height 300 and factor 2: screen.y 200 gives (300 - 200) / 2 = 50,
				// which matches the forward example.
				p.y = new Double((graphContainer.getHeight() - screen.y) / dataDPIScaleFactor);
				break;
			case 1 :
				p.y = new Double(100.0 - screen.y * 100.0 / graphContainer.getHeight());
				break;
			case 2 :
			case 4 :
			case 6 :
				p.y = new Double((container.getHeight() - (screen.y - origin.y)) / dataDPIScaleFactor);
				break;
			case 3 :
			case 5 :
			case 7 :
			case 8 :
				p.y = new Double( 100.0 - (screen.y - origin.y) * 100.0 / container.getHeight() );
				break;
			default :
				break;
			}

	}

	/**
	 * Inverse of getScreenSize; a MAX_VALUE dimension turns back into NaN, so the unspecified
	 * state survives a round trip.
	 */
	public void update(SizeAndSpace size, double linearScaleFactor, Dimension newSize) {
		if (newSize.width == Integer.MAX_VALUE)
			size.width = Double.NaN;
		else {
			switch (size.widthSpace) {
			case 0 :
				size.width = newSize.width / linearScaleFactor;
				break;
			case 1 :
				size.width = 100.0 * newSize.width / graphContainer.getWidth();
				break;
			case 3 :
			case 5 :
			case 7 :
			case 8 :  // Essentially a percentage space
				size.width = 100.0 * newSize.width / container.getWidth();
				break;
			}
		}
		
		if (newSize.height == Integer.MAX_VALUE)
			size.height = Double.NaN;
		else {
			switch (size.heightSpace) {
			case 0 :
				size.height = newSize.height / linearScaleFactor;
				break;
			case 1 :
				size.height = newSize.height * 100.0 / graphContainer.getHeight();
				break;
			case 3 :
			case 5 :
			case 7 :
			case 8 :  // Essentially a percentage space 
				size.height = newSize.height * 100.0 / container.getHeight();
			}
		}		
	}	

	/**
	 * Returns the container's rectangle in graphContainer coordinates; ImageAnno clips to it when
	 * the anchor is in data space.
	 */
	public Rectangle getDataBoundingBox() { return new Rectangle(SwingUtilities.convertPoint(container, 0, 0, graphContainer), container.getSize()); }
	public Rectangle getBounds() { return container.getBounds(); }
	public Rectangle getGraphBounds() { return graphContainer.getBounds(); }

	public void repaint() {
		graphContainer.repaint();
	}
}
