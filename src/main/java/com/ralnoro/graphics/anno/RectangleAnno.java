/*
 * Paints a rectangle annotation from the bounds that computeBounds prepares, with optional rounded
 * corners and optional rotation about the anchor's screen position. It then rebuilds region from
 * the rectangle and the anchored text, and rotates both region and textBounds so that hit testing
 * matches what is drawn.
 */
package com.ralnoro.graphics.anno;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;

public class RectangleAnno extends AreaAnno {

	/**
	 * Fraction of the shorter side used as the corner arc; 0 gives square corners.
	 */
	private double cornerRadius = 0;
	public double getCornerRadius() {
		return cornerRadius;
	}
	public void setCornerRadius(double cornerRadius) {
		this.cornerRadius = cornerRadius;
	}

	/**
	 * Draws nothing unless both anchor coordinates are set, the container is valid and
	 * computeBounds returns non-null.
	 */
	@Override
	public void paint(Graphics2D g) {
		if ((this.anchorPoint.x == null) || (this.anchorPoint.y == null))
			return;
		if (!container.isValidContainer())
			return;
		if (this.computeBounds() == null)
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
		// The rotation goes on gc before drawing, so bounds stay in unrotated coordinates.
		if (rotationAngle != 0)
			gc.rotate(-rotationAngle, anchorScreen.x, anchorScreen.y);
		if (transparency != 0)  {
			gc.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 
					(float) (1 - transparency)));
		}
		if (clip) {
			// clip only when the anchor lies in data space
			boolean inDataSpace = Constants.getSpace(anchorPoint.xSpace) == 2
				&& Constants.getSpace(anchorPoint.ySpace) == 2;
			if (inDataSpace) {
				Rectangle c = container.getDataBoundingBox();
				// gc is already rotated by -rotationAngle, so the data box is turned the opposite
				// way to clip at its unrotated screen position.
				if (rotationAngle != 0) {
					AffineTransform at = AffineTransform.
							getRotateInstance(rotationAngle, anchorScreen.x, anchorScreen.y);
					gc.clip(at.createTransformedShape(c));
				} else
					gc.clip(c);
			}
		}
		// A cornerRadius of 0.1 on a 200×50 box gives an arc of 5; truncation can give 0, which
		// falls back to square corners.
		int arc = 0;
		if (cornerRadius != 0)
			arc = (int) (cornerRadius * Math.min(bounds.width, bounds.height));
		if (background) {
			gc.setColor(backgroundColor);
			if (arc != 0)
				gc.fillRoundRect(bounds.x, bounds.y, bounds.width, bounds.height, arc, arc);
			else
				gc.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
		}
		if (border) {
			gc.setColor(borderColor);
			gc.setStroke(borderStroke);
			if (arc != 0)
				gc.drawRoundRect(bounds.x, bounds.y, bounds.width, bounds.height, arc, arc);
			else
				gc.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);
		}
		// Region and text box are built unrotated, then turned by the same rotation as the
		// drawing; textBounds is replaced by the rotated shape.
		region.reset();
		region.append(bounds, false);
		drawText(gc, bounds);
		if (textBounds != null && textAnchor != 0)
			this.region.append(this.textBounds, false);
		if (rotationAngle != 0) {
			AffineTransform at = AffineTransform.getRotateInstance(-rotationAngle, anchorScreen.x, anchorScreen.y);
			region.transform(at);
			textBounds = at.createTransformedShape(textBounds);
		}
		gc.dispose();
	}
}
