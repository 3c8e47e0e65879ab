/*
 * Turns x and y variables, with optional color and frequency variables, into a two-dimensional
 * grid of bins for a heat map, and exposes each non-empty bin as one row of new vector variables.
 * Callers set the input variables and binning options, then call computeBins, which hands the
 * counting to BinUtilities.doBivariateBinning, fills xbins, ybins and binValues, and then builds
 * the result variables from them. Two index maps link grid cells and rows of those variables in
 * both directions, so a selection or an observation can be traced back to its bin. The accessors
 * for counts, colors, observation indices, ranges, bin sizes and ticks read the state left by the
 * last computeBins call, and dispose disconnects every variable held and drops the references.
 */
package com.ralnoro.graphics.common.heatmap;

import com.ralnoro.graphics.applets.statgraph.sgchart.range.ContinuousRange;
import com.ralnoro.graphics.applets.statgraph.sgchart.range.DataRange;
import com.ralnoro.graphics.util.Bin;
import com.ralnoro.graphics.util.BinUtilities;
import com.ralnoro.graphics.util.BinValues;
import com.ralnoro.graphics.util.gtk.AInitAction;
import com.ralnoro.graphics.util.gtk.NumericVariable;
import com.ralnoro.graphics.util.gtk.NumericVectorVariable;
import com.ralnoro.graphics.util.gtk.StringVariable;
import com.ralnoro.graphics.util.gtk.StringVectorVariable;
import com.ralnoro.graphics.util.gtk.Variable;
import com.ralnoro.graphics.util.gtk.gl.SelectResult;

import java.awt.Point;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * HeatmapBinningUtility is a class for managing the binned data of a heat map graph
 */
public class HeatmapBinningUtility {

    // original variables
    protected Variable xVariable;
    protected Variable yVariable;
    protected Variable colorVariable;
    /**
     * Passed unchanged to the bivariate binning as its frequency input; this class reads it
     * nowhere else apart from dispose.
     */
    protected NumericVariable frequencyVariable;
    
    // binning options
    protected int xNumberOfBins = 10;
    /**
     * Bin counts per axis default to 10; they are passed to the binning and also divide the range
     * width in computeBinSize.
     */
    protected int yNumberOfBins = 10;

    /**
     * Explicit boundaries are passed straight to the binning call; they stay null unless a setter
     * is used.
     */
    protected double[] xBinBoundaries = null;
    protected double[] yBinBoundaries = null;

    // compute binning variables
    protected Vector<Bin> xbins, ybins; // storage for the bins
    protected Integer[] binIndex;  // index of bins
    /**
     * Holds per-cell counts, colors and observation indices; it is replaced on each computeBins
     * call and stays null before the first one.
     */
    protected BinValues binValues;

    // binning options
    protected boolean xBinToDataRange = false;
    /**
     * Boundary settings are opaque ints here and are only forwarded to the binning call.
     */
    protected int xBoundary = 0;

    protected boolean yBinToDataRange = false;
    protected int yBoundary = 0;

    protected Vector[] binPositionAndLengthArrays = null;

    // resulting variables
    private Variable xBinVariable = null;
    private Variable yBinVariable = null;
    private Variable binCountVariable = null;
    private Variable binColorVariable = null;

    // index conversion to variable index map
    private int[][] xyBinToVariableIndexMap = null;
    /**
     * The inverse of the array above: row index to Point(x bin, y bin). Insertion order follows
     * row order.
     */
    private LinkedHashMap<Integer, Point> binVarIndexToBinMap = null;

    // variable characteristics after binning
    private DataRange xRange = null;
    private DataRange yRange = null;
    /**
     * Width of one bin along each axis; NaN until computeBins has run.
     */
    private double xBinSize = Double.NaN;
    private double yBinSize = Double.NaN;


    public Variable getXVariable() {
        return xVariable;
    }

    public void setXVariable(Variable variable) {
        xVariable = variable;
    }

    public Variable getYVariable() {
        return yVariable;
    }

    public void setYVariable(Variable variable) {
        yVariable = variable;
    }

    public Variable getColorVariable() {
        return colorVariable;
    }

