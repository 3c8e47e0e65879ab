package com.ralnoro.graphics.common.attrmap;

import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.FillAttrs;
import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.LineAttrs;
import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.MarkerAttrs;
import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.TextAttrs;
import com.ralnoro.graphics.util.SASLinePatterns;
import com.ralnoro.graphics.util.attrmap.DiscreteAttributeMap;
import com.ralnoro.graphics.util.gtk.AInitAction;
import com.ralnoro.graphics.util.gtk.AResetAction;
import com.ralnoro.graphics.util.gtk.ColorMapper;
import com.ralnoro.graphics.util.gtk.ColorPipe;
import com.ralnoro.graphics.util.gtk.Formatter;
import com.ralnoro.graphics.util.gtk.IntegerPipe;
import com.ralnoro.graphics.util.gtk.MissingValueException;
import com.ralnoro.graphics.util.gtk.NumericMapper;
import com.ralnoro.graphics.util.gtk.Pipe;
import com.ralnoro.graphics.util.gtk.StringPipe;

import java.awt.Color;

/**
 *A Pipe base class used by Pipe ADPRenderers
 * to process DiscreteAttributeMap objects.
 *
 * This class allows the renderer to get a value array for a specific graphics
 * attribute based on a value array from one of the data's attributes.
 */
public class DiscreteAttrMapper extends AttrMapper {
    /**
     * A <code>StringPipe</code> object to retrieve the discrete attribute values.
     */
    public StringPipe variable;

    /**
     * A pipe used to get fill colors based on the value of one of the data's attributes.
     * Used when the attribute map has no fill color for a value.
     */
    public ColorMapper fillColorMapper = null;
    /**
     * A pipe used to get line colors based on the value of one of the data's attributes.
     * Used when the attribute map has no line color for a value.
     */
    public ColorMapper lineColorMapper = null;
    /**
     * A pipe used to get line pattern codes based on the value of one of the data's attributes.
     * Used when the attribute map has no line pattern for a value.
     */
    public NumericMapper linePatternMapper = null;
    /**
     * A pipe used to get line thickness values based on the value of one of the data's attributes.
     * Used when the attribute map has no line thickness for a value.
     */
    public NumericMapper lineThicknessMapper = null;
    /**
     * A pipe used to get marker colors based on the value of one of the data's attributes.
     * Used when the attribute map has no marker color for a value.
     */
    public ColorMapper markerColorMapper = null;
    /**
     * A pipe used to get marker symbol codes based on the value of one of the data's attributes.
     * Used when the attribute map has no marker symbol for a value.
     */
    public NumericMapper markerSymbolMapper = null;
    /**
     * A pipe used to get marker size values based on the value of one of the data's attributes.
     * Used when the attribute map has no marker size for a value.
     */
    public NumericMapper markerSizeMapper = null;
    /**
     * A pipe used to get marker fill colors based on the value of one of the data's attributes.
     * Used when the attribute map has no marker fill color for a value.
     */
    public ColorMapper markerFillColorMapper = null;
    /**
     * A pipe used to get text colors based on the value of one of the data's attributes.
     * Used when the attribute map has no text color for a value.
     */
    public ColorMapper textColorMapper = null;
    /**
     * A pipe used to get text styles based on the value of one of the data's attributes.
     * Used when the attribute map has no text style for a value.
     */
    public NumericMapper textStyleMapper = null;

    /**
     * A pipe used to get fill colors for non-discrete variables.
     */
    public ColorPipe fillColorPipe = null;
    /**
     * A pipe used to get line colors for non-discrete variables.
     */
    public ColorPipe lineColorPipe = null;
    /**
     * A pipe used to get line patterns for non-discrete variables.
     */
    public IntegerPipe linePatternPipe = null;
    /**
     * A pipe used to get marker colors for non-discrete variables.
     */
    public ColorPipe markerColorPipe = null;
    /**
     * A pipe used to get marker symbols for non-discrete variables.
     */
    public IntegerPipe markerSymbolPipe = null;
    /**
     * A pipe used to get marker fill colors for non-discrete variables.
     */
    public ColorPipe markerFillColorPipe = null;
    /**
     * A pipe used to get text colors for non-discrete variables.
     */
    public ColorPipe textColorPipe = null;
    /**
     * A pipe used to get text styles for non-discrete variables.
     */
    public IntegerPipe textStylePipe = null;


