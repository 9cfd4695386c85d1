/*
 * Builds the list of installed libraries by creating the "class" object of each element
 * contributed to the com.callelor.library extension point, keeping only the IVLibExtension
 * instances.
 */
package com.callelor.voiceartisan.util;

import com.callelor.voiceartisan.VoiceArtisanLogger;
import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.extensions.IVLibExtension;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public final class VALibHelper {

    private VALibHelper() {   
    }

    /**
     * 
     * @return the installed libraries.
     */
    public static List<IVLibExtension> getInstalledVALibarayList() {
        List<IVLibExtension> installedVALibraries = new ArrayList<IVLibExtension>();
        try {
            IConfigurationElement[] configs = Platform.getExtensionRegistry().getConfigurationElementsFor("com.callelor.library");
            for (IConfigurationElement config : configs) {
                // A failure here ends the whole loop, so libraries after the failing element are
                // skipped, while those already added are still returned.
                Object o = config.createExecutableExtension("class");
                if (o instanceof IVLibExtension) {
                    installedVALibraries.add((IVLibExtension) o);
                }
            }
        } catch (Exception ex) {
            VoiceArtisanLogger.logError(VoiceArtisanPlugin.createCoreException(ex, ex.getMessage()));
        }
        // Never null; the list is empty when nothing is contributed or the first creation fails.
        return installedVALibraries;
    }
}
