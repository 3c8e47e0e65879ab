// Stand-in for the renderer's diagnostics listener; the stand-in renderer keeps listeners but sends no events.
package com.ralnoro.graphics.util.gtk.gl;

public interface GTKLogEventListener {
}
