/*
 * Registers the default code protection level preference, stored as the enum constant's name
 * rather than a localized label.
 */
package com.callelor.voiceartisan.preferences;

import com.callelor.voiceartisan.VoiceArtisanPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Initialize default packaging preferences.
 */
public class PackagingPreferencesInitializer extends AbstractPreferenceInitializer {
    /*
     *  (non-Javadoc)
     * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer
     *                                      #initializeDefaultPreferences()
     */
    public void initializeDefaultPreferences() {
        IPreferenceStore store = VoiceArtisanPlugin.getDefault().getPreferenceStore();
        // Only a default is set here; a value the user has stored under this key takes precedence.
        store.setDefault(
            "com.callelor.voiceartisan.codeProtectionLevel", 
            CodeProtectionLevel.Unprotected.name());
    }
}
