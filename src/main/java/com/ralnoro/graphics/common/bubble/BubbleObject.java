/*
 * Builds and drives a rendering network that draws one ellipse per data row for a bubble chart,
 * with optional text labels beside each bubble, and supplies legend items and layout margins for
 * it. Callers set the channel, which creates the network root, and the x, y, size, color and label
 * variables, then call connectNetwork with the axis and color maps. That call wires mapper objects
 * from the variables into one shared ellipse element and one label element and adds them to the
 * root. draw and drawSelections then render the root, and do nothing while a required variable is
 * missing or unconnected. Bubble radii come either from a pixel range (relative scale, where
 * AreaNumericMap can make the area follow the size value) or from data units converted through the
 * axis maps; adjustRange and getPreferredInnerMargin make room for them.
 */
package com.ralnoro.graphics.common.bubble;

import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.FillAttrs;
import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.LineAttrs;
import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.TextAttrs;
import com.ralnoro.graphics.applets.statgraph.sgchart.range.ContinuousRange;
import com.ralnoro.graphics.applets.statgraph.sgchart.range.DataRange;
import com.ralnoro.graphics.common.attrmap.DiscreteAttrMapper;
import com.ralnoro.graphics.common.attrmap.RangeAttrMapper;
import com.ralnoro.graphics.util.gl.Channel;
import com.ralnoro.graphics.util.gtk.Calculator;
import com.ralnoro.graphics.util.gtk.ColorMap;
import com.ralnoro.graphics.util.gtk.ColorMapper;
import com.ralnoro.graphics.util.gtk.ColorPipe;
import com.ralnoro.graphics.util.gtk.ContinuousRangeToColorMap;
import com.ralnoro.graphics.util.gtk.ContinuousRangeToColorMapper;
import com.ralnoro.graphics.util.gtk.ContinuousRangeToNumericMap;
import com.ralnoro.graphics.util.gtk.ContinuousRangeToNumericMapper;
import com.ralnoro.graphics.util.gtk.MissingValueException;
import com.ralnoro.graphics.util.gtk.NumericMap;
import com.ralnoro.graphics.util.gtk.NumericMapper;
import com.ralnoro.graphics.util.gtk.NumericPipe;
import com.ralnoro.graphics.util.gtk.NumericVariable;
import com.ralnoro.graphics.util.gtk.NumericVector;
import com.ralnoro.graphics.util.gtk.Probe;
import com.ralnoro.graphics.util.gtk.StringToColorMap;
import com.ralnoro.graphics.util.gtk.StringToColorMapper;
import com.ralnoro.graphics.util.gtk.StringToNumberMap;
import com.ralnoro.graphics.util.gtk.StringToNumberMapper;
import com.ralnoro.graphics.util.gtk.StringToNumericMap;
import com.ralnoro.graphics.util.gtk.StringToNumericMapper;
import com.ralnoro.graphics.util.gtk.StringVariable;
import com.ralnoro.graphics.util.gtk.StringVector;
import com.ralnoro.graphics.util.gtk.StringVectorVariable;
import com.ralnoro.graphics.util.gtk.Variable;
import com.ralnoro.graphics.util.gtk.gl.Ellipse;
import com.ralnoro.graphics.util.gtk.gl.NetworkRoot;
import com.ralnoro.graphics.util.gtk.gl.RasterLabel;
import com.ralnoro.graphics.util.legend.LegendItem;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Holds a single ellipse element and a single raster label for the whole series. Each
 * connectNetwork call clears the root, rewires these two elements and adds them back, so setters
 * that shape the bubbles or labels take effect at the next connectNetwork rather than at the next
 * draw.
 */
public class BubbleObject {
   /**
    * Source variables for the network. x, y and size must be set and connected before
    * connectNetwork, draw or drawSelections does anything; the color, label and index variables
    * are optional.
    */
   private Variable xVar;
   private Variable yVar;
   private NumericVariable sizeVar;
   private Variable colorVar;
   private Variable dataLabelVar;
   private NumericVariable indexVar;

   /**
    * These mappers are kept between connectNetwork calls and are replaced only when the map type
    * changes. Their output values feed the ellipse translation and the label anchors.
    */
   protected NumericMapper         xMapper;
   protected NumericMapper         yMapper;
   /**
    * Both read sizeVar but keep separate output ranges, so absolute sizing can use each axis's own
    * pixels per data unit.
    */
   protected ContinuousRangeToNumericMapper sizeXMapper;
   protected ContinuousRangeToNumericMapper sizeYMapper;
   /**
    * With a continuous outline map and no range mapper, this fill mapper field is also what drives
    * the outline color.
    */
   protected ColorMapper           colorMapper; // fill
   protected ColorMapper           outlineColorMapper;

   private Channel           channel;
   private NetworkRoot       root;
   private Ellipse           ellipse = null;
   private RasterLabel       dataLabel = null;

   /* Flag that specifies whether the radii of the bubbles scales with the size of the axes. */
   private boolean relativeScale = true;

   private FillAttrs fillAttrs = new FillAttrs();
   private LineAttrs outlineAttrs = new LineAttrs();
   private TextAttrs dataLabelAttrs = new TextAttrs();

   /**
    * Set at the end of connectNetwork to true when the color connection reported failure.
    */
   private boolean reconnectRequired = false;

   /**
    * Read by connectNetwork and by the legend methods; setDisplayMode and the setters below change
    * them.
    */
   private boolean filled = true;
   private boolean outlined = true;

   /**
    * Pixel output range for radii whenever absolute sizing does not apply. The maximum also sets
    * the base margin in getPreferredInnerMargin.
    */
   private double minBubbleSize = 7;
   private double maxBubbleSize = 21;

   /**
    * A value outside 1 to 9 is handled like CENTER in connectDataLabel and adds no label room in
    * getPreferredInnerMargin, because that switch has no default case.
    */
   private int dataLabelPosition = TOP_RIGHT;
   public final static int TOP_LEFT = 1;
   public final static int TOP = 2;
   public final static int TOP_RIGHT = 3;
   public final static int LEFT = 4;
   public final static int CENTER = 5;
   public final static int RIGHT = 6;
   public final static int BOTTOM_LEFT = 7;
   public final static int BOTTOM = 8;
   public final static int BOTTOM_RIGHT = 9;

   /**
    * Shared 1x1 offscreen graphics, used only by getFontMetrics to measure text outside of
    * painting.
    */
   private static Graphics dummyGraphics = new BufferedImage(1,1,BufferedImage.TYPE_INT_RGB).getGraphics();

   /**
    * The selection variable drives highlighting in drawSelections. Each override flag makes the
    * attrs color or pattern win over the values that come from the maps.
    */
   private NumericVariable         selectionVar = null;
   private boolean overrideFillColor = false, overrideOutlineColor = false, overrideOutlinePattern = false, overrideDataLabelColor = false;
   
   /**
    * The skin and the pixel bender images are handed to the ellipse in connectNetwork; the legend
    * image set goes to each filled legend item instead.
    */
   private Image skin;
   private Image[] pixelBenderImages;
   private Image[] legendPixelBenderImages;

   private int skinType;
   
   /**
    * Passed on to the ellipse at connect time only.
    */
   private float DPIScaleFactor = 1.0f;
   
   /**
    * SCALE_AREA with relative scale installs AreaNumericMap on the size mappers; any other value
    * uses a plain linear map.
    */
   public final static int SCALE_AREA = 1;
   public final static int SCALE_RADIUS = 2;
   
   private int scale = SCALE_AREA;
   
   /**
    * Input range of the size mappers. In absolute mode connectSizeMappers also multiplies these by
    * the axis pixels per unit to get the output range.
    */
   private double sizeMin = 0, sizeMax = 0;
   /**
    * Handed to the ellipse in connectNetwork as its stipple scale factor.
    */
   protected double stippleScaleFactor = 1.0;

   /**
    * AUTO keeps the justification chosen by the label position. The other values shift split
    * labels through makeDataLabelXOffset.
    */
   public static int SPLIT_JUSTIFY_AUTO = 0;
   public static int SPLIT_JUSTIFY_CENTER = 1;
   public static int SPLIT_JUSTIFY_LEFT = 2;
   public static int SPLIT_JUSTIFY_RIGHT = 3;
   private int dataLabelSplitJustify = SPLIT_JUSTIFY_AUTO;
   
   /**
    * When dataLabelSplit is on, label text comes from splitDataLabelPipe, margin widths from
    * splitDataLabelWidth and the margin height from splitDataLabelMaximumHeight; the caller must
    * set all three first.
    */
   private boolean dataLabelSplit = false;
   private char[] dataLabelSplitChar = {' '};
   private boolean dataLabelSplitCharDrop = true;
   private StringVector splitDataLabelPipe;
   private NumericVector splitDataLabelWidth;
   private double splitDataLabelMaximumHeight;

