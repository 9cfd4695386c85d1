package com.callelor.voiceartisan.launch.voiceclient;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.debug.ui.RefreshTab;

/**
 * The configuration tab group for the application launch.  This class is
 * implemented by subclasses to define implementation-specific main tabs
 * (on Device or on PC), while adhering to relevant abstract methods that
 * provide other tabs.
 *
 */
public abstract class VoiceAppTabGroup extends 
                           AbstractLaunchConfigurationTabGroup {


    /**
     * {@inheritDoc}
     * 
     */
    public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
        
        // The empty array only fixes the element type; toArray allocates one of the right size.
        ILaunchConfigurationTab[] arrTabs = new ILaunchConfigurationTab[]{};
        
        // collect the tabs in a list, leaving out property tabs that are not visible
        List<ILaunchConfigurationTab> tabs = new LinkedList<ILaunchConfigurationTab>();
        //Main tab is always the first one
        tabs.add(getMainTab());
        //project properties
        PropertyConfigTab projectConfigTab = getProjectConfigTab();
        // Tabs whose getVisible is false are left out of the dialog entirely.
        if (projectConfigTab.getVisible()) {
            tabs.add(projectConfigTab);
        }
        PropertyConfigTab deviceConfigTab = getDeviceConfigTab();
        if (deviceConfigTab.getVisible()) {
            tabs.add(deviceConfigTab);
        }

        
        // The tabs appear in the order they are added: main, project, device, refresh, common.
        tabs.add(new RefreshTab());
        tabs.add(getCustomCommonTab());
        
        setTabs(tabs.toArray(arrTabs));
    }    


    /**
     * @return the main tab 
     */
    protected abstract MainTab getMainTab();

    
    /**
     * @return the project properties tab
     */
    protected abstract PropertyConfigTab getProjectConfigTab();
    
    
    /**
     * @return the device properties tab
     */
    protected abstract PropertyConfigTab getDeviceConfigTab();
    
    
    /**
     * @return a common tab
     */
    private CommonTab getCustomCommonTab() {
        
        return new CommonTab() {
            @Override
            public void initializeFrom(ILaunchConfiguration configuration) {
                
                try {
                    // If there is no project then do not display output to the console
                    String projectName = configuration.getAttribute("com.callelor.voiceartisan.ATTR_VC_PROJECT", "");
                    // A missing project attribute reads as the empty string, the same as an empty
                    // name.
                    if (projectName.length() == 0) {
                        ILaunchConfigurationWorkingCopy lcwc = configuration.getWorkingCopy();
                        lcwc.setAttribute("org.eclipse.debug.ui.ATTR_CONSOLE_OUTPUT_ON", false);
                        // This is saved before super.initializeFrom reads the configuration, so
                        // the common tab shows console output as off.
                        lcwc.doSave();
                    }
                } catch (CoreException e) {
                    // A failure is only printed. The tab still initializes from the unchanged
                    // configuration.
                    e.printStackTrace();
                }
                
                super.initializeFrom(configuration);
            }
        };

    }
}
