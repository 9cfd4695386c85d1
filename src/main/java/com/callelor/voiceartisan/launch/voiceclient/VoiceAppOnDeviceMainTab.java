/*
 * Adds a device address block to the inherited main launch tab. Every lifecycle call (defaults,
 * load, apply, dialog hook-up) goes first to the superclass and then to the block, so the block's
 * values are written after the inherited ones. Its widgets are created after the inherited ones,
 * and any edit in them refreshes the launch dialog.
 */
package com.callelor.voiceartisan.launch.voiceclient;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;

/**
 * Main tab of a run on a voice device: the application, operator and TTS
 * language, the code protection, and the IP address of the device
 * ({@link DeviceAddressBlock}).
 */
public class VoiceAppOnDeviceMainTab extends MainTab {

    private final DeviceAddressBlock deviceAddressBlock;

    /**
     * Public no-arg constructor.
     */
    public VoiceAppOnDeviceMainTab() {
        super();
        deviceAddressBlock = new DeviceAddressBlock();
    }

    @Override
    protected void createBlocks(Composite parent) {
        super.createBlocks(parent);
        // The block's controls go into the same parent, after the inherited controls.
        deviceAddressBlock.createControl(parent);
        deviceAddressBlock.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent evt) {
                // Makes the dialog query getErrorMessage and isValid again, so address errors show
                // while the user types.
                updateLaunchConfigurationDialog();
            }
        });
    }

    @Override
    public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
        super.setDefaults(configuration);
        deviceAddressBlock.setDefaults(configuration);
    }

    @Override
    public void initializeFrom(ILaunchConfiguration configuration) {
        super.initializeFrom(configuration);
        deviceAddressBlock.initializeFrom(configuration);
    }

    @Override
    public void performApply(ILaunchConfigurationWorkingCopy configuration) {
        super.performApply(configuration);
        deviceAddressBlock.performApply(configuration);
    }

    @Override
    public void setLaunchConfigurationDialog(ILaunchConfigurationDialog dialog) {
        super.setLaunchConfigurationDialog(dialog);
        // The block gets the same dialog, so it can report changes itself.
        deviceAddressBlock.setLaunchConfigurationDialog(dialog);
    }

    @Override
    public String getErrorMessage() {
        String result = super.getErrorMessage();
        // The inherited message takes precedence: if both parts have errors, only the superclass's
        // message is shown.
        if (result == null) {
            result = deviceAddressBlock.getErrorMessage();
        }
        return result;
    }

    @Override
    public boolean isValid(ILaunchConfiguration launchConfig) {
        // Short-circuit: the block is checked only when the inherited parts are already valid.
        return super.isValid(launchConfig) && deviceAddressBlock.isValid(launchConfig);
    }
}
