// Stand-in for the renderer's scene-graph root: it holds the channel that its elements draw on.
package com.ralnoro.graphics.util.gtk.gl;

import com.ralnoro.graphics.util.gl.Channel;

public class NetworkRoot {

   private Channel channel;

   public NetworkRoot(Channel channel) {
      this.channel = channel;
   }

   public Channel getChannel() {
      return channel;
   }
}
