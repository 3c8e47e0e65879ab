package com.ralnoro.graphics.util.legend;

import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.ColorAttr;
import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.FillAttrs;
import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.LineAttrs;

import java.awt.Image;

/**
 * One entry of a legend: a label and the symbol drawn beside it. The symbol is a swatch filled
 * and outlined by fill and line attributes (optionally drawn with a skin image), or, for an item
 * made from a kind and a label, the line the symbol attributes describe. The symbol attributes of
 * a swatch item given none are its fill.
 */
public class LegendItem {

   private int type;
   private String label;
   private FillAttrs fillAttrs;
   private LineAttrs lineAttrs;
   private ColorAttr symbolAttrs;
   private Image skinImage;
   private int skinType;
   private Image[] pixelBenderImages;
   private int fillType;

   /**
    * A swatch item.
    * @param fillAttrs The swatch's fill.
    * @param lineAttrs The swatch's outline.
    * @param label The text beside the swatch.
    * @param symbolAttrs The attributes of the symbol, or null for the swatch's fill.
    */
   public LegendItem(FillAttrs fillAttrs, LineAttrs lineAttrs, String label,
         ColorAttr symbolAttrs) {
      this.fillAttrs = fillAttrs;
      this.lineAttrs = lineAttrs;
      this.label = label;
      this.symbolAttrs = symbolAttrs != null ? symbolAttrs : fillAttrs;
   }

   /**
    * A swatch item drawn with a skin.
    * @param skinImage The skin image, or null.
    * @param skinType The renderer's code of the skin.
    * @param pixelBenderImages Images the skin blends in, or null.
    */
   public LegendItem(FillAttrs fillAttrs, LineAttrs lineAttrs, String label,
         ColorAttr symbolAttrs, Image skinImage, int skinType, Image[] pixelBenderImages) {
      this(fillAttrs, lineAttrs, label, symbolAttrs);
      this.skinImage = skinImage;
      this.skinType = skinType;
      this.pixelBenderImages = pixelBenderImages;
   }

   /**
    * An item of a kind, with its symbol set later through setSymbolAttrs.
    * @param type The kind of symbol (2: a line).
    * @param label The text beside the symbol.
    */
   public LegendItem(int type, String label) {
      this.type = type;
      this.label = label;
   }

   /**
    * @return The kind given at construction, 0 for a swatch item.
    */
   public int getType() {
      return type;
   }

   public String getLabel() {
      return label;
   }

   public void setLabel(String label) {
      this.label = label;
   }

   public FillAttrs getFillAttrs() {
      return fillAttrs;
   }

   public LineAttrs getLineAttrs() {
      return lineAttrs;
   }

   public ColorAttr getSymbolAttrs() {
      return symbolAttrs;
   }

   public void setSymbolAttrs(ColorAttr symbolAttrs) {
      this.symbolAttrs = symbolAttrs;
   }

   public void setSkinImage(Image skinImage) {
      this.skinImage = skinImage;
   }

   public void setSkinType(int skinType) {
      this.skinType = skinType;
   }

   /**
    * @param fillType How the chart fills the swatch (a pie sets 1, a bubble plot 2).
    */
   public void setFillType(int fillType) {
      this.fillType = fillType;
   }
}
