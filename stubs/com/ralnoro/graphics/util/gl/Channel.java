// Stand-in for the renderer's GL channel: it only holds the component drawn on.
package com.ralnoro.graphics.util.gl;

import java.awt.Component;

public class Channel {

   private Component component;

   public Channel(Component component) {
      this.component = component;
   }

   public Component getComponent() {
      return component;
   }
}
