package com.callelor.voiceartisan;

import org.eclipse.ui.IStartup;

/**
 * Starts the plug-in once the workbench is up, so that its activator sets up
 * the voice client interpreters and reports the licence status at start.
 */
public class VoiceArtisanStartup implements IStartup {

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IStartup#earlyStartup()
     */
    @Override
    public void earlyStartup() {
        // Loading this class has started the plug-in: nothing more to do.
    }
}