   /**
    * Selects the formula used in AreaNumericMap: LINEAR spreads areas between the squared output
    * limits, PROPORTIONAL makes area proportional to the raw size value.
    */
   public final static int RELATIVE_SCALE_TYPE_LINEAR = 1;
   public final static int RELATIVE_SCALE_TYPE_PROPORTIONAL = 2;
   private int relativeScaleType = RELATIVE_SCALE_TYPE_LINEAR;
   /**
    * NaN means that in relative mode the size mappers' input maximum falls back to sizeMax.
    */
   private double sizeThresholdMax = Double.NaN;
   
   /**
    * The ellipse and label are created once here and reused by every later connectNetwork call.
    * Selection and selection detail are switched on for the ellipse.
    */
   public BubbleObject() {
      ellipse = new Ellipse();

      // enable selection and selection detail
      ellipse.selectEnabled.setValue(true);
      ellipse.selectDetailEnabled.setValue(true);

      dataLabel = new RasterLabel();
   }

   /**
    * A null channel is ignored and the old channel kept. A non-null channel gets a new root, so
    * connectNetwork must run again before elements are on that root.
    */
   public void setChannel (Channel aChannel) {
      if (aChannel == null) return;
      this.channel = aChannel;
      createNetwork();
   }

   /**
    * Returns the channel last set, or null if setChannel has not run with a non-null channel.
    */
   public Channel getChannel() {
      return channel;
   }

   /**
    * Protected so a subclass can build its root differently; setChannel calls it after storing the
    * channel.
    */
   protected void createNetwork() {
      root = new NetworkRoot(channel);
   }

   /**
    * Null until setChannel has run with a non-null channel.
    */
   public NetworkRoot getNetworkRoot() { return root; }

   public Ellipse getEllipseElement() { return ellipse; }

   /**
    * Only perform the selection function.  This is accomplished by calling draw() with
    * second parameter true.
    */
   public void select() { 
      // Unlike draw, this needs only a root; it does not check that the variables are connected.
      if (root == null) return;
      root.draw(root.getChannel(), true);
   }
   
   /**
    * Renders the bubbles and labels that connectNetwork added to the root.
    */
   public void draw() { 
      if (!allRequiredVariablesAreValid()) return;

      // The push and pop bracket the two glDisable calls for this draw.
      channel.glPushAttrib(0);
      channel.glDisable(4);
      channel.glDisable(3);

      // make sure highlighting is off
      ellipse.highlightOn.setValue(false);
      
      // Draws whatever connectNetwork added; if the last connect failed, the root may hold no
      // elements.
      root.draw();

      channel.glPopAttrib();
   }

   public void drawSelections() {
      if (!allRequiredVariablesAreValid()) return;

      // Also needs a connected selection variable, whose per-row values decide which bubbles are
      // highlighted.
      if (selectionVar == null || !selectionVar.isConnected()) return;

      // Same attribute bracketing as draw.
      channel.glPushAttrib(0);
      channel.glDisable(4);
      channel.glDisable(3);

      // set highlight var
      ellipse.highlightOn.connectFrom(selectionVar.value);
      // set highlight line width
      ellipse.setHighlightWidth(2);
      // begin highlight only mode
      ellipse.setHighlightOnly(true);

      // In highlight-only mode this pass draws just the highlight outlines, meant to sit over
      // bubbles already drawn by draw.
      root.draw();

      // end highlight only mode
      ellipse.setHighlightOnly(false);

      channel.glPopAttrib();
   }
   
   /**
    * The root exists only after setChannel, and x, y and size are each needed to place and size a
    * bubble.
    */
   private boolean allRequiredVariablesAreValid() {
      if (root == null || channel == null || xVar == null || !xVar.isConnected() 
            || yVar == null || !yVar.isConnected()
            || sizeVar == null || !sizeVar.isConnected())
         return false;
      else
         return true;
   }

   /**
    * Assigns values to ellipse element based on the given x, y, fill, outline and data label maps.
    *
    * @param xmap the map used for the x values.
    * @param ymap the map used for the y values.
    * @param fillColorMap the map used for the fill colors, may be null.
    * @param outlineColorMap the map used for the outline colors, may be null.
    * @param dataLabelColorMap the map used for the data label colors, may be null.
    * @param probe current probe information.
    * @return boolean indicates success for connecting the network.
    */
   public boolean connectNetwork(NumericMap xmap, NumericMap ymap, ColorMap fillColorMap, 
         ColorMap outlineColorMap, ColorMap dataLabelColorMap,
         RangeAttrMapper rangeAttrMapper, DiscreteAttrMapper discreteAttrMapper, HashMap lineStyleMap, Probe probe)
   {
      // Returns false before clearing the root when a required variable is missing, so the
      // previous network stays in place.
      if (!allRequiredVariablesAreValid()) return false;
      
      // remove all elements
      root.removeAllElements();

      // The x, y and size results are combined with &=, which still calls each connect method
      // after one fails.
      boolean rc = false;
      
      // connectXMapper and connectYMapper run before connectSizeMappers because they can switch
      // relativeScale on, and that flag picks the size map and output range.
      rc = connectXMapper(xmap);
      rc &= connectYMapper(ymap);
      rc &= connectSizeMappers(xmap, ymap);
      // When the x, y or size connection fails, return before the ellipse is touched, so root stays
      // empty.
      if (!rc) return false;
      // With no color map at all, both color mappers are dropped and the colors below come from
      // the attrs.
      if (fillColorMap == null && outlineColorMap == null) {
         colorMapper = outlineColorMapper = null;
      } else {
         // The result replaces rc and decides reconnectRequired further down.
         rc = connectColorMapper(fillColorMap, outlineColorMap, rangeAttrMapper, discreteAttrMapper);
      }

      // The probe becomes the ellipse's user data; a null probe leaves the earlier user data
      // unchanged.
      if (probe != null) ellipse.setUserData(probe);
      
      // Filled bubbles: the fill color comes from the map when one is given, otherwise from the
      // fill attrs.
      if (filled) {
         ellipse.fillOn.setValue(filled);
         // For example a transparency of 0.25 turns the attrs color into one with alpha 191; -1
         // leaves the color as it is.
         if (fillColorMap == null) {
	        Color c = getFillAttrs().getColor();
	        
	        if (fillAttrs.getTransparency() != -1.0) {
	        	c = adjustTransparency(getFillAttrs().getColor(), getFillAttrs().getTransparency());
	        }
            ellipse.color.setValue(c);
         }
         ellipse.edgeOn.setValue(outlined);
         
         // The attrs outline color replaces any map-driven edge color when the override is on,
         // when the color variable is numeric, or when no outline map was given.
         if (overrideOutlineColor || (colorVar instanceof NumericVariable) || outlineColorMap == null)
        	 ellipse.edgeColor.setValue(outlineAttrs.getColor());
         ellipse.lineWidth.setValue(getOutlineAttrs().getWidth());
         ellipse.stipplePattern.setValue(getOutlineAttrs().getStipplePattern());
         ellipse.stippleFactor.setValue(getOutlineAttrs().getStippleFactor());
      } else {
         // Outline-only bubbles: the edge color may come from the outline map, from the attrs, or
         // from the override below.
         ellipse.fillOn.setValue(filled);
         if (outlineColorMap == null)
        	 ellipse.edgeColor.setValue(getOutlineAttrs().getColor());
         ellipse.edgeOn.setValue(outlined);
         ellipse.lineWidth.setValue(getOutlineAttrs().getWidth());
         
        // In this branch the outline color override applies only when the color variable is not
        // numeric.
        if (overrideOutlineColor && !(colorVar instanceof NumericVariable))
     	   ellipse.edgeColor.setValue(outlineAttrs.getColor());
         
        // Without a pattern override, the stipple pattern can vary per row through lineStyleMap.
        if (!overrideOutlinePattern) {
           if (lineStyleMap != null) {
              // Builds one stipple pattern per row by looking up the row's color variable value in
              // lineStyleMap, so colorVar must be set whenever lineStyleMap is given. The map's
              // values are cast to Integer line patterns.
              NumericVector nv = new NumericVector();
              
              for (int i = 0; i < colorVar.getValueCount(); i++) {
                 LineAttrs la = new LineAttrs();
                 la.setLinePattern((Integer)lineStyleMap.get(Variable.getValue(colorVar, i, true)));
                 int lp = getOutlineAttrs().getStipplePattern();
                 
                 if (la != null) lp = la.getStipplePattern();
                 
                 nv.addValue(lp);
              }
              ellipse.stipplePattern.connectFrom(nv);
           } else {
              // Without a style map every row uses the outline attrs pattern.
              ellipse.stipplePattern.setValue(getOutlineAttrs().getStipplePattern());
           }
           ellipse.stippleFactor.setValue(getOutlineAttrs().getStippleFactor());
        } else {
           // With the pattern override, width, pattern and factor all come from the outline attrs.
           ellipse.lineWidth.setValue(getOutlineAttrs().getWidth());
           ellipse.stipplePattern.setValue(getOutlineAttrs().getStipplePattern());
           ellipse.stippleFactor.setValue(getOutlineAttrs().getStippleFactor());
        }
      }
      
      // Each ellipse is placed at its mapped x and y. The unit radii set in connectSizeMappers are
      // scaled by the size mapper output, so that output sets the bubble's extent on each axis.
      ellipse.setStippleScaleFactor(stippleScaleFactor);
      ellipse.transform.translateX.connectFrom(xMapper.value);
      ellipse.transform.translateY.connectFrom(yMapper.value);
      ellipse.transform.scaleX.connectFrom(sizeXMapper);
      ellipse.transform.scaleY.connectFrom(sizeYMapper);
      
      // Here rc holds only the color connection's result. On failure the ellipse keeps its
      // settings but is not added to the root.
      reconnectRequired = !rc;
      
      if (reconnectRequired) return false;
      
      // A null skin leaves whatever skin the ellipse already had.
      if (skin != null) ellipse.setSkin(skin);
      ellipse.setSkinType(skinType);
      ellipse.setDPIScaleFactor(DPIScaleFactor);

      ellipse.setPixelBenderImages(pixelBenderImages);
      
      // The label element is added only when a label variable is set; connectDataLabel relies on
      // the x, y and size mappers wired above.
      root.addElement(ellipse);
      if (dataLabelVar != null) {
         connectDataLabel(xmap, ymap, dataLabelColorMap, rangeAttrMapper, discreteAttrMapper);
         root.addElement(dataLabel);
      }
      
      return true;
   }


