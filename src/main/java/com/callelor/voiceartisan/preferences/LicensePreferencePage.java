/*
 * Shows the installed license's licensee and expiration on a preference page, and offers a button
 * that opens the license and activation wizard. createFieldEditors builds the license group first,
 * which creates the label field editor and fills it through refreshLicenseText. The button handler
 * calls the same method after the wizard closes, so the label reflects any license installed
 * during that session. Nothing on the page is edited, so the Defaults and Apply buttons are
 * suppressed.
 */
package com.callelor.voiceartisan.preferences;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.licensing.LicenseAndActivationWizard;
import com.callelor.voiceartisan.licensing.VoiceArtisanLicense;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page showing the current license and offering activation.
 */
public class LicensePreferencePage extends FieldEditorPreferencePage implements
    IWorkbenchPreferencePage {

    /**
     * Assigned in createLicenseGroup; refreshLicenseText dereferences it, so refreshing before
     * that group is built would throw a NullPointerException.
     */
    private LabelFieldEditor licenseLFE = null;
    /**
     * Appended once after the licensee and expiration lines, and twice after an error or
     * not-installed line.
     */
    private static final String EXTRA_SPACE = "\t\t\t";
    
    private Button licenseActivateButton = null;
    
    
    /**
     * Creates the page using the plugin's preference store.
     */
    public LicensePreferencePage() {
        super(GRID);
        setPreferenceStore(VoiceArtisanPlugin.getDefault().getPreferenceStore());
        // JFace requires this call before the page's controls are created, which is why it sits in
        // the constructor.
        noDefaultAndApplyButton();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.FieldEditorPreferencePage#
     *  createFieldEditors()
     */
    @Override
    public void createFieldEditors() {
        Composite parent = getFieldEditorParent();

        // License group comes first so it appears above the button and its label exists before the
        // button can trigger a refresh.
        createLicenseGroup(parent);
        createActivationGroup(parent);
       
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchPreferencePage#init(
     *  org.eclipse.ui.IWorkbench)
     */
    @Override
    public void init(IWorkbench workbench) {
    }

    /**
     * Create the group that displays the current license.
     * @param parent
     *            container
     */
    private void createLicenseGroup(Composite parent) {
        Group grp = new Group(parent, SWT.NONE);
        grp.setText(Messages.LicensePreferencePage_currentLicenseGroupTitle);

        GridLayout layout = new GridLayout();
        grp.setLayout(layout);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        grp.setLayoutData(gridData);

        licenseLFE = new LabelFieldEditor("LicenseeNameStatusFieldEditor",
            "", grp);
        addField(licenseLFE);
        // Fills the label at creation so the page opens with the current license state rather than
        // empty text.
        refreshLicenseText();
    }
    
    /**
     * Create the group that displays the activation button.
     * @param parent container
     */
    private void createActivationGroup(Composite parent) {
        Group grp = new Group(parent, SWT.NONE);
        grp.setText(Messages.LicensePreferencePage_activationGroupTitle);

        GridLayout layout = new GridLayout();
        layout.numColumns = 3;
        grp.setLayout(layout);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 3;
        gridData.verticalSpan = 3;
        grp.setLayoutData(gridData);

        licenseActivateButton = new Button(grp, SWT.NONE);
        licenseActivateButton.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                LicenseAndActivationWizard laWizard = 
                    new LicenseAndActivationWizard();
                laWizard.init();
                // Anonymous subclass that only overrides configureShell to give the wizard a fixed
                // 550 by 575 size.
                WizardDialog dialog = new WizardDialog(getShell(), laWizard) {
                    // create bigger wizard
                    @Override
                    protected void configureShell(Shell newShell) {
                        super.configureShell(newShell);
                        newShell.setSize(550, 575);
                    }
                };
                dialog.create();
                // A WizardDialog blocks here until closed by default, so the refresh below runs
                // after the wizard finishes or is cancelled.
                dialog.open();
                refreshLicenseText();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
        licenseActivateButton.setText(Messages.LicensePreferencePage_importLicensePrompt);
    }


    /**
     * repopulates the license text with the most current data
     */
    private void refreshLicenseText() {
        // Rebuilt from scratch on every call, so repeated refreshes replace the label text rather
        // than accumulating it; the leading newline leaves a blank first line.
        String licenseMessage = "\n ";
        if (VoiceArtisanLicense.isLicenseInstalled()) {
            VoiceArtisanLicense license;
            try {
                // Throws CoreException when the license is not valid, which skips the licensee and
                // expiration lines and shows the exception's message instead.
                VoiceArtisanLicense.checkForValidLicense(
                                                         VoiceArtisanPlugin.getVersionString(),
                                                         false);
                license = VoiceArtisanLicense.getCurrentLicense();
                licenseMessage += 
                    MessageFormat.format(
                        Messages.LicensePreferencePage_currentlyLicensed,
                        license.getLicenseeName()) + EXTRA_SPACE + "\n ";
                licenseMessage += MessageFormat.format(
                    Messages.LicensePreferencePage_licenseExpiration,
                    license.getExpirationDateAsString())
                    + EXTRA_SPACE + "\n\n";

            } catch (CoreException e) {
                licenseMessage += e.getLocalizedMessage() 
                    + EXTRA_SPACE + EXTRA_SPACE + "\n\n";                
            }

        } else {
            // Taken when no license is installed at all, so no validity check or license lookup is
            // attempted.
            licenseMessage += VoiceArtisanPreferencePage.LICENSE_NOT_INSTALLED
                + EXTRA_SPACE + EXTRA_SPACE + "\n\n";
        }
        licenseLFE.setLabelText(licenseMessage);

    }

}
