// Stand-in for the pie renderer's model: it keeps the settings the pie chart writes, for the stand-in renderer to read.
package com.ralnoro.graphics.util.gtk.render.pie;

import com.ralnoro.graphics.util.gtk.LineStyle;
import com.ralnoro.graphics.util.gtk.NumericPipe;
import com.ralnoro.graphics.util.gtk.NumericVariable;
import com.ralnoro.graphics.util.gtk.StringToColorMap;
import com.ralnoro.graphics.util.gtk.TextStyle;
import com.ralnoro.graphics.util.gtk.Variable;
import com.ralnoro.graphics.util.gtk.render.RendererUtil.DataLabel;
import com.ralnoro.graphics.util.gtk.render.RendererUtil.GroupGapDimension;
import com.ralnoro.graphics.util.gtk.render.RendererUtil.Placement;
import com.ralnoro.graphics.util.gtk.render.RendererUtil.Skin;

import java.awt.Color;
import java.awt.Image;
import java.text.DecimalFormat;

public class GTKPieChartRendererModel {

   /**
    * A threshold with its unit: "percent" merges slices under that share of the pie, "MaxSlices"
    * keeps that many slices. A magnitude of 0 means no Other slice.
    */
   public static class GenericMeasure {

      private double magnitude;
      private String unitName;

      public GenericMeasure(double magnitude, String unitName) {
         this.magnitude = magnitude;
         this.unitName = unitName;
      }

      public double getMagnitude() {
         return magnitude;
      }

      public String getUnitName() {
         return unitName;
      }
   }

   private Variable categoryVariable;
   private Variable subgroupVariable;
   private NumericVariable[] responseVariableArray;
   private StringToColorMap colorMap;
   private boolean fillEnabled = true;
   private Color otherColor;
   private String otherSliceLabel;
   private GenericMeasure otherThreshold;
   private boolean otherSliceVisible = true;
   private boolean explodingOtherSlice;

   private TextStyle insideSliceLabelTextStyle = new TextStyle();
   private TextStyle outsideSliceLabelTextStyle = new TextStyle();
   private TextStyle responseLabelTextStyle = new TextStyle();
   private TextStyle subgroupLabelTextStyle = new TextStyle();
   private TextStyle subgroupLabelValueTextStyle = new TextStyle();
   private LineStyle outlineLineStyle = new LineStyle();

   private DataLabel outsideSliceLabelContent;
   private DataLabel insideSliceLabelContent;
   private Placement outsideSliceLabelPlacement;
   private Placement insideSliceLabelPlacement;
   private DataLabel subgroupLabelPlacement;

   private double startAngle;
   private boolean reverseDirection;
   private double ringGap;
   private String[] explodedCategories;
   private String[] invisibleCategories;
   private DecimalFormat percentFormat;
   private Skin skin = Skin.NONE;
   private boolean twoD = true;
   private boolean antialiasedText;
   private boolean antialiasedGraphics;
   private GroupGapDimension groupGapDimension;
   private NumericPipe chPipe;
   private Image chImage;

   public Variable getCategoryVariable() {
      return categoryVariable;
   }

   public void setCategoryVariable(Variable categoryVariable) {
      this.categoryVariable = categoryVariable;
   }

   public Variable getSubgroupVariable() {
      return subgroupVariable;
   }

   public void setSubgroupVariable(Variable subgroupVariable) {
      this.subgroupVariable = subgroupVariable;
   }

   public NumericVariable[] getResponseVariableArray() {
      return responseVariableArray;
   }

   public void setResponseVariableArray(NumericVariable[] responseVariableArray) {
      this.responseVariableArray = responseVariableArray;
   }

   public StringToColorMap getColorMap() {
      return colorMap;
   }

   public void setColorMap(StringToColorMap colorMap) {
      this.colorMap = colorMap;
   }

   public boolean isFillEnabled() {
      return fillEnabled;
   }

   public void setFillEnable(boolean fillEnabled) {
      this.fillEnabled = fillEnabled;
   }

   public Color getOtherColor() {
      return otherColor;
   }

   public void setOtherColor(Color otherColor) {
      this.otherColor = otherColor;
   }

   public String getOtherSliceLabel() {
      return otherSliceLabel;
   }

   public void setOtherSliceLabel(String otherSliceLabel) {
      this.otherSliceLabel = otherSliceLabel;
   }

   public GenericMeasure getOtherThreshold() {
      return otherThreshold;
   }

   public void setOtherThreshold(GenericMeasure otherThreshold) {
      this.otherThreshold = otherThreshold;
   }