    /**
     * Empty constructor.
     */
    public DiscreteAttrMapper() {
        // Leaves attrMap null until setAttrMap is called.
        this(null);
    }

    /**
     * Constructor.
     * @param attrMap <code>DiscreteAttributeMap</code> used to map the
     * categorical values to graphics attributes.
     */
    public DiscreteAttrMapper(DiscreteAttributeMap attrMap) {
        this.attrMap = attrMap;
    }

    /**
     * Retrieves the <code>DiscreteAttributeMap</code> used to map the
     * categorical values to graphics attributes.
     * @return The <code>DiscreteAttributeMap</code> used to map the
     * categorical values to graphics attributes.
     */
    public DiscreteAttributeMap getAttrMap() {
        return attrMap;
    }

    /**
     * Sets the <code>DiscreteAttributeMap</code> used to map the
     * categorical values to graphics attributes.
     * @param attrMap The <code>DiscreteAttributeMap</code> used to map the
     * categorical values to graphics attributes.
     */
    public void setAttrMap(DiscreteAttributeMap attrMap) {
        this.attrMap = attrMap;
    }

    /**
     * Retrieves whether this mapper trims the data values before looking
     * them up.  If this is true, leading and trailing spaces are removed.
     * <BR>
     * The default is false.
     * @return True if this mapper trims the data values.
     */
    public boolean isTrimOn() {
        return trimOn;
    }

    /**
     * Sets whether this mapper trims the data values before looking
     * them up.  If this is true, leading and trailing spaces are removed.
     * <BR>
     * The default is false.
     * @param trimOn True if this mapper trims the data values.
     */
    public void setTrimOn(boolean trimOn) {
        this.trimOn = trimOn;
    }

    /**
     * Retrieves transparency for the fill area.
     * @return The transparency
     */
    public double getFillTransparency() {
        return fillTransparency;
    }

    /**
     * Sets transparency for the fill area.
     * @param fillTransparency The transparency
     */
    public void setFillTransparency(double fillTransparency) {
        this.fillTransparency = fillTransparency;
    }

    /**
     * Retrieves transparency for the markers.
     * @return The transparency
     */
    public double getMarkerTransparency() {
        return markerTransparency;
    }

    /**
     * Sets transparency for the markers.
     * @param markerTransparency The transparency
     */
    public void setMarkerTransparency(double markerTransparency) {
        this.markerTransparency = markerTransparency;
    }

    /**
     * Retrieves transparency for the lines.
     * @return The transparency
     */
    public double getLineTransparency() {
        return lineTransparency;
    }

    /**
     * Sets transparency for the lines.
     * @param lineTransparency The transparency
     */
    public void setLineTransparency(double lineTransparency) {
        this.lineTransparency = lineTransparency;
    }

    /**
     * Shared base for the fill pipes. The formatter and initialization come from variable, the
     * data column that supplies the lookup keys.
     */
    private class FillAttrsPipe implements Pipe {
        public Formatter getFormatter() {
            return variable.getFormatter();
        }

        public void init(AInitAction initAction) {
            variable.init(initAction);
        }

        /**
         * Nothing is cached between passes, so there is nothing to reset.
         */
        public void reset(AResetAction resetAction) {
        }

