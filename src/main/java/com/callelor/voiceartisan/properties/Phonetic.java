package com.callelor.voiceartisan.properties;

import com.callelor.voiceartisan.util.LocaleUtil;
import com.callelor.voiceartisan.util.StringUtil;

import java.util.Locale;

/**
 * Basic class for a phonetic object.
 * 
 */
public class Phonetic
    extends ConfigElement
    implements Comparable<Phonetic> {
    private String phrase;
    private String substitution;
    private String display;
    private String locale;

    /**
     * Default constructor.
     */
    public Phonetic() {
    }

    /**
     * Creates a new Phonetic instance.
     * 
     * @param phrase - a String representing the entered word or phrase.
     * @param substitution - a String for the word phrase to substitute for
     *            selected text.
     * @param display - a String for the ID that displays in the Monitor
     *            application.
     * @param localeRep - the String representation of a Locale object.
     */
    public Phonetic(String phrase, String substitution, String display,
        String localeRep) {
        // The delegate stores "" for the null locale; the parsing below then overwrites it.
        this(phrase, substitution, display, (Locale) null);

        // The locale rep may be a language code alone or a language and
        // a country code separated by an underscore.
        if (!StringUtil.isNullOrEmpty(localeRep)) {

            // "en_US" gives Locale("en", "US") and "en" gives Locale("en"). A three-part "en_US_x"
            // falls to the else branch and keeps only "en".
            String[] parts = localeRep.split("_");
            if (parts.length == 2) {
                setLocale(new Locale(parts[0], parts[1]));
            } else {
                setLocale(new Locale(parts[0]));
            }
        } else {
            // Null or empty input is stored as "".
            setLocale((Locale) null);
        }
        
    }

    /**
     * Creates a new Phonetic instance.
     * 
     * @param phrase - a String representing the entered word or phrase.
     * @param substitution - a String for the word phrase to substitute
     *            selected text.
     * @param display - a String for the ID that displays in the Monitor
     *            application.
     * @param locale - Locale set for this Phonetic object.
     */
    public Phonetic(String phrase, String substitution, String display,
        Locale locale) {
        this.phrase = phrase;
        this.substitution = substitution;
        this.display = display;
        setLocale(locale);
    }

    /**
     * @return Returns the phrase.
     */
    public String getPhrase() {
        return phrase;
    }

    /**
     * @param phrase The phrase to set.
     */
    public void setPhrase(String phrase) {
        this.phrase = phrase;
    }

    /**
     * @return Returns the sub.
     */
    public String getSubstitution() {
        return substitution;
    }

    /**
     * @param substitution The sub to set.
     */
    public void setSubstitution(String substitution) {
        this.substitution = substitution;
    }

    /**
     * @return Returns the ID.
     */
    public String getDisplay() {
        return display;
    }

    /**
     * @param display The ID to set.
     */
    public void setDisplay(String display) {
        this.display = display;
    }

    /**
     * @return the Locale string.
     */
    public String getLocale() {
        return locale;
    }

    /**
     * Returns the locale with a fixed representation if the language code ended
     * up within the country code.
     * @return String of the locale.
     */
    public String getFixedLocale() {
        return LocaleUtil.fixedLocaleString(locale);
    }

    /**
     * @param locale the Locale string to set
     */
    public void setLocale(String locale) {
        // Stored unchanged, with no parsing and no mapping of null to "", unlike the Locale
        // setter.
        this.locale = locale;
    }

    /**
     * Sets the locale property using the Locale object.
     * 
     * @param localeObj - the Locale set for this phonetic.
     */
    public void setLocale(Locale localeObj) {
        if (localeObj == null) {
            this.locale = "";
        } else {
            // Locale.toString gives the language_COUNTRY form, for example "en_US", which is the
            // form the string constructor parses.
            this.locale = localeObj.toString();
        }
    }

    /**
     * {@inheritDoc}
     */
    public int compareTo(Phonetic p) {
        // Orders by phrase only. Two entries with the same phrase and different locales compare as
        // 0, although equals treats them as different.
        return getPhrase().compareTo(p.getPhrase());
    }

    /**
     * {@inheritDoc}
     */
    public boolean equals(Object obj) {
        boolean matched = false;
        if (obj instanceof Phonetic) {
            Phonetic other = (Phonetic) obj;
            // Identity is phrase plus locale; substitution and display are ignored. hashCode uses
            // the same two fields.
            matched = getPhrase().equals(other.getPhrase())
                && getLocale().equals(other.getLocale());
        }

        return matched;
    }
    
    /**
     * {@inheritDoc}
     */
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((locale == null) ? 0 : locale.hashCode());
        result = prime * result + ((phrase == null) ? 0 : phrase.hashCode());
        return result;
    }
}
