package com.callelor.voiceartisan.licensing;

import com.callelor.voiceartisan.Messages;

import org.eclipse.jface.wizard.Wizard;

/**
 * Single-page wizard. Finish depends on the import flag that the page sets through
 * setLicenseImportSuccessful.
 */
public class LicenseAndActivationWizard extends Wizard {

    private boolean licenseImportSuccessful = false;

    private boolean activationWasSuccessful = false;

    private String resultOfActivation = null;

    /**
     * Primary constructor. Sets up the wizards title.
     */
    public LicenseAndActivationWizard() {
        super();
        setWindowTitle(Messages.LicenseAndActivationWizard_title);
    }

    /**
     * Sets the valid license attained state
     * @param wasSuccessful true if a license was imported successfully,
     * false otherwise
     */
    public void setLicenseImportSuccessful(boolean wasSuccessful) {
        licenseImportSuccessful = wasSuccessful;
    }

    /**
     * Sets the activation result state.
     * @param wasSuccessful true if the license was activated, false otherwise
     */
    public void setActivationWasSuccessful(boolean wasSuccessful) {
        activationWasSuccessful = wasSuccessful;
    }

    /**
     * Sets the message describing the result of the activation.
     * @param result the message to show
     */
    public void setResultOfActivation(String result) {
        resultOfActivation = result;
    }

    /**
     * Adds only one wizard page.
     */
    @Override
    public void addPages() {
        SelectLicenseWizardPage page = new SelectLicenseWizardPage();
        addPage(page);
    }

    /**
     * Will only be able to finish when the license import was successful
     */
    @Override
    public boolean canFinish() {
        return licenseImportSuccessful;
    }

    /**
     * If can finish, this will be evaluated, if the license was not found we
     * remove the invalid file.
     */
    @Override
    public boolean performFinish() {
        // Finishing without a successful import removes the stored license. A successful import
        // keeps it.
        if (!licenseImportSuccessful) {
            VoiceArtisanLicense.removeLicense();
        }
        return true;
    }

    @Override
    public boolean performCancel() {
        // The page is found by the name its getName returns. If that name changes, getPage returns
        // null and this line fails.
        SelectLicenseWizardPage page = (SelectLicenseWizardPage) this.getPage("SelectLicense");
        // Cancelling after a successful import discards that license, so only Finish keeps an
        // imported license.
        if (page.isLicenseFileImportedSuccessfully()) {
            VoiceArtisanLicense.removeLicense();
        }
        // Returns the superclass result so the dialog closes as usual.
        return super.performCancel();
    }

    public void init() {

    }

}