   public boolean isOtherSliceVisible() {
      return otherSliceVisible;
   }

   public void setVisibleOtherSlice(boolean otherSliceVisible) {
      this.otherSliceVisible = otherSliceVisible;
   }

   public boolean isExplodingOtherSlice() {
      return explodingOtherSlice;
   }

   public void setExplodeOtherSlice(boolean explodingOtherSlice) {
      this.explodingOtherSlice = explodingOtherSlice;
   }

   /**
    * The stand-in draws plain pies only: never sector pies, never stacked subgroups.
    */
   public boolean isSectorPie() {
      return false;
   }

   public boolean isSubgroupStacked() {
      return false;
   }

   public TextStyle getInsideSliceLabelTextStyle() {
      return insideSliceLabelTextStyle;
   }

   public void setOutsideSliceLabelTextStyle(TextStyle outsideSliceLabelTextStyle) {
      this.outsideSliceLabelTextStyle = outsideSliceLabelTextStyle;
   }

   public void setResponseLabelTextStyle(TextStyle responseLabelTextStyle) {
      this.responseLabelTextStyle = responseLabelTextStyle;
   }

   public TextStyle getSubgroupLabelTextStyle() {
      return subgroupLabelTextStyle;
   }

   public TextStyle getSubgroupLabelValueTextStyle() {
      return subgroupLabelValueTextStyle;
   }

   public LineStyle getOutlineLineStyle() {
      return outlineLineStyle;
   }

   public void setOutsideSliceLabelContent(DataLabel outsideSliceLabelContent) {
      this.outsideSliceLabelContent = outsideSliceLabelContent;
   }

   public void setInsideSliceLabelContent(DataLabel insideSliceLabelContent) {
      this.insideSliceLabelContent = insideSliceLabelContent;
   }

   public void setOutsideSliceLabelPlacement(Placement outsideSliceLabelPlacement) {
      this.outsideSliceLabelPlacement = outsideSliceLabelPlacement;
   }

   public void setInsideSliceLabelPlacement(Placement insideSliceLabelPlacement) {
      this.insideSliceLabelPlacement = insideSliceLabelPlacement;
   }

   public DataLabel getSubgroupLabelPlacement() {
      return subgroupLabelPlacement;
   }

   public void setSubgroupLabelPlacement(DataLabel subgroupLabelPlacement) {
      this.subgroupLabelPlacement = subgroupLabelPlacement;
   }

   /**
    * In degrees, counterclockwise from three o'clock.
    */
   public double getStartAngle() {
      return startAngle;
   }

   public void setStartAngle(double startAngle) {
      this.startAngle = startAngle;
   }

   /**
    * True when slices follow each other clockwise.
    */
   public boolean isReverseDirection() {
      return reverseDirection;
   }

   public void setReverseDirection(boolean reverseDirection) {
      this.reverseDirection = reverseDirection;
   }

   public double getRingGap() {
      return ringGap;
   }

   public void setRingGap(double ringGap) {
      this.ringGap = ringGap;
   }

   public String[] getExplodedCategories() {
      return explodedCategories;
   }

   public void setExplodedCategories(String[] explodedCategories) {
      this.explodedCategories = explodedCategories;
   }

   public String[] getInvisibleCategories() {
      return invisibleCategories;
   }

   public void setInvisibleCategories(String[] invisibleCategories) {
      this.invisibleCategories = invisibleCategories;
   }

   public DecimalFormat getPercentFormat() {
      return percentFormat;
   }

   public void setPercentFormat(DecimalFormat percentFormat) {
      this.percentFormat = percentFormat;
   }

   public Skin getSkin() {
      return skin;
   }

   /**
    * A null skin is kept as NONE, so getSkin never answers null.
    */
   public void setSkin(Skin skin) {
      this.skin = (skin == null) ? Skin.NONE : skin;
   }

   public void set2D(boolean twoD) {
      this.twoD = twoD;
   }

   public boolean is3D() {
      return !twoD;
   }

   public void setAntialiasedText(boolean antialiasedText) {
      this.antialiasedText = antialiasedText;
   }

   public void setAntialiasedGraphics(boolean antialiasedGraphics) {
      this.antialiasedGraphics = antialiasedGraphics;
   }

   public void setGroupGapDimension(GroupGapDimension groupGapDimension) {
      this.groupGapDimension = groupGapDimension;
   }

   public void setCHPipe(NumericPipe chPipe) {
      this.chPipe = chPipe;
   }

   public void setCHImage(Image chImage) {
      this.chImage = chImage;
   }
}