        /**
         * Returns null when the value is missing, has no map entry, or its entry has no fill
         * attributes. attrMap and variable must be set before this runs.
         */
        protected FillAttrs getFillAttrs(int index) {
            FillAttrs result = null;
            String key = null;
            try {
                key = variable.getValue(index);
                // Normalize the key exactly as the String getters do, so that a blank or padded
                // data value finds the same map entry through both paths.
                key = fixValue(key);
                // attrMap.get is evaluated twice. An entry that has no fill part still yields
                // null.
                if (attrMap.get(key) != null) {
                    result = attrMap.get(key).getFillAttrs();
                }
            } catch (MissingValueException e) {
                // missing values have no fill attributes
            }

            return result;
        }
    }

    private class FillColorPipe extends FillAttrsPipe implements ColorPipe {
        public Color getValue(int index) throws MissingValueException {

            FillAttrs fa = getFillAttrs(index);

            // Lookup order is the map's own color, then fillColorMapper, then fillColorPipe, and
            // finally null. The first source that is set wins, so an empty map entry defers to the
            // mappers.
            if (fa != null && fa.getColor() != null) {
                // Transparency is applied only to colors taken from the attribute map. Colors from
                // the mapper or pipe fallbacks are returned unchanged.
                return applyTransparency(fa.getColor(), fillTransparency);
            } else if (fillColorMapper != null) {
                // The mapper is initialized with a fresh action on every lookup, because the init
                // method of this pipe only initializes variable and never reaches the fallback
                // mappers.
                fillColorMapper.init(new AInitAction());
                return fillColorMapper.getValue(index);
            } else if (fillColorPipe != null) {
                return fillColorPipe.getValue(index);
            }

            return null;
        }
    }

    private class MarkerFillColorPipe extends FillAttrsPipe
            implements ColorPipe {
        public Color getValue(int index) throws MissingValueException {

            FillAttrs fa = getFillAttrs(index);

            if (fa != null && fa.getColor() != null) {
                // Marker fill colors from the map use the marker transparency, not the fill
                // transparency.
                return applyTransparency(fa.getColor(), markerTransparency);
            } else if (markerFillColorMapper != null) {
                markerFillColorMapper.init(new AInitAction());
                return markerFillColorMapper.getValue(index);
            } else if (markerFillColorPipe != null) {
                return markerFillColorPipe.getValue(index);
            }

            return null;
        }
    }

    /**
     * Shared base for the marker pipes, keyed by the same variable as the fill pipes.
     */
    private class MarkerAttrsPipe implements Pipe {
        public Formatter getFormatter() {
            return variable.getFormatter();
        }

        public void init(AInitAction initAction) {
            variable.init(initAction);
        }

        public void reset(AResetAction resetAction) {
        }

        protected MarkerAttrs getMarkerAttrs(int index) {
            MarkerAttrs result = null;
            String key = null;
            try {
                key = variable.getValue(index);
                key = fixValue(key);
                if (attrMap.get(key) != null) {
                    result = attrMap.get(key).getMarkerAttrs();
                }
            } catch (MissingValueException e) {
                // missing values have no marker attributes
            }

            return result;
        }
    }

    private class MarkerColorPipe extends MarkerAttrsPipe implements ColorPipe {
        public Color getValue(int index) throws MissingValueException {

            MarkerAttrs ma = getMarkerAttrs(index);

            if (ma != null && ma.getColor() != null) {
                return applyTransparency(ma.getColor(), markerTransparency);
            } else if (markerColorMapper != null) {
                markerColorMapper.init(new AInitAction());
                return markerColorMapper.getValue(index);
            } else if (markerColorPipe != null) {
                return markerColorPipe.getValue(index);
            }

            return null;
        }
    }

    private class MarkerSymbolPipe extends MarkerAttrsPipe
            implements IntegerPipe {
        public int getValue(int index) throws MissingValueException {
            MarkerAttrs ma = getMarkerAttrs(index);
            // A negative shape means the map entry sets no symbol, so the lookup falls through to
            // the fallbacks.
            if (ma != null && ma.getShape() >= 0) {
                return ma.getShape();
            } else if (markerSymbolMapper != null) {
                markerSymbolMapper.init(new AInitAction());
                // The mapper yields a double, and the cast truncates it toward zero, so 2.7
                // becomes symbol code 2.
                return (int) markerSymbolMapper.getValue(index);
            } else if (markerSymbolPipe != null) {
                return markerSymbolPipe.getValue(index);
            }
            // -1 means no symbol is available from any source.
            return -1;
        }
    }

