package com.callelor.voiceartisan.launch.voiceclient;

/**
 * A text-to-speech language of the voice client: its code (language_country_variant,
 * e.g. <code>en_US_6</code>, the suffix of a <code>VoiceModule_</code> folder) and
 * the description shown in the language combo.
 */
public class TTSLanguage {

    private final String code;

    private final String description;

    /**
     * Constructor.
     * @param code the language code
     * @param description the description shown to the user
     */
    public TTSLanguage(String code, String description) {
        this.code = code;
        this.description = description;
    }

    /**
     * @return the language code
     */
    public String getCode() {
        return code;
    }

    /**
     * @return the description shown to the user
     */
    public String getDescription() {
        return description;
    }
}
