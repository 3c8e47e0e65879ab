/*
 * Checks a mapper that turns category strings into fill, marker, line and text attributes taken
 * from a DiscreteAttributeMap. It reads them two ways: through String getters and through per-row
 * pipes fed by a string variable. The pipes apply a separate transparency per attribute kind and
 * answer null or -1 where a category has no attributes. When the map has no value, a pipe falls
 * back first to an attached mapper and then to a constant port. Line pattern codes are traced
 * through to the stipple pattern and stipple factor pipes.
 */
package com.ralnoro.graphics.common.attrmap;

import static org.junit.jupiter.api.Assertions.*;

import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.*;
import com.ralnoro.graphics.util.attrmap.DiscreteAttributeMap;
import com.ralnoro.graphics.util.gtk.*;
import java.awt.Color;
import java.awt.Font;
import org.junit.jupiter.api.Test;

class DiscreteAttrMapperTest {

    /**
     * Copies the colour's RGB with alpha a, to build the colours the transparency settings are
     * expected to produce.
     */
    private static Color rgba(Color c, int a) {
        return new Color(c.getRed(), c.getGreen(), c.getBlue(), a);
    }

    /**
     * Casts to IntegerPipe so integer outputs can be read by row; a pipe of another type would
     * throw ClassCastException.
     */
    private static int i(Pipe p, int row) throws MissingValueException {
        return ((IntegerPipe) p).getValue(row);
    }

