/*
 * Builds a launch-configuration tab holding one read-only combo of code protection levels and
 * stores the choice as a single string attribute. The combo's row index and the
 * CodeProtectionLevel ordinal are treated as the same number. initializeFrom selects a row by
 * ordinal, and performApply indexes values() by the selected row, so localizedNames() must list
 * the levels in enum declaration order. The attribute holds the enum constant's name, and
 * Unprotected is used whenever that name is missing or unreadable.
 */
package com.callelor.voiceartisan.launch.voiceclient;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.preferences.CodeProtectionLevel;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * This block assists the user is choosing the code protection level to apply to
 * the voice app when deploying.
 * 
 * 
 */
public class CodeProtectionBlock extends AbstractLaunchConfigurationTab {

    /**
     * Row i is shown for CodeProtectionLevel.values()[i]. It is created in createControl, so the
     * other methods need createControl to have run first.
     */
    private Combo protectionCombo;

    /**
     * The constructor.
     */
    public CodeProtectionBlock() {
        super();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.debug.ui.ILaunchConfigurationTab#createControl(org.eclipse
     * .swt.widgets.Composite)
     */
    public void createControl(Composite parent) {
        Group grp = new Group(parent, SWT.NONE);
        // Registers the group as the tab's top-level control, which getControl then returns to the
        // launch dialog.
        setControl(grp);
        GridLayout layout = new GridLayout();
        // Two columns hold the label on the left and the combo on the right.
        layout.numColumns = 2;
        grp.setLayout(layout);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        grp.setLayoutData(gridData);

        grp.setText(Messages.CodeProtectionBlock_protectionLabel);

        Label lblProtection = new Label(grp, SWT.NONE);
        lblProtection
            .setText(Messages.CodeProtectionBlock_protectionLevelLabel);

        protectionCombo = new Combo(grp, SWT.BORDER | SWT.READ_ONLY);
        protectionCombo.setItems(CodeProtectionLevel.localizedNames());
        // Shows the first level until initializeFrom selects the stored one.
        protectionCombo.select(0);

        protectionCombo.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent evt) {
                // Choosing another level fires a modify event, and the dialog then re-reads the
                // tabs and refreshes its buttons and messages.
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
        return Messages.CodeProtectionBlock_protectionLabel;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#
     * initializeFrom(org.eclipse.debug.core.ILaunchConfiguration)
     */
    public void initializeFrom(ILaunchConfiguration configuration) {
        // This is the fallback kept when reading the attribute throws a CoreException.
        String protectionLevelName = CodeProtectionLevel.Unprotected.name();
        try {
            protectionLevelName = configuration.getAttribute(
                Constants.ATTR_CODE_PROTECTION_LEVEL, CodeProtectionLevel
                    .Unprotected.name());
        } catch (CoreException e) { }
        CodeProtectionLevel protectionLevel = CodeProtectionLevel.Unprotected;
        try {
            // valueOf throws for a name that matches no constant, for example a stored "Foo",
            // which leaves Unprotected selected.
            protectionLevel = CodeProtectionLevel.valueOf(protectionLevelName);
        } catch (Exception e) { }
        protectionCombo.select(protectionLevel.ordinal());
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#performApply
     * (org.eclipse.debug.core.ILaunchConfigurationWorkingCopy)
     */
    public void performApply(ILaunchConfigurationWorkingCopy configuration) {
        // Writes the name of the constant at the selected row, so selecting row 0 stores
        // values()[0].name().
        configuration
            .setAttribute(Constants.ATTR_CODE_PROTECTION_LEVEL,
                CodeProtectionLevel.values()[protectionCombo
                    .getSelectionIndex()].name());
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#setDefaults
     * (org.eclipse.debug.core.ILaunchConfigurationWorkingCopy)
     */
    public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
        // Only the widget is reset here, and the working copy receives its value when performApply
        // runs.
        protectionCombo.select(CodeProtectionLevel.Unprotected.ordinal());
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.debug.ui.AbstractLaunchConfigurationTab#
     * isValid(org.eclipse.debug.core.ILaunchConfiguration)
     */
    @Override
    public boolean isValid(ILaunchConfiguration launchConfig) {
        // There are no fields to validate.
        return true;
    }
}
