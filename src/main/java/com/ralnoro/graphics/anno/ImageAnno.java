/*
 * Draws an image annotation. paint calls computeBounds first, which turns the anchor point and
 * size into a screen rectangle through the container. paint then fills the background and draws
 * the image, either scaled to that rectangle or tiled at its natural size, or a red cross when no
 * image is loaded, and finally adds the border and text. It also rebuilds region, the shape
 * covering what was drawn, rotated the same way as the drawing. setResource loads the picture from
 * a file path and blocks until it is complete, and imageUpdate repaints once an asynchronously
 * scaled copy has finished.
 */
package com.ralnoro.graphics.anno;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.image.ImageObserver;
import java.io.File;

/**
 *  This class represents an image
 */
public class ImageAnno extends AreaAnno implements ImageObserver {
   String path;
   Image image;
   /**
    * Cached copy resized to bounds. It is kept null when the original already fits or in tiled
    * mode, and paint then draws image directly.
    */
   Image scaledImage;
   int scale;
   boolean loading = false;
   /**
    * Shared by all instances and passed to drawImage as the color painted under non-opaque pixels;
    * null adds no such fill.
    */
   static Color transparentColor = null;

   /**
    * Default contructor
    */
   public ImageAnno() {
      textAnchor = 4;
   }

   /**
    * Get the scale mode of the image (3 means tiled)
    * 
    * @return Scale mode of the image
    */
   public int getScale() {
      return scale;
   }

   /**
    * Sets the scale mode of the image (3 means tiled)
    */
   public void setScale(int scale) {
      this.scale = scale;
   }

   /**
    * This routine is called by the graphics target to paint the anno
    * 
    * @param g The graphics context
    */
   public void paint(Graphics2D g) {
      // Without both anchor coordinates there is no position to draw at.
      if (anchorPoint.x == null || anchorPoint.y == null) {
         return;
      }
      // This call must come first, because it sets anchorScreen, bounds and scaledImage, which are
      // used below. A null result means the anchor could not be placed.
      if (computeBounds() == null)
         return;
      // Drawing on a copy keeps the hints, rotation, clip and composite from leaking into the
      // caller's context; the copy is disposed at the end.
      Graphics2D gc = (Graphics2D) g.create();
      if (antialias)
         gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      else
         gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
      if (antialiasText)
         gc.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      else
         gc.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);

