// Stand-in for the renderer's per-row transform of a scene-graph element: translation and scale.
package com.ralnoro.graphics.util.gtk.gl;

import com.ralnoro.graphics.util.gtk.NumericPort;

public class Transform {

   public NumericPort translateX = new NumericPort();
   public NumericPort translateY = new NumericPort();
   public NumericPort scaleX = new NumericPort();
   public NumericPort scaleY = new NumericPort();
}