   /**
    * Connects the data label raster element
    */
   private void connectDataLabel(NumericMap xMap, NumericMap yMap, ColorMap dataLabelColorMap,
         RangeAttrMapper rangeAttrMapper, DiscreteAttrMapper discreteAttrMapper) 
   {
      // Each position builds an anchor from the bubble centre plus or minus its mapped size on
      // each axis, with 0 for an axis where the label is centred. For TOP_RIGHT, a bubble at (100,
      // 200) with a mapped size of 10 gets its label anchored at (110, 210).
      Calculator xPos = null;
      Calculator yPos = null;
      
      // The TOP positions add the size on y and the BOTTOM positions subtract it. The left, centre
      // and right groups differ in the x sign and in their justification pair.
      switch (dataLabelPosition) {
         case TOP_LEFT:
            xPos = new Calculator("inA-inB");
            yPos = new Calculator("inA+inB");
            xPos.inA.connectFrom(xMapper);
            xPos.inB.connectFrom(sizeXMapper);
            yPos.inA.connectFrom(yMapper);
            yPos.inB.connectFrom(sizeYMapper);
            dataLabel.horizontalJustification.setValue(2);
            dataLabel.verticalJustification.setValue(1);
            break;
         case LEFT:
            xPos = new Calculator("inA-inB");
            yPos = new Calculator("inA+inB");
            xPos.inA.connectFrom(xMapper);
            xPos.inB.connectFrom(sizeXMapper);
            yPos.inA.connectFrom(yMapper);
            yPos.inB.setValue(0.0);
            dataLabel.horizontalJustification.setValue(2);
            dataLabel.verticalJustification.setValue(1);
            break;
         // BOTTOM_LEFT uses the same justification pair as TOP_LEFT; only the y sign differs.
         case BOTTOM_LEFT:
            xPos = new Calculator("inA-inB");
            yPos = new Calculator("inA-inB");
            xPos.inA.connectFrom(xMapper);
            xPos.inB.connectFrom(sizeXMapper);
            yPos.inA.connectFrom(yMapper);
            yPos.inB.connectFrom(sizeYMapper);
            dataLabel.horizontalJustification.setValue(2);
            dataLabel.verticalJustification.setValue(1);
            break;
         case TOP:
            xPos = new Calculator("inA+inB");
            yPos = new Calculator("inA+inB");
            xPos.inA.connectFrom(xMapper);
            xPos.inB.setValue(0.0);
            yPos.inA.connectFrom(yMapper);
            yPos.inB.connectFrom(sizeYMapper);
            dataLabel.horizontalJustification.setValue(1);
            dataLabel.verticalJustification.setValue(3);
            break;
         case RIGHT:
            xPos = new Calculator("inA+inB");
            yPos = new Calculator("inA+inB");
            xPos.inA.connectFrom(xMapper);
            xPos.inB.connectFrom(sizeXMapper);
            yPos.inA.connectFrom(yMapper);
            yPos.inB.setValue(0.0);
            dataLabel.horizontalJustification.setValue(0);
            dataLabel.verticalJustification.setValue(1);
            break;
         case BOTTOM:
            xPos = new Calculator("inA+inB");
            yPos = new Calculator("inA-inB");
            xPos.inA.connectFrom(xMapper);
            xPos.inB.setValue(0.0);
            yPos.inA.connectFrom(yMapper);
            yPos.inB.connectFrom(sizeYMapper);
            dataLabel.horizontalJustification.setValue(1);
            dataLabel.verticalJustification.setValue(0);
            break;
         case BOTTOM_RIGHT:
            xPos = new Calculator("inA+inB");
            yPos = new Calculator("inA-inB");
            xPos.inA.connectFrom(xMapper);
            xPos.inB.connectFrom(sizeXMapper);
            yPos.inA.connectFrom(yMapper);
            yPos.inB.connectFrom(sizeYMapper);
            dataLabel.horizontalJustification.setValue(0);
            dataLabel.verticalJustification.setValue(1);
            break;
         case TOP_RIGHT:
            xPos = new Calculator("inA+inB");
            yPos = new Calculator("inA+inB");
            xPos.inA.connectFrom(xMapper);
            xPos.inB.connectFrom(sizeXMapper);
            yPos.inA.connectFrom(yMapper);
            yPos.inB.connectFrom(sizeYMapper);
            dataLabel.horizontalJustification.setValue(0);
            dataLabel.verticalJustification.setValue(1);
            break;
         // CENTER and any unknown position anchor the label on the bubble centre itself.
         case CENTER:
         default:
            xPos = new Calculator("inA+inB");
            yPos = new Calculator("inA+inB");
            xPos.inA.connectFrom(xMapper);
            xPos.inB.setValue(0.0);
            yPos.inA.connectFrom(yMapper);
            yPos.inB.setValue(0.0);
            dataLabel.horizontalJustification.setValue(1);
            dataLabel.verticalJustification.setValue(1);
            break;
      }
      
      // With split labels and an explicit justification, the label justification follows
      // getDataLabelHJustification. The x anchor is shifted by each label's split width so the
      // text block still sits on the chosen side of the bubble.
      if(dataLabelSplit && dataLabelSplitJustify != SPLIT_JUSTIFY_AUTO) {
         dataLabel.horizontalJustification.setValue(getDataLabelHJustification());
         dataLabel.coordX.connectFrom(makeDataLabelXOffset(xPos));
      }
      else
         dataLabel.coordX.connectFrom(xPos);
      dataLabel.coordY.connectFrom(yPos);

      // The label element reads its strings through this variable, which is fed either by the
      // split pipe or by the trimmed labels.
      StringVectorVariable labelVar = new StringVectorVariable();

      StringVector labels = new StringVector();

      // Label text is read and trimmed here, so later changes to the label variable show only
      // after another connectNetwork.
      for (int i = 0; i < dataLabelVar.getValueCount(); i++) {
         labels.addValue(((String)Variable.getValue(dataLabelVar, i, true)).trim());
      }

      // In split mode the trimmed labels are built but not used; splitDataLabelPipe must already
      // be set through setSplitDataLabel.
      if (dataLabelSplit) labelVar.connectFrom(splitDataLabelPipe);
      else labelVar.connectFrom(labels);

      dataLabel.string.connectFrom(labelVar.value);

      // Without a font in the attrs, the label keeps its current font.
      if (dataLabelAttrs.getFont() != null) {
         dataLabel.setFont(dataLabelAttrs.getFont());
      }

      // Works out a map-driven label color; the precedence chain further down decides whether it
      // is used.
      ColorPipe dataLabelColor = null;
      // A string color map needs colorVar to be a StringVariable, because its formatted values are
      // the map keys.
      if (dataLabelColorMap instanceof StringToColorMap) {
         StringToColorMap dl_stcmap = (StringToColorMap) dataLabelColorMap;
         if (dataLabelColorMap != null) {
            StringToColorMapper dl_stcmapper = new StringToColorMapper();
            dl_stcmapper.input.disconnect();
            dl_stcmapper.input.connectFrom(((StringVariable)colorVar).formattedValue);
            dl_stcmapper.setMap(dl_stcmap);
            // The discrete attribute mapper is given the label mapper as its line color mapper and
            // supplies the color itself.
            if(discreteAttrMapper != null) {
               discreteAttrMapper.variable = colorVar.formattedValue;
               discreteAttrMapper.lineColorMapper = dl_stcmapper;
               dataLabelColor = discreteAttrMapper.lineColor;
            }
            else
               dataLabelColor = dl_stcmapper.value;
         }
      } else if (rangeAttrMapper != null && dataLabelColorMap instanceof ContinuousRangeToColorMap){
         // The range mapper path needs a numeric color variable; the range mapper then supplies
         // the label color.
         rangeAttrMapper.variable = ((NumericVariable)colorVar).value;
         dataLabelColor = rangeAttrMapper.color;
      } else if (dataLabelColorMap instanceof ContinuousRangeToColorMap) {
         // Without a range mapper, a continuous map gets its own mapper on the numeric color
         // variable.
         ContinuousRangeToColorMap crtcmap = (ContinuousRangeToColorMap)dataLabelColorMap;
         ContinuousRangeToColorMapper crtcmapper = new ContinuousRangeToColorMapper();
         crtcmapper.input.disconnect();
         crtcmapper.input.connectFrom(((NumericVariable)colorVar).value);
         crtcmapper.setMap(crtcmap);
         dataLabelColor = crtcmapper.value;
      }

      // Precedence: the override color first, then the range mapper, then the discrete mapper,
      // then any map-driven color, else the attrs color. A present range or discrete mapper wins
      // even when the label map is null.
      if (overrideDataLabelColor)
    	  dataLabel.color.setValue(dataLabelAttrs.getColor());
      else if (rangeAttrMapper != null)
         dataLabel.color.connectFrom(rangeAttrMapper.color);
      else if(discreteAttrMapper != null)
         dataLabel.color.connectFrom(discreteAttrMapper.lineColor);
      else if ( dataLabelColor != null)
         dataLabel.color.connectFrom(dataLabelColor);
      else
         dataLabel.color.setValue(dataLabelAttrs.getColor());
   }
   
