/*
 * Wraps a pie-chart renderer and its model behind a property-style API. Setters store the
 * category, group, response, frequency, tooltip, URL and colour inputs, and most display options
 * go straight to the renderer model. build() runs buildInternal, which resets the category sort,
 * summarizes data through a fresh VariableProcessor, and maps categories and group slices to
 * colours. It then pushes line, text and "Other" slice attributes, applies the threshold and sort,
 * and asks the renderer to construct. Legend items, data tips and URLs are read back from the
 * constructed pies afterwards, and getLegendItems calls build itself first.
 */
package com.ralnoro.graphics.common.pie;

import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.ColorAttr;
import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.FillAttrs;
import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.LineAttrs;
import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.TextAttrs;
import com.ralnoro.graphics.silk.util.ResourceLoader;
import com.ralnoro.graphics.styles.DataStyleElement;
import com.ralnoro.graphics.styles.Style;
import com.ralnoro.graphics.util.attrmap.DiscreteAttributeMap;
import com.ralnoro.graphics.util.gl.Channel;
import com.ralnoro.graphics.util.gtk.AInitAction;
import com.ralnoro.graphics.util.gtk.BooleanPipe;
import com.ralnoro.graphics.util.gtk.GTKPieSelectDetail;
import com.ralnoro.graphics.util.gtk.LineStyle;
import com.ralnoro.graphics.util.gtk.MissingValueException;
import com.ralnoro.graphics.util.gtk.NumericVariable;
import com.ralnoro.graphics.util.gtk.NumericVectorVariable;
import com.ralnoro.graphics.util.gtk.OLAPLevelVariable;
import com.ralnoro.graphics.util.gtk.StringToColorMap;
import com.ralnoro.graphics.util.gtk.StringVariable;
import com.ralnoro.graphics.util.gtk.TextStyle;
import com.ralnoro.graphics.util.gtk.Variable;
import com.ralnoro.graphics.util.gtk.VariableProcessor;
import com.ralnoro.graphics.util.gtk.gl.GTKLogEventListener;
import com.ralnoro.graphics.util.gtk.gl.GTKPie;
import com.ralnoro.graphics.util.gtk.render.RendererUtil;
import com.ralnoro.graphics.util.gtk.render.RendererUtil.DataLabel;
import com.ralnoro.graphics.util.gtk.render.RendererUtil.Placement;
import com.ralnoro.graphics.util.gtk.render.RendererUtil.Skin;
import com.ralnoro.graphics.util.gtk.render.pie.GTKPieChartRenderer;
import com.ralnoro.graphics.util.gtk.render.pie.GTKPieChartRendererModel;
import com.ralnoro.graphics.util.legend.DiscreteLegendInterface;
import com.ralnoro.graphics.util.legend.LegendItem;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Serves as the legend source through DiscreteLegendInterface. Every legend request rebuilds the
 * chart before reading entries from the renderer's pies, so legend colours reflect the current
 * settings.
 */
public class Pie implements DiscreteLegendInterface {

    /**
     * The renderer is created with this model in the constructor. Almost every setter here mutates
     * the model, and the renderer reads it when construct or paintComponent runs.
     */
    private GTKPieChartRenderer renderer;
    private GTKPieChartRendererModel rendererModel;
    /**
     * Wrapper connected to the caller's numeric or string variable. Sorting, unique-value counts
     * and missing checks go through its getConnection() result.
     */
    private StringVariable categoryVariable;
    private StringVariable groupVariable;
    /**
     * When non-null, takes precedence over freqVar and the default response in
     * getResponseVarsInternal.
     */
    private NumericVariable responseVarArr[];
    /**
     * Single all-ones vector sized to the category value count, rebuilt by every setCategoryVar
     * call, so each observation weighs 1 when no response or frequency is given.
     */
    private NumericVariable defaultResponseVarArr[];
    /**
     * Null means getFormattedDataTip falls back to category, first response and group, in that
     * order.
     */
    private Variable toolTipVarArr[];
    /**
     * Extra variables registered with the processor in summarizeData: numeric ones with the
     * statistic code, all others with code 12.
     */
    private Variable otherVariableArr[];

    private Variable urlVar;
    private NumericVariable colorIndex;
    private NumericVectorVariable freqVar;

    /**
     * Passed unchanged as the second argument of addVariable for numeric response, tooltip and
     * extra variables.
     */
    private int statistic = -1;
    private List<Color> colorList;
    private StringToColorMap strToColorMap;
    /**
     * Replaced by a new processor on every summarizeData call. setColorIndex registers with
     * whichever processor is current, and summarizeData registers the colour index again on the
     * new one.
     */
    private VariableProcessor vp = new VariableProcessor();

    private FillAttrs fillAttrs;
    private FillAttrs otherFillAttrs;

    private LineAttrs outLineAttrs;
    private TextAttrs sliceLabelTAttrs;
    private TextAttrs groupLabelTAttrs;
    private TextAttrs groupValueTAttrs;

    /**
     * Fallback used by getTransparencyToApply whenever an attribute's own transparency is -1. The
     * default 0 leaves colours untouched.
     */
    private double dataTransparency = 0d;

    /**
     * Together with the next three fields, drives applyOther. init sets the defaults: 10 slices, 4
     * percent, PERCENT mode, enabled.
     */
    private int otherMaxSlices;
    private double otherPercent;
    private OtherSliceType otherThresholdType;
    private boolean otherSlice;
    private LabelPlacement dataLabelPlacement;
    private DataLabel dataLabelContent;

    /**
     * Stays null until setCategoryVar runs, which picks CATEGORY_ASC for numeric categories and
     * DATA for all others.
     */
    private SortOrderType sortOrder = null;
    /**
     * Optional per-category fill overrides, applied after the default colours have been assigned.
     */
    private DiscreteAttributeMap categoryAttrbMap;
    /**
     * Caller's filter. summarizeData appends missing-value exclusions to it with " and ".
     */
    private String whereClause;

    /**
     * With these defaults, missing categories are filtered out and missing groups are kept. A
     * sector pie with a subgroup forces the category flag back to false during summarizeData.
     */
    private boolean includeMissingCategory = false;
    private boolean includeMissingGroup = true;

    /**
     * Boolean pipe that summarizeData wraps in a numeric vector and hands to the model as its CH
     * pipe.
     */
    private BooleanPipe chPipe;

    /**
     * Chooses which stored threshold applyOther sends: the slice count or the percentage.
     */
    public static enum OtherSliceType {

        PERCENT, MAXSLICE
    }

    /**
     * ARROW and OUTSIDE send labels to the outside-slice settings. AUTO, INSIDE and INSIDE_IF_FIT
     * send them to the inside-slice settings.
     */
    public static enum LabelPlacement {

        AUTO, INSIDE, OUTSIDE, ARROW, INSIDE_IF_FIT
    }

    /**
     * convertSortType maps CATEGORY_ASC to sort code 1 and DATA to 0.
     */
    public static enum SortOrderType {

        CATEGORY_ASC, DATA
    }
    /**
     * Holds the texts for the "Other" slice label and the default response label. Each lookup
     * passes "Other" or "Response" as the fallback.
     */
    private final ResourceBundle rb = ResourceLoader.loadBundle("com.ralnoro.graphics.common.pie.pie");

