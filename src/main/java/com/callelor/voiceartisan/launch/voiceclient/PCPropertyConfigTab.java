package com.callelor.voiceartisan.launch.voiceclient;

/**
 * Property tab extended for devices connecting to a pc.
 * 
 *
 */
public class PCPropertyConfigTab extends PropertyConfigTab {

    /**
     * Constructor.
     * 
     * @param propertyStore
     *            field to store properties to
     * @param tabName
     *            name of tab
     */
    public PCPropertyConfigTab(String propertyStore, String tabName) {
        // Adds nothing to the base tab. Properties are kept under the given attribute name.
        super(propertyStore, tabName);
    }
}
