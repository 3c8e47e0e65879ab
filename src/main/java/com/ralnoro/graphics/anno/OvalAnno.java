/*
 * Fills and outlines an ellipse inscribed in the annotation's screen rectangle, with an optional
 * label, rotation about the anchor, transparency and clipping to the data box. paint draws only
 * after computeBounds succeeds, then uses the bounds and anchorScreen fields. The ellipse, plus
 * any off-center label bounds, becomes the region, which is rotated to match the screen.
 */
package com.ralnoro.graphics.anno;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;

/** This class is used to draw an oval anywhere on the container */
public class OvalAnno extends AreaAnno {
	@Override
	public void paint(Graphics2D g) {
		if (anchorPoint.x == null || anchorPoint.y == null) {
			return;
		}
		if (!container.isValidContainer()) {
			return;
		}

		// Painting stops when computeBounds yields null; otherwise the code below draws with the
		// bounds and anchorScreen fields.
		if (computeBounds() == null) {
			return;
		}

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

		/* rotate the graphics context */
		if (rotationAngle != 0) {
			gc.rotate(-rotationAngle, anchorScreen.x, anchorScreen.y);
		}

		/* set the transparency */
		if (transparency != 0.0) {
			gc.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
					(float) (1.0 - transparency)));
		}

		if (clip) {
			boolean inDataSpace = (Constants.getSpace(anchorPoint.xSpace) == 2 && Constants
					.getSpace(anchorPoint.ySpace) == 2);
			if (inDataSpace) {
				Rectangle c = container.getDataBoundingBox();
				/* adjust clip for rotation */
				if (rotationAngle != 0) {
					// The clip is counter-rotated so that it covers the unrotated data box on
					// screen once the context's rotation applies.
					AffineTransform at = AffineTransform.getRotateInstance(rotationAngle, anchorScreen.x, anchorScreen.y);
					gc.clip(at.createTransformedShape(c));
				} else {
					gc.clip(c);
				}
			}
		}

		/* draw the background */
		if (background) {
			gc.setColor(backgroundColor);
			gc.setStroke(borderStroke);
			// The background is filled before the border is drawn, so the outline stays on top.
			gc.fillOval(bounds.x, bounds.y, bounds.width, bounds.height);
		}

		/* draw the outline */
		if (border) {
			gc.setColor(borderColor);
			gc.setStroke(borderStroke);
			gc.drawOval(bounds.x, bounds.y, bounds.width, bounds.height);
		}

		/* compute the enclosing region */
		Ellipse2D.Double oval = new Ellipse2D.Double(bounds.x, bounds.y, bounds.width, bounds.height);
		region.reset();
		// The region follows the ellipse rather than its bounding rectangle, so the corners
		// outside the oval are not part of it.
		region.append(oval, false);

		/* add text */
		drawText(gc, bounds);
		if (textBounds != null && textAnchor != 0) {
			region.append(textBounds, false);
		}

		/* rotate the region */
		if (rotationAngle != 0) {
			AffineTransform at = AffineTransform.getRotateInstance(-rotationAngle, anchorScreen.x, anchorScreen.y);
			region.transform(at);
			/* rotate the text bounds */
			textBounds = at.createTransformedShape(textBounds);
		}

		gc.dispose();
	}
}