    /**
     * Delegates to the single-argument constructor, then sets the category, which also creates the
     * default response.
     */
    public Pie(JComponent component, Variable catVar) {
        this(component);
        setCategoryVar(catVar);
    }

    /**
     * The model must exist before the renderer that takes it. init then fills the attribute
     * objects and label defaults.
     */
    public Pie(JComponent component) {
        rendererModel = new GTKPieChartRendererModel();
        renderer = new GTKPieChartRenderer(rendererModel, component);
        init();
    }

    /**
     * Builds on the two-argument constructor. A null or empty response here is ignored by
     * setResponseVar.
     */
    public Pie(JComponent component, Variable catVar, NumericVariable responseVar) {
        this(component, catVar);
        setResponseVar(responseVar);
    }

    /**
     * Creates fresh attribute objects and sets the chart defaults. The fill colour is set to null
     * so that mapFillColor assigns colours from the colour index or the style palette instead of
     * one fixed colour. setDataLabelPlacement runs before the content is set, so the later
     * setDataLabelContent call re-applies both with the final content.
     */
    private void init() {
        fillAttrs = new FillAttrs();
        otherFillAttrs = new FillAttrs();
        outLineAttrs = new LineAttrs();
        sliceLabelTAttrs = new TextAttrs();
        groupLabelTAttrs = new TextAttrs();
        groupValueTAttrs = new TextAttrs();

        getFillAttrs().setColor(null);
        applyTextAttrs();

        // The "Other" colour is passed here without transparency. applyAttrs replaces it at build
        // time with the transparency-adjusted colour.
        rendererModel.setOtherColor(otherFillAttrs.getColor());
        String otherLabel = ResourceLoader.getResourceString(rb, "Pie.otherlabel.txt", "Other");
        rendererModel.setOtherSliceLabel(otherLabel);
        otherMaxSlices = 10;
        otherPercent = 4;
        otherThresholdType = OtherSliceType.PERCENT;
        setShowOtherSlice(true);
        setDataLabelPlacement(LabelPlacement.ARROW);
        setDataLabelContent(DataLabel.CATEGORY_RESPONSE_PERCENT);

    }

    public void setCategoryAttributeMap(DiscreteAttributeMap attrMap) {
        categoryAttrbMap = attrMap;
    }

    /**
     * Slice label attributes are written into the model's inside-label TextStyle, and that same
     * object is then set as the outside-label and response-label style. The three therefore share
     * one instance, while the group label and value styles are edited in place.
     */
    private void applyTextAttrs() {
        TextStyle tS = rendererModel.getInsideSliceLabelTextStyle();
        translateTextAttrs(sliceLabelTAttrs, tS);
        rendererModel.setOutsideSliceLabelTextStyle(tS);
        rendererModel.setResponseLabelTextStyle(tS);

        tS = rendererModel.getSubgroupLabelTextStyle();
        translateTextAttrs(groupLabelTAttrs, tS);

        tS = rendererModel.getSubgroupLabelValueTextStyle();
        translateTextAttrs(groupValueTAttrs, tS);
    }

    /**
     * The colour gets the attribute's own transparency, or dataTransparency when the attribute
     * holds -1. The font is copied as is.
     */
    private void translateTextAttrs(TextAttrs tAttrs, TextStyle tS) {
        tS.setColor(applyTransparency(tAttrs.getColor(), getTransparencyToApply(tAttrs)));
        tS.setFont(tAttrs.getFont());
    }

    public StringVariable getCategoryVar() {
        return categoryVariable;
    }

    /**
     * Accepts a NumericVariable or StringVariable; any other type reaches the cast to
     * StringVariable in the else branch. A null argument throws NullPointerException. Each call
     * also replaces the default all-ones response, sized to the new category's value count.
     */
    public void setCategoryVar(Variable categoryVar) {
        if (categoryVar == null) {
            throw new NullPointerException("Category variable should be not null to create a pie chart");
        }
        categoryVariable = new StringVariable();
        if (categoryVar instanceof NumericVariable) {
            categoryVariable.connectFrom((NumericVariable) categoryVar);
            sortOrder = SortOrderType.CATEGORY_ASC;
        } else {
            categoryVariable.connectFrom((StringVariable) categoryVar);
            sortOrder = SortOrderType.DATA;
        }
        categoryVariable.setLabel(categoryVar.getLabel());
        categoryVariable.setFormat(categoryVar.getFormat());

        rendererModel.setCategoryVariable(categoryVariable);
        // Needs categoryVariable set just above, because createDefaultResponse reads its value
        // count.
        createDefaultResponse();
    }

    public NumericVariable[] getResponseVar() {
        return responseVarArr;
    }

    /**
     * Null, empty or null-first arguments return early and keep any earlier array. Otherwise the
     * caller's array reference itself is stored.
     */
    public void setResponseVar(NumericVariable... responseVar) {
        if (responseVar == null || responseVar.length < 1 || responseVar[0] == null) {
            return;
        }
        this.responseVarArr = responseVar;
    }

    public StringVariable getGroupVariable() {
        return groupVariable;
    }

    /**
     * Null returns without clearing an earlier group. Sort code 0 (the same code DATA maps to) is
     * set on the source variable. Only the label is copied, not the format.
     */
    public void setGroupVariable(Variable groupVariable) {
        if (groupVariable == null) {
            return;
        }
        this.groupVariable = new StringVariable();
        if (groupVariable instanceof NumericVariable) {
            this.groupVariable.connectFrom((NumericVariable) groupVariable);
        } else {
            this.groupVariable.connectFrom((StringVariable) groupVariable);
        }

        this.groupVariable.getConnection().setUniqueValueSort(0);

        this.groupVariable.setLabel(groupVariable.getLabel());

    }

    public List<Color> getColorList() {
        return colorList;
    }

    public void setColorList(List<Color> colors) {
        this.colorList = colors;
    }

    /**
     * Null until a build runs with fill on, because only that branch of mapFillColor creates the
     * map.
     */
    public StringToColorMap getPieColorMap() {
        return strToColorMap;
    }

    public Variable getColorIndex() {
        return colorIndex;
    }

    /**
     * Registers with the current processor right away. A later build re-registers it on the fresh
     * processor created in summarizeData.
     */
    public void setColorIndex(NumericVariable colorIndex) {
        this.colorIndex = colorIndex;
        if (colorIndex != null) {
            vp.addVariable(this.colorIndex, 0);
        }
    }

    public NumericVectorVariable getFreqVar() {
        return freqVar;
    }

    public void setFreqVar(NumericVectorVariable freqVar) {
        this.freqVar = freqVar;
    }

    /**
     * Returns true and calls construct even when buildInternal returns false for lack of a
     * category or a response source.
     */
    public boolean build() {
        buildInternal();
        renderer.construct();
        return true;
    }

