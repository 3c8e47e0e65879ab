package com.ralnoro.graphics.util.gtk;

/**
 * An input of a pipe element: either connected from a source pipe or set to a constant. Setting a
 * value drops the connection. Connecting keeps the value, which is read again once the port is
 * disconnected. A port is read by row like a pipe.
 */
public abstract class Port<P extends Pipe> implements Pipe {

   protected P source;

   public void connectFrom(P pipe) {
      source = pipe;
   }

   public void disconnect() {
      source = null;
   }

   public Formatter getFormatter() {
      return source != null ? source.getFormatter() : new Formatter();
   }

   public void init(AInitAction initAction) {
      if (source != null) {
         source.init(initAction);
      }
   }

   public void reset(AResetAction resetAction) {
      if (source != null) {
         source.reset(resetAction);
      }
   }
}
