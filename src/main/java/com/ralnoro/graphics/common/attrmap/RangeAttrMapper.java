package com.ralnoro.graphics.common.attrmap;

import com.ralnoro.graphics.util.gtk.AInitAction;
import com.ralnoro.graphics.util.gtk.AResetAction;
import com.ralnoro.graphics.util.gtk.ColorPipe;
import com.ralnoro.graphics.util.gtk.ContinuousRangeToColorMap;
import com.ralnoro.graphics.util.gtk.Formatter;
import com.ralnoro.graphics.util.gtk.MissingValueException;
import com.ralnoro.graphics.util.gtk.NumericPipe;

import java.awt.Color;

/**
 * The continuous counterpart of DiscreteAttrMapper: it colours each value of a numeric data
 * column through a ContinuousRangeToColorMap.
 */
public class RangeAttrMapper extends AttrMapper {
    /**
     * A <code>NumericPipe</code> object to retrieve the values to colour.
     */
    public NumericPipe variable;

    private ContinuousRangeToColorMap colorMap;

    /**
     * Constructor.
     * @param colorMap The map from the range of values to colours.
     */
    public RangeAttrMapper(ContinuousRangeToColorMap colorMap) {
        this.colorMap = colorMap;
    }

    /**
     * The colour of each row's value; a missing value stays missing.
     */
    private class ColorValuePipe implements ColorPipe {
        public Color getValue(int index) throws MissingValueException {
            return colorMap.getValue(variable.getValue(index));
        }

        public Formatter getFormatter() {
            return variable.getFormatter();
        }

        public void init(AInitAction initAction) {
            variable.init(initAction);
        }

        public void reset(AResetAction resetAction) {
            variable.reset(resetAction);
        }
    }

    /**
     * Pipe for the colour of each row, from the value of variable.
     */
    public final ColorPipe color = new ColorValuePipe();
}
