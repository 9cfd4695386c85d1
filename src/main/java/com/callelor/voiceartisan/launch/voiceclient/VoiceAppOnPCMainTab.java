/*
 * Turns the inherited main launch tab into a tab for a run on the PC voice client. It swaps in a
 * VCEConfigBlock as the config block and adds a voice client block. Each lifecycle call (defaults,
 * load, apply, dialog hook-up) goes first to the superclass and then to the voice client block.
 * Validation merges both parts, and the superclass's error wins.
 */
package com.callelor.voiceartisan.launch.voiceclient;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;

/**
 * Main tab of a run on the PC voice client: the application, operator and
 * TTS language of the installed voice clients ({@link VCEConfigBlock}), the
 * code protection, and the voice client to run on ({@link VoiceClientBlock}).
 */
public class VoiceAppOnPCMainTab extends MainTab {

    private final VoiceClientBlock voiceClientBlock;

    /**
     * Public no-arg constructor.
     */
    public VoiceAppOnPCMainTab() {
        super();
        // Done in the constructor, so the replacement block is in place before the dialog calls
        // any other method of the tab.
        setConfigBlock(new VCEConfigBlock());
        voiceClientBlock = new VoiceClientBlock();
    }

    @Override
    protected void createBlocks(Composite parent) {
        super.createBlocks(parent);
        // Its controls are added to the parent after the inherited ones.
        voiceClientBlock.createControl(parent);
        voiceClientBlock.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent evt) {
                // Any edit in the block refreshes the dialog's error message and buttons.
                updateLaunchConfigurationDialog();
            }
        });
    }

    @Override
    public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
        super.setDefaults(configuration);
        voiceClientBlock.setDefaults(configuration);
    }

    @Override
    public void initializeFrom(ILaunchConfiguration configuration) {
        super.initializeFrom(configuration);
        voiceClientBlock.initializeFrom(configuration);
    }

    @Override
    public void performApply(ILaunchConfigurationWorkingCopy configuration) {
        super.performApply(configuration);
        voiceClientBlock.performApply(configuration);
    }

    @Override
    public void setLaunchConfigurationDialog(ILaunchConfigurationDialog dialog) {
        super.setLaunchConfigurationDialog(dialog);
        voiceClientBlock.setLaunchConfigurationDialog(dialog);
    }

    @Override
    public String getErrorMessage() {
        String result = super.getErrorMessage();
        // The block's message is returned only when the inherited parts report no error.
        if (result == null) {
            result = voiceClientBlock.getErrorMessage();
        }
        return result;
    }

    @Override
    public boolean isValid(ILaunchConfiguration launchConfig) {
        // && short-circuits: when the inherited parts are invalid, the voice client block is not
        // asked.
        return super.isValid(launchConfig) && voiceClientBlock.isValid(launchConfig);
    }
}