      // The rotation turns about the anchor point, so the anchor stays fixed on screen.
      if (rotationAngle != 0.0)
         gc.rotate(-rotationAngle, anchorScreen.x, anchorScreen.y);
      if (clip) {
         // Clipping applies only when Constants.getSpace maps both anchor spaces to 2. When the
         // drawing is rotated, the box is first rotated by the opposite angle, which the context's
         // rotation cancels, so the clip lands on the unrotated box.
         boolean inDataSpace = (Constants.getSpace(anchorPoint.xSpace) == 2) && (Constants.getSpace(anchorPoint.ySpace) == 2);
         if (inDataSpace) {
            Rectangle c = container.getDataBoundingBox();
            if (rotationAngle != 0.0) {
               AffineTransform at = AffineTransform.getRotateInstance(rotationAngle, anchorScreen.x, anchorScreen.y);
               gc.clip(at.createTransformedShape(c));
            }
            else {
               gc.clip(c);
            }
         }
      }
      // Transparency is the inverse of alpha, so 0.25 draws at 75% opacity.
      if (transparency != 0.0)
         gc.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) (1.0 - transparency)));

      // region is rebuilt from scratch on every paint.
      region.reset();

      Rectangle r = bounds;
      // A negative width or height is flipped into a positive rectangle; for example, x 50 with
      // width -20 becomes x 30 with width 20.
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
      region.append(r, false);

      if (background) {
         gc.setColor(backgroundColor);
         gc.fill(r);
      }

      // This is the placeholder for a missing image: a red cross inset by 3 pixels on sides longer
      // than 9. For example, a rectangle 40 wide at x 10 gets a cross running from 13 to 47.
      if (image == null) {
         if (!background) {
            gc.setColor(Color.white);
            gc.fill(bounds);
         }
         gc.setColor(Color.red);
         int xo = (r.width > 9) ? r.x + 3 : r.x;
         int yo = (r.height > 9) ? r.y + 3 : r.y;
         int x1 = (r.width > 9) ? xo + r.width - 6 : xo + r.width;
         int y1 = (r.height > 9) ? yo + r.height - 6 : yo + r.height;
         gc.drawLine(xo, yo, x1, y1);
         gc.drawLine(x1, yo, xo, y1);
         gc.setColor(Color.black);
         gc.draw(r);
      }
      else if (image.getWidth(null) != -1) {
         if (scale != 3) {
            // checkImage also registers this object as the observer, so imageUpdate fires when the
            // scaled copy completes. Until then, the original is stretched into bounds.
            if (scaledImage != null && ((Toolkit.getDefaultToolkit().checkImage(scaledImage, -1, -1, this) & ImageObserver.ALLBITS) != 0))
               gc.drawImage(scaledImage, bounds.x, bounds.y, transparentColor, null);
            else
               gc.drawImage(image, bounds.x, bounds.y, bounds.width, bounds.height, transparentColor, null);
         }
         else {
            // Tiled
            int xo = bounds.x; // Actually top left
            int yo = bounds.y;
            int x1 = xo + bounds.width;// Actually bottom right
            int y1 = yo + bounds.height;
            int iw = image.getWidth(null);
            int ih = image.getHeight(null);
            Shape clip = gc.getClip();
            gc.clip(bounds);
            // Tiles start at the top-left and step by the image size, and the clip trims the last
            // row and column. For example, a width of 100 with 30-pixel tiles draws at offsets 0,
            // 30, 60 and 90, and the last tile shows 10 pixels. The previous clip is restored
            // afterward.
            for (int i = xo; i < x1; i += iw)
               for (int j = yo; j < y1; j += ih)
                  if (background)
                     gc.drawImage(image, i, j, iw, ih, backgroundColor, null);
                  else
                     gc.drawImage(image, i, j, iw, ih, transparentColor, null);
            gc.setClip(clip);
         }
      }

      if (border) {
         gc.setColor(borderColor);
         gc.setStroke(borderStroke);
         gc.drawRect(r.x, r.y, r.width, r.height);
      }

      Rectangle regionBounds = region.getBounds();
      if (regionBounds.width < 0 || regionBounds.height < 0) {
         System.out.println("Negative values");
      }

      drawText(gc, r);

      // The text bounds set by drawText join the hit region unless textAnchor is 0.
      if (textBounds != null && textAnchor != 0)
         region.append(textBounds, false);

      // region and textBounds are turned by the same angle as the drawing, so hit tests match what
      // is on screen.
      if (rotationAngle != 0.0) {
         AffineTransform at = AffineTransform.getRotateInstance(-rotationAngle, anchorScreen.x, anchorScreen.y);
         region.transform(at);
         textBounds = at.createTransformedShape(textBounds);
      }
      gc.dispose();
   }

   /**
    * Loads a local file and blocks the calling thread until the image is complete. Returns false
    * if the file is missing, loading throws or fails, or the wait runs out or is interrupted.
    */
   public boolean setResource(String url) {
      path = url;
      // Toolkit.getImage does not fail on a missing file, so existence is checked first. path
      // keeps the new value even when loading fails.
      if (!(new File(path).exists()))
         return false;
      try {
         image = Toolkit.getDefaultToolkit().getImage(url);
      }
      catch (Exception ee) {
         image = null;
         return false;
      }
      /*
      * Start loading and wait until the image is complete
      */
      image.getHeight(null);
      // Asking for the size starts the asynchronous load that the loop below polls.
      image.getWidth(null);
      int wait = 0;
      int status;
      // The loop polls every 100 ms until ALLBITS is set; ERROR or ABORT ends it with null.
      while (((status = Toolkit.getDefaultToolkit().checkImage(image, -1, -1, null)) & ImageObserver.ALLBITS) == 0) {
         if ((status & (ImageObserver.ERROR | ImageObserver.ABORT)) != 0) { /* Not an image */
            image = null;
            return false;
         }
         try {
            Thread.sleep(100); /* Sleep for a tenth of a second */
            wait += 100;
            if (wait > 120000) { /* Give up after two minutes */
               image = null;
               return false;
            }
         }
         catch (InterruptedException ee) {
            // Restores the interrupt flag so the caller can still see the interruption.
            Thread.currentThread().interrupt();
            image = null;
            return false;
         }
      }
      return true;

   }

   /**
    * Computes the screen rectangle and refreshes the scaled-image cache. It returns null when the
    * container gives no point or the anchor is not numeric, and it runs from both paint and
    * imageUpdate.
    */
   protected Rectangle computeBounds() {

      anchorScreen = container.getScreenPoint(anchorPoint, dataDPIScaleFactor);
      if (anchorScreen == null) {
         return null;
      }
      // Integer.MIN_VALUE is the value DefaultAnnotationContainer returns for a non-numeric
      // coordinate.
      badData = (anchorScreen.x == Integer.MIN_VALUE || anchorScreen.y == Integer.MIN_VALUE);
      if (badData)
         return null;
      int width, height;
      // size is changed only for the conversion and then restored, so the stored size stays
      // unspecified. With DefaultAnnotationContainer, the default of 10 in space 1 is 10% of the
      // graph, which is 50 pixels on a graph 500 wide.
      if (scale == 3 || image == null) {
         /* In tiled mode, the size is always fixed. */
         /* So is the size for a NULL image so the NULL can be displayed */
         double w = size.width; /* Save off the user entered width. */
         int ws = size.widthSpace;
         if (Double.isNaN(w)) { /* Size not specified. */
            size.width = 10;
            size.widthSpace = 1;
         }
         double h = size.height; /* Save off the user entered height. */
         int hs = size.heightSpace;
         if (Double.isNaN(h)) { /* Size not specified. */
            size.height = 10;
            size.heightSpace = 1;
         }
         Dimension ssize = container.getScreenSize(size, linearScaleFactor);
         width = ssize.width;
         height = ssize.height;
         size.width = w; /* Restore the user entered width. */
         size.height = h; /* Restore the user entered height. */
         size.widthSpace = ws;
         size.heightSpace = hs;
      }
      else { /* Other modes. Size follows the image unless specified. */
         Dimension ssize = container.getScreenSize(size, linearScaleFactor);
         // getScreenSize returns MAX_VALUE for each NaN dimension.
         if (ssize.width == Integer.MAX_VALUE && ssize.height == Integer.MAX_VALUE) {
            /* Size not specified. Get intrinsic size from image. */
            width = (int) (image.getWidth(null) * linearScaleFactor);
            height = (int) (image.getHeight(null) * linearScaleFactor);
         }
         else if (ssize.width == Integer.MAX_VALUE) {
            height = ssize.height;
            // When only one dimension is given, the image's aspect ratio is kept, using integer
            // division. For example, a 200x100 image at height 50 gets width 200 * 50 / 100 = 100.
            width = (image.getWidth(null) * height) / image.getHeight(null);
         }
         else if (ssize.height == Integer.MAX_VALUE) {
            width = ssize.width;
            height = (image.getHeight(null) * width) / image.getWidth(null);
         }
         else {
            /* User specified both width and height. */
            width = ssize.width;
            height = ssize.height;
         }
      }
      double xo = 0;
      double yo = 0;
      // anchor chooses which point of the rectangle sits on anchorScreen, and unlisted values
      // center it. Example with width 100, height 40 and the anchor at (200, 100): the default
      // gives a top-left corner of (150, 80), case 5 gives (200, 100) and case 7 gives (100, 60).
      switch (anchor) {
         default:
            xo = anchorScreen.x - width / 2;
            yo += anchorScreen.y - height / 2;
            break;
         case 1:
            xo += anchorScreen.x;
            yo += anchorScreen.y - height / 2;
            break;
         case 2:
            xo += anchorScreen.x - width;
            yo += anchorScreen.y - height / 2;
            break;
         case 3:
            xo += anchorScreen.x - width / 2;
            yo += anchorScreen.y;
            break;
         case 4:
            xo += anchorScreen.x - width / 2;
            yo += anchorScreen.y - height;
            break;
         case 5:
            xo += anchorScreen.x;
            yo += anchorScreen.y;
            break;
         case 6:
            xo += anchorScreen.x;
            yo += anchorScreen.y - height;
            break;
         case 7:
            xo += anchorScreen.x - width;
            yo += anchorScreen.y - height;
            break;
         case 8:
            xo += anchorScreen.x - width;
            yo += anchorScreen.y;
            break;
      }

      int x1 = (xo > 0) ? (int) Math.floor(xo) : (int) Math.ceil(xo);
      int y1 = (yo > 0) ? (int) Math.floor(yo) : (int) Math.ceil(yo);
      bounds = new Rectangle(x1, y1, Math.round(width), Math.round(height));
      // The scaled copy is rebuilt only when its size differs from bounds, and the old copy is
      // flushed to free its pixel data. getScaledInstance produces it asynchronously, which is why
      // paint checks for ALLBITS.
      if (width != 0 && height != 0 && image != null) {
         if (scale == 3)
            scaledImage = null;
         else {
            int w = -1, h = -1;
            if (scaledImage != null) {
               w = scaledImage.getWidth(null);
               h = scaledImage.getHeight(null);
            }
            if (w != bounds.width || h != bounds.height) {
               if (scaledImage != null)
                  scaledImage.flush();
               if (image.getWidth(null) == bounds.width && image.getHeight(null) == bounds.height) {
                  scaledImage = null;
               }
               else {
                  scaledImage = image.getScaledInstance(bounds.width, bounds.height, Image.SCALE_SMOOTH);
               }
            }
         }
      }
      return bounds;
   }

   /** Notification method of the <code>ImageObserver</code> interface.
   * 
   * @see java.awt.image.ImageObserver
   **/
   public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
      // Returning false stops further updates for an image once it is complete. If the completed
      // image is not scaledImage, the bounds are recomputed, which may start a new scaled copy;
      // the container is then repainted.
      if ((infoflags & ImageObserver.ALLBITS) != 0) {
         if (img != scaledImage)
            computeBounds();
         container.repaint();
         return false;
      }
      return true;
   }
}