    /**
     * This pipe has only the mapper fallback. There is no IntegerPipe field for marker size, so
     * without the map and markerSizeMapper it returns -1.
     */
    private class MarkerSizePipe extends MarkerAttrsPipe implements IntegerPipe {
        public int getValue(int index) throws MissingValueException {
            MarkerAttrs ma = getMarkerAttrs(index);
            if (ma != null && ma.getSize() >= 0) {
                return ma.getSize();
            } else if (markerSizeMapper != null) {
                markerSizeMapper.init(new AInitAction());
                return (int) markerSizeMapper.getValue(index);
            }
            return -1;
        }
    }

    /**
     * Shared base for the line pipes, keyed by the same variable as the other pipes.
     */
    private class LineAttrsPipe implements Pipe {
        public Formatter getFormatter() {
            return variable.getFormatter();
        }

        public void init(AInitAction initAction) {
            variable.init(initAction);
        }

        public void reset(AResetAction resetAction) {
        }

        protected LineAttrs getLineAttrs(int index) {
            LineAttrs result = null;
            String key = null;
            try {
                key = variable.getValue(index);
                key = fixValue(key);
                if (attrMap.get(key) != null) {
                    result = attrMap.get(key).getLineAttrs();
                }
            } catch (MissingValueException e) {
                // missing values have no line attributes
            }

            return result;
        }
    }

    /**
     * This pipe is used by Pipe ADPRenderers
     * to get a line color from a <code>DiscreteAttributeMap</code> object
     */
    public class LineColorPipe extends LineAttrsPipe implements ColorPipe {
        /**
         * Retrieves the color to use at an input array index.
         *
         * @param index The input array index.
         * @return The color for this instance.
         * @throws com.ralnoro.graphics.util.gtk.MissingValueException
         * If the color value cannot be retrieved
         */
        public Color getValue(int index) throws MissingValueException {
            LineAttrs la = getLineAttrs(index);
            if (la != null && la.getColor() != null) {
                return applyTransparency(la.getColor(), lineTransparency);
            } else if (lineColorMapper != null) {
                lineColorMapper.init(new AInitAction());
                return lineColorMapper.getValue(index);
            } else if (lineColorPipe != null) {
                return lineColorPipe.getValue(index);
            }

            return null;
        }
    }

    private class LinePatternPipe extends LineAttrsPipe implements IntegerPipe {
        public int getValue(int index) throws MissingValueException {
            LineAttrs la = getLineAttrs(index);
            // A negative pattern code in the map entry counts as unset and defers to the mapper or
            // pipe.
            if (la != null && la.getLinePattern() >= 0) {
                return la.getLinePattern();
            } else if (linePatternMapper != null) {
                linePatternMapper.init(new AInitAction());
                return (int) linePatternMapper.getValue(index);
            } else if (linePatternPipe != null) {
                return linePatternPipe.getValue(index);
            }
            return -1;
        }
    }

    /**
     * The pattern code from each source is converted to a stipple pattern. When no source gives a
     * code, -1 is returned directly rather than being passed to SASLinePatterns.
     */
    private class LineStipplePatternPipe extends LineAttrsPipe
            implements IntegerPipe {
        public int getValue(int index) throws MissingValueException {
            LineAttrs la = getLineAttrs(index);
            if (la != null && la.getLinePattern() >= 0) {
                return SASLinePatterns.getStipplePattern(la.getLinePattern());
            } else if (linePatternMapper != null) {
                linePatternMapper.init(new AInitAction());
                return SASLinePatterns.getStipplePattern(
                        (int) linePatternMapper.getValue(index));
            } else if (linePatternPipe != null) {
                return SASLinePatterns.getStipplePattern(
                        linePatternPipe.getValue(index));
            }
            return -1;
        }
    }

