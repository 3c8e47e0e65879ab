package com.ralnoro.graphics.util.gtk;

/**
 * A level of a hierarchy: a string variable whose values are paths, parent before child and
 * separated by a comma ("A,x").
 */
public class OLAPLevelVariable extends StringVectorVariable {
}
