package com.callelor.voiceartisan.properties;

/**
 * Base bean class for an element of the voice configuration, keeping the
 * lines of the configuration file it was read from.
 *
 */
public abstract class ConfigElement {

    private int startLineNumber;
    private int endLineNumber;

    /**
     * Default constructor.
     */
    protected ConfigElement() {
    }

    /**
     * @return Returns the line on which the element starts.
     */
    public int getStartLineNumber() {
        return startLineNumber;
    }

    /**
     * @param startLineNumber The line on which the element starts.
     */
    public void setStartLineNumber(int startLineNumber) {
        this.startLineNumber = startLineNumber;
    }

    /**
     * @return Returns the line on which the element ends.
     */
    public int getEndLineNumber() {
        return endLineNumber;
    }

    /**
     * @param endLineNumber The line on which the element ends.
     */
    public void setEndLineNumber(int endLineNumber) {
        this.endLineNumber = endLineNumber;
    }
}
