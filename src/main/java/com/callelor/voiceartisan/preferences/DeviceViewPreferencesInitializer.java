package com.callelor.voiceartisan.preferences;

import com.callelor.voiceartisan.VoiceArtisanPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Initialize the default preferences of the Voice Device view and the Voice
 * Device Log view: the ports of the voice client connection and the weights
 * of the console / filter list sash.
 */
public class DeviceViewPreferencesInitializer extends AbstractPreferenceInitializer {

    /** Port the Voice Device view listens on for the voice client's log lines. */
    public static final int DEFAULT_LISTEN_PORT = 15006;

    /** Port of the voice client that takes the device button commands. */
    public static final int DEFAULT_COMMAND_PORT = 15007;

    /*
     *  (non-Javadoc)
     * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer
     *                                      #initializeDefaultPreferences()
     */
    public void initializeDefaultPreferences() {
        IPreferenceStore store = VoiceArtisanPlugin.getDefault().getPreferenceStore();
        store.setDefault("callelorVoiceDeviceViewListenPort", DEFAULT_LISTEN_PORT); //$NON-NLS-1$
        store.setDefault("callelorVoiceDeviceViewCommandPort", DEFAULT_COMMAND_PORT); //$NON-NLS-1$
        store.setDefault("callelorVoiceDeviceViewSashWeightLeft", 3); //$NON-NLS-1$
        store.setDefault("callelorVoiceDeviceViewSashWeightRight", 1); //$NON-NLS-1$
        store.setDefault("callelorVoiceLogViewSashWeightLeft", 3); //$NON-NLS-1$
        store.setDefault("callelorVoiceLogViewSashWeightRight", 1); //$NON-NLS-1$
    }
}