   private NumericPipe makeDataLabelXOffset(NumericPipe x) {
      // The anchor starts as the unshifted position and becomes a new Calculator when the text
      // needs moving. Left positions keep right-justified text at the anchor, shift left-justified
      // text by the full width and centred text by half of it. Centre positions shift by half the
      // width either way, and right positions shift right by the full or half width. For example
      // LEFT with SPLIT_JUSTIFY_LEFT, anchor 90 and width 40 gives 50.
      NumericPipe offset = x;
      switch(dataLabelPosition) {
         case TOP_LEFT:
         case LEFT:
         case BOTTOM_LEFT:
            //field left
            if(dataLabelSplitJustify == SPLIT_JUSTIFY_RIGHT) { break; }
            else if(dataLabelSplitJustify == SPLIT_JUSTIFY_LEFT) { offset = new Calculator("inA-inB"); }
            else if(dataLabelSplitJustify == SPLIT_JUSTIFY_CENTER) { offset = new Calculator("inA-inB/2"); }
            ((Calculator)offset).inA.connectFrom(x);
            ((Calculator)offset).inB.connectFrom(splitDataLabelWidth);
            break;
         case TOP:
         case CENTER:
         case BOTTOM:
            //field center
            if(dataLabelSplitJustify == SPLIT_JUSTIFY_CENTER) { break; }
            else if(dataLabelSplitJustify == SPLIT_JUSTIFY_LEFT) { offset = new Calculator("inA-inB/2"); }
            else if(dataLabelSplitJustify == SPLIT_JUSTIFY_RIGHT) { offset = new Calculator("inA+inB/2"); }
            ((Calculator)offset).inA.connectFrom(x);
            ((Calculator)offset).inB.connectFrom(splitDataLabelWidth);
            break;
         case TOP_RIGHT:
         case RIGHT:
         case BOTTOM_RIGHT:
            //field right
            if(dataLabelSplitJustify == SPLIT_JUSTIFY_LEFT) { break; }
            else if(dataLabelSplitJustify == SPLIT_JUSTIFY_RIGHT) { offset = new Calculator("inA+inB"); }
            else if(dataLabelSplitJustify == SPLIT_JUSTIFY_CENTER) { offset = new Calculator("inA+inB/2"); }
            ((Calculator)offset).inA.connectFrom(x);
            ((Calculator)offset).inB.connectFrom(splitDataLabelWidth);
            break;
      }
      return offset;
   }
   
   private int getDataLabelHJustification() {
      // This is only called when the justification is not AUTO, so the final case covers
      // SPLIT_JUSTIFY_CENTER.
      if(dataLabelSplitJustify == SPLIT_JUSTIFY_LEFT) { return 0; }
      else if(dataLabelSplitJustify == SPLIT_JUSTIFY_RIGHT) { return 2; }
      else return 1;
   }

   /**
    * Connects the x data for this object.
    */
   private boolean connectXMapper(NumericMap xmap) 
   {
      // an xMap is required
      if (xmap == null) return false;

      // Categorical maps read the formatted strings of the variable. An existing mapper of the
      // right type is reused with its input disconnected first, so the old variable no longer
      // feeds it.
      if (xmap instanceof StringToNumericMap) {
         if (xMapper == null || !(xMapper instanceof StringToNumericMapper)) {
            xMapper = new StringToNumericMapper();
         }
         StringToNumericMapper stnmapper = (StringToNumericMapper)xMapper;
         stnmapper.input.disconnect();
         stnmapper.input.connectFrom(xVar.formattedValue);
         stnmapper.setMap((StringToNumericMap)xmap);
         // A string-mapped axis forces relative scale, because converting sizes to data units in
         // connectSizeMappers needs continuous maps on both axes. The flag stays on for later
         // calls until setRelativeScale turns it off.
         relativeScale = true;
      }
      else if (xmap instanceof StringToNumberMap) {
         if (xMapper == null || !(xMapper instanceof StringToNumberMapper)) {
            xMapper = new StringToNumberMapper();
         }
         StringToNumberMapper stnmapper = (StringToNumberMapper)xMapper;
         stnmapper.input.disconnect();
         stnmapper.input.connectFrom(xVar.formattedValue);
         stnmapper.setMap((StringToNumberMap)xmap);
         relativeScale = true;
      }
      else if (xmap instanceof ContinuousRangeToNumericMap && xVar instanceof NumericVariable) {
         if (xMapper == null || !(xMapper instanceof ContinuousRangeToNumericMapper)) {
            xMapper = new ContinuousRangeToNumericMapper();
         }
         ContinuousRangeToNumericMapper crtnMapper = (ContinuousRangeToNumericMapper)xMapper;
         crtnMapper.input.disconnect();
         crtnMapper.input.connectFrom(((NumericVariable)xVar).value);
         crtnMapper.setMap((ContinuousRangeToNumericMap)xmap);
      }
      else     return false;

      return true;
   }

   /**
    * Connects the y data for this object.
    */
   private boolean connectYMapper(NumericMap ymap) {
      // an yMap is required
      if (ymap == null) return false;

      // Mirrors connectXMapper for the y axis, including forcing relative scale for string maps.
      if (ymap instanceof StringToNumericMap) {
         if (yMapper == null || !(yMapper instanceof StringToNumericMapper)) {
            yMapper = new StringToNumericMapper();
         }
         StringToNumericMapper stnmapper = (StringToNumericMapper)yMapper;
         stnmapper.input.disconnect();
         stnmapper.input.connectFrom(yVar.formattedValue);
         stnmapper.setMap((StringToNumericMap)ymap);
         relativeScale = true;
      }
      else if (ymap instanceof StringToNumberMap) {
         if (yMapper == null || !(yMapper instanceof StringToNumberMapper)) {
            yMapper = new StringToNumberMapper();
         }
         StringToNumberMapper stnmapper = (StringToNumberMapper)yMapper;
         stnmapper.input.disconnect();
         stnmapper.input.connectFrom(yVar.formattedValue);
         stnmapper.setMap((StringToNumberMap)ymap);
         relativeScale = true;
      }
      else if (ymap instanceof ContinuousRangeToNumericMap && yVar instanceof NumericVariable) {
         if (yMapper == null || !(yMapper instanceof ContinuousRangeToNumericMapper)) {
            yMapper = new ContinuousRangeToNumericMapper();
         }
         ContinuousRangeToNumericMapper crtnMapper = (ContinuousRangeToNumericMapper)yMapper;
         crtnMapper.input.disconnect();
         crtnMapper.input.connectFrom(((NumericVariable)yVar).value);
         crtnMapper.setMap((ContinuousRangeToNumericMap)ymap);
      }
      else     return false;

      return true;
   }

