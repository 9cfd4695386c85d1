/*
 * Adds a device-address rule to the shared launch check and supplies the runner used for device
 * launches. finalLaunchCheck first runs the inherited checks (license, project errors and archive
 * build for project-based configurations). Unless the configuration asks for the default address,
 * it then validates the configured device IP and stops the launch with a CoreException if that
 * address is rejected. The inherited launch method calls getRunner to do the actual run.
 */
package com.callelor.voiceartisan.launch.voiceclient;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.util.StringUtil;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;

/**
 * Launches Voice Application(s) on the device.
 *
 */
public class LaunchAppOnDeviceDelegate
    extends LaunchAppDelegate
    implements ILaunchConfigurationDelegate {

    /**
     * 
     * @see org.eclipse.debug.core.model.LaunchConfigurationDelegate
     * #finalLaunchCheck(org.eclipse.debug.core.ILaunchConfiguration, 
     * java.lang.String, org.eclipse.core.runtime.IProgressMonitor)
     * {@inheritDoc}
     */
    public boolean finalLaunchCheck(final ILaunchConfiguration configuration,
                                    final String mode,
                                    final IProgressMonitor monitor) 
    throws CoreException {
        boolean returnValue = super.finalLaunchCheck(configuration, 
                                                     mode, 
                                                     monitor);

        // A missing attribute reads as a single space, which is not "1", so the explicit device
        // address is then checked.
        String useDefault = configuration.getAttribute(
                "com.callelor.voiceartisan.ATTR_USE_DEFAULT_IP", " ");
        // Only the exact string "1" skips the check; "0", "true" or the default space all go on to
        // validate the IP.
        if (!useDefault.equals("1")) {
            // A missing address comes back as an empty string and is passed to the validator as
            // is.
            String deviceAddress = configuration.getAttribute(
                    "com.callelor.voiceartisan.ATTR_DEVICE_IP", "");
            if (!StringUtil.isValidIPAddress(deviceAddress)) {

                // Throwing rather than returning false aborts the launch with a message that names
                // the rejected address.
                throw VoiceArtisanPlugin
                        .createCoreException(
                                MessageFormat.format(
                                        Messages.LaunchAppOnDeviceDelegate_invalidIpAddress,
                                        deviceAddress),
                                Messages.LaunchAppOnDeviceDelegate_deviceNotFound);
            }
        }

        // The IP check runs even when the inherited check returned false; that inherited result is
        // passed through unchanged.
        return returnValue;
    }

    /**
     * Get voice app on device runner.
     * 
     * @return the VoiceAppRunner
     * @see com.callelor.voiceartisan.launch.voiceclient.LaunchAppDelegate#getRunner()
     * {@inheritDoc}
     */
    @Override
    protected VoiceAppRunner getRunner() {
        // A new runner is created on each call, so no runner state carries over between launches.
        return new VoiceAppOnDeviceRunner();
    }
}
