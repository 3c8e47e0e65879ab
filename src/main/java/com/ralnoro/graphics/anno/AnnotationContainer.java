package com.ralnoro.graphics.anno;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Interface to get data values for an annotation
 * 
 *
 */
public interface AnnotationContainer {

   /**
    * Method to get the screen location for a given data coordinate for a given
    * scale factor
    * 
    * @param pnt
    *           - data coordinate
    * @param scaleFactor
    *           - scale factor
    * @return the screen point for the data coordinate
    */
   Point getScreenPoint(PointAndSpace pnt, double scaleFactor);

   /**
    * Method to get a screen size given a data size and a scale factor
    * 
    * @param size
    *           - data dimension
    * @param scaleFactor
    *           - scale factor
    * @return the screen dimension for the data size
    */
   Dimension getScreenSize(SizeAndSpace size, double scaleFactor);

   /**
    * Method to return the data region for a given annotation
    * 
    * @return the data bounding
    */
   Rectangle getDataBoundingBox();

   /**
    * Method to update a data coordinate for given scale factor
    * 
    * @param pnt
    *           - data coordinate
    * @param scaleFactor
    *           - scale factor
    * @param sp
    *           - screen point to update for a data coordinate that cannot be
    *           directly updated. If null, ignore
    */
   void update(PointAndSpace pnt, double scaleFactor, Point sp);

   /**
    * Method to update the data dimensions for given scale factor
    * 
    * @param size
    *           - data dimension
    * @param scaleFactor
    *           - scale factor
    * @param screenSize
    *           - screen size to update for a data dimension that cannot be
    *           directly updated. If null, ignore
    */
   void update(SizeAndSpace size, double scaleFactor, Dimension screenSize);

   // Validate if in a container that supports adjustable annotations
   boolean isValidContainer();

   // Check for various types of spaces
   boolean isDataValueSupported();
   /**
    * Data-value and wall spaces are checked separately, so a container may support either, both or
    * neither.
    */
   boolean isWallSpaceSupported();

   // Java2D calls
   Rectangle getBounds();

   /**
    * Separate from getBounds. AbstractAnno.getDataBoundingBox uses getDataBoundingBox instead of
    * either of these.
    */
   Rectangle getGraphBounds();

   Container getPrimaryContainer();
   
   /**
    * AbstractAnno does not call this itself. Painting goes through paint with a supplied
    * Graphics2D.
    */
   void repaint();
}
