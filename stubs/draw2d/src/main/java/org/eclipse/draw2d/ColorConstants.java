/*
 * Stand-in for GEF draw2d's org.eclipse.draw2d.ColorConstants (draw2d is not served by
 * any registry). Only the colours that com.callelor.voiceartisan uses, with draw2d's RGB values.
 */
package org.eclipse.draw2d;

import org.eclipse.swt.graphics.Color;

/**
 * A collection of color-related constants.
 */
public interface ColorConstants {

    /** Black. */
    Color black = new Color(0, 0, 0);

    /** Red. */
    Color red = new Color(255, 0, 0);

    /** Orange. */
    Color orange = new Color(255, 196, 0);

    /** Blue. */
    Color blue = new Color(0, 0, 255);

    /** Dark blue. */
    Color darkBlue = new Color(0, 0, 128);

    /** Dark gray. */
    Color darkGray = new Color(64, 64, 64);

    /** Dark green. */
    Color darkGreen = new Color(0, 127, 0);

    /** Light green. */
    Color lightGreen = new Color(96, 255, 96);
}