    /**
     * Formatted category and group strings supplied by the caller through setCategoriesArr and
     * setGroupsArr. mapFillColor pairs entry i with colour i, and the lists start empty.
     */
    private ArrayList<String> categoriesList = new ArrayList<String>();
    private ArrayList<String> groupsList = new ArrayList<String>();
    /**
     * Requires a category and at least one response source (explicit, frequency or default).
     * removeSort sets sort code 0 before summarizing, and mapFillColor resets it again. applySort
     * at the end sets the final code from sortOrder.
     */
    private boolean buildInternal() {

        if ((categoryVariable == null) || (responseVarArr == null && defaultResponseVarArr == null && freqVar == null)) {
            return false;
        }

        removeSort();
        rendererModel.setCategoryVariable(categoryVariable);
        rendererModel.setResponseVariableArray(getResponseVars());
        summarizeData();
        // Only non-null when fill is on, since mapFillColor skips building the map otherwise.
        if (strToColorMap != null) {
            rendererModel.setColorMap(strToColorMap);
        }

        // Attributes first, then the "Other" threshold, then the final category sort.
        applyAttrs();
        applyOther();
        applySort();

        return true;
    }

    /**
     * Walks the category's unique formatted values; missing ones use the default missing label.
     * Categories not in the attribute map keep their colour. If the override's transparency is -1
     * (unset), the override colour takes the original colour's alpha. Otherwise alpha is
     * recomputed, so red at 0.5 becomes alpha 127. Runs from mapFillColor only after strToColorMap
     * has been created.
     */
    private void applyCategoryAttrbMap() {

        if (categoryAttrbMap == null) {
            return;
        }
        int catCount = categoryVariable.getUniqueValueCount();

        for (int i = 0; i < catCount; i++) {
            String tempCat = null;
            try {
                tempCat = categoryVariable.getConnection().formattedUniqueValue.getValue(i);
            } catch (MissingValueException e) {
                tempCat = com.ralnoro.graphics.util.gtk.ValueMap.getDefaultMissingValueLabel(e.getMissingValue());
            }
            if (tempCat == null || !categoryAttrbMap.contains(tempCat)) {
                continue;
            }
            Color origColor = strToColorMap.getValue(tempCat);
            FillAttrs fillAttr = categoryAttrbMap.get(tempCat).getFillAttrs();

            Color attrColor;
            double attrTransparency = -1;
            // A null FillAttrs keeps the original colour and leaves transparency at -1, so the
            // original alpha is preserved.
            if (fillAttr == null) {
                attrColor = origColor;
            } else {
                attrColor = fillAttr.getColor();
                attrTransparency = fillAttr.getTransparency();

            }

            // An override with no colour of its own still can change transparency, applied to the
            // original colour.
            if (attrColor == null) {
                attrColor = origColor;
            }

            if (attrTransparency == -1) {
                Color c = new Color(attrColor.getRed(), attrColor.getGreen(), attrColor.getBlue(), origColor.getAlpha());
                strToColorMap.add(tempCat, c);
            } else {
                strToColorMap.add(tempCat, applyTransparency(attrColor, attrTransparency));
            }

        }
    }

    private void applyLabelLocationAndContent() {
        applyDataLabelPlacement();
        applyDataLabelContent();
    }

    /**
     * Content goes to exactly one side and the other side gets NONE, so a label is never drawn
     * both inside and outside.
     */
    private void applyDataLabelContent() {

        switch (dataLabelPlacement) {
            case ARROW:
            case OUTSIDE:
                rendererModel.setOutsideSliceLabelContent(dataLabelContent);
                rendererModel.setInsideSliceLabelContent(DataLabel.NONE);
                break;

            case AUTO:
            case INSIDE:
            case INSIDE_IF_FIT:
            default:
                rendererModel.setInsideSliceLabelContent(dataLabelContent);
                rendererModel.setOutsideSliceLabelContent(DataLabel.NONE);
        }

    }

    /**
     * Only the placement of the side matching the choice is changed; the other side keeps whatever
     * placement it had.
     */
    private void applyDataLabelPlacement() {
        switch (dataLabelPlacement) {
            case ARROW:
                rendererModel.setOutsideSliceLabelPlacement(Placement.ARROW);
                break;
            case OUTSIDE:
                rendererModel.setOutsideSliceLabelPlacement(Placement.BEST);
                break;
            case INSIDE:
                rendererModel.setInsideSliceLabelPlacement(Placement.DEFAULT);
                break;

            case INSIDE_IF_FIT:
                rendererModel.setInsideSliceLabelPlacement(Placement.INSIDE_IF_FIT);
                break;
            case AUTO:
            default:
                rendererModel.setInsideSliceLabelPlacement(Placement.BEST);
                break;
        }
    }

    /**
     * Sends the threshold as a magnitude with a unit name, so the default gives (4, "percent") and
     * MAXSLICE with 10 gives (10, "MaxSlices"). When the "Other" slice is disabled, the magnitude
     * becomes 0 but the unit stays.
     */
    private void applyOther() {
        double magnitude = 0;
        String unitName;
        switch (getOtherThresholdType()) {
            case MAXSLICE:
                magnitude = getOtherMaxSlices();
                unitName = "MaxSlices";
                break;
            case PERCENT:
            default:
                magnitude = getOtherPercent();
                unitName = "percent";
                break;
        }
        if (!isOtherSliceEnabled()) {
            magnitude = 0;
        }
        GTKPieChartRendererModel.GenericMeasure gm = new GTKPieChartRendererModel.GenericMeasure(magnitude, unitName);

        rendererModel.setOtherThreshold(gm);

    }

    /**
     * Sorts raw values, not formatted ones, and uses the code derived from sortOrder. It relies on
     * sortOrder having been set by setCategoryVar.
     */
    private void applySort() {
        sortVariable(convertSortType(sortOrder), false, categoryVariable.getConnection());
    }

    private void sortVariable(int sortType, boolean sortByFormattedValues, Variable var) {
        var.setSortByFormattedValues(sortByFormattedValues);
        var.setUniqueValueSort(sortType);
    }

    /**
     * Code 0 (DATA) on the source variable, so summarizing and colour mapping work against that
     * order.
     */
    private void removeSort() {
        sortVariable(convertSortType(SortOrderType.DATA), false, categoryVariable.getConnection());
    }

    /**
     * DATA maps to code 0, CATEGORY_ASC to 1. sortOrder is non-null once a category is set,
     * and buildInternal returns early before that.
     */
    private int convertSortType(SortOrderType sortType) {
        switch (sortType) {
            case CATEGORY_ASC:
                return 1;
            case DATA:
            default:
                return 0;
        }
    }

    public void paintComponent(Graphics g) {
        renderer.paintComponent(g);
    }

    public void construct() {
        renderer.construct();
    }