    public void setColorVariable(Variable variable) {
        colorVariable = variable;
    }

    public NumericVariable getFrequencyVariable() {
        return frequencyVariable;
    }

    public void setFrequencyVariable(NumericVariable variable) {
        frequencyVariable = variable;
    }

    /**
     * Computes bins using input options
     *
     * @param xDataRange data range for x axis
     * @param yDataRange data range for y axis
     * @param xAxisIsDiscrete whether x axis is categorical
     * @param yAxisIsDiscrete whether y axis is categorical
     */
    public void computeBins(DataRange xDataRange, DataRange yDataRange, boolean xAxisIsDiscrete, boolean yAxisIsDiscrete) {
        // Without both axis variables nothing is computed, and results from any earlier call stay
        // in place.
        if (xVariable == null || yVariable == null) {
            return;
        }

        this.xRange = xDataRange;
        this.yRange = yDataRange;

        // A fresh BinValues per call keeps counts from an earlier binning out of the new grid.
        binValues = new BinValues();

        // reset bins
        if(xbins == null){
            xbins = new Vector<>();
        }else{
            xbins.clear();
        }
        if(ybins == null){
            ybins = new Vector<>();
        }else{
            ybins.clear();
        }

        BinUtilities.doBivariateBinning(
                xVariable, xDataRange, xAxisIsDiscrete, xNumberOfBins, xBinBoundaries, xBoundary, xBinToDataRange, 
                yVariable, yDataRange, yAxisIsDiscrete, yNumberOfBins, yBinBoundaries, yBoundary, yBinToDataRange,
                frequencyVariable, colorVariable, 
                xbins, ybins, binValues);

        // Must follow the binning, since it reads the counts and bins just produced.
        buildVariablesFromBins(xVariable, yVariable, xbins, ybins, binValues);

        // save bin size
        if (xDataRange instanceof ContinuousRange) {
            // For a continuous range the width is (max - min) / bins, e.g. a range of 0 to 50 with
            // 10 bins gives 5. It uses the bin-count setting, not xbins.size() or any explicit
            // boundaries. Any other range counts each category as width 1.
            xBinSize = computeBinSize((ContinuousRange) xDataRange, xNumberOfBins);
        } else {
            xBinSize = 1;
        }

        if (yDataRange instanceof ContinuousRange) {
            yBinSize = computeBinSize((ContinuousRange) yDataRange, yNumberOfBins);
        } else {
            yBinSize = 1;
        }

    }

    /**
     * Returns NaN for a null range or a non-positive bin count, so there is never a division by
     * zero.
     */
    private double computeBinSize(ContinuousRange cr, int numBins) {
        if (cr != null && numBins > 0) {
            return (cr.getMax() - cr.getMin())/numBins;
        }
        return Double.NaN;

    }

