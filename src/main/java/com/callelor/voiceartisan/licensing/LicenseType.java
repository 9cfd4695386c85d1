package com.callelor.voiceartisan.licensing;

/**
 * Defines a license type.
 */
public enum LicenseType {
    /**
     * The only license type. valueOf accepts just this exact name.
     */
    VoiceArtisan
}
