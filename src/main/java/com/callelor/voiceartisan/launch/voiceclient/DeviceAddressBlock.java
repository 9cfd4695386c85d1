/*
 * Provides a launch tab where the user either accepts the remote device IP address from the
 * plug-in preferences or types one in. A check box switches between the two and enables the text
 * field only when the default is off. Its state is saved in the configuration as the string "1" or
 * "0", next to the address itself. Validation happens in two places: the text's modify listener
 * flags a bad address as it is typed, and isValid checks whichever address is actually in effect,
 * either the preference value or the typed one.
 */
package com.callelor.voiceartisan.launch.voiceclient;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.util.StringUtil;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

/**
 * This block assists the user is choosing the device IP address.
 * 
 * 
 */
public class DeviceAddressBlock extends AbstractLaunchConfigurationTab {

    /**
     * Holds the typed address. It keeps the stored value even while disabled, so clearing the
     * check box shows that value again for editing.
     */
    private Text deviceAddressText;
    /**
     * When this is selected, the preference address is the one that gets validated and the text
     * field is disabled.
     */
    private Button useDefaultAddress;

    /**
     * The constructor.
     */
    public DeviceAddressBlock() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.debug.ui.ILaunchConfigurationTab#createControl(org.eclipse
     * .swt.widgets.Composite)
     */
    public void createControl(Composite parent) {
        Group group = new Group(parent, SWT.NONE);
        group.setText(getName());
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        group.setLayoutData(gd);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        group.setLayout(layout);

        useDefaultAddress = new Button(group, SWT.CHECK);
        useDefaultAddress.setText(
            Messages.DeviceAddressBlock_useDefaultLabel);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        useDefaultAddress.setLayoutData(gd);

        useDefaultAddress.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                // Disables the text while the default is in use, so only one source of the address
                // can be edited at a time.
                deviceAddressText.setEnabled(!useDefaultAddress.getSelection());
                updateLaunchConfigurationDialog();
            }

            public void widgetDefaultSelected(SelectionEvent e) {

            }
        });

        deviceAddressText = new Text(group, SWT.SINGLE | SWT.BORDER);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        deviceAddressText.setLayoutData(gd);
        deviceAddressText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // Checks each edit with StringUtil.isValidIPAddress, so the error appears at once
                // and is cleared as soon as the text becomes valid.
                if (e.getSource() == deviceAddressText) {
                    //Check to see the device address is valid.
                    if (!StringUtil.isValidIPAddress(
                            deviceAddressText.getText())) {
                        setErrorMessage(
                            Messages.common_invalidDeviceIpAddress);
                    } else {
                        setErrorMessage(null);
                    }
                }

                // Update the state of the Launch Config dialog.
                updateLaunchConfigurationDialog();
            }

        });
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#getName()
     */
    public String getName() {
        return Messages.DeviceAddressBlock_label;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.debug.ui.ILaunchConfigurationTab#initializeFrom(org.eclipse
     * .debug.core.ILaunchConfiguration)
     */
    public void initializeFrom(ILaunchConfiguration configuration) {
        String dirName = "";
        try {
            // If the attribute is absent, this falls back to the plug-in preference address, so a
            // new configuration starts with the preference value in the text field.
            dirName = configuration.getAttribute(Constants.ATTR_DEVICE_IP,
                    VoiceArtisanPlugin.getDefault().getPreferenceStore()
                    .getString("callelorVoiceRemoteDeviceIPAddress")); //$NON-NLS-1$
            // An absent attribute reads as "1", so configurations saved without it open with the
            // default address selected. Any value other than "1" reads as unchecked.
            String useDefault = configuration.getAttribute(
                Constants.ATTR_DEVICE_USE_DEFAULT_IP, "1"); //$NON-NLS-1$;
            if (useDefault.equals("1")) { //$NON-NLS-1$
                useDefaultAddress.setSelection(true);
                deviceAddressText.setEnabled(false);
            } else {
                useDefaultAddress.setSelection(false);
                deviceAddressText.setEnabled(true);
            }
        } catch (CoreException e) {
            
        }
        // This runs even after a CoreException, and in that case the text is left empty. setText
        // also fires the modify listener, so the loaded address is validated at once.
        deviceAddressText.setText(dirName);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.debug.ui.ILaunchConfigurationTab#performApply(org.eclipse
     * .debug.core.ILaunchConfigurationWorkingCopy)
     */
    public void performApply(ILaunchConfigurationWorkingCopy configuration) {
        // The typed address is saved whether or not the default is selected. It is trimmed so
        // surrounding blanks do not reach the stored value.
        configuration.setAttribute(Constants.ATTR_DEVICE_IP,
            deviceAddressText.getText().trim());
        // The strings "1" and "0" are used to match the comparison with "1" in initializeFrom.
        if (useDefaultAddress.getSelection()) {
            configuration.setAttribute(Constants.ATTR_DEVICE_USE_DEFAULT_IP,
                "1"); //$NON-NLS-1$
        } else {
            configuration.setAttribute(Constants.ATTR_DEVICE_USE_DEFAULT_IP,
                "0"); //$NON-NLS-1$
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.debug.ui.ILaunchConfigurationTab#setDefaults(org.eclipse
     * .debug.core.ILaunchConfigurationWorkingCopy)
     */
    public void setDefaults(ILaunchConfigurationWorkingCopy config) {
        // Seeds a new configuration with the preference address and with the default option
        // selected.
        config.setAttribute(Constants.ATTR_DEVICE_IP,
            VoiceArtisanPlugin.getDefault().getPreferenceStore()
            .getString("callelorVoiceRemoteDeviceIPAddress")); //$NON-NLS-1$
        config.setAttribute(Constants.ATTR_DEVICE_USE_DEFAULT_IP,
            "1"); //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.debug.ui.AbstractLaunchConfigurationTab#
     * isValid(org.eclipse.debug.core.ILaunchConfiguration)
     */
    @Override
    public boolean isValid(ILaunchConfiguration launchConfig) {

        // First, do the validation performed by the superclass implementation
        // of this method.
        boolean result = super.isValid(launchConfig);

        if (result) {        
            // Initial state
            setMessage(null);
            // Clears any message left by the modify listener before checking again, so a stale
            // error does not remain after the address is corrected.
            setErrorMessage(null);
            
            // Now validate the IP address.
            String ipAddress = null;
            // Validates the address that will actually be used. With the default selected, an
            // invalid preference value fails the tab even though the text field is disabled and
            // may hold a valid address.
            if (useDefaultAddress.getSelection()) {
                ipAddress = VoiceArtisanPlugin.getDefault().getPreferenceStore()
                    .getString("callelorVoiceRemoteDeviceIPAddress"); //$NON-NLS-1$
            } else {
                ipAddress = deviceAddressText.getText();
            }
            if (!StringUtil.isValidIPAddress(ipAddress)) {
                setErrorMessage(Messages.common_invalidDeviceIpAddress);
                result = false;
            } 
        }
        return result;
    }
    
    /**
     * Add a ModifyListener to respond to Modification events in the IP Address
     * text element.
     * @param listener The listener to add.
     */
    public void addModifyListener(ModifyListener listener) {
        // Lets enclosing code react to address edits. Listeners added here run alongside the
        // block's own validation listener.
        deviceAddressText.addModifyListener(listener);
    }

}
