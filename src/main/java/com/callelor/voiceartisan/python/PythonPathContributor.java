/*
 * PyDev asks this contributor for extra Python path entries for each project. Only an open project
 * with the voice application nature gets one: the Lib folder under the path from
 * VCPCHelper.getDefaultVCPath. A closed project, another nature, or a null or blank path gives
 * null.
 */
package com.callelor.voiceartisan.python;

import com.callelor.voiceartisan.VoiceArtisanLogger;
import com.callelor.voiceartisan.util.StringUtil;
import com.callelor.voiceartisan.util.VCPCHelper;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.python.pydev.plugin.nature.IPythonPathContributor;

/**
 * Adds the VoiceClient library folder to the Python path of voice application projects.
 */
public class PythonPathContributor implements IPythonPathContributor {

    /* (non-Javadoc)
     * @see org.python.pydev.plugin.nature.IPythonPathContributor#getAdditionalPythonPath(org.eclipse.core.resources.IProject)
     */
    public String getAdditionalPythonPath(IProject project) {
        boolean isVoiceApp = false;
        if (project.isOpen()) {
            try {
                // If the nature check fails, the error is logged and the project is treated as not
                // a voice application.
                isVoiceApp = project.hasNature("com.callelor.voiceartisan.voiceApplicationNature");
            } catch (CoreException e) {
                VoiceArtisanLogger.logError("Unable to check project nature",
                        e);
            }
        }

        if (isVoiceApp) {
            String vvPath = VCPCHelper.getDefaultVCPath();

            if (!StringUtil.isNullOrBlank(vvPath)) {
                // Example: a path of C:\VC gives C:\VC\Lib on Windows, because File.separatorChar
                // matches the platform.
                return vvPath + File.separatorChar + "Lib";
            }
            return null;
        }
        return null;
    }

}