   /**
    * Connects the sizeData data for this object.
    *
    * @return boolean if successful.
    */
   private boolean connectSizeMappers(NumericMap xMap, NumericMap yMap) {
      // Both maps are needed, even though they are read only in absolute mode.
      if (xMap == null || yMap == null) return false;
      
      // Created once and reused; its input is disconnected before the new map and input are set.
      if (sizeXMapper == null) {
         sizeXMapper = new ContinuousRangeToNumericMapper();
      }
      sizeXMapper.input.disconnect();
      
      // The area map is installed only for area scaling in relative mode. In every other case the
      // mapper gets a plain linear map.
      if (scale == SCALE_AREA && relativeScale) {
    	  // A new AreaNumericMap is built on every call, so a change of relativeScaleType takes
    	  // effect at the next connect.
    	  AreaNumericMap anm = new AreaNumericMap();
    	  anm.setScaleType(relativeScaleType);
    	  
    	  sizeXMapper.setMap(anm);
      } else sizeXMapper.setMap(new ContinuousRangeToNumericMap());
      
      // The y mapper below is set up the same way and reads the same size variable.
      sizeXMapper.input.connectFrom(sizeVar.value);

      if (sizeYMapper == null) {
         sizeYMapper = new ContinuousRangeToNumericMapper();
      }
      sizeYMapper.input.disconnect();
      
      if (scale == SCALE_AREA && relativeScale) {
    	  AreaNumericMap anm = new AreaNumericMap();
    	  anm.setScaleType(relativeScaleType);
    	  
    	  sizeYMapper.setMap(anm);
      } else sizeYMapper.setMap(new ContinuousRangeToNumericMap());
      
      sizeYMapper.input.connectFrom(sizeVar.value);

      // Absolute mode turns data-unit sizes into pixels per axis. For example x data 0 to 50 drawn
      // over 0 to 500 pixels gives 10 pixels per unit, so sizes 1 to 4 become 10 to 40 pixels.
      if (!relativeScale && xMap instanceof ContinuousRangeToNumericMap &&
             yMap instanceof ContinuousRangeToNumericMap) {
         
         ContinuousRangeToNumericMap xm = (ContinuousRangeToNumericMap)xMap;
         double xUnitToPixels = (xm.getOutputMax() - xm.getOutputMin()) / 
               (xm.getInputMax() - xm.getInputMin());
         sizeXMapper.setOutputMin(sizeMin * xUnitToPixels);
         sizeXMapper.setOutputMax(sizeMax * xUnitToPixels);
         ContinuousRangeToNumericMap ym = (ContinuousRangeToNumericMap)yMap;
         double yUnitToPixels = (ym.getOutputMax() - ym.getOutputMin()) / 
               (ym.getInputMax() - ym.getInputMin());
         sizeYMapper.setOutputMin(sizeMin * yUnitToPixels);
         sizeYMapper.setOutputMax(sizeMax * yUnitToPixels);
      } else {
         // Relative mode, or absolute mode on a non-continuous axis, uses the fixed pixel range, 7
         // to 21 by default.
         sizeXMapper.setOutputMin(minBubbleSize);
         sizeXMapper.setOutputMax(maxBubbleSize);
         sizeYMapper.setOutputMin(minBubbleSize);
         sizeYMapper.setOutputMax(maxBubbleSize);
      }

      // In relative mode the input maximum can be capped by sizeThresholdMax, so with the linear
      // map any size at or above the threshold gets the full maximum radius.
      if (relativeScale) {
    	 double sm = Double.isNaN(sizeThresholdMax) ? sizeMax: sizeThresholdMax;
         sizeXMapper.setInputMax(sm);
         sizeYMapper.setInputMax(sm);
      } else {
         sizeXMapper.setInputMax(sizeMax);
         sizeYMapper.setInputMax(sizeMax);
      }
      sizeXMapper.setInputMin(sizeMin);
      sizeYMapper.setInputMin(sizeMin);

      // Unit radii, so the size mapper output applied through the transform scale sets the drawn
      // size.
      ellipse.xRadius.setValue(1.0);
      ellipse.yRadius.setValue(1.0);

      return true;
   }

   /**
    *
    * @return boolean if successful.
    */
   private boolean connectColorMapper(ColorMap fillColorMap, ColorMap lineColorMap, RangeAttrMapper rangeAttrMapper, DiscreteAttrMapper discreteAttrMapper ) {
      // a colorMap is required
      if (fillColorMap == null && lineColorMap == null) return false;

      // check for classification map
      if (fillColorMap instanceof StringToColorMap || lineColorMap instanceof StringToColorMap) {
         // Both maps are cast to string maps once either one is a string map. Either may be null
         // and is then skipped.
         StringToColorMap fill_stcmap = (StringToColorMap) fillColorMap;
         StringToColorMap outline_stcmap = (StringToColorMap) lineColorMap;

         if (fillColorMap != null ) {
            if (colorMapper == null || !(colorMapper instanceof StringToColorMapper)) {
               colorMapper = new StringToColorMapper();
            }
            StringToColorMapper fill_stcmapper = (StringToColorMapper)colorMapper;

            fill_stcmapper.input.disconnect();
            fill_stcmapper.input.connectFrom(((StringVariable)colorVar).formattedValue);
            fill_stcmapper.setMap(fill_stcmap);


           // The discrete attribute mapper takes the string mapper as its fill color mapper and
           // then supplies the fill.
           if(discreteAttrMapper != null) {
               discreteAttrMapper.variable = colorVar.formattedValue;
               discreteAttrMapper.fillColorMapper = fill_stcmapper;                
              ellipse.color.connectFrom(discreteAttrMapper.fillColor);
           }
           else
              ellipse.color.connectFrom(fill_stcmapper.value);
         }

         // The outline follows the same pattern with its own mapper and the discrete mapper's line
         // color.
         if (lineColorMap != null ) {
            if (outlineColorMapper == null || !(outlineColorMapper instanceof StringToColorMapper)) {
               outlineColorMapper = new StringToColorMapper();
            }

            StringToColorMapper outline_stcmapper = (StringToColorMapper)outlineColorMapper;

            outline_stcmapper.input.disconnect();
            outline_stcmapper.input.connectFrom(((StringVariable)colorVar).formattedValue);
            outline_stcmapper.setMap(outline_stcmap);

         if(discreteAttrMapper != null) {
            discreteAttrMapper.variable = colorVar.formattedValue;
            discreteAttrMapper.lineColorMapper = outline_stcmapper;
            ellipse.edgeColor.connectFrom(discreteAttrMapper.lineColor);
         }
         else
            ellipse.edgeColor.connectFrom(outline_stcmapper.value);
         }
         
         // The fill override replaces the map-driven fill with the attrs color, with the same
         // transparency handling as in connectNetwork.
         if (overrideFillColor) {
        	 Color c = getFillAttrs().getColor();
            
        	 if (fillAttrs.getTransparency() != -1.0) {
        		 c = adjustTransparency(getFillAttrs().getColor(), getFillAttrs().getTransparency());
        	 }
            
        	 ellipse.color.setValue(c);
         }
      } else if (rangeAttrMapper != null && fillColorMap instanceof ContinuousRangeToColorMap){
         // With a range mapper and continuous maps, the fill takes the range color when the fill
         // map is continuous; only otherwise does the outline get it.
         rangeAttrMapper.variable = ((NumericVariable)colorVar).value;
         ellipse.color.connectFrom(rangeAttrMapper.color);
      }else if (rangeAttrMapper != null && lineColorMap instanceof ContinuousRangeToColorMap){
         rangeAttrMapper.variable = ((NumericVariable)colorVar).value;
         ellipse.edgeColor.connectFrom(rangeAttrMapper.color);
      }else if (fillColorMap instanceof ContinuousRangeToColorMap) {
         // Without a range mapper, a continuous fill map drives the fill, and only when there is
         // no continuous fill map does a continuous outline map drive the edge.
         ContinuousRangeToColorMap crtcmap = (ContinuousRangeToColorMap)fillColorMap;
         if (colorMapper == null || !(colorMapper instanceof ContinuousRangeToColorMapper)) {
            colorMapper = new ContinuousRangeToColorMapper();
         }
         ContinuousRangeToColorMapper crtcmapper = (ContinuousRangeToColorMapper)colorMapper;
         crtcmapper.input.disconnect();
         crtcmapper.input.connectFrom(((NumericVariable)colorVar).value);
         crtcmapper.setMap(crtcmap);
         ellipse.color.connectFrom(crtcmapper.value);
      } else if (lineColorMap instanceof ContinuousRangeToColorMap) {
         // The outline case reuses the colorMapper field rather than outlineColorMapper.
         ContinuousRangeToColorMap crtcmap = (ContinuousRangeToColorMap)lineColorMap;
         if (colorMapper == null || !(colorMapper instanceof ContinuousRangeToColorMapper)) {
            colorMapper = new ContinuousRangeToColorMapper();
         }
         ContinuousRangeToColorMapper crtcmapper = (ContinuousRangeToColorMapper)colorMapper;
         crtcmapper.input.disconnect();
         crtcmapper.input.connectFrom(((NumericVariable)colorVar).value);
         crtcmapper.setMap(crtcmap);
         ellipse.edgeColor.connectFrom(crtcmapper.value);
      }

      // Reached whenever at least one map was given, including map types that none of the branches
      // handle.
      return true;
   }
   
