package com.callelor.voiceartisan.util;

/**
 * An immutable pair of a label and a value.
 *
 */
public class LabelValuePair {

    private final String label;
    private final String value;

    /**
     * Creates a new LabelValuePair instance.
     * @param label the label
     * @param value the value
     */
    public LabelValuePair(String label, String value) {
        this.label = label;
        this.value = value;
    }

    /**
     * @return Returns the label.
     */
    public String getLabel() {
        return label;
    }

    /**
     * @return Returns the value.
     */
    public String getValue() {
        return value;
    }
}