    /**
     * With fill off, only registers the category as a group variable and leaves strToColorMap as
     * it was. Otherwise builds parallel key and colour lists from categoriesList. Each colour is
     * chosen in this priority: the colour of an earlier expanded sibling (OLAP only), the fixed
     * fill colour, a colour-index lookup, the missing element's default, and finally the style
     * palette. Transparency is applied to each chosen colour.
     */
    private void mapFillColor() {
        removeSort();
        if (!isFillOn()) {
            vp.addGroupVariable(categoryVariable.getConnection());
            return;
        }
        // idx carries over between iterations and is incremented after each colour. If a
        // colour-index value is missing, the previous idx plus one is used: after entry 2, a
        // missing value picks entry 3.
        int i, idx = 0, clistLen = -1;
        ArrayList<String> keysList = new ArrayList<String>();
        ArrayList<java.awt.Color> colorsList = new ArrayList<java.awt.Color>();
        int catCount = categoriesList.size();
        Map<String, Color> topLevelMap = new HashMap<String, Color>();

        if (colorList != null) {
            clistLen = colorList.size();
        }

        boolean useColorIdx = (colorIndex != null);
        double transp = getTransparencyToApply(fillAttrs);
        Color sliceColor = getFillAttrs().getColor();
        boolean isMissingCategory = false;
        int colorCntr = 0;
        String topLevelCat = null;
        boolean expandedCategory = false;
        // OLAP level values may carry comma-joined paths such as "Asia,China". A path whose text
        // before the first comma differs from the whole value counts as expanded.
        boolean isOlap = categoryVariable.getConnection() instanceof OLAPLevelVariable;

        for (i = 0; i < catCount; i++) {

            topLevelCat = null;
            String tempCat = categoriesList.get(i);
            isMissingCategory = isMissing(tempCat, categoryVariable);

            if (isOlap) {
                topLevelCat = getTopLevelValue(tempCat);
                expandedCategory = !tempCat.equals(topLevelCat);
            }

            keysList.add(tempCat);
            Color topLevelColor = topLevelMap.get(topLevelCat);
            // The first expanded child of a top-level value gets a fresh colour, which is recorded
            // under that top-level value. Later children reuse it, so "Asia,China" and then
            // "Asia,India" share one colour. expandedCategory only changes for OLAP, so it stays
            // false otherwise.
            if (expandedCategory && topLevelColor != null) {
                colorsList.add(topLevelColor);
            } else {
                Color c = Color.white;
                if (sliceColor != null) {
                    c = sliceColor;
                } else if (useColorIdx && colorList != null) {

                    try {
                        // Colour-index values are 1-based and read at row i, the same position as
                        // the category in categoriesList.
                        idx = (int) colorIndex.value.getValue(i) - 1;
                    } catch (MissingValueException ex) {
                        ex.printStackTrace();
                    }
                    // Wraps indexes past the list end: with 12 colours, an index value of 14 gives
                    // idx 13, and 13 % 12 = 1.
                    if (idx >= clistLen) {
                        idx = idx % clistLen;
                    }

                    c = colorList.get(idx);

                } else {
                    // Missing categories do not advance colorCntr, so the next non-missing
                    // category gets the next palette entry.
                    if (isMissingCategory) {
                        c = missingElem.getDefaultColor();
                    } else {
                        c = styleObj.getDataStyleElement(colorCntr).getFillColor();
                        colorCntr++;
                    }
                }
                idx++;
                c = applyTransparency(c, transp);
                colorsList.add(c);
                if (expandedCategory) {
                    topLevelMap.put(topLevelCat, c);
                }
            }
        }

        // Reached in both branches: the category source is registered as the processor's group
        // variable.
        vp.addGroupVariable(categoryVariable.getConnection());

        // Group keys and colours are appended after the category entries, in groupsList order.
        if (rendererModel.isSectorPie() && rendererModel.getSubgroupVariable() != null) {

            keysList.addAll(groupsList);


            ArrayList<Color> groupSlicesColorsList = getColorForGroupSlices();
            colorsList.addAll(groupSlicesColorsList);

        }

        String[] keysArr = new String[keysList.size()];
        keysArr = keysList.toArray(keysArr);

        Color[] colorsArr = new Color[colorsList.size()];
        colorsArr = colorsList.toArray(colorsArr);

        // The map is wired to the category's formatted unique values and initialised. The
        // attribute-map overrides are then written in, and init runs again after they are added.
        strToColorMap = new StringToColorMap(keysArr, colorsArr);
        strToColorMap.addStringPipe(categoryVariable.getConnection().formattedUniqueValue);
        strToColorMap.init(new AInitAction());
        applyCategoryAttrbMap();
        strToColorMap.init(new AInitAction());


        // Sector pies with a subgroup also feed the group's formatted unique values into the same
        // map.
        if (rendererModel.isSectorPie() && rendererModel.getSubgroupVariable() != null) {
            strToColorMap.addStringPipe(groupVariable.getConnection().formattedUniqueValue);
            strToColorMap.init(new AInitAction());

        }
    }

    /**
     * Null counts as not missing. A numeric source shows missing as "." and any other source as
     * blank, both compared after trimming, so "  .  " on a numeric variable is missing.
     */
    private boolean isMissing(String str, Variable var) {
        if (str == null) {
            return false;
        }
        var = var.getConnection();

        if (var instanceof NumericVariable) {
            return ".".equals(str.trim());
        }
        return ("".equals(str.trim()));
    }

    /**
     * Follows the category colour rules without OLAP sibling reuse. The colour index is read at
     * row i again, so group i uses the same index row as category i. The palette counter restarts
     * at 0, so the first non-missing group gets the same palette entry as the first non-missing
     * category.
     */
    private ArrayList<Color> getColorForGroupSlices() {
        int i;
        ArrayList<Color> groupSlicesColorsList = new ArrayList<Color>();
        int idx = 0, clistLen = -1;
        if (colorList != null) {
            clistLen = colorList.size();
        }
        int groupCount = groupsList.size();
        boolean useColorIdx = (colorIndex != null);
        boolean isMissingGroup = false;
        int colorCntr = 0;
        Color sliceColor = getFillAttrs().getColor();
        double transp = getTransparencyToApply(fillAttrs);


        for (i = 0; i < groupCount; i++) {

            String eachGroup = groupsList.get(i);
            isMissingGroup = isMissing(eachGroup, groupVariable);
            Color c = Color.white;
            if (sliceColor != null) {
                c = sliceColor;
            } else if (useColorIdx && colorList != null) {

                try {
                    idx = (int) colorIndex.value.getValue(i) - 1;
                } catch (MissingValueException ex) {
                    ex.printStackTrace();
                }
                if (idx >= clistLen) {
                    idx = idx % clistLen;
                }

                c = colorList.get(idx);

            } else {
                if (isMissingGroup) {
                    c = missingElem.getDefaultColor();
                } else {
                    c = styleObj.getDataStyleElement(colorCntr).getFillColor();
                    colorCntr++;
                }
            }
            idx++;
            c = applyTransparency(c, transp);
            groupSlicesColorsList.add(c);
        }

        return groupSlicesColorsList;
    }

    /**
     * -1 marks an unset transparency: an attribute holding -1 with dataTransparency 0.3 yields
     * 0.3.
     */
    private double getTransparencyToApply(ColorAttr attr) {
        return attr.getTransparency() == -1d?dataTransparency:attr.getTransparency();
    }

    public GTKPieChartRendererModel getModel() {
        return rendererModel;
    }

    public int getStatistic() {
        return statistic;
    }

    public void setStatistic(int statistic) {
        this.statistic = statistic;
    }

    public boolean isFillOn() {
        return rendererModel.isFillEnabled();
    }

