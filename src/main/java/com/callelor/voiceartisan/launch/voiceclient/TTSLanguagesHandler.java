package com.callelor.voiceartisan.launch.voiceclient;

import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.util.VCPCHelper;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Static helper that holds the shared list of installed TTS languages.
 */
public final class TTSLanguagesHandler {
    
    /**
     * This list is shared by all callers, and the indices used by getLanguageCode refer to the
     * latest rebuild.
     */
    private static List<TTSLanguage> ttsLanguage = new LinkedList<TTSLanguage>();
    
    private TTSLanguagesHandler() {
        
    }
    
    public static List<TTSLanguage> getStaticLanguageList() {
        List<String> results = VCPCHelper.getAllLocales();
        // The list is cleared and refilled in place, so any list returned earlier now shows the
        // new contents.
        ttsLanguage.clear();
        for (String tts : results) {
            ttsLanguage.add(new TTSLanguage(tts, getDescription(tts)));
        }
        return ttsLanguage;
    }
    
    /**
     * Return the TTS Language Code by passing the TTS Language Index.
     * @param selectionIndex The Language Index.
     * @return the TTS Language Code
     */
    public static String getLanguageCode(int selectionIndex) {
        // The index must fall within the most recently built list, otherwise the get call throws.
        TTSLanguage language = ttsLanguage.get(selectionIndex);
        return language.getCode();
    }
    
    /**
     * Gives the description for a particular ID.
     * @param code The string code of the language.
     * @return The string containing the language, locale, and other properties.
     */
    public static String getDescription(String code) {
        // the code has the form language_country_variant
        String[] codeFragment = code.split("_"); //$NON-NLS-1$
        // A code such as "fr_CA" gives "French, Canada " under an English default locale, with a
        // trailing space when there is no third part. A code with one part leaves the country
        // empty.
        String language = codeFragment[0];
        String country = codeFragment.length > 1 ? codeFragment[1] : ""; //$NON-NLS-1$
        Locale locale = new Locale(language, country);
        String description = locale.getDisplayLanguage() + ", "
            + locale.getDisplayCountry() + " " //$NON-NLS-1$ //$NON-NLS-2$
            + (codeFragment.length > 2 ? codeFragment[2] : ""); //$NON-NLS-1$

        return description;
    }
    
    /** Retrieve the preferred Language Code from plugin.
     * 
     * @return The default language code.
     */
    public static String getPreferredLanguageCode() {
        IPreferenceStore preferenceStore = VoiceArtisanPlugin.getDefault().getPreferenceStore();
        String strPreferredLanguageCode = preferenceStore.getString("callelorVoiceTTSLanguagePreference");
        // An empty preference falls back to the built-in default code.
        return strPreferredLanguageCode.length() > 0 ? strPreferredLanguageCode
                                                     : "en_US_6";
    }
}
