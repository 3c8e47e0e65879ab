package com.ralnoro.graphics.util.gtk;

import com.ralnoro.graphics.util.gl.Channel;

/**
 * Passed down a network of pipes before a pass; it carries the channel drawn on, if any.
 */
public class AInitAction {

   private Channel channel;

   public AInitAction() {
   }

   public AInitAction(Channel channel) {
      this.channel = channel;
   }
}