   /**
    * Sets display mode of bubble graph: fill and/or outline
    */
   
	public void setDisplayMode(String mode) {
	   // mode must not be null; an empty string leaves both flags unchanged.
	   if (mode.length() == 0)
		   return;
	   
	   // "standard" and "all" turn the outline on and leave the fill flag as it was.
	   if (mode.equalsIgnoreCase("standard") || mode.equalsIgnoreCase("all")) {
		   outlined = true;
	   } else {
		   // Any other mode starts with both off and turns on only what its whitespace-separated
		   // tokens name: "Fill Outline" gives both, "Fill" gives fill only, and an unknown word
		   // gives neither.
		   outlined = false;
		   filled = false;
		   
		   StringTokenizer st = new StringTokenizer(mode);
		   
		   while (st.hasMoreTokens()) {
			   String token = st.nextToken();
			   
			   if ("Outline".equalsIgnoreCase(token)) {
				   outlined = true;
			   } else if ("Fill".equalsIgnoreCase(token)) {
				   filled = true;
			   }
		   }
	   }
   }
   

   /**
    * Returns the xVar.
    */
   public Variable getXVar() 
   {
      return xVar;
   }

   /**
    * Sets the xVar.
    *
    * @param var the xVar to set.
    */
   public void setXVar(Variable var) 
   {
      xVar = var;
   }

   /**
    * Returns the yVar.
    */
   public Variable getYVar() 
   {
      return yVar;
   }

   /**
    * Sets the yVar.
    *
    * @param var the yVar to set.
    */
   public void setYVar(Variable var) 
   {
      yVar = var;
   }

   /**
    * Returns the sizeVar.
    * @return NumericVariable
    */
   public NumericVariable getSizeVar() {
      return sizeVar;
   }

   /**
    * Sets the sizeVar.
    * @param sizeVar The sizeVar to set
    */
   public void setSizeVar(NumericVariable sizeVar) {
      this.sizeVar = sizeVar;
   }

   /**
    * Returns the colorVar.
    */
   public Variable getColorVar() 
   {
      return colorVar;
   }

   /**
    * Sets the colorVar.
    *
    * @param colorVar the colorVar to set.
    */
   public void setColorVar(Variable colorVar) 
   {
      this.colorVar = colorVar;
   }

   public Variable getDataLabelVar() {
      return dataLabelVar;
   }

   public void setDataLabelVar(Variable dataLabelVar) {
      this.dataLabelVar = dataLabelVar;
   }


   public boolean isRelativeScale() {
      return relativeScale;
   }

   public void setRelativeScale(boolean relativeScale) {
      // connectXMapper and connectYMapper turn this back on whenever an axis uses a string map.
      this.relativeScale = relativeScale;
   }

   public FillAttrs getFillAttrs() {
      return fillAttrs;
   }

   public void setFillAttrs(FillAttrs fillAttrs) {
      this.fillAttrs = fillAttrs;
   }

   public LineAttrs getOutlineAttrs() {
      return outlineAttrs;
   }

   public void setOutlineAttrs(LineAttrs outlineAttrs) {
      this.outlineAttrs = outlineAttrs;
   }

   public double getMinBubbleSize() {
      return minBubbleSize;
   }

   public void setMinBubbleSize(double minBubbleSize) {
      // Pixel limits of the radius in relative mode; connectSizeMappers reads them at the next
      // connect.
      this.minBubbleSize = minBubbleSize;
   }

   public double getMaxBubbleSize() {
      return maxBubbleSize;
   }

   public void setMaxBubbleSize(double maxBubbleSize) {
      this.maxBubbleSize = maxBubbleSize;
   }

   public DataRange adjustRange(DataRange range, byte dim) {
      // Only continuous ranges are padded, and only in absolute mode with a size variable, since
      // relative radii are in pixels and need no data room.
      if (!(range instanceof ContinuousRange)) return range;

      ContinuousRange cr = (ContinuousRange) range;
      if (!relativeScale && sizeVar != null) {
         DataRange adjustedRange = null;
         switch (dim) {
            case 1:
            case 2:
               // For dim 1 or 2 the range grows by the largest size value on both ends; for
               // example 0 to 50 with a largest size of 4 becomes -4 to 54.
               adjustedRange = new ContinuousRange(
                     cr.getMin() - sizeVar.getMax(),
                     cr.getMax() + sizeVar.getMax());
               break;
            default:
               adjustedRange = range;
         }
         return adjustedRange;
      }

      return range;
   }

   /**
    * returns an inner margin for preference for this bubble object.  Intended for use
    * in collision detection when data labels are shown.
    */
   public Insets getPreferredInnerMargin() {
	   // If we use relative scale, we have to make room for the bubbles
	   int left = 0, right = 0, top = 0, bottom = 0;
	   // In relative mode every side gets the largest radius plus 5 pixels, 26 with the default
	   // maximum of 21.
	   if (relativeScale) {
		   bottom = top = right = left = (int) maxBubbleSize + 5;  // 5 is a misc buffer
	   }
	   
	   if (dataLabelVar != null) {
		   Font dataLabelFont = dataLabelAttrs.getFont();
		   if (dataLabelFont == null)
			   dataLabelFont = dataLabel.getFont();
		   // A null font from both the attrs and the label falls back to the default font of the
		   // shared graphics.
		   FontMetrics fm = getFontMetrics(dataLabelFont);
		   int maxLabelWidth = computeMaxLabelWidth(fm);
		   // Split labels use the precomputed block height; others use one text line.
		   int maxLabelHeight = dataLabelSplit ? (int)Math.ceil(splitDataLabelMaximumHeight) : fm.getHeight();
		   
	      // A label on one side gets the full width or height on that side; a centred axis splits
	      // it in half across both sides. For example TOP_RIGHT with labels 40 wide and 12 high in
	      // relative mode gives right 66 and top 38.
	      switch (dataLabelPosition) {
	         case TOP_LEFT:
	        	 left += maxLabelWidth;
	             top += maxLabelHeight;
	             break;
	         case TOP:
	        	 left += maxLabelWidth / 2;
	        	 right += maxLabelWidth / 2;
	        	 top += maxLabelHeight;
	        	 break;
	         case TOP_RIGHT:
	        	 right += maxLabelWidth;
	        	 top += maxLabelHeight;
	        	 break;
	         case LEFT:
	        	 left += maxLabelWidth;
	        	 top += maxLabelHeight / 2;
	        	 bottom += maxLabelHeight / 2;
	        	 break;
	         case CENTER:
	         	 left += maxLabelWidth / 2;
	        	 right += maxLabelWidth / 2;
	        	 top += maxLabelHeight / 2;
	        	 bottom += maxLabelHeight / 2;
	        	 break;
	         case RIGHT:
	        	 right += maxLabelWidth;
	        	 top += maxLabelHeight / 2;
	        	 bottom += maxLabelHeight / 2;
	        	 break;
	         case BOTTOM_LEFT:
	        	 left += maxLabelWidth;
	        	 bottom += maxLabelHeight;
	        	 break;
	         case BOTTOM:
	        	 left += maxLabelWidth / 2;
	        	 right += maxLabelWidth / 2;
	        	 bottom += maxLabelHeight;
	        	 break;
	         case BOTTOM_RIGHT:
	        	 right += maxLabelWidth;
	        	 bottom += maxLabelHeight;
	        	 break;
	      }
	   }

	   return new Insets(top, left, bottom, right);
   }
   