    /**
     * This pipe uses the same source order as LineStipplePatternPipe but returns the stipple
     * repeat factor of the pattern code.
     */
    private class LineStippleFactorPipe extends LineAttrsPipe
            implements IntegerPipe {
        public int getValue(int index) throws MissingValueException {
            LineAttrs la = getLineAttrs(index);
            if (la != null && la.getLinePattern() >= 0) {
                return SASLinePatterns.getStippleFactor(la.getLinePattern());
            } else if (linePatternMapper != null) {
                linePatternMapper.init(new AInitAction());
                return SASLinePatterns.getStippleFactor(
                        (int) linePatternMapper.getValue(index));
            } else if (linePatternPipe != null) {
                return SASLinePatterns.getStippleFactor(
                        linePatternPipe.getValue(index));
            }
            return -1;
        }
    }

    /**
     * Like marker size, thickness has only the mapper fallback. There is no IntegerPipe field for
     * line thickness.
     */
    private class LineThicknessPipe extends LineAttrsPipe implements IntegerPipe {

        public int getValue(int index) throws MissingValueException {
            LineAttrs la = getLineAttrs(index);
            if (la != null && la.getWidth() >= 0) {
                return la.getWidth();
            } else if (lineThicknessMapper != null) {
                lineThicknessMapper.init(new AInitAction());
                return (int) lineThicknessMapper.getValue(index);
            }
            return -1;
        }
    }

    /**
     * Shared base for the text pipes, keyed by the same variable as the other pipes.
     */
    private class TextAttrsPipe implements Pipe {
        public Formatter getFormatter() {
            return variable.getFormatter();
        }

        public void init(AInitAction initAction) {
            variable.init(initAction);
        }

        public void reset(AResetAction resetAction) {
        }

        protected TextAttrs getTextAttrs(int index) {
            TextAttrs result = null;
            String key = null;
            try {
                key = variable.getValue(index);
                key = fixValue(key);
                if (attrMap.get(key) != null) {
                    result = attrMap.get(key).getTextAttrs();
                }
            } catch (MissingValueException e) {
                // missing values have no text attributes
            }

            return result;
        }
    }

    private class TextStylePipe extends TextAttrsPipe implements IntegerPipe {
        public int getValue(int index) throws MissingValueException {
            TextAttrs ta = getTextAttrs(index);
            if (ta != null && ta.getFont() != null) {
                // The style comes from the entry's font. An entry whose font is null falls through
                // even if it sets a color.
                return ta.getFont().getStyle();
            } else if (textStyleMapper != null) {
                textStyleMapper.init(new AInitAction());
                return (int) textStyleMapper.getValue(index);
            } else if (textStylePipe != null) {
                return textStylePipe.getValue(index);
            }
            return -1;
        }
    }

    /**
     * This pipe is used by Pipe ADPRenderers
     * to get a text color from a <code>DiscreteAttributeMap</code> object.
     */
    public class TextColorPipe extends TextAttrsPipe implements ColorPipe {
        /**
         * Retrieves the color to use at an input array index.
         *
         * @param index The input array index.
         * @return The color for this instance.
         * @throws com.ralnoro.graphics.util.gtk.MissingValueException
         * If the color value cannot be retrieved
         */
        public Color getValue(int index) throws MissingValueException {
            TextAttrs ta = getTextAttrs(index);
            if (ta != null && ta.getColor() != null) {
                return applyTransparency(ta.getColor(), lineTransparency);
            } else if (textColorMapper != null) {
                textColorMapper.init(new AInitAction());
                return textColorMapper.getValue(index);
            } else if (textColorPipe != null) {
                return textColorPipe.getValue(index);
            }

            return null;
        }
    }

