package com.callelor.voiceartisan.editors.xml;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * Hands out one colour per RGB value for the XML editor's syntax colouring.
 */
public class ColorManager {

    private final Map<RGB, Color> colorTable = new HashMap<RGB, Color>();

    /**
     * @param rgb - the colour value
     * @return the colour for the value
     */
    public Color getColor(RGB rgb) {
        Color color = colorTable.get(rgb);
        if (color == null) {
            color = new Color(rgb);
            colorTable.put(rgb, color);
        }
        return color;
    }
}