   private int computeMaxLabelWidth(FontMetrics fm) {
	   // The widest label over all rows, or 0 without a label variable.
	   if (dataLabelVar == null)
		   return 0;
	   
	   int maxWidth = 0;
	   for (int i = 0; i < dataLabelVar.getValueCount(); i++) {
		   try {
			   if (dataLabelSplit){
				   // Split mode takes precomputed widths rounded up instead of measuring text;
				   // rows with missing values are skipped.
				   maxWidth = Math.max(maxWidth, (int)Math.ceil(splitDataLabelWidth.getValue(i)));
			   } else {
				   maxWidth = Math.max(maxWidth, fm.stringWidth((String)Variable.getValue(dataLabelVar, i, true)));
			   }
		   } catch (MissingValueException mve) {
			   // ignore missing values
		   }
	   }
	   
	   return maxWidth;
   }

	public void setFilled(boolean filled) {
		this.filled = filled;
	}

	public boolean isFilled() {
		return filled;
	}

	public void setOutlined(boolean outlined) {
		this.outlined = outlined;
	}

	public boolean isOutlined() {
		return outlined;
	}

	public int getDataLabelPosition() {
		return dataLabelPosition;
	}

	public void setDataLabelPosition(int dataLabelPosition) {
		this.dataLabelPosition = dataLabelPosition;
	}

	public TextAttrs getDataLabelAttrs() {
		return dataLabelAttrs;
	}

	public void setDataLabelAttrs(TextAttrs dataLabelAttrs) {
		this.dataLabelAttrs = dataLabelAttrs;
	}
   
   public static FontMetrics getFontMetrics(Font font) {
	   // measure with antialiasing enabled on a shared offscreen graphics
	   Graphics2D g2d = (Graphics2D)dummyGraphics;
	   // The hint is set on the shared graphics and stays set for every later measurement.
	   g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

	   if (font == null)
		   return dummyGraphics.getFontMetrics();
	   else
		   return dummyGraphics.getFontMetrics(font);
   }

	public NumericVariable getIndexVar() {
		return indexVar;
	}

	public void setIndexVar(NumericVariable indexVar) {
		this.indexVar = indexVar;
	}

	public LegendItem getOverlayLegendItem(String legendLabel) {
		// A filled series gets a fill swatch, with an outline only when outlined; an outline-only
		// series gets a line symbol; with neither the result is null.
		LegendItem item = null;
		
		if (isFilled()) {
			LineAttrs la = new LineAttrs();
			la.setLinePattern(outlineAttrs.getLinePattern());
			la.setWidth(outlineAttrs.getWidth());
			la.setColor(isOutlined() ? outlineAttrs.getColor() : null);
			
			FillAttrs fa = new FillAttrs();
			fa.setColor(fillAttrs.getColor());
			
			// The attrs transparency is copied only when it is not -1, and adjustTransparency then
			// changes the alpha only for positive values.
			if (fillAttrs.getTransparency() != -1.0) {
				fa.setTransparency(fillAttrs.getTransparency());
			}
			fa.setColor(adjustTransparency(fa.getColor(), fa.getTransparency()));
			item = new LegendItem(fa, la, legendLabel, null, skin, skinType,
					legendPixelBenderImages);
			item.setFillType(2);
		} else if (!isFilled() && isOutlined()) {
			item = new LegendItem(2, legendLabel);
			item.setSymbolAttrs(getOutlineAttrs());
		}

		return item;
	}

    public LegendItem[] getLegendItems(StringVariable scVar, int attrType, DiscreteAttrMapper discreteAttrMapper, StringToColorMap fillColorMap,
    		StringToColorMap outlineColorMap, HashMap lineStyles, double fillTransparency, double outlineTransparency) {
    	// Builds one legend item per distinct value of scVar, and only when the color variable is
    	// a StringVariable.
    	Vector<LegendItem> legendItems = new Vector<LegendItem>();

    	if (colorVar instanceof StringVariable) {
            // Pointing the discrete mapper at the color variable lets its lookups below match
            // these values.
            if(discreteAttrMapper != null)
               discreteAttrMapper.variable = colorVar.formattedValue;
            
    		// Attribute type 0 picks 11 for filled series and 10 otherwise.
    		if (0 == attrType) {
    			if (isFilled())
    				attrType = 11;
    			else
    				attrType = 10;
    		}
    		
	    	switch (attrType) {
	    		case 4:
	    		case 5:
	    		case 10:
	    			// Outline-only items need the series to be unfilled and outlined, and need
	    			// outlineColorMap and lineStyles to be non-null.
	    			if (!isFilled() && isOutlined() && scVar != null) {
	    				for (int i = 0; i < scVar.getUniqueValueCount(); i++) {
	    					try {
	    						// Each distinct value is shown once, with its text taken from its
	    						// first occurrence.
	    						int idx = scVar.getFirstOccurringValueIndex(i);
	    						String value = scVar.formattedValue.getValue(idx);
	    						
	    			        	LineAttrs la = new LineAttrs();
	    			        	la.setLinePattern((Integer)lineStyles.get(value));
	    			        	
	    			        	// The discrete mapper's color wins over the map color when it has
	    			        	// one for this value.
	    			        	Color c = outlineColorMap.getValue(value);
	    			        	if (discreteAttrMapper != null) {
	    			        		Color col = discreteAttrMapper.getLineColor(value); 	    			        		
	    			        		if (col != null) {
	    			        			c = col;
	    			        		}
	    			        	}
	    						
	    			        	// Transparency is applied before the overrides, so an outline
	    			        	// color override ignores outlineTransparency.
	    			        	c = adjustTransparency(c, outlineTransparency);
	    						la.setColor(c);
	    						
	 				        	LegendItem item = new LegendItem(2, value);

	    			        	// The pattern override replaces the per-value line style with the
	    			        	// outline attrs pattern.
	    			        	if (overrideOutlinePattern) {
	    			        		la.setLinePattern(getOutlineAttrs().getLinePattern());
	    			        		la.setStipplePattern(getOutlineAttrs().getStipplePattern());
	    			        		la.setStippleFactor(getOutlineAttrs().getStippleFactor());
	    			        	}
	    			        	
	    			        	if (overrideOutlineColor) {
	    			        		la.setColor(getOutlineAttrs().getColor());
	    			        	}
	    			        	
	    		 				la.setWidth(getOutlineAttrs().getWidth());
	    						item.setSymbolAttrs(la);
	    			        	
	    						legendItems.add(item);
	    					} catch (MissingValueException mve) {
	    						// ignore for now
	    					}
	    				}
	    			}
	    			
	    			break;
	    		case 11:
	    		case 7:
	    			// Filled items need a filled series and a non-null fillColorMap.
	    			if (isFilled() && scVar != null) {
	    				for (int i = 0; i < scVar.getUniqueValueCount(); i++) {
	    					try {
	    						int idx = scVar.getFirstOccurringValueIndex(i);
	    						String value = scVar.formattedValue.getValue(idx);

	    						// The discrete mapper's fill color wins over the map color when
	    						// present, and the result then gets fillTransparency.
	    						Color c = fillColorMap.getValue(value);
	    			        	if (discreteAttrMapper != null) {
	    			        		Color col = discreteAttrMapper.getFillColor(value);
	    			        		if (col != null) {
	    			        			c = col;
	    			        		}
	    			        	}
	    			        	
	    			        	FillAttrs fa = new FillAttrs();
	    			        	c = adjustTransparency(c, fillTransparency);
		    			        fa.setColor(c);
		    			        
	    			        	// The fill override uses the raw attrs color without
	    			        	// fillTransparency.
	    			        	if (overrideFillColor && !(colorVar instanceof NumericVariable))
	    			        		fa.setColor(getFillAttrs().getColor());
	    			        	
		    		        	// Without an outline map the outline color starts from the attrs;
		    		        	// the discrete mapper and then the override can replace it.
		    		        	c = outlineColorMap != null ? outlineColorMap.getValue(value) : outlineAttrs.getColor();
		    			        if (discreteAttrMapper != null) {
		    			        	Color col = discreteAttrMapper.getLineColor(value);
		    			        	if (col != null) {
		    			        		c = col;
		    			        	}
		    			        }
		    			        
		    			        if (overrideOutlineColor)
		    			        	c = outlineAttrs.getColor();

		    			        LineAttrs la = new LineAttrs();
		    			        la.setLinePattern(outlineAttrs.getLinePattern());
		    			        la.setWidth(outlineAttrs.getWidth());

		    			      	c = adjustTransparency(c, outlineTransparency);		    			        
		    			        // A null line color marks a series without outline.
		    			        la.setColor(isOutlined() ? c : null);

		    			        LegendItem item = new LegendItem(fa, la, value, null, skin, skinType,
		    			        		legendPixelBenderImages);
		    			        item.setFillType(2);
		    			        
		    			        legendItems.add(item);
	    					} catch (MissingValueException mve) {
	    						// ignore for now
	    					}
	    				}
	    			}
	    			
	    			break;
	    	}
    	}
    	
    	// Returns null rather than an empty array when no item was built, including every
    	// non-string color variable.
    	if (legendItems.size() > 0)
    		return legendItems.toArray(new LegendItem[legendItems.size()]);
    	else
    		return null;
    }

