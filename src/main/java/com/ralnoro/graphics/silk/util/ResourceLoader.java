package com.ralnoro.graphics.silk.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Loads resource bundles and reads strings from them, falling back to a default where a bundle or
 * a key is absent.
 */
public class ResourceLoader {

   /**
    * Returns the bundle, or null when it cannot be found; it never throws, so it can run in field
    * initializers.
    */
   public static ResourceBundle loadBundle(String baseName) {
      try {
         return ResourceBundle.getBundle(baseName);
      } catch (MissingResourceException e) {
         return null;
      }
   }

   /**
    * Returns the key's string from the bundle, or defaultValue for a null bundle or a missing key.
    */
   public static String getResourceString(ResourceBundle rb, String key, String defaultValue) {
      if (rb == null || !rb.containsKey(key)) {
         return defaultValue;
      }
      return rb.getString(key);
   }
}
