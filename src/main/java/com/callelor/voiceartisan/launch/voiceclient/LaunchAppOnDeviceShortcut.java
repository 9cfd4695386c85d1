package com.callelor.voiceartisan.launch.voiceclient;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.util.StringUtil;

import java.text.MessageFormat;

import org.eclipse.core.resources.IResource;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.viewers.ISelection;

/**
 * Shortcut for launching VoiceApps on the device whose IP address is
 * set in the preferences. If that address is not valid an error is reported.
 * 
 *
 */
public class LaunchAppOnDeviceShortcut extends LaunchAppShortcut {

    /**
     * Prefix for each indented reason line in the error message.
     */
    private static final String INDENT = "\t- ";
    
    /**
     * Validates the device IP address before launching.
     * {@inheritDoc}
     * @see org.eclipse.debug.core.ILaunchShortcut#launch(ISelection, String)
     */
    @Override
    public void launch(ISelection selection, String mode) {
        // Device IP address validation attempted up-front
        if (!StringUtil.isValidIPAddress(getDeviceIPAddress())) {
            // The error is reported here, before any configuration is made, which is why
            // reportError does nothing in this class.
            badDeviceAddressError();

            // Bail out without launching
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
    protected String getLaunchConfigurationNamePrefix(IResource resource) {
        // The name prefix is the base prefix, a space, then the device suffix.
        return new StringBuilder(super.getLaunchConfigurationNamePrefix(resource))
        .append(' ')
        .append(Messages.LaunchAppOnDeviceShortcut_launchConfigSuffix)
        .toString();
    }
    
    /**
     * @return IP address of device from preferences
     */
    private String getDeviceIPAddress() {
        // The preference is read on every call, so the launch check, the error text and the stored
        // attribute each see its current value.
        return VoiceArtisanPlugin.getDefault().getPreferenceStore().
            getString("callelorVoiceRemoteDeviceIPAddress");
    }
    
    /**
     * Generate the bad-device-address error dialog.
     */
    private void badDeviceAddressError() {
        // The message has a line naming the address, a reasons heading, and two indented reasons,
        // each on its own line.
        StringBuilder msg =
            new StringBuilder(MessageFormat.format(Messages.LaunchAppOnDeviceShortcut_errorNotReachable,
                                                   getDeviceIPAddress()))
                .append("\n") 
                .append(Messages.LaunchAppOnDeviceShortcut_errorReasons)
                .append("\n") 
                .append(INDENT)
                .append(Messages.LaunchAppOnDeviceShortcut_preferenceNotSet)
                .append("\n") 
                .append(INDENT)
                .append(Messages.LaunchAppOnDeviceShortcut_invalidDefaultIpAddress);
        VoiceArtisanPlugin.getDefault().reportError(
            Messages.LaunchAppOnDeviceShortcut_launchConfigErrorDescription, msg.toString(), null);
    }
    
    /**
     * The error is already reported in launch, so nothing is done here.
     * {@inheritDoc}
     * @see LaunchAppShortcut#reportError()
     */
    @Override
    protected void reportError() {
        // No op
    }
    
    /**
     * {@inheritDoc}
     * @see LaunchAppShortcut#getLaunchConfigurationDescription()
     */
    @Override
    protected String getLaunchConfigurationDescription() {
        return Messages.LaunchAppOnDeviceShortcut_launchConfigDescription;
    }
    
    /**
     * Set the device IP address.
     * @param workingCopy The launch configuration.
     * @see com.callelor.voiceartisan.launch.voiceclient.LaunchAppShortcut
     * #setConfigSpecificAttributes(
     * org.eclipse.debug.core.ILaunchConfigurationWorkingCopy)
     * {@inheritDoc}
     */
    @Override
    protected void setConfigSpecificAttributes(ILaunchConfigurationWorkingCopy workingCopy) {
        // The current preference is copied into the configuration, so the delegate later validates
        // the address stored here.
        workingCopy.setAttribute("com.callelor.voiceartisan.ATTR_DEVICE_IP", getDeviceIPAddress());
    }

    /**
     * Get the launch configuration type name.
     * @see com.callelor.voiceartisan.launch.voiceclient.LaunchAppShortcut
     * #getLaunchConfigurationTypeName()
     * {@inheritDoc}
     */
    @Override
    protected String getLaunchConfigurationTypeName() {
        return "com.callelor.voiceartisan.voiceAppOnDevice";
    }

}