    /**
     * Build new variables to represent 2D binning information created in computeBins().
     * All empty bins are excluded. One resulting variable represents the x axis bin values,
     * one represents the y axis bin values, and one represents the number of observations in the bin.
     */
    private void buildVariablesFromBins(Variable xVar, Variable yVar, Vector<Bin> xbins, Vector<Bin> ybins, BinValues binValues) {

        if (xVar == null || xbins == null || yVar == null || ybins == null) {
            return;
        }

        // Discreteness here comes from the variable type, not from the axis flags given to
        // computeBins.
        boolean xDiscrete = (xVar instanceof StringVariable);
        boolean yDiscrete = (yVar instanceof StringVariable);

        // bin x values
        Vector<String> xValues = null;
        Vector<Double> xMidPoints = null;
        if (xDiscrete) {
            // Capacity is the full grid size, an upper bound, because empty cells are skipped.
            xValues = new Vector<String>(xbins.size() * ybins.size());
        } else {
            xMidPoints = new Vector<Double>(xbins.size() * ybins.size());
        }

        // bin y values
        Vector<String> yValues = null;
        Vector<Double> yMidPoints = null;
        if (yDiscrete) {
            yValues = new Vector<String>(xbins.size() * ybins.size());
        } else {
            yMidPoints = new Vector<Double>(xbins.size() * ybins.size());
        }

        Vector<Double> binCount = new Vector<Double>(xbins.size() * ybins.size());
        Vector<Double> binColor = new Vector<Double>(xbins.size() * ybins.size());

        // Sized to the full grid so any (i, j) pair within the bin lists can be indexed.
        xyBinToVariableIndexMap = new int[xbins.size()][ybins.size()];
        binVarIndexToBinMap = new LinkedHashMap<Integer, Point>();

        // build an observation for every x,y combination where count > 0
        for (int i = 0; i < xbins.size(); i ++) {

            // get the x value for this row
            String xValue = null;
            double xMidPoint = Double.NaN;
            if (xDiscrete) {
                xValue = xbins.elementAt(i).getDiscreteValue();
            } else {
                xMidPoint = xbins.elementAt(i).getMidpoint();
            }

            for (int j = 0; j < ybins.size(); j++) {
                double count = binValues.getCount(i, j);

                // don't represent empty bins
                if (count <= 0) {
                    continue;
                }

                // add x axis data
                if (xDiscrete) {
                    xValues.add(xValue);
                } else {
                    xMidPoints.add(xMidPoint);
                }

                // add y axis data
                if (yDiscrete) {
                    yValues.add(ybins.elementAt(j).getDiscreteValue());
                } else {
                    yMidPoints.add(ybins.elementAt(j).getMidpoint());
                }

                // mark the index that this bin corresponds to in the variables
                int binVarIndex = binCount.size();
                xyBinToVariableIndexMap[i][j] = binVarIndex;
                binVarIndexToBinMap.put(binVarIndex, new Point(i,j));

                binCount.add(count);
                // A numeric color is recorded for every kept cell, but it is turned into a
                // variable only when a color variable is set.
                binColor.add(binValues.getColorNumeric(i, j));
            } // end y bin loop
        } // end x bin loop

        // build variables and connect them into the data server
        if (xDiscrete) {

            StringVectorVariable sv = new StringVectorVariable();
            // Each result variable is connected from a plain array built from the collected
            // vector, one entry per non-empty bin.
            sv.connectFrom(xValues.toArray(new String[xValues.size()]));
            xBinVariable = sv;

        } else {

            NumericVectorVariable nv = new NumericVectorVariable();
            double [] vals = new double[xMidPoints.size()];
            for (int i = 0; i < vals.length; i++) {
                vals[i] = xMidPoints.elementAt(i).doubleValue();
            }
            nv.connectFrom(vals);
            xBinVariable = nv;
        }

        if (yDiscrete) {

            StringVectorVariable sv = new StringVectorVariable();
            sv.connectFrom(yValues.toArray(new String[yValues.size()]));
            yBinVariable = sv;

        } else {

            NumericVectorVariable nv = new NumericVectorVariable();
            double [] vals = new double[yMidPoints.size()];
            for (int i = 0; i < vals.length; i++) {
                vals[i] = yMidPoints.elementAt(i).doubleValue();
            }
            nv.connectFrom(vals);
            yBinVariable = nv;

        }

        NumericVectorVariable var = new NumericVectorVariable();
        double [] vals = new double[binCount.size()];
        for (int i = 0; i < vals.length; i++) {
            vals[i] = binCount.elementAt(i).doubleValue();
        }
        var.connectFrom(vals);
        // Only the count and color variables are initialised with AInitAction; the axis bin
        // variables are just connected.
        var.value.init(new AInitAction());
        binCountVariable = var;

        // No color result variable is built in this call when no color variable is set.
        if (colorVariable != null) {
            NumericVectorVariable colorVar = new NumericVectorVariable();
            vals = new double[binColor.size()];
            for (int i = 0; i < vals.length; i++) {
                vals[i] = binColor.elementAt(i).doubleValue();
            }
            colorVar.connectFrom(vals);
            colorVar.value.init(new AInitAction());
            binColorVariable = colorVar;
        }
    }

    /** Methods for accessing generated variables */

    public Variable getXBinVariable() {
        return xBinVariable;
    }
    public Variable getYBinVariable() {
        return yBinVariable;
    }
    public Variable getBinCountVariable() {
        return binCountVariable;
    }
    public Variable getBinColorVariable() {
        return binColorVariable;
    }

