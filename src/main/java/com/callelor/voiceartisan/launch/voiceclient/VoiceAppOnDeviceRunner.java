package com.callelor.voiceartisan.launch.voiceclient;

import com.callelor.voiceartisan.VoiceArtisanLogger;
import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.launch.remotecommander.RemoteCommander;
import com.callelor.voiceartisan.launch.remotecommander.RemoteCommanderException;
import com.callelor.voiceartisan.ui.views.deviceview.VoiceDeviceView;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;

/**
 * 
 * VoiceAppOnDeviceRunner is used to run a voice application on a voice device.
 *
 */
public class VoiceAppOnDeviceRunner extends VoiceAppRunner {

    /**
     * {@inheritDoc}
     * If the application was successfully started, method returns immediately,
     * with response from the application, obtained during launch process.<br>
     * If there was no response or the response contains an error, VoiceDeviceView is
     * looked up and socket listener is started directly from there.
     */
    @Override
    protected Map<String, Object> startApplication(ILaunchConfiguration config,
                                        RemoteCommander rc) 
    throws RemoteCommanderException, CoreException {
        // The base call builds the task package and synchronizes the operator. Its response is
        // returned unchanged even when the listener fallback below runs.
        Map<String, Object> response =  super.startApplication(config, rc);
        if (response == null || response.get("error") != null) {
            // SWT widgets may only be touched on the display thread, so the view lookup runs
            // there. syncExec blocks until it finishes.
            Display display = Display.getDefault();
            display.syncExec(new Runnable() {
                @Override
                public void run() {
                    try {
                        IViewPart deviceView = LaunchAppDelegate.findDeviceView();
                        if (deviceView instanceof VoiceDeviceView) {
                            ((VoiceDeviceView) deviceView).startListenSocket();
                        }
                    } catch (Exception e) {
                        // Failures here are only logged, so the launch still completes with the
                        // original response.
                        VoiceArtisanLogger.logError("Error finding VoiceDevice View", e);
                    } 

                }
            });
        }
        return response;
        
    }
    /**
     * {@inheritDoc}
     * Uses either the default device IP from the preferences or the one from the configuration.
     */    
    @Override
    protected RemoteCommander createRemoteCommander(ILaunchConfiguration config)
            throws CoreException {
        String useDefault = config.getAttribute("com.callelor.voiceartisan.ATTR_USE_DEFAULT_IP", " ");
        String deviceAddress;
        // Only the exact value "1" selects the preference address. A missing attribute reads as a
        // single space and falls through to the configuration's address, which may be null.
        if (useDefault.equals("1")) {
            deviceAddress = VoiceArtisanPlugin.getDefault().getPreferenceStore().
                                  getString("callelorVoiceRemoteDeviceIPAddress");
        } else {
            deviceAddress = config.getAttribute("com.callelor.voiceartisan.ATTR_DEVICE_IP", (String) null);
        }
        
        return new RemoteCommander(deviceAddress, 15000, 
                                 60000, true);
    }
    
    /**
     * A device launch starts no local process, so there is nothing to prepare here.
     */
    @Override
    protected void prepareForRun(ILaunchConfiguration config, ILaunch launch)
            throws CoreException {
    }

}
