package com.callelor.voiceartisan.util;

import java.util.Locale;

/**
 * String helpers for Locale values that are shown to the user.
 */
public final class LocaleUtil {

    /**
     * Private constructor for locale utility.
     */
    private LocaleUtil() {

    }
    /**
     * Method to fix a locale to string differently wrong locales.
     * @param locale The locale to fix and turn into a string
     * @return The easy to read String
     */
    public static String fixedLocaleToString(Locale locale) {
        // Locale.toString() can report Indonesian with the legacy code "in", which
        // fixedLocaleString rewrites.
        String localeString = locale.toString();

        return fixedLocaleString(localeString);
    }

    /**
     * Method to fix a local string that is incorrect in formatting.
     * @param localeRep The locale string to fix
     * @return The fix local string
     */
    public static String fixedLocaleString(String localeRep) {
        // Replace the legacy Indonesian language code
        if (localeRep.equals("in_ID")) {
            // Only the exact string "in_ID" is rewritten. A bare "in" or a form with a variant is
            // returned unchanged.
            localeRep = "id_ID";
        }

        return localeRep;
    }

    /**
     * Makes a locale from its string form: a language code alone, or a
     * language and a country code separated by an underscore (anything after
     * a second underscore is ignored).
     * @param localeRep The locale string, e.g. "en" or "en_US"
     * @return The locale
     */
    public static Locale toLocale(String localeRep) {
        String[] parts = localeRep.split("_"); //$NON-NLS-1$
        // For example "en_US_POSIX" gives language en and country US, and the variant is dropped.
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    /**
     * @param locale The locale to make the description from
     * @return The description of the locale in the default locale's language
     */
    public static String makeDescriptionFromLocale(Locale locale) {
        String localeString = locale.getDisplayLanguage();

        // The country part appears only when there is one. Note the trailing space, so with an
        // English default locale en_US gives "English (United States)  [en_US]" and en gives
        // "English [en]".
        if (locale.getDisplayCountry().length() > 0) {
            localeString = localeString + " (" + locale.getDisplayCountry()
            + ") ";
        }

        localeString = localeString + " [" + fixedLocaleToString(locale) + "]";

        return localeString;
    }

}
