// Stand-in for the renderer's scene-graph element: the common supertype of what a NetworkRoot holds.
package com.ralnoro.graphics.util.gtk.gl;

import com.ralnoro.graphics.util.gl.Channel;
import com.ralnoro.graphics.util.gtk.AInitAction;
import com.ralnoro.graphics.util.gtk.AResetAction;
import com.ralnoro.graphics.util.gtk.MissingValueException;
import com.ralnoro.graphics.util.gtk.NumericPipe;
import com.ralnoro.graphics.util.gtk.Pipe;

import java.util.Vector;

/**
 * The stand-in has no row count: an element reads rows 0, 1, ... until its position sources run
 * out, which they tell by IndexOutOfBoundsException.
 */
public abstract class Element {

   /**
    * Draws every row of the element onto the channel's graphics.
    */
   public abstract void draw(Channel channel);

   /**
    * Adds a SelectResult for each row whose shape holds the channel's pick point. An element that
    * cannot be picked adds nothing.
    */
   public void select(Channel channel, Vector<SelectResult> results) {
   }

   /**
    * Readies the pipes behind the given ports for a pass on the channel.
    */
   protected void initPorts(Channel channel, Pipe... ports) {
      AInitAction action = new AInitAction(channel);
      for (int i = 0; i < ports.length; i++) {
         ports[i].init(action);
      }
   }

   /**
    * Ends a pass: the pipes behind the ports drop what they cached.
    */
   protected void resetPorts(Pipe... ports) {
      AResetAction action = new AResetAction();
      for (int i = 0; i < ports.length; i++) {
         ports[i].reset(action);
      }
   }

   /**
    * Reads a numeric input at a row, NaN when the value is missing.
    */
   protected static double read(NumericPipe pipe, int row) {
      try {
         return pipe.getValue(row);
      } catch (MissingValueException e) {
         return Double.NaN;
      }
   }
}