    /** Methods for binning options */

    /**
     * Returns boundary setting for x axis.
     */
    public int getXBoundary() {
        return xBoundary;
    }

    /**
     * Sets boundary setting for x axis.
     */
    public void setXBoundary(int boundary) {
        this.xBoundary = boundary;
    }

    /**
     * Returns boundary setting for y axis.
     */
    public int getYBoundary() {
        return yBoundary;
    }

    /**
     * Sets boundary setting for y axis.
     */
    public void setYBoundary(int boundary) {
        this.yBoundary = boundary;
    }

    /**
     * Returns the bin-to-data-range setting for the x axis
     */
    public boolean isXBinToDataRange() {
        return xBinToDataRange;
    }

    /**
     * Sets the bin-to-data-range setting for the x axis
     */
    public void setXBinToDataRange(boolean binToDataRange) {
        this.xBinToDataRange = binToDataRange;
    }

    /**
     * Returns the bin-to-data-range setting for the y axis
     */
    public boolean isYBinToDataRange() {
        return yBinToDataRange;
    }

    /**
     * Sets the bin-to-data-range setting for the y axis
     */
    public void setYBinToDataRange(boolean binToDataRange) {
        this.yBinToDataRange = binToDataRange;
    }


    /**
     * Maps a selection on the result variables back to its grid cell. The selection's value index
     * is a row, and binVarIndexToBinMap turns it into (x bin, y bin). Returns {x Bin, y Bin, count
     * as Integer, color value}, or null when the selection is null, no binning has run, or the
     * index is not a row.
     */
    public Object[] getBinCorrespondingToSelectResult(SelectResult selection) {
        if (selection == null) {
            return null;
        }

        int index = selection.getValueIndex();

        if(binVarIndexToBinMap != null && binVarIndexToBinMap.containsKey(index)){
            Point p = binVarIndexToBinMap.get(index);
            Object colorValue = null;
            // color type: 0 is discrete, 1 is numeric
            switch(binValues.getColorType()){
            // A color type other than 0 or 1 leaves the color value null.
            case 0:
                colorValue = binValues.getColorDiscrete(p.x,p.y);
                break;
            case 1:
                colorValue = new Double(binValues.getColorNumeric(p.x,p.y));
                break;  
            }
            // The count is cast to int, so a fractional count such as 2.7 is reported as 2.
            return new Object[]{xbins.elementAt(p.x), ybins.elementAt(p.y), new Integer((int) binValues.getCount(p.x,p.y)), colorValue};
        }
        return null;
    }

    /**
     * Gives the x bin that observation obs fell into, or -1 before any binning.
     */
    public int getXBinIndex(int obs) {
        if (binValues == null) {
            return -1; // mark invalid
        }
        return binValues.getXBinIndex(obs);
    }

    public int getYBinIndex(int obs) {
        if (binValues == null) {
            return -1; // mark invalid
        }
        return binValues.getYBinIndex(obs);
    }

    public int getBinVariableIndex(int xBinIndex, int yBinIndex) {
        // Requires computeBins to have run and both indices to lie within the grid.
        return xyBinToVariableIndexMap[xBinIndex][yBinIndex];
    }
    
    public int getXNumberOfBins() {
        return xNumberOfBins;
    }

    public void setXNumberOfBins(int numberOfBins) {
        this.xNumberOfBins = numberOfBins;
    }

    public int getYNumberOfBins() {
        return yNumberOfBins;
    }

    public void setYNumberOfBins(int numberOfBins) {
        this.yNumberOfBins = numberOfBins;
    }

