// Stand-in for the renderer's GL channel: it holds the component drawn on, the Graphics2D the host
// draws into and the pick point the host sets; the GL state calls do nothing.
package com.ralnoro.graphics.util.gl;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

public class Channel {

   private Component component;

   private Graphics2D graphics;
   private Point2D pickPoint;

   public Channel(Component component) {
      this.component = component;
   }

   public Component getComponent() {
      return component;
   }

   /**
    * Sets the graphics that the scene draws into; its transform is the projection to pixels.
    */
   public void setGraphics(Graphics2D graphics) {
      this.graphics = graphics;
   }

   public Graphics2D getGraphics() {
      return graphics;
   }

   /**
    * Sets the point, in device pixels, that a pick pass tests the shapes against.
    */
   public void setPickPoint(Point2D pickPoint) {
      this.pickPoint = pickPoint;
   }

   public Point2D getPickPoint() {
      return pickPoint;
   }

   /** GL state call; the stand-in keeps no GL state. */
   public void glPushAttrib(int mask) {
   }

   /** GL state call; the stand-in keeps no GL state. */
   public void glDisable(int cap) {
   }

   /** GL state call; the stand-in keeps no GL state. */
   public void glPopAttrib() {
   }
}