    /**
     * This pipe is used by Pipe ADPRenderers
     * to get a fill color from a <code>DiscreteAttributeMap</code> object.
     */
    public final ColorPipe fillColor = new FillColorPipe();
    /**
     * This pipe is used by Pipe ADPRenderers
     * to get a marker fill color from a <code>DiscreteAttributeMap</code> object.
     */
    public final ColorPipe markerFillColor = new MarkerFillColorPipe();
    /**
     * This pipe is used by Pipe ADPRenderers
     * to get a marker color from a <code>DiscreteAttributeMap</code> object.
     */
    public final MarkerColorPipe markerColor = new MarkerColorPipe();
    /**
     * This pipe is used by Pipe ADPRenderers
     * to get a marker symbol from a <code>DiscreteAttributeMap</code> object.
     */
    public final MarkerSymbolPipe markerSymbol = new MarkerSymbolPipe();
    /**
     * This pipe is used by Pipe ADPRenderers
     * to get a marker size from a <code>DiscreteAttributeMap</code> object.
     */
    public final MarkerSizePipe markerSize = new MarkerSizePipe();
    /**
     * This pipe is used by Pipe ADPRenderers
     * to get a line color from a <code>DiscreteAttributeMap</code> object.
     */
    public final LineColorPipe lineColor = new LineColorPipe();
    /**
     * This pipe is used by Pipe ADPRenderers to get a line pattern from a
     * <code>DiscreteAttributeMap</code> object.
     */
    public final LinePatternPipe linePattern = new LinePatternPipe();
    /**
     * This pipe is used by Pipe ADPRenderers to get a line stippling pattern
     * from a <code>DiscreteAttributeMap</code> objects.
     */
    public final LineStipplePatternPipe lineStipplePattern =
            new LineStipplePatternPipe();
    /**
     * This pipe is used by Pipe ADPRenderers to get a line pattern factor (stippling)
     * from a DiscreteAttributeMap objects.
     */
    public final LineStippleFactorPipe lineStippleFactor =
            new LineStippleFactorPipe();
    /**
     * This pipe is used by Pipe ADPRenderers
     * to get a line width from a <code>DiscreteAttributeMap</code> object.
     */
    public final LineThicknessPipe lineThickness = new LineThicknessPipe();
    /**
     * This pipe is to get a text color from a <code>DiscreteAttributeMap</code> object.
     */
    public final TextColorPipe textColor = new TextColorPipe();
    /**
     * This pipe is to get a text style (bold, italics, etc) from a <code>DiscreteAttributeMap</code> object.
     */
    public final TextStylePipe textStyle = new TextStylePipe();
    /**
     * Read lazily by the inner pipes on each lookup, so setAttrMap takes effect for pipes that
     * were already handed out.
     */
    private DiscreteAttributeMap attrMap;

    /**
     * Transparencies default to 0 and are passed to applyTransparency as given, with no range
     * check here.
     */
    private double fillTransparency = 0;
    private double markerTransparency = 0;
    private double lineTransparency = 0;
    /**
     * Off by default, so keys are matched with their padding intact and only the empty string is
     * rewritten.
     */
    private boolean trimOn = false;

    /**
     * Gets the color for an input data string value.
     *
     * @param value The input data string value.
     * @return The color matching the string value.
     */
    public Color getFillColor(String value) {
        // With no map set, for example after the no-argument constructor, every String lookup
        // returns null or -1.
        if (attrMap == null || value == null) {
            return null;
        } else {
            value = fixValue(value);
        }
        FillAttrs fa = null;
        if (attrMap.get(value) != null) {
            fa = attrMap.get(value).getFillAttrs();
        }
        // Unlike the pipes, the String getters return the raw map color with no transparency
        // applied and consult no mapper or pipe fallback.
        if (fa != null && fa.getColor() != null) {
            return fa.getColor();
        }

        return null;
    }

