/*
 * Adds interpreter and language checks to the shared launch check and supplies the runner used for
 * PC launches. finalLaunchCheck first runs the inherited checks (license, project errors and
 * archive build for project-based configurations). It then resolves the interpreter path from the
 * configured interpreter name. It requires that path to hold a valid CallelorVoice executable and
 * to support the configured language. A CoreException is thrown for the first check that fails.
 */
package com.callelor.voiceartisan.launch.voiceclient;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.util.VCPCHelper;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;

/**
 * Launches Voice Application(s) on the P/C.
 * 
 */
public class LaunchAppOnPCDelegate
    extends LaunchAppDelegate
    implements ILaunchConfigurationDelegate {

    /**
     * 
     * {@inheritDoc}
     * @see org.eclipse.debug.core.model.LaunchConfigurationDelegate
     * #finalLaunchCheck(org.eclipse.debug.core.ILaunchConfiguration, 
     * java.lang.String, org.eclipse.core.runtime.IProgressMonitor)
     */
    public boolean finalLaunchCheck(final ILaunchConfiguration configuration,
                                    final String mode,
                                    final IProgressMonitor monitor) 
    throws CoreException {
        boolean returnValue = super.finalLaunchCheck(configuration, 
                                                     mode, 
                                                     monitor);

        String vceVersion = configuration.getAttribute(
                "com.callelor.voiceartisan.ATTR_VC_NAME", "");
        String vcPath = VCPCHelper.getInterpreterPath(vceVersion);
        
        // When the configuration has no locale, "en_US_6" is the language checked.
        String language = configuration.getAttribute("com.callelor.voiceartisan.ATTR_VC_LOCALE", 
                "en_US_6");

        // The executable is checked first, and the language check runs only when it passes.
        // Because of this, at most one of the two errors is raised per launch.
        if (!VoiceAppOnPCRunner.validCallelorVoicePath(vcPath)) {
            throw VoiceArtisanPlugin.createCoreException(
                MessageFormat.format(Messages.common_fileNotFound, "CallelorVoice.exe"),
                Messages.LaunchAppOnPCDelegate_executableNotFound);
        } else if (!VoiceAppOnPCRunner.validLanguageForPath(vcPath, language)) {
            // The message shows the readable description of the locale and the interpreter name,
            // not the raw locale code or path.
            throw VoiceArtisanPlugin.createCoreException(
                MessageFormat.format(Messages.LaunchAppOnPCDelegate_unsupportedLanguage,
                                     TTSLanguagesHandler.getDescription(language),
                                     vceVersion),
                Messages.LaunchAppOnPCDelegate_unsupportedLanguageTitle);
        }
        // These checks run even when the inherited check returned false; that inherited result is
        // returned unchanged.
        return returnValue;
    }
    
    /**
     * Get voice app on PC runner.
     * @return the VoiceAppRunner
     * {@inheritDoc}
     * @see com.callelor.voiceartisan.launch.voiceclient.LaunchAppDelegate#getRunner()
     */
    @Override
    protected VoiceAppRunner getRunner() {
        // A fresh runner is returned on every call, so each launch gets its own instance.
        return new VoiceAppOnPCRunner();
    }
}
