package com.ralnoro.graphics.applets.statgraph.sgchart.attrs;

import com.ralnoro.graphics.util.SASLinePatterns;

import java.awt.Color;

/**
 * Line attributes: colour, width, line pattern code, and the stipple pattern and factor drawn for
 * it. A new one is a solid black line of width 1. A negative width or pattern code means not set.
 */
public class LineAttrs extends ColorAttr {

   /**
    * Line width in pixels; the same value getWidth gives.
    */
   public int width = 1;
   /**
    * 16-bit stipple mask; the same value getStipplePattern gives.
    */
   public int stipplePattern;
   /**
    * Repeat factor of each stipple bit; the same value getStippleFactor gives.
    */
   public int stippleFactor;

   private int linePattern;

   public LineAttrs() {
      super(Color.BLACK);
      setLinePattern(SASLinePatterns.SOLID);
   }

   public int getWidth() {
      return width;
   }

   public void setWidth(int width) {
      this.width = width;
   }

   public int getLinePattern() {
      return linePattern;
   }

   /**
    * Sets the line pattern code, and the stipple pattern and factor that draw it.
    */
   public void setLinePattern(int linePattern) {
      this.linePattern = linePattern;
      stipplePattern = SASLinePatterns.getStipplePattern(linePattern);
      stippleFactor = SASLinePatterns.getStippleFactor(linePattern);
   }

   public int getStipplePattern() {
      return stipplePattern;
   }

   public void setStipplePattern(int stipplePattern) {
      this.stipplePattern = stipplePattern;
   }

   public int getStippleFactor() {
      return stippleFactor;
   }

   public void setStippleFactor(int stippleFactor) {
      this.stippleFactor = stippleFactor;
   }
}