    /** Category values to fill, marker, line and text attributes, by value and by row. */
    @Test
    void mapsCategoriesByValueAndByRow() throws Exception {
        MarkerAttrs ma = new MarkerAttrs();
        ma.setColor(Color.GREEN);
        ma.setShape(3);
        ma.setSize(8);
        LineAttrs la = new LineAttrs();
        la.setColor(Color.BLUE);
        la.setLinePattern(2);
        la.setWidth(3);
        TextAttrs ta = new TextAttrs();
        ta.setColor(Color.MAGENTA);
        ta.setFont(new Font("Dialog", Font.BOLD, 12));
        FillAttrs noColor = new FillAttrs();
        noColor.setColor(null);
        DiscreteAttributeMap map = new DiscreteAttributeMap();
        // A gets every attribute kind, with its fill already at alpha 200; B gets only a fill, C a
        // fill with no colour, and Z is left out of the map.
        map.put("A", new FillAttrs(rgba(Color.RED, 200)), ma, la, ta);
        map.put("B", new FillAttrs(Color.ORANGE), null, null, null);
        map.put("C", noColor, null, null, null);

        StringVectorVariable v = new StringVectorVariable();
        // Rows 0 to 4 carry A, padded B, C, null and Z, so each row takes a different lookup path.
        v.connectFrom(new String[] {"A", "  B ", "C", null, "Z"});
        DiscreteAttrMapper m = new DiscreteAttrMapper(map);
        // The transparencies set here affect the pipes only; the String getters below return map
        // values unchanged.
        m.variable = v.formattedValue;
        m.setFillTransparency(0.5);
        m.setMarkerTransparency(0.25);
        m.setLineTransparency(0.5);

        // the String getters: raw map values, no transparency; padding matches only when trimmed
        assertEquals(rgba(Color.RED, 200), m.getFillColor("A"));
        // The padded key, C (whose fill has no colour) and a null key all miss.
        assertNull(m.getFillColor("  B "));
        assertNull(m.getFillColor("C"));
        assertNull(m.getFillColor(null));
        assertEquals(Color.GREEN, m.getMarkerColor("A"));
        assertEquals(3, m.getMarkerSymbol("A"));
        assertEquals(8, m.getMarkerSize("A"));
        assertEquals(Color.BLUE, m.getLineColor("A"));
        assertEquals(2, m.getLinePattern("A"));
        assertEquals(3, m.getLineThickness("A"));
        // B has no line or marker attributes and Z has no entry, so the integer getters answer -1.
        assertEquals(-1, m.getLinePattern("B"));
        assertEquals(-1, m.getMarkerSize("Z"));
        m.setTrimOn(true);
        assertEquals(Color.ORANGE, m.getFillColor("  B "));

        // the pipes by row, with each transparency applied to the map's colours
        m.fillColor.init(new AInitAction());
        // The expected alpha is 255 times (1 - transparency), truncated: 0.5 gives 127 and
        // replaces A's own 200. Row 1 finds B because trimming was turned on above.
        assertEquals(rgba(Color.RED, 127), m.fillColor.getValue(0));
        assertEquals(rgba(Color.ORANGE, 127), m.fillColor.getValue(1));
        // The marker fill takes the fill colour with the marker transparency of 0.25, so its alpha
        // is 191 (255 times 0.75).
        assertEquals(rgba(Color.RED, 191), m.markerFillColor.getValue(0));
        assertEquals(rgba(Color.GREEN, 191), ((ColorPipe) m.markerColor).getValue(0));
        assertEquals(3, i(m.markerSymbol, 0));
        assertEquals(8, i(m.markerSize, 0));
        assertEquals(rgba(Color.BLUE, 127), m.lineColor.getValue(0));
        assertEquals(2, i(m.linePattern, 0));
        // Pattern code 2 from the line attributes also drives both stipple pipes.
        assertEquals(0xAAAA, i(m.lineStipplePattern, 0));
        assertEquals(2, i(m.lineStippleFactor, 0));
        assertEquals(3, i(m.lineThickness, 0));
        assertEquals(rgba(Color.MAGENTA, 127), m.textColor.getValue(0));
        assertEquals(Font.BOLD, i(m.textStyle, 0));

        // no source: null or -1
        assertNull(m.fillColor.getValue(2));
        // Row 1's category B has no text attributes.
        assertNull(m.textColor.getValue(1));
        // Row 2 is C, which has no marker attributes; row 4 is Z, which is absent from the map.
        assertEquals(-1, i(m.markerSize, 2));
        assertEquals(-1, i(m.markerSymbol, 4));
        assertEquals(-1, i(m.lineStipplePattern, 1));
        assertEquals(-1, i(m.lineStippleFactor, 1));
        assertEquals(-1, i(m.textStyle, 3));

        // fallbacks: the mapper first, then the pipe; their values carry no transparency
        StringToColorMapper cm = new StringToColorMapper();
        cm.input.connectFrom(v.formattedValue);
        cm.setMap(new StringToColorMap(new String[] {"C", "Z"}, new Color[] {Color.CYAN, Color.PINK}));
        ColorPort cp = new ColorPort();
        cp.setValue(Color.YELLOW);
        m.fillColorMapper = cm;
        m.fillColorPipe = cp;
        // Row 0 still comes from the map because A has a fill colour. Rows 2 and 4 (C with no
        // colour, Z unmapped) reach the colour mapper, and its colours keep full alpha.
        assertEquals(rgba(Color.RED, 127), m.fillColor.getValue(0));
        assertEquals(Color.CYAN, m.fillColor.getValue(2));
        assertEquals(Color.PINK, m.fillColor.getValue(4));
        // Row 3's null category is not in the colour mapper. While the mapper is attached, the
        // lookup throws rather than reaching the port, which answers only once the mapper is
        // removed.
        assertThrows(MissingValueException.class, () -> m.fillColor.getValue(3));
        m.fillColorMapper = null;
        assertEquals(Color.YELLOW, m.fillColor.getValue(3));

        NumericVector sizes = new NumericVector();
        for (double d : new double[] {1, 2, 4.2, 6, 7}) {
            sizes.addValue(d);
        }
        ContinuousRangeToNumericMapper nm = new ContinuousRangeToNumericMapper();
        nm.input.connectFrom(sizes);
        nm.setInputMax(10);
        nm.setOutputMax(20);
        IntegerPort ip = new IntegerPort();
        ip.setValue(9);
        m.linePatternMapper = nm;
        m.linePatternPipe = ip;
        assertEquals(2, i(m.linePattern, 0));
        // Row 2 (C, with no line attributes) reaches the numeric mapper: 4.2 against an input
        // maximum of 10 and an output maximum of 20 gives 8.4, read as 8. Row 1's 2 gives code 4,
        // whose stipple is checked next.
        assertEquals(8, i(m.linePattern, 2));
        assertEquals(0x18FF, i(m.lineStipplePattern, 1));
        m.linePatternMapper = null;
        // With the mapper gone, the port's constant 9 is used, and code 9 gets the solid stipple
        // 0xFFFF, the same value LineAttrs gives an unknown code.
        assertEquals(9, i(m.linePattern, 2));
        assertEquals(0xFFFF, i(m.lineStipplePattern, 2));

        // a transparency of 0 keeps the map colour's own alpha
        m.setFillTransparency(0);
        // A transparency of 0 leaves A's alpha of 200 as it is instead of forcing 255.
        assertEquals(rgba(Color.RED, 200), m.fillColor.getValue(0));
    }
}
