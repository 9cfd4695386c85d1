/*
 * Main launch configuration tab that stacks a configuration block and a code-protection block in a
 * single-column grid. Dialog wiring, initialization and apply calls are forwarded to both blocks,
 * configuration block first. Error messages, messages and validity come from the tab itself, then
 * the configuration block, then the protection block, stopping at the first result. The protection
 * block is shown only while the configuration block reports a project-based run configuration, and
 * this is re-evaluated whenever the project archive text changes.
 */
package com.callelor.voiceartisan.launch.voiceclient;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanPlugin;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class MainTab extends AbstractLaunchConfigurationTab {

    private final CodeProtectionBlock protectionBlock;
    
    /**
     * Replaceable through setConfigBlock, for example with a VCEConfigBlock; it must be set before
     * createControl, which builds and wires this block's widgets.
     */
    private ConfigBlock configBlock = new ConfigBlock();

    /**
     * Public no-arg constructor.
     */
    public MainTab() {
        super();
        protectionBlock = new CodeProtectionBlock();
    }
    
    /**
     * Returns the configBlock for this tab.
     * 
     * @return configBlock.
     */
    protected ConfigBlock getConfigBlock() {
        return configBlock;
    }

    /**
     * Sets the configBlock for this tab.
     * 
     * @param configBlock
     *            The configBlock to set.
     */
    protected void setConfigBlock(ConfigBlock configBlock) {
        this.configBlock = configBlock;
    }

    public void createControl(Composite parent) {
        Composite comp = new Composite(parent, SWT.NONE);
        setControl(comp);
        GridLayout gridLayout = new GridLayout();
        comp.setLayout(gridLayout);
        createBlocks(comp);
    }
    
    /**
     * The configuration block is built first because the listener below needs its project archive
     * text widget to exist.
     */
    protected void createBlocks(Composite parent) {
        configBlock.createControl(parent);
        protectionBlock.createControl(parent);
        configBlock.getProjectVadText().addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent evt) {
                Control control = protectionBlock.getControl();
                if (control != null) {
                    // Evaluated on every text change, so editing the archive path shows or hides
                    // the protection options immediately; the null check covers a protection block
                    // that has no control.
                    control.setVisible(configBlock.isProjectRunConfig());
                }
            }
        });
    }

    public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
    }

    public void initializeFrom(ILaunchConfiguration configuration) {
        configBlock.initializeFrom(configuration);
        protectionBlock.initializeFrom(configuration);
    }

    public void performApply(ILaunchConfigurationWorkingCopy configuration) {
        configBlock.performApply(configuration);
        protectionBlock.performApply(configuration);
    }

    @Override
    public void setLaunchConfigurationDialog(ILaunchConfigurationDialog dialog) {
        super.setLaunchConfigurationDialog(dialog);
        configBlock.setLaunchConfigurationDialog(dialog);
        protectionBlock.setLaunchConfigurationDialog(dialog);
    }

    @Override
    public String getErrorMessage() {
        // The first non-null message wins, so an error in the configuration block hides any
        // protection block error until it is cleared.
        String result = super.getErrorMessage();
        if (result == null) {
            result = configBlock.getErrorMessage();
        }
        if (result == null) {
            result = protectionBlock.getErrorMessage();
        }
        return result;
    }

    @Override
    public String getMessage() {
        String result = super.getMessage();
        if (result == null) {
            result = configBlock.getMessage();
        }
        if (result == null) {
            result = protectionBlock.getMessage();
        }
        return result;
    }

    @Override
    public boolean isValid(ILaunchConfiguration launchConfig) {
        // Validation stops in the same order, so the protection block is checked only once the tab
        // and the configuration block pass.
        boolean result = super.isValid(launchConfig);
        if (result) {
            result = configBlock.isValid(launchConfig);
        }
        if (result) {
            result = protectionBlock.isValid(launchConfig);
        }
        return result;
    }

    public String getName() {
        return Messages.MainTab_label;
    }
    
    //Method: getImage
    /**
     * 
     * @return the icon image for this tab.
     */
    public Image getImage() {
        // A new image is created from the plugin's descriptor on each call.
        return VoiceArtisanPlugin.getImageDescriptor("icons/callelor_icon_16x16.gif").createImage();
    }
}
