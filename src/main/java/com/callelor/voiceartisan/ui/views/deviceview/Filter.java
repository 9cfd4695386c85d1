package com.callelor.voiceartisan.ui.views.deviceview;

import com.callelor.voiceartisan.VoiceArtisanLogger;

import java.io.Serializable;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * A named regular expression that selects the lines shown in a device view.
 * A JavaBean, so that a FilterList can be stored as XML.
 */
public class Filter implements Serializable {

    private static final long serialVersionUID = 3630523452271652834L;

    private String name = ""; //$NON-NLS-1$

    private String pattern = ""; //$NON-NLS-1$

    private boolean enabled;

    private boolean editable;

    private Pattern compiledPattern = Pattern.compile(""); //$NON-NLS-1$

    /**
     * Creates an empty filter (for the XML decoder).
     */
    public Filter() {
    }

    /**
     * @param name the name shown in the filter lists.
     * @param pattern the regular expression a line must contain.
     * @param enabled whether the filter is applied.
     * @param editable whether the user may change or remove the filter.
     */
    public Filter(String name, String pattern, boolean enabled, boolean editable) {
        this.name = name;
        this.enabled = enabled;
        this.editable = editable;
        setPattern(pattern);
    }

    /**
     * @return the name of the filter.
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name of the filter.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the regular expression of the filter.
     */
    public String getPattern() {
        return pattern;
    }

    /**
     * Sets the regular expression. A pattern that does not compile is refused:
     * the filter keeps its previous pattern.
     * @param pattern the regular expression of the filter.
     */
    public void setPattern(String pattern) {
        try {
            compiledPattern = Pattern.compile(pattern);
            this.pattern = pattern;
        } catch (PatternSyntaxException e) {
            VoiceArtisanLogger.logWarning("Invalid filter pattern refused: " + pattern); //$NON-NLS-1$
        }
    }

    /**
     * @return the compiled regular expression of the filter.
     */
    public Pattern getCompiledPattern() {
        return compiledPattern;
    }

    /**
     * @return true if the filter is applied.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * @param enabled true to apply the filter.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * @return true if the user may change or remove the filter.
     */
    public boolean isEditable() {
        return editable;
    }

    /**
     * @param editable true if the user may change or remove the filter.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