    public void setFillOn(boolean fillOn) {
        rendererModel.setFillEnable(fillOn);

    }

    public boolean isOutlineOn() {
        return rendererModel.getOutlineLineStyle().isVisible();
    }

    public void setOutlineOn(boolean outlineOn) {
        rendererModel.getOutlineLineStyle().setVisible(outlineOn);
    }

    /**
     * Transparency is the see-through fraction, and alpha is 255 × (1 − t) truncated, so 0.25
     * gives 191. A value of 0 returns the colour unchanged, keeping its own alpha. For t outside
     * 0..1, alpha falls outside 0..255, which java.awt.Color rejects with
     * IllegalArgumentException.
     */
    public static Color applyTransparency(Color c, double transparency) {
        if((c == null) || (transparency == 0d)){
            return c;
        }
        int alpha = (int) (255 * (1 - transparency));        
        return new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha);
    }

    public double getDataTransparency() {
        return dataTransparency;
    }

    public void setDataTransparency(double dataTransparency) {
        this.dataTransparency = dataTransparency;
    }

    public FillAttrs getFillAttrs() {
        return fillAttrs;
    }

    /**
     * A replaced attribute object takes effect at the next build, when mapFillColor and applyAttrs
     * read it.
     */
    public void setFillAttrs(FillAttrs fillAttrs) {
        this.fillAttrs = fillAttrs;
    }

    public FillAttrs getOtherFillAttrs() {
        return otherFillAttrs;
    }

    public void setOtherFillAttrs(FillAttrs otherFillAttrs) {
        this.otherFillAttrs = otherFillAttrs;
    }

    public LineAttrs getOutLineAttrs() {
        return outLineAttrs;
    }

    public void setOutLineAttrs(LineAttrs outLineAttrs) {
        this.outLineAttrs = outLineAttrs;
    }

    public TextAttrs getSliceLabelTextAttrs() {
        return sliceLabelTAttrs;
    }

    /**
     * Text attributes reach the model only through applyTextAttrs, which runs during build.
     */
    public void setSliceLabelTextAttrs(TextAttrs sliceLabelTAttrs) {
        this.sliceLabelTAttrs = sliceLabelTAttrs;
    }

    public TextAttrs getGroupLabelTextAttrs() {
        return groupLabelTAttrs;
    }

    public void setGroupLabelTextAttrs(TextAttrs groupLabelTAttrs) {
        this.groupLabelTAttrs = groupLabelTAttrs;
    }

    public TextAttrs getGroupValueTextAttrs() {
        return groupValueTAttrs;
    }

    public void setGroupValueTextAttrs(TextAttrs groupValueTAttrs) {
        this.groupValueTAttrs = groupValueTAttrs;
    }

    /**
     * Copies colour (with transparency), stipple factor, stipple pattern and width onto the
     * model's outline LineStyle, which is edited in place.
     */
    private void translateLineAttrs() {
        LineStyle gtkLineStyle = rendererModel.getOutlineLineStyle();
        gtkLineStyle.setColor(applyTransparency(outLineAttrs.getColor(), getTransparencyToApply(outLineAttrs)));
        gtkLineStyle.setStippleFactor(outLineAttrs.stippleFactor);
        gtkLineStyle.setStipplePattern(outLineAttrs.stipplePattern);
        gtkLineStyle.setWidth(outLineAttrs.width);
    }

    /**
     * One 1.0 per category observation, so five values give [1, 1, 1, 1, 1].
     */
    private void createDefaultResponse() {
        String defaultResponseLabel = ResourceLoader.getResourceString(rb, "Pie.defaultresponselabel.txt", "Response");
        int n = categoryVariable.getValueCount();
        double[] count = new double[n];
        for (int i = 0; i < n; i++) {
            count[i] = 1;
        }
        NumericVectorVariable defResponseVar = new NumericVectorVariable();
        defResponseVar.connectFrom(count);
        defResponseVar.setLabel(defaultResponseLabel);
        setDefaultResponseVars(defResponseVar);
    }

    /**
     * Discards the previous processor and starts again. Subgroup and category formatted values
     * stop raising missing-value exceptions. The colour index is registered before mapFillColor
     * reads it, and a numeric category is added with code 12 after colour mapping.
     */
    private boolean summarizeData() {
        vp.removeAllVariables();
        vp = new VariableProcessor();

        rendererModel.setSubgroupVariable(null);
        if (groupVariable != null) {
            rendererModel.setSubgroupVariable(groupVariable);
            groupVariable.getConnection().setFormattedValueMissingValueExceptionsEnabled(false);
            vp.addGroupVariable(groupVariable.getConnection());
        }
        categoryVariable.getConnection().setFormattedValueMissingValueExceptionsEnabled(false);

        setCategoryStringsList();
        if (colorIndex != null) {
            vp.addVariable(colorIndex, 0);
        }
        mapFillColor();
        if (categoryVariable.getConnection() instanceof NumericVariable) {
            vp.addVariable(categoryVariable.getConnection(), 12);
        }
        // Explicit responses get the statistic code. If freqVar is also set, it is added as well,
        // without a statistic.
        if (responseVarArr != null && responseVarArr.length > 0) {
            for (Variable v : responseVarArr) {
                if (v != null) {
                    vp.addVariable(v, getStatistic());
                }
            }
        }
        if (freqVar != null) {
            vp.addVariable(freqVar);
        }
        // defaultResponseVarArr is non-null here because buildInternal returns early without a
        // category, and setting a category creates it.
        if (responseVarArr == null && freqVar == null) {
            for (Variable v : defaultResponseVarArr) {
                vp.addVariable(v);
            }
        }
        if (isToolTipVarSet()) {
            for (int i = 0; i < toolTipVarArr.length; i++) {
                if (toolTipVarArr[i] instanceof NumericVariable) {
                    vp.addVariable(toolTipVarArr[i], getStatistic());
                } else { // other instanceof StringVariable
                    vp.addVariable(toolTipVarArr[i], 12);
                }
            }
        }

        if (urlVar != null) {
            vp.addVariable(urlVar, 12);
        }
        if (otherVariableArr != null) {
            for (Variable v : otherVariableArr) {
                if (v instanceof NumericVariable) {
                    vp.addVariable(v, getStatistic());
                } else { // other instanceof StringVariable
                    vp.addVariable(v, 12);
                }
            }
        }

        // Forces missing categories out for sector pies with a subgroup. The field stays false for
        // later builds unless reset through setIncludeMissingCategory.
        if (rendererModel.isSectorPie()) {
            if (rendererModel.getSubgroupVariable() != null) {
                includeMissingCategory = false;
            }
        }

        // With clause "x>1" and a category named region, the result is "x>1 and (not (region is
        // missing))". Without a clause, only the parenthesised test remains.
        String newWhereClause = whereClause;
        if (excludeMissingCategory()) {
            String missingCatExp = "(" + "not (" + categoryVariable.getName() + " is missing" + "))";
            newWhereClause = (newWhereClause == null) ? missingCatExp : newWhereClause + " and " + missingCatExp;
        }
        if (excludeMissingGroup() && groupVariable != null) {
            String missingGrpExp = "(" + "not (" + groupVariable.getName() + " is missing" + "))";
            newWhereClause = (newWhereClause == null) ? missingGrpExp : newWhereClause + " and " + missingGrpExp;
        }

        vp.setWhereExpression(newWhereClause);

        // The boolean pipe is added to the processor as a numeric vector, and its value pipe goes
        // to the model.
        if (chPipe != null) {
            NumericVectorVariable nv = new NumericVectorVariable();
            nv.connectFrom(chPipe);
            vp.addVariable(nv);
            rendererModel.setCHPipe(nv.value);
        }

        return true;
    }

    private void setDefaultResponseVars(NumericVariable... responseVar) {
        this.defaultResponseVarArr = responseVar;
    }

    /**
     * The "Other" colour uses its own transparency, or dataTransparency when the attribute holds
     * -1.
     */
    private void applyAttrs() {
        translateLineAttrs();
        applyTextAttrs();

        double trnsp = getTransparencyToApply(otherFillAttrs);
        Color othColr = applyTransparency(otherFillAttrs.getColor(), trnsp);

        rendererModel.setOtherColor(othColr);
    }

    public NumericVariable[] getResponseVars() {
        return getResponseVarsInternal();
    }

    /**
     * Precedence is explicit responses, then frequency, then default: with no responses but a
     * frequency, a one-element array holding freqVar is returned.
     */
    private NumericVariable[] getResponseVarsInternal() {
        if (responseVarArr != null) {
            return responseVarArr;
        }
        if (freqVar != null) {
            return new NumericVariable[]{freqVar};
        }
        return defaultResponseVarArr;

    }

    public int getOtherMaxSlices() {
        return otherMaxSlices;
    }

    public void setOtherMaxSlices(int maxSlices) {
        otherMaxSlices = maxSlices;
    }

    public double getOtherPercent() {
        return otherPercent;
    }

    public void setOtherPercent(double otherPercent) {
        this.otherPercent = otherPercent;
    }

    public OtherSliceType getOtherThresholdType() {
        return otherThresholdType;
    }

    public void setOtherThresholdType(OtherSliceType otherThresholdType) {
        this.otherThresholdType = otherThresholdType;
    }

    /**
     * MAXSLICE truncates the value to int, so 7.9 becomes 7. The threshold type is recorded in
     * both cases.
     */
    public void setOtherThreshold(double otherMaxVal, OtherSliceType otherThresholdType) {
        switch (otherThresholdType) {
            case MAXSLICE:
                setOtherMaxSlices((int) otherMaxVal);
                break;
            case PERCENT:
            default:
                setOtherPercent(otherMaxVal);
                break;
        }
        setOtherThresholdType(otherThresholdType);
    }

    public Variable[] getToolTipVars() {
        return toolTipVarArr;
    }

    /**
     * Each entry should be a NumericVariable or StringVariable; summarizeData adds the numeric
     * ones with the statistic and all others with code 12.
     */
    public void setToolTipVars(Variable... toolTipVarArr) {
        this.toolTipVarArr = toolTipVarArr;
    }

    public void setOtherVariableArr(Variable... otherVariableArr) {
        this.otherVariableArr = otherVariableArr;
    }

    public boolean isOtherSliceEnabled() {
        return otherSlice;
    }

    public void setShowOtherSlice(boolean otherSlice) {
        this.otherSlice = otherSlice;
    }

    public LabelPlacement getDataLabelPlacement() {
        return dataLabelPlacement;
    }

    /**
     * Unlike most settings, the placement reaches the model immediately, together with the current
     * content.
     */
    public void setDataLabelPlacement(LabelPlacement dataLabelPlacement) {
        this.dataLabelPlacement = dataLabelPlacement;
        applyLabelLocationAndContent();
    }

    public DataLabel getDataLabelContent() {
        return dataLabelContent;
    }

    /**
     * Re-applies both placement and content to the model immediately, and reads
     * dataLabelPlacement, which init sets before this.
     */
    public void setDataLabelContent(DataLabel dataLabelContent) {
        this.dataLabelContent = dataLabelContent;
        applyLabelLocationAndContent();
    }

    public String getOtherLabel() {
        return rendererModel.getOtherSliceLabel();
    }

    public void setOtherLabel(String otherLabel) {
        rendererModel.setOtherSliceLabel(otherLabel);
    }

    public double getStartAngle() {
        return rendererModel.getStartAngle();
    }

    public void setStartAngle(double startAngle) {
        rendererModel.setStartAngle(startAngle);
    }

    public DataLabel getGroupLabelPlacement() {
        return rendererModel.getSubgroupLabelPlacement();
    }

    public void setGroupLabelPlacement(DataLabel groupLabelPlacement) {
        rendererModel.setSubgroupLabelPlacement(groupLabelPlacement);
    }

    public String[] getExplodedCategories() {
        return rendererModel.getExplodedCategories();
    }

    public void setExplodedCategories(String... explodedCategories) {
        rendererModel.setExplodedCategories(explodedCategories);
    }

    public boolean isExplodingOtherSlice() {
        return rendererModel.isExplodingOtherSlice();
    }

    public void setExplodeOtherSlice(boolean b) {
        rendererModel.setExplodeOtherSlice(b);
    }

    public DecimalFormat getPercentFormat() {
        return rendererModel.getPercentFormat();
    }

    public void setPercentFormat(DecimalFormat df) {
        rendererModel.setPercentFormat(df);
    }

    public boolean isClockwiseDirection() {
        return rendererModel.isReverseDirection();
    }

    /**
     * True turns on the model's reverse-direction flag.
     */
    public void setClockwiseDirection(boolean clockwiseDirection) {
        rendererModel.setReverseDirection(clockwiseDirection);
    }

    public double getRingGap() {
        return rendererModel.getRingGap();
    }

    public void setRingGap(double ringGap) {
        rendererModel.setRingGap(ringGap);
    }

    public String[] getInvisibleCategories() {
        return rendererModel.getInvisibleCategories();
    }

    public void setInvisibleCategories(String... invisibleCategories) {
        rendererModel.setInvisibleCategories(invisibleCategories);
    }

    public Skin getSkin() {
        return rendererModel.getSkin();
    }

    public void setSkin(Skin skin) {
        rendererModel.setSkin(skin);
    }

    public boolean isToolTipVarSet() {
        return (toolTipVarArr != null);
    }

    public GTKPieChartRenderer getRenderer() {
        return renderer;
    }

    public boolean isOtherSliceVisible() {
        return rendererModel.isOtherSliceVisible();
    }

    public void setVisibleOtherSlice(boolean b) {
        rendererModel.setVisibleOtherSlice(b);
    }

    /**
     * Rebuilds, then gathers entries from every pie. Duplicates are dropped using LegendEntry
     * equality, and the last "Other" entry seen is appended after sorting. For stacked sector pies
     * with a subgroup, group entries come first. For OLAP categories, labels are cut to their
     * top-level value and adjacent items with equal label and symbol are merged.
     */
    public LegendItem[] getLegendItems(int attrType) {
        build();
        GTKPie[] pies = renderer.getPieComponents();
        ArrayList<GTKPie.LegendEntry> entries = new ArrayList<GTKPie.LegendEntry>();
        GTKPie.LegendEntry other = null;
        ArrayList<GTKPie.LegendEntry> groupSlicesEntries = new ArrayList<GTKPie.LegendEntry>();
        for (GTKPie p : pies) {
            List<GTKPie.LegendEntry> legendItemsList = p.getLegendItems();
            for (GTKPie.LegendEntry le : legendItemsList) {

                if (le.isOther) {
                    other = le;
                } else if ((rendererModel.isSectorPie()) && (rendererModel.getSubgroupVariable() != null) && (rendererModel.isSubgroupStacked())) {

                    if (le.isSubGroup()) {
                        groupSlicesEntries.add(le);
                    } else {
                        if (!entries.contains(le)) {
                            entries.add(le);
                        }
                    }
                } else {
                    if (!entries.contains(le)) {
                        entries.add(le);
                    }
                }
            }
        }

        if ((rendererModel.isSectorPie()) && (rendererModel.getSubgroupVariable() != null) && (rendererModel.isSubgroupStacked())) {
            groupSlicesEntries.addAll(entries);
            entries = groupSlicesEntries;
        }
        boolean isOLAP = categoryVariable.getConnection() instanceof OLAPLevelVariable;

        ArrayList<LegendItem> legItemsList = new ArrayList<LegendItem>();
        for (GTKPie.LegendEntry entry : entries) {
            legItemsList.add(createLegendItem(entry, isOLAP));
        }

        Collections.sort(legItemsList, new LegendOrderComparator());

        if (other != null) {
            legItemsList.add(createLegendItem(other, isOLAP));
        }

        if (isOLAP) {
            for (LegendItem item : legItemsList) {
                item.setLabel(getTopLevelValue(item.getLabel()));
            }

            // i is stepped back after a removal so the item that moved into slot i is compared
            // with the same predecessor: labels A, A, A collapse to one.
            for (int i = 1; i < legItemsList.size(); i++) {

                LegendItem previous = legItemsList.get(i - 1);
                LegendItem current = legItemsList.get(i);
                if (previous.getLabel().equals(current.getLabel()) && previous.getSymbolAttrs().equals(current.getSymbolAttrs())) {
                    legItemsList.remove(current);
                    i--;
                }
            }
        }
        LegendItem[] legendItems = new LegendItem[legItemsList.size()];
        legendItems = legItemsList.toArray(legendItems);
        return legendItems;
    }

    /**
     * Fill comes from the entry's colour; every item shares outLineAttrs and takes its label from
     * the entry's category. The skin image is loaded again for each item.
     */
    private LegendItem createLegendItem(GTKPie.LegendEntry entry, boolean isOLAP) {
        FillAttrs fa = new FillAttrs(entry.color);
        LegendItem legend = new LegendItem(fa, outLineAttrs, entry.category, null);
        legend.setSkinImage(getLegendSkinImage());
        legend.setFillType(1);
        legend.setSkinType(RendererUtil.getSkinType(rendererModel.getSkin()));
        return legend;

    }

    /**
     * Maps each formatted unique category value to its position, filled by setCategoryStringsList
     * and read by the legend comparator.
     */
    private HashMap<String, Integer> catStrMap;

    /**
     * Numeric categories are sorted with code 1 and others with code 0 before positions are
     * recorded. Missing values are keyed by the default missing label. A repeated formatted string
     * keeps the last position, since HashMap.put overwrites.
     */
    private void setCategoryStringsList() {

        catStrMap = new HashMap();
        Variable tempVar = categoryVariable.getConnection();
        int i;

        if (tempVar instanceof NumericVariable) {
            tempVar.setUniqueValueSort(1);
        } else {
            tempVar.setUniqueValueSort(0);
        }

        int catCount = tempVar.getUniqueValueCount();
        for (i = 0; i < catCount; i++) {
            String catStr;
            try {
                catStr = tempVar.formattedUniqueValue.getValue(i);
            } catch (MissingValueException ex) {
                catStr = com.ralnoro.graphics.util.gtk.ValueMap.getDefaultMissingValueLabel(ex.getMissingValue());
            }
            catStrMap.put(catStr, i);
        }
    }
    /**
     * For sector pies every pair compares equal, and Collections.sort is stable, so collection
     * order is kept. Otherwise nulls come first and items are ordered by category position. This
     * relies on every label being a key of catStrMap: positions 3 and 1 return 2, so the second
     * item sorts first.
     */
    private class LegendOrderComparator implements Comparator<LegendItem> {

        public int compare(LegendItem legItem1, LegendItem legItem2) {
            if (rendererModel.isSectorPie()) {
                return 0;
            }

            if (legItem1 == null && legItem2 == null) {
                return 0;
            } else if (legItem1 == null) {
                return -1;
            } else if (legItem2 == null) {
                return 1;
            }

            String legItem1Label = legItem1.getLabel();
            String legItem2Label = legItem2.getLabel();
            int legItem1Loc = catStrMap.get(legItem1Label);
            int legItem2Loc = catStrMap.get(legItem2Label);
            return (legItem1Loc - legItem2Loc);
        }
    }

    /**
     * Only the PRESSED skin has an image, res/Legend.png next to this class.
     * MediaTracker.waitForAll blocks until loading finishes. Any exception leaves whatever
     * reference getImage returned, and every other skin gets null.
     */
    private Image getLegendSkinImage() {
        Image skinImage = null;
        URL url = null;
        switch (rendererModel.getSkin()) {
            case PRESSED:
                url = Pie.class.getResource("res/" + "Legend.png");
                Channel channel = renderer.getChannel();
                Component c = channel.getComponent();
                MediaTracker tracker = new MediaTracker(c);
                try {
                    skinImage = Toolkit.getDefaultToolkit().getImage(url);
                    tracker.addImage(skinImage, 0);
                    tracker.waitForAll();
                } catch (Exception ex) {
                }
                return skinImage;
        }
        return null;
    }

    public boolean hasLegend(int attrType) {
        return true;
    }

    /**
     * The model stores the inverse flag, so true sets 2D off.
     */
    public void set3D(boolean b) {
        rendererModel.set2D(!b);
    }

    public boolean is3D() {
        return rendererModel.is3D();
    }

    /**
     * Sector pies return an empty string. Otherwise a non-null slice detail is required, or a
     * RuntimeException is thrown. The processed pipes are initialised with the renderer's channel
     * before reading, and one "label=value" line per variable is joined with newlines, with none
     * trailing. A caller-supplied tooltip array needs at least one element, since its last entry
     * is indexed directly.
     */
    public String getFormattedDataTip(GTKPieSelectDetail psd) {
        if (rendererModel.isSectorPie()) {
            return "";
        }
        if (psd == null) {
            throw new RuntimeException("Can't process the formatted data tip for null GTKPieSelectDetail");
        }
        if (psd.getType() != GTKPieSelectDetail.DETAIL_TYPE_SLICE) {
            throw new RuntimeException("Can't process the formatted data tip for type other than DETAIL_TYPE_SLICE ");
        }
        Variable[] allTooltipVars;
        if (toolTipVarArr == null) {
            List<Variable> v = new ArrayList<Variable>();
            v.add(renderer.getModel().getCategoryVariable());
            v.add(getResponseVars()[0]);
            if (getGroupVariable() != null) {
                v.add(getGroupVariable());
            }
            allTooltipVars = v.toArray(new Variable[v.size()]);
        } else {
            allTooltipVars = toolTipVarArr;
        }
        AInitAction ia = new AInitAction(renderer.getChannel());
        psd.pie.processedResponse.init(ia);
        psd.pie.processedCategory.init(ia);
        psd.pie.processedSubgroup.init(ia);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < allTooltipVars.length - 1; i++) {
            addToolTip(allTooltipVars[i], sb, psd);
            sb.append("\n");
        }
        addToolTip(allTooltipVars[allTooltipVars.length - 1], sb, psd);
        return sb.toString();
    }

    public Vector computeSelectableShapes() {
        return this.renderer.getNetworkRoot().computeSelectableShapes();
    }

    /**
     * Matches by variable name: category, then first response, then subgroup. Any other variable
     * is read from its own formatted values at the processed index; a missing value shows "." for
     * numeric variables and "" otherwise.
     */
    private void addToolTip(Variable v, StringBuilder sb, GTKPieSelectDetail psd) {
        String vName = v.getName();
        if (vName.equals(renderer.getModel().getCategoryVariable().getName())) {
            sb.append(getCategoryFormattedValue(psd, v));
        } else if (vName.equals(getResponseVars()[0].getName())) {
            sb.append(getResponseFormattedValue(psd, v));
        } else if (renderer.getModel().getSubgroupVariable() != null
                && vName.equals(renderer.getModel().getSubgroupVariable().getName())) {
            sb.append(getGroupFormattedValue(psd, v));
        } else {
            String formattedVal;
            try {
                formattedVal = v.formattedValue.getValue(psd.getProcessedIndex());
            } catch (MissingValueException ex) {
                formattedVal = (v instanceof NumericVariable) ? "." : "";
            }
            sb.append(v.getLabel()).append("=").append(formattedVal);
        }
    }

    /**
     * Reads the selected pie's processed category at the processed index and runs it through the
     * variable's formatter.
     */
    private String getCategoryFormattedValue(GTKPieSelectDetail psd, Variable v) {
        String tip = v.getLabel() + "=";
        try {
            String value = psd.pie.processedCategory.getValue(psd.getProcessedIndex());
            return tip + v.getFormatter().format(value);
        } catch (MissingValueException mve) {
            String value = (v instanceof NumericVariable) ? "." : "";
            return tip + value;
        }

    }

    /**
     * Same as the category case, but reads the processed response pipe.
     */
    private String getResponseFormattedValue(GTKPieSelectDetail psd, Variable v) {
        String tip = v.getLabel() + "=";
        try {
            Object value = psd.pie.processedResponse.getValue(psd.getProcessedIndex());
            return tip + v.getFormatter().format(value);
        } catch (MissingValueException mve) {
            String value = (v instanceof NumericVariable) ? "." : "";
            return tip + value;
        }


    }

    /**
     * Same pattern, but reads the processed subgroup pipe.
     */
    private String getGroupFormattedValue(GTKPieSelectDetail psd, Variable v) {
        String tip = v.getLabel() + "=";
        try {
            Object value = psd.pie.processedSubgroup.getValue(psd.getProcessedIndex());
            return tip + v.getFormatter().format(value);
        } catch (MissingValueException mve) {
            String value = (v instanceof NumericVariable) ? "." : "";
            return tip + value;
        }


    }

    public boolean excludeMissingGroup() {
        return !includeMissingGroup;
    }

    public void setIncludeMissingGroup(boolean b) {
        this.includeMissingGroup = b;
    }

    public boolean excludeMissingCategory() {
        return !includeMissingCategory;
    }

    public void setIncludeMissingCategory(boolean b) {
        this.includeMissingCategory = b;
    }

    public Variable getURLVariable() {
        return urlVar;
    }

    public void setURLVariable(Variable v) {
        urlVar = v;
    }

    /**
     * Finds the selected slice's category among the category's unique formatted values, then reads
     * the URL variable at that unique-value position. If the category cannot be read or is not
     * found, an empty string is returned. A category "B" at unique position 1 reads URL row 1.
     */
    public String getURL(GTKPieSelectDetail psd) {
        String cat = null;
        int index = -1;
        try {
            cat = psd.pie.processedCategory.getValue(psd.getProcessedIndex());
        } catch (MissingValueException e) {
        }

        int c = categoryVariable.getUniqueValueCount();
        for (int i = 0; i < c; i++) {
            try {
                String val = categoryVariable.formattedUniqueValue.getValue(i);
                if (val.equals(cat)) {
                    index = i;
                    break;
                }

            } catch (MissingValueException e) {
            }
        }

        if (index == -1) {
            return "";
        }
        return getURL(index);
    }

    /**
     * Without a URL variable, or when the value is missing, an empty string is returned.
     */
    private String getURL(int index) {
        String url;
        if (urlVar == null) {
            return "";
        }
        try {
            url = urlVar.formattedValue.getValue(index);
        } catch (MissingValueException mve) {
            url = "";
        }
        return url;
    }

    public void setAntialiasedText(boolean b) {
        rendererModel.setAntialiasedText(b);
    }

    public void setAntialiasedGraphics(boolean b) {
        rendererModel.setAntialiasedGraphics(b);
    }

    public void setWhereClause(String clause) {
        this.whereClause = clause;
    }

    public void setGroupGapDimension(com.ralnoro.graphics.util.gtk.render.RendererUtil.GroupGapDimension dim) {
        rendererModel.setGroupGapDimension(dim);
    }

    public void addLogEventListener(GTKLogEventListener listener) {
        renderer.addLogEventListener(listener);
    }

    public void removeLogEventListener(GTKLogEventListener listener) {
        renderer.removeLogEventListener(listener);
    }

    public void removeAllLogEventListener() {
        renderer.removeAllLogEventListener();
    }

    /**
     * Keeps the text before the first comma, so "Asia,China" becomes "Asia". A string with no
     * comma, or one starting with a comma, comes back unchanged.
     */
    private static String getTopLevelValue(String str) {
        int idx = str.indexOf(",");
        if (idx > 0) {
            str = str.substring(0, idx);
        }
        return str;
    }

    public void setCHImage(Image img) {
        rendererModel.setCHImage(img);
    }

    public void setCHPipe(BooleanPipe bv) {
        chPipe = bv;
    }

    /**
     * Read only by the palette and missing-value branches of the colour mapping, when no fixed
     * fill colour or colour index applies.
     */
    private Style styleObj;
    private DataStyleElement missingElem;

    public void setStyle(Style s) {
        styleObj = s;
    }

    public void setMissingStyleElement(DataStyleElement dseObj) {
        missingElem = dseObj;
    }

    /**
     * Stores the caller's list itself. Its order must match the colour-index rows, and its strings
     * serve as the colour-map keys.
     */
    public void setCategoriesArr(ArrayList<String> arr) {
        categoriesList = arr;
    }

    public void setGroupsArr(ArrayList<String> arr) {
        groupsList = arr;
    }
}
