/*
 * Launch configuration tab for choosing which Python interpreter runs a voice app on the PC. The
 * constructor asks PyDev for its configured interpreters and keeps only those whose executable's
 * directory passes VoiceAppOnPCRunner.validCallelorVoicePath. createControl lists the
 * VCPCHelper.DEFAULT entry first, then the names of the kept interpreters. Picking or typing a
 * name updates vcName, and that triggers validation again. initializeFrom reads the stored name,
 * performApply writes it back, and isValid resolves it to a path through
 * VCPCHelper.getInterpreterPath and checks it. createControl must run before initializeFrom or
 * addModifyListener, because both use the combo it creates.
 */
package com.callelor.voiceartisan.launch.voiceclient;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.util.VCPCHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.python.pydev.core.IInterpreterInfo;
import org.python.pydev.plugin.PydevPlugin;

/**
 * Voice artisan specific block for running Voice Apps on the PC.
 */
public class VoiceClientBlock extends AbstractLaunchConfigurationTab {

    /**
     * Created in createControl and null until then.
     */
    private Combo vcInstalledCombo;
    /**
     * Directory of the first interpreter the constructor accepted; it stays null when no
     * interpreter passes the check.
     */
    private String vcPath;
    /**
     * Current selection. Both combo listeners and initializeFrom write it, performApply saves it,
     * and isValid checks it.
     */
    private String vcName;
    /**
     * Accepted interpreters, in the order the PyDev manager returned them; their names fill the
     * combo after the default entry.
     */
    private List<IInterpreterInfo> interpreters;

    // =========================================================================
    // Constructors
    // =========================================================================
    /**
     * Create a new instance of VoiceClientBlock.
     */
    public VoiceClientBlock() {

        interpreters = new ArrayList<IInterpreterInfo>();

        // Get the list of available Python interpreters so that only
        // those with a valid Callelor Voice Client will be presented
        // for selection
        IInterpreterInfo[] installedInterpreters =
            PydevPlugin.getPythonInterpreterManager(true).getInterpreterInfos();
        // Only the first passing interpreter sets vcPath. For example, if only the second and
        // third pass, vcPath is the second one's directory.
        boolean isPathSet = false;
        for (IInterpreterInfo interpreter : installedInterpreters) {
            String executable = interpreter.getExecutableOrJar();
            File exeFile = new File(executable);
            File parentDir = exeFile.getParentFile();
            String parentDirString = parentDir.getAbsolutePath();
            // The check is made on the directory that contains the executable, not on the
            // executable file itself.
            if (VoiceAppOnPCRunner.validCallelorVoicePath(parentDirString)) {
                interpreters.add(interpreter);
                if (!isPathSet) {
                    vcPath = parentDirString;
                    isPathSet = true;
                }
            }
        }
    }

    /**
     * Listener for the executable selection combo box.
     */
    private SelectionListener selectionListener = new SelectionListener() {

        /**
         * {@inheritDoc}
         */
        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
            // no default selection action.
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void widgetSelected(SelectionEvent e) {
            // After copying the text, updateLaunchConfigurationDialog makes the dialog call
            // isValid again for the new name.
            vcName = vcInstalledCombo.getText();
            updateLaunchConfigurationDialog();
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public void createControl(Composite parent) {
        Group group = new Group(parent, SWT.NONE);
        group.setText(getName());
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        group.setLayoutData(gd);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        group.setLayout(layout);
        vcInstalledCombo = new Combo(group, SWT.NONE);
        vcInstalledCombo.addSelectionListener(selectionListener);
        // The combo is created with SWT.NONE, so it is editable. This listener catches typed text
        // and also the setText call in initializeFrom, which keeps vcName in step with what is
        // shown.
        vcInstalledCombo.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                vcName = vcInstalledCombo.getText();
                updateLaunchConfigurationDialog();
            }
        });
        vcInstalledCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Place the default option is first and then place the detected VCs
        // under it
        vcInstalledCombo.add(VCPCHelper.DEFAULT);

        for (IInterpreterInfo interpreter : interpreters) {
            // set the combo box items to the interpreters names
            vcInstalledCombo.add(interpreter.getName());
        }
        // Clears any leftover message before the first validation pass.
        setMessage(null);
        updateLaunchConfigurationDialog();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return Messages.VoiceClientBlock_label;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initializeFrom(ILaunchConfiguration configuration) {
        try {
            // If launch configuration does not have a vc name, set the
            // name as the default.
            this.vcName = configuration.getAttribute(
                    "com.callelor.voiceartisan.ATTR_VC_NAME", "");
            // A missing attribute comes back as the empty default, so both a missing and an empty
            // name become VCPCHelper.DEFAULT.
            if (this.vcName.length() == 0) {
                this.vcName = VCPCHelper.DEFAULT;
            }
            // setText fires the modify listener, which assigns vcName again and refreshes the
            // dialog.
            vcInstalledCombo.setText(this.vcName);
        } catch (CoreException e) {
            // On failure the combo is not set, and vcName keeps whatever value it held before.
            VoiceArtisanPlugin.getDefault().reportError("Run Configuration",
                                                        e.getMessage(), e);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void performApply(ILaunchConfigurationWorkingCopy configuration) {
        // Only the name is stored; it is resolved to a directory later through VCPCHelper.
        configuration.setAttribute("com.callelor.voiceartisan.ATTR_VC_NAME",
                                   this.vcName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDefaults(ILaunchConfigurationWorkingCopy config) {
        // New configurations take their name from VCPCHelper.getDefaultVCName, not from the
        // DEFAULT constant that initializeFrom falls back to.
        config.setAttribute("com.callelor.voiceartisan.ATTR_VC_NAME",
                            VCPCHelper.getDefaultVCName());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isValid(ILaunchConfiguration launchConfig) {
        // The own check runs only when the base check passes. Both messages are cleared first, so
        // an earlier error goes away once the choice becomes valid.
        boolean result = super.isValid(launchConfig);
        if (result) {
            setMessage(null);
            setErrorMessage(null);
            // Uses the same path test as the constructor, applied to the directory that
            // VCPCHelper.getInterpreterPath maps vcName to.
            if (!VoiceAppOnPCRunner.validCallelorVoicePath(VCPCHelper.getInterpreterPath(vcName))) {
                setErrorMessage(Messages.VoiceClientBlock_executableNotFound);
                result = false;
            }
        }
        return result;
    }

    /**
     * Add a modify listener for the executable combo box.
     * @param listener Listener to add
     */
    public void addModifyListener(ModifyListener listener) {
        // The dialog can also react to edits this way. The combo must already exist, so this
        // requires createControl to have run.
        vcInstalledCombo.addModifyListener(listener);
    }

}
