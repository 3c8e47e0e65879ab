/*
 * Gives each row's colour from the connected ColorPipe when one is attached, and otherwise the
 * constant set here.
 */
package com.ralnoro.graphics.util.gtk;

import java.awt.Color;

/**
 * A colour input: a ColorPipe or a constant.
 */
public class ColorPort extends Port<ColorPipe> implements ColorPipe {

   private Color value = null;

   public void setValue(Color value) {
      this.value = value;
      // Clearing the source makes getValue return this constant.
      source = null;
   }

   public Color getValue(int row) throws MissingValueException {
      return source != null ? source.getValue(row) : value;
   }
}
