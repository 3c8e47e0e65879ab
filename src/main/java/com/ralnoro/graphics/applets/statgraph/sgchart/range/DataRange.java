package com.ralnoro.graphics.applets.statgraph.sgchart.range;

/**
 * The range of an axis or variable. ContinuousRange is the numeric kind.
 */
public abstract class DataRange {
}
