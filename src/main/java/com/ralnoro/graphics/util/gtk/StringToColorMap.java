package com.ralnoro.graphics.util.gtk;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Maps each category to a colour. The string pipes added are the sources of the categories the
 * map colours; init passes the action on to them. An unknown category gives null.
 */
public class StringToColorMap extends ColorMap {

   private HashMap<String, Color> colors = new HashMap<String, Color>();
   private ArrayList<StringPipe> stringPipes = new ArrayList<StringPipe>();

   /**
    * @param keys The categories.
    * @param colors The colour of each category, in the same order.
    */
   public StringToColorMap(String[] keys, Color[] colors) {
      for (int i = 0; i < keys.length; i++) {
         this.colors.put(keys[i], colors[i]);
      }
   }

   /**
    * Puts or replaces the colour of a category.
    */
   public void add(String key, Color color) {
      colors.put(key, color);
   }

   public Color getValue(String key) {
      return colors.get(key);
   }

   /**
    * Adds a source of the categories this map colours.
    */
   public void addStringPipe(StringPipe keySource) {
      stringPipes.add(keySource);
   }

   /**
    * Readies the category sources before a pass.
    */
   public void init(AInitAction initAction) {
      for (StringPipe p : stringPipes) {
         p.init(initAction);
      }
   }
}