    /**
     * With endLabels true, the ticks are each bin's minimum followed by the last bin's maximum.
     * For bins [0,5) and [5,10) that is 0, 5, 10; without end labels it is the midpoints 2.5 and
     * 7.5. Any dimension other than 1 or 2 returns null.
     */
    public Object[] getTickmarkValuesForDimension(byte dimension, boolean endLabels) {

        Variable var = null;
        Vector<Bin> bins = null;

        // dimension 1 is x, 2 is y
        switch (dimension) {
        case 1:
            var = xVariable;
            bins = xbins;
            break;
        case 2:
            var = yVariable;
            bins = ybins;
            break;
        }

        // tick values are only produced for numeric variables
        if (var == null || (!(var instanceof NumericVariable)) || bins == null || bins.size() == 0) {
            return null;
        }

        // With end labels the array needs one more slot than there are bins, to hold the closing
        // maximum.
        int extraTick = endLabels ? 1 : 0;

        Object[] ticks = new Object[bins.size()+extraTick];

        for (int i = 0; i < ticks.length - extraTick; i++) {
            Bin b = bins.get(i);
            if (endLabels) {
                ticks[i] = b.getMin();
                // This is the last bin, so its maximum fills the extra final slot.
                if (i == ticks.length - 2) {
                    ticks[i+1] = b.getMax();
                }
            } else {
                ticks[i] = b.getMidpoint();
            }
        }

        return ticks;
    }

    public double getBinColorValue(int xBinIndex, int yBinIndex) {
        // This accessor and the other grid accessors that follow read binValues directly, so they
        // need a prior computeBins.
        return binValues.getColorNumeric(xBinIndex, yBinIndex);
    }

    public double getBinCount(int xBinIndex, int yBinIndex) {
        return binValues.getCount(xBinIndex, yBinIndex);
    }

    public DataRange getXRange() {
        return xRange;
    }

    public DataRange getYRange() {
        return yRange;
    }

    public int[] getObservationIndices(int xBinIndex, int yBinIndex) {
        return binValues.getObservationIndices(xBinIndex, yBinIndex);
    }

    public double[] getXBinBoundaries() {
        // Returns the stored array itself, so changes made by the caller affect later binning.
        return xBinBoundaries;
    }

    public void setXBinBoundaries(double[] binBoundaries) {
        this.xBinBoundaries = binBoundaries;
    }

    public double[] getYBinBoundaries() {
        return yBinBoundaries;
    }

    public void setYBinBoundaries(double[] binBoundaries) {
        this.yBinBoundaries = binBoundaries;
    }

    /**
     * NaN until computeBins has set it; 1 for a discrete axis.
     */
    public double getXBinSize(){
        return xBinSize;
    }

    public double getYBinSize(){
        return yBinSize;
    }

    /**
     *  Frees all possible memory and nulls out all references held by this object
     */
    public void dispose() {
        // The input variables handed in through the setters are disconnected here, not only
        // dropped.
        if (xVariable != null) {
            xVariable.disconnect();
            xVariable = null;
        }
        if (yVariable != null) {
            yVariable.disconnect();
            yVariable = null;
        }
        if (colorVariable != null) {
            colorVariable.disconnect();
            colorVariable = null;
        }
        if (frequencyVariable != null) {
            frequencyVariable.disconnect();
            frequencyVariable = null;
        }

        xBinBoundaries = null;
        yBinBoundaries = null;

        if (xbins != null) {
            xbins.clear();
        }
        xbins = null;
        if (ybins != null) {
            ybins.clear();
        }
        ybins = null;
        binIndex = null;

        if (binValues != null) {
            // Lets binValues release its own storage before the result variables are disconnected.
            binValues.dispose();
        }

        if (binPositionAndLengthArrays != null) {
            for (int i = 0; i < binPositionAndLengthArrays.length; i++) {
                if (binPositionAndLengthArrays[i] != null) {
                    binPositionAndLengthArrays[i].clear();
                    binPositionAndLengthArrays[i] = null;
                }
            }
        }
        binPositionAndLengthArrays = null;

        if (xBinVariable != null) {
            xBinVariable.disconnect();
            xBinVariable = null;
        }
        if (yBinVariable != null) {
            yBinVariable.disconnect();
            yBinVariable = null;
        }
        if (binCountVariable != null) {
            binCountVariable.disconnect();
            binCountVariable = null;
        }
        if (binColorVariable != null) {
            binColorVariable.disconnect();
            binColorVariable = null;
        }

        xyBinToVariableIndexMap = null;
        if (binVarIndexToBinMap != null) {
            binVarIndexToBinMap.clear();
        }
        binVarIndexToBinMap = null;

        xRange = null;
        yRange = null;
    }


}
