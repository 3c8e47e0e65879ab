package com.ralnoro.graphics.common.attrmap;

import java.awt.Color;

/**
 * Base class of the mappers that turn a data value into graphics attributes.
 */
public abstract class AttrMapper {

    /**
     * Replaces the alpha of a color by the transparency: alpha = (int)(255 * (1 - t)). A null
     * color, or a transparency of 0, gives the color back unchanged.
     * @param c The color.
     * @param transparency The transparency, from 0 (opaque) to 1 (invisible).
     * @return The color with the transparency applied.
     */
    protected static Color applyTransparency(Color c, double transparency) {
        if (c == null || transparency == 0d) {
            return c;
        }
        int alpha = (int) (255 * (1 - transparency));
        return new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha);
    }
}
