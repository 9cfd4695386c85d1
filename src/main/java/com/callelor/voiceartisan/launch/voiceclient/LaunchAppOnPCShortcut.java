package com.callelor.voiceartisan.launch.voiceclient;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanLogger;
import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.util.VCPCHelper;

import java.io.File;
import java.text.MessageFormat;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.viewers.ISelection;

/**
 * Shortcut for launching Voice Applications on the PC. It ensures the
 * RemoteCommander executable's existence before proceeding.
 * 
 */
public class LaunchAppOnPCShortcut extends LaunchAppShortcut {

    /**
     * Prefix for each indented reason line in the error message.
     */
    private static final String INDENT = "\t- ";
    
    /**
     * Ensures the RemoteCommander executable exists before launching. {@inheritDoc}
     * @see org.eclipse.debug.core.ILaunchShortcut#launch(
     * org.eclipse.jface.viewers.ISelection, 
     *      java.lang.String)
     */
    @Override
    public void launch(final ISelection selection, final String mode) {

        // The check uses the default install path, not a project interpreter. A missing executable
        // stops the launch before any configuration is created.
        File file = new File(getVoiceClientFilename());
        if (!file.exists()) {
            fileNotFound();
            return;
        }
        super.launch(selection, mode);
    }

    /**
     * Get launch configuration name prefix.
     * @param resource
     *            the IResource for use in naming the prefix.
     * @return String, the launch configuration name prefix.
     * @see com.callelor.voiceartisan.launch.voiceclient.LaunchAppShortcut
     * #getLaunchConfigurationNamePrefix(org.eclipse.core.resources.IResource)
     * {@inheritDoc}
     */
    @Override
    protected String getLaunchConfigurationNamePrefix(final IResource resource) {
        return new StringBuilder(super.getLaunchConfigurationNamePrefix(resource))
        .append(' ')
        .append(Messages.LaunchAppOnPCShortcut_launchNameSuffix)
        .toString();
    }

    /**
     * @return the path of the RemoteCommander executable.
     */
    protected String getVoiceClientFilename() {
        // The file is RemoteCommander.exe in the default install path, e.g. C:\VC gives
        // C:\VC\RemoteCommander.exe.
        String exePath = VCPCHelper.getDefaultVCPath();
        return new StringBuilder(exePath).append(File.separator)
            .append("RemoteCommander.exe")
            .toString();
    }

    /**
     * Generate the file-not-found error dialog.
     */
    protected void fileNotFound() {
        // The message has a file-not-found line, a reasons heading, and two indented reasons, each
        // on its own line.
        StringBuilder msg =
            new StringBuilder(MessageFormat.format(Messages.common_fileNotFound,
                                                   "RemoteCommander.exe"))
                .append("\n") 
                .append(Messages.LaunchAppOnPCShortcut_failureReasons)
                .append("\n") 
                .append(INDENT)
                .append(Messages.LaunchAppOnPCShortcut_preferenceNotSet)
                .append("\n") 
                .append(INDENT)
                .append(Messages.LaunchAppOnPCShortcut_fileDeleted);
        VoiceArtisanPlugin.getDefault().reportError(
            Messages.LaunchAppShortcut_launchDescription,
            msg.toString(), null);
    }
    
    /**
     * Generate the file-not-found error dialog.
     * @see com.callelor.voiceartisan.launch.voiceclient.LaunchAppShortcut
     * #reportError()
     * {@inheritDoc}
     */
    @Override
    protected void reportError() {
        // Unlike the device shortcut, errors from the base class show the same file-not-found
        // dialog.
        fileNotFound();
    }
    
    /**
     * 
     * @see com.callelor.voiceartisan.launch.voiceclient.LaunchAppShortcut
     * #getLaunchConfigurationDescription()
     * {@inheritDoc}
     */
    @Override
    protected String getLaunchConfigurationDescription() {
        return Messages.LaunchAppOnPCShortcut_launchConfigDescription;
    }
    
    /**
     * 
     * @see com.callelor.voiceartisan.launch.voiceclient.LaunchAppShortcut
     * #setConfigSpecificAttributes(
     * org.eclipse.debug.core.ILaunchConfigurationWorkingCopy)
     * {@inheritDoc}
     */
    @Override
    protected void setConfigSpecificAttributes(ILaunchConfigurationWorkingCopy workingCopy) {
        // The project's default interpreter is stored.
        try {
            workingCopy.setAttribute("com.callelor.voiceartisan.ATTR_VC_NAME",
                VCPCHelper.getProjectDefaultInterpreter(
                    workingCopy.getAttribute("com.callelor.voiceartisan.ATTR_VC_PROJECT", "")));
        } catch (CoreException e) {
            // If the project attribute cannot be read, the reason is only logged and the default
            // for a null project is stored instead.
            VoiceArtisanLogger.logInfo(e.getMessage());
            workingCopy.setAttribute("com.callelor.voiceartisan.ATTR_VC_NAME",
                VCPCHelper.getProjectDefaultInterpreter(null));
        }
    }

    /**
     * Get the launch configuration type name.
     * @see com.callelor.voiceartisan.launch.voiceclient.LaunchAppShortcut
     * #getLaunchConfigurationTypeName()
     * {@inheritDoc}
     */
    @Override
    protected String getLaunchConfigurationTypeName() {
        return "com.callelor.voiceartisan.voiceAppOnPC";
    }
    
}
