package com.callelor.voiceartisan.editors.xml;

import org.eclipse.jface.text.rules.IWhitespaceDetector;

/**
 * Detects XML whitespace for the XML editor's scanner.
 */
public class XMLWhitespaceDetector implements IWhitespaceDetector {

    /**
     * @param c - the character to test
     * @return true for a space, tab or line break
     */
    public boolean isWhitespace(char c) {
        return c == ' ' || c == '\t' || c == '\n' || c == '\r';
    }
}
