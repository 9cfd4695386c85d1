package com.callelor.voiceartisan.editors.xml;

import org.eclipse.swt.graphics.RGB;

/**
 * Colours of the XML editor's syntax colouring.
 */
public interface IXMLColorConstants {

    /** Colour of quoted attribute values. */
    RGB STRING = new RGB(0, 128, 0);
}
