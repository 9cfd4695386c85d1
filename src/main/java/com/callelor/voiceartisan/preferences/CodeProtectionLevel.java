package com.callelor.voiceartisan.preferences;

import com.callelor.voiceartisan.Messages;

/**
 * Protection levels for packaged code.
 */
public enum CodeProtectionLevel {
    /** Code is packaged without protection. */
    Unprotected,
    /** Code is packaged encrypted. */
    Encrypted;

    /**
     * @return localized names of all levels, in declaration order
     */
    public static String[] localizedNames() {
        String[] names = new String[values().length];
        int i = 0;
        for (CodeProtectionLevel c : values()) {
            // Every constant needs a case here, or this method throws. Names follow values()
            // order, so index i equals the ordinal.
            switch (c) {
            case Unprotected:
                names[i++] = Messages.CodeProtectionLevel_unprotected;
                break;
            case Encrypted:
                names[i++] = Messages.CodeProtectionLevel_encrypted;
                break;
            default:
                throw new IllegalArgumentException(
                    "Unhandled CodeProtectionLevel instance");
            }
        }
        return names;
    }
}