	public NumericVariable getSelectionVar() {
		return selectionVar;
	}

	public void setSelectionVar(NumericVariable selectionVar) {
		this.selectionVar = selectionVar;
	}
	
	protected Color adjustTransparency(Color color, double transparency) {
		// Only a positive transparency changes the color; the alpha becomes 255 times the opacity,
		// for example 0.4 gives (int)153.0 = 153. Zero and the -1 value return the color
		// unchanged.
		if (transparency > 0) {
			return new Color(color.getRed(), color.getGreen(), color.getBlue(), (int)(255.0 * (1 - transparency)));
		}

		return color;
	}

	/**
	 * The override flags are read at the next connectNetwork and by the legend methods.
	 */
	public void setFillColorOverride(boolean overrideFillColor) {
		this.overrideFillColor = overrideFillColor;
	}

	public void setOutlineColorOverride(boolean overrideOutlineColor) {
		this.overrideOutlineColor = overrideOutlineColor;
	}

	public void setOutlinePatternOverride(boolean overrideOutlinePattern) {
		this.overrideOutlinePattern = overrideOutlinePattern;
	}

	public void setDataLabelColorOverrride(boolean overrideDataLabelColor) {
		this.overrideDataLabelColor = overrideDataLabelColor;
	}

	/**
	 * The skin and skin type go to the ellipse at connect time and into each filled legend item.
	 */
	public void setSkin(Image img) {
		this.skin = img;
	}

	public void setSkinType(int t) {
		this.skinType = t;
	}
	
	public void setPixelBenderImages(Image[] imgs) {
		this.pixelBenderImages = imgs;
	}
	
	public void setLegendPixelBenderImages(Image[] imgs) {
		this.legendPixelBenderImages = imgs;
	}

	public void setDPIScaleFactor(float fac) {
		DPIScaleFactor = fac;
	}
	
	public double getSizeMin() {
		return sizeMin;
	}

	/**
	 * Sizes are read by connectSizeMappers and, in absolute mode, through the size variable in
	 * adjustRange.
	 */
	public void setSizeMin(double sizeMin) {
		this.sizeMin = sizeMin;
	}

	public double getSizeMax() {
		return sizeMax;
	}

	public void setSizeMax(double sizeMax) {
		this.sizeMax = sizeMax;
	}

	public int getScale() {
		return scale;
	}

	/**
	 * Only SCALE_AREA is checked; any other value gives linear radii.
	 */
	public void setScale(int scale) {
		this.scale = scale;
	}
	
	/**
	 * Inner size map that turns a size value into a radius so that areas, not radii, follow the
	 * input. It uses the range, zero-range mode and margin fields it inherits from the continuous
	 * map.
	 */
	private class AreaNumericMap extends ContinuousRangeToNumericMap {
		int scaleType = RELATIVE_SCALE_TYPE_LINEAR;

		@Override
	    public double getValue(double input)  {
			// Any type other than PROPORTIONAL uses the linear formula.
			switch (scaleType) {
				case RELATIVE_SCALE_TYPE_PROPORTIONAL:
					return getProportionalScaledValue(input);
				default:
					return getLinearScaledValue(input);
			}			
		}

		private double getLinearScaledValue(double input) {
	         // A zero input span returns the outMax, midpoint or outMin value chosen by
	         // zeroRangeOutput; a reversed span returns outMax without the margin.
	         double denominator = inMax - inMin;
	         double mappedValue;

	         if (denominator == 0.0) {
	            switch (zeroRangeOutput) {
	               case 1: {
	                  mappedValue = outMax;
	                  break;
	               }
	               case 2: {
	                  mappedValue = 0.5 * (outMin + outMax);
	                  break;
	               }
	               default:
	                  mappedValue = outMin;
	            }
	         } else if (denominator < 0.0) {
	            // If the input range is not normalized, bail out set everything
	            // to the outMax
	            return outMax;
	         } else {
	            // scale from area to radius
	        	 double areaMin = (outMin*outMin);
	        	 double areaMax = (outMax*outMax);
	            double normalizedValue = (input - inMin) / denominator;
	            // Interpolates areas, not radii. With outputs 7 to 21, areas run 49 to 441, so an
	            // input halfway along gives sqrt(49 + 392 * 0.5), about 15.65, and above the input
	            // maximum the radius is capped at 21.
	            mappedValue = Math.sqrt(areaMin + (areaMax - areaMin)*normalizedValue);
	            if (mappedValue > outMax) {
	               mappedValue = outMax;
	            }
	         }
	         // The margin is added after the cap, so the result can exceed outMax by the margin.
	         return mappedValue + margin;
	      }

		private double getProportionalScaledValue(double input) {
	         // Proportional scaling divides by the input maximum alone, so the area is
	         // proportional to the raw value and the input minimum is ignored.
	         double denominator = inMax;
	         double mappedValue;

	         if (denominator == 0.0) {
	            switch (zeroRangeOutput) {
	               case 1: {
	                  mappedValue = outMax;
	                  break;
	               }
	               case 2: {
	                  mappedValue = 0.5 * (outMin + outMax);
	                  break;
	               }
	               default:
	                  mappedValue = outMin;
	            }
	         } else {
	            // scale from area to radius
	        	 double areaMin = 0.0;
	        	 double areaMax = (outMax*outMax);
	        	 double minThreshold = outMin;
	        	 double maxThreshold = outMax;
	            // With an input maximum of 100 and output maximum 21, an input of 25 gives
	            // sqrt(441 * 0.25) = 10.5, and an input of 4 gives 4.2, which is raised to outMin.
	            double normalizedValue = (input) / denominator;
	            
	            
	            mappedValue = Math.sqrt(areaMin + (areaMax - areaMin)*normalizedValue);
	            
	            // A negative input makes the square root NaN, which also falls back to outMin.
	            if (Double.isNaN(mappedValue) || mappedValue < minThreshold) {
	               mappedValue = minThreshold;
	            }
	            if (mappedValue > maxThreshold) {
	               mappedValue = maxThreshold;
	            }
	         }
	         // As in the linear case, the margin is added after clamping.
	         return mappedValue + margin;
	      }
		
		public void setScaleType (int scaleType) {
			this.scaleType = scaleType;
		}       
	   }

   /**
    * Sets the factor applied to the outline stipple pattern.
    */
   public void setStippleScaleFactor(double fac) {
      // Passed to the ellipse at the next connectNetwork.
      stippleScaleFactor = fac;
   }
   
   /**
    * Returns the factor applied to the outline stipple pattern.
    */
   public double getStippleScaleFactor() {
      return stippleScaleFactor;
   }

   /**
    * Read by connectDataLabel and by the margin and width calculations.
    */
   public void setDataLabelSplit(boolean split) {
      this.dataLabelSplit = split;
   }

   public boolean isDataLabelSplit() {
      return this.dataLabelSplit; 
   }

   public void setDataLabelSplitChar(char[] schars) {
      dataLabelSplitChar = schars;
   }

   public char[] getDataLabelSplitChar() {
      return dataLabelSplitChar;
   }

   public void setDataLabelSplitCharDrop(boolean b) {
      dataLabelSplitCharDrop = b;
   }

   public boolean isDataLabelSplitCharDrop() {
      return dataLabelSplitCharDrop;
   }

   public void setDataLabelSplitJustify(int justify) {
      dataLabelSplitJustify = justify;
   }

   public int getDataLabelSplitJustify() {
      return dataLabelSplitJustify;
   }

   /**
    * Supplies the label strings used in split mode in place of the trimmed label values.
    */
   public void setSplitDataLabel(StringVector pipe) {
      splitDataLabelPipe = pipe;
   }

   /**
    * Per-label widths used for the x offsets in makeDataLabelXOffset and the widest-label margin
    * in computeMaxLabelWidth.
    */
   public void setSplitDataLabelWidth(NumericVector pipe) {
      splitDataLabelWidth = pipe;
   }

   /**
    * Rounded up and used as the label height in getPreferredInnerMargin in split mode.
    */
   public void setSplitDataLabelMaximumHeight(double h) {
      splitDataLabelMaximumHeight = h; 
   }

   /**
    * Applied to a new AreaNumericMap at the next connect, and only under area scaling in relative
    * mode.
    */
   public void setRelativeScaleType (int relativeScaleType) {
	   this.relativeScaleType = relativeScaleType;
   }
   
   /**
    * Pass NaN to fall back to sizeMax as the input maximum in relative mode.
    */
   public void setSizeThresholdMax(double sizeThresholdMax) {
	   this.sizeThresholdMax = sizeThresholdMax;
   }
}
