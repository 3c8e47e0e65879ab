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
    * yaxis
    * 
    * @param pnt
    *           - data coordinate
    * @param yaxis
    *           - yaxis
    * @return the screen point for the data coordinate
    */
   Point getScreenPoint(PointAndSpace pnt, double yaxis);

   /**
    * Method to get a screen size given a data size and a yaxis value
    * 
    * @param pnt
    *           - data dimension
    * @param yaxis
    *           - yaxis
    * @return the screen dimension for the data size
    */
   Dimension getScreenSize(SizeAndSpace pnt, double yaxis);

   /**
    * Method to return the data region for a given annotation
    * 
    * @return the data bounding
    */
   Rectangle getDataBoundingBox();

   /**
    * Method to update a data coordinate for given yaxis
    * 
    * @param pnt
    *           - data coordinate
    * @param yaxis
    *           - yaxis
    * @param sp
    *           - screen point to update for a data coordinate that cannot be
    *           directly updated. If null, ignore
    */
   void update(PointAndSpace pnt, double yaxis, Point sp);

   /**
    * Method to update the data dimensions for given yaxis
    * 
    * @param pnt
    *           - data dimension
    * @param yaxis
    *           - yaxis
    * @param screenSize
    *           - screen size to update for a data dimension that cannot be
    *           directly updated. If null, ignore
    */
   void update(SizeAndSpace pnt, double yaxis, Dimension screenSize);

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
