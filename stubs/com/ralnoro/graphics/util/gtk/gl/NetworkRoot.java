// Stand-in for the renderer's scene-graph root: it holds the channel that its elements draw on.
package com.ralnoro.graphics.util.gtk.gl;

import com.ralnoro.graphics.util.gl.Channel;

import java.util.Vector;

public class NetworkRoot {

   private Channel channel;

   public NetworkRoot(Channel channel) {
      this.channel = channel;
   }

   /**
    * The shapes a pick can hit, in drawing order. The root itself holds none; a renderer that lays
    * out its own elements, such as the pie renderer, answers with theirs.
    */
   public Vector computeSelectableShapes() {
      return new Vector();
   }

   public Channel getChannel() {
      return channel;
   }
}
