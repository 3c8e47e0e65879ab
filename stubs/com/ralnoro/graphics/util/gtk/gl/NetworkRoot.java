// Stand-in for the renderer's scene-graph root: it draws and picks its elements on its channel.
package com.ralnoro.graphics.util.gtk.gl;

import com.ralnoro.graphics.util.gl.Channel;

import java.util.Vector;

public class NetworkRoot {

   private Channel channel;
   /** The elements in the order added, and the results of the last pick. */
   private Vector<Element> elements = new Vector<Element>();
   private Vector<SelectResult> selectResults = new Vector<SelectResult>();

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

   public void addElement(Element element) {
      elements.add(element);
   }

   public void removeAllElements() {
      elements.clear();
   }

   /**
    * Draws the elements, in the order added, onto the channel's graphics.
    */
   public void draw() {
      draw(channel, false);
   }

   /**
    * Draws the elements onto the given channel, or with selectOnly draws nothing and only picks:
    * the rows whose shape holds the channel's pick point replace the earlier select results.
    */
   public void draw(Channel ch, boolean selectOnly) {
      if (selectOnly) {
         selectResults.clear();
      }
      for (int i = 0; i < elements.size(); i++) {
         if (selectOnly) {
            elements.get(i).select(ch, selectResults);
         } else {
            elements.get(i).draw(ch);
         }
      }
   }

   /**
    * Returns the results of the last pick pass.
    */
   public Vector<SelectResult> getSelectResults() {
      return selectResults;
   }
}
