package com.callelor.voiceartisan.launch.voiceclient;

/**
 * Property config tab for the device override tab for Run Configurations
 * dialog.
 * 
 */
public class DevicePropertyConfigTab extends PropertyConfigTab {

    /**
     * DevicePropertyConfigTab device constructor.
     * @param propertyStore - store name
     * @param tabName - tab name
     */
    public DevicePropertyConfigTab(String propertyStore, String tabName) {
        // All behaviour comes from PropertyConfigTab; this class only passes on the store name and
        // the tab title.
        super(propertyStore, tabName);
    }
    
}
