package com.callelor.voiceartisan.launch.voiceclient;

import com.callelor.voiceartisan.Messages;

/**
 * On-PC tab group consists of Main tab and two property configuration tabs.
 *
 */
public class VoiceAppOnPCTabGroup extends VoiceAppTabGroup {



    /**
     * {@inheritDoc}
     */
    @Override
    protected MainTab getMainTab() {
        
        // The PC group differs from the device group only in this main tab.
        return new VoiceAppOnPCMainTab();
        
    }


    /**
     * {@inheritDoc}
     * Decorates property config tab by enabling it. 
     */
    @Override
    protected PropertyConfigTab getProjectConfigTab() {
        PropertyConfigTab projectConfigTab = 
            new PCPropertyConfigTab("com.callelor.voiceartisan.proj_properties", 
                                    Messages.VoiceAppTabGroup_projectPropertiesTab);
        // createTabs adds only visible tabs, so this flag is what puts the project tab in the
        // dialog.
        projectConfigTab.setVisible(true);
        return projectConfigTab;
    }


    /** 
     * {@inheritDoc}
     * Decorates property config tab by enabling it.
     */
    @Override
    protected PropertyConfigTab getDeviceConfigTab() {
        PropertyConfigTab deviceConfigTab = 
            new DevicePropertyConfigTab("com.callelor.voiceartisan.device_properties", 
                                        Messages.VoiceAppTabGroup_devicePropertiesTab);
        // This enables the device tab the same way; it is placed after the project tab.
        deviceConfigTab.setVisible(true);
        return deviceConfigTab;
    }
    
}