    /**
     * Gets the color for an input data string value.
     *
     * @param value The input data string value.
     * @return The color matching the string value.
     */
    public Color getMarkerColor(String value) {
        if (attrMap == null || value == null) {
            return null;
        } else {
            value = fixValue(value);
        }
        MarkerAttrs ma = null;
        if (attrMap.get(value) != null) {
            ma = attrMap.get(value).getMarkerAttrs();
        }
        if (ma != null && ma.getColor() != null) {
            return ma.getColor();
        } else {
            return null;
        }
    }

    /**
     * Gets the marker symbol code for an input data string value.
     *
     * @param value The input data string value.
     * @return The marker symbol code matching the string value.
     */
    public int getMarkerSymbol(String value) {
        if (attrMap == null || value == null) {
            return -1;
        } else {
            value = fixValue(value);
        }
        MarkerAttrs ma = null;
        if (attrMap.get(value) != null) {
            ma = attrMap.get(value).getMarkerAttrs();
        }
        // A negative shape counts as unset, so callers get -1 for both "no entry" and "no symbol".
        if (ma != null && ma.getShape() >= 0) {
            return ma.getShape();
        } else {
            return -1;
        }
    }

    /**
     * Gets the marker size value for an input data string value.
     *
     * @param value The input data string value.
     * @return The marker size value matching the string value.
     */
    public int getMarkerSize(String value) {
        if (attrMap == null || value == null) {
            return -1;
        } else {
            value = fixValue(value);
        }
        MarkerAttrs ma = null;
        if (attrMap.get(value) != null) {
            ma = attrMap.get(value).getMarkerAttrs();
        }
        if (ma != null && ma.getSize() >= 0) {
            // A negative size in the entry is treated the same as no entry.
            return ma.getSize();
        } else {
            return -1;
        }
    }

    /**
     * Gets the line color for an input data string value.
     *
     * @param value The input data string value.
     * @return The line color matching the string value.
     */
    public Color getLineColor(String value) {
        if (attrMap == null || value == null) {
            return null;
        } else {
            value = fixValue(value);
        }
        LineAttrs la = null;
        if (attrMap.get(value) != null) {
            la = attrMap.get(value).getLineAttrs();
        }
        if (la != null && la.getColor() != null) {
            return la.getColor();
        } else {
            return null;
        }
    }

    /**
     * Gets the line pattern code for an input data string value.
     *
     * @param value The input data string value.
     * @return The line pattern code matching the string value.
     */
    public int getLinePattern(String value) {
        if (attrMap == null || value == null) {
            return -1;
        } else {
            value = fixValue(value);
        }
        LineAttrs la = null;
        if (attrMap.get(value) != null) {
            la = attrMap.get(value).getLineAttrs();
        }
        if (la != null && la.getLinePattern() >= 0) {
            return la.getLinePattern();
        } else {
            return -1;
        }
    }

    /**
     * Gets the thickness for an input data string value.
     *
     * @param value The input data string value.
     * @return The thickness value matching the string value.
     */
    public int getLineThickness(String value) {
        if (attrMap == null || value == null) {
            return -1;
        } else {
            value = fixValue(value);
        }
        LineAttrs la = null;
        if (attrMap.get(value) != null) {
            la = attrMap.get(value).getLineAttrs();
        }
        // A negative width in the entry is treated the same as no entry.
        if (la != null && la.getWidth() >= 0) {
            return la.getWidth();
        } else {
            return -1;
        }
    }

    // Optionally trims the value and maps an empty string to a single blank.
    private String fixValue(String value) {
        // Null passes through unchanged, so a null key reaches attrMap.get as null.
        if (value == null) {
            return null;
        }
        // Trimming is applied before the empty check, so with trimOn an all-blank value also ends
        // up as " ".
        if (trimOn) {
            value = value.trim();
        }
        // An empty key becomes a single blank, so empty and blank values share one map entry. With
        // trimOn, "  A " becomes "A" and "   " becomes "" and then " ".
        if (value.equals("")) {
            value = " ";
        }
        return value;
    }
}
