package com.ralnoro.graphics.silk.util;

import com.ralnoro.graphics.silk.interfaces.DataFilterReadInterface;

/**
 * Finds the data filter that reads a model.
 */
public class FilterFactory {

   /**
    * Gives the model itself when it is a data filter, else null (a model no filter reads).
    */
   public static DataFilterReadInterface getDataSourceFilter(Object model) {
      if (model instanceof DataFilterReadInterface) {
         return (DataFilterReadInterface)model;
      }
      return null;
   }
}
