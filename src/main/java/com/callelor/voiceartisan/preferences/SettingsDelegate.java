package com.callelor.voiceartisan.preferences;

import com.callelor.voiceartisan.VoiceArtisanLogger;
import com.callelor.voiceartisan.VoiceArtisanPlugin;

import java.io.IOException;

import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Reads and writes VoiceArtisan settings in the plug-in's preference store.
 *
 */
public class SettingsDelegate {

    /**
     * Default constructor.
     */
    public SettingsDelegate() {
    }

    /**
     * Sets a setting and saves the preference store. A null value resets the
     * setting to its default.
     *
     * @param name the name of the setting
     * @param value the value to store, may be null
     */
    public void setProperty(String name, String value) {
        IPreferenceStore store = getPreferenceStore();
        if (value == null) {
            store.setToDefault(name);
        } else {
            store.setValue(name, value);
        }

        if (store.needsSaving() && store instanceof IPersistentPreferenceStore) {
            try {
                ((IPersistentPreferenceStore) store).save();
            } catch (IOException e) {
                VoiceArtisanLogger.logError(e);
            }
        }
    }

    /**
     * Gets a setting.
     *
     * @param name the name of the setting
     * @return the value of the setting, or the empty string if it is not set
     */
    public String getStringProperty(String name) {
        return getPreferenceStore().getString(name);
    }

    /**
     * @return the preference store of the plug-in
     */
    private IPreferenceStore getPreferenceStore() {
        return VoiceArtisanPlugin.getDefault().getPreferenceStore();
    }
}
