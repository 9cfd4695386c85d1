/*
 * Wizard page with a single button that lets the user pick a license file (.txt or .xml) and
 * import it through VoiceArtisanLicense. The result is reported on the page's status line and in a
 * label. On success the page sets its flag, tells the enclosing LicenseAndActivationWizard, and
 * registers the update site with the p2 metadata and artifact repository managers, replacing older
 * entries under the same base URL. On failure the flag is cleared. Either way the wizard buttons
 * are refreshed, so canFlipToNextPage and the wizard's canFinish reflect the latest attempt. The
 * cast to LicenseAndActivationWizard means this page must sit inside that wizard.
 */
package com.callelor.voiceartisan.licensing;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanLogger;
import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.util.StringUtil;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.equinox.p2.repository.IRepository;
import org.eclipse.equinox.p2.repository.IRepositoryManager;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepositoryManager;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Wizard page for importing a license file.
 */
public class SelectLicenseWizardPage extends WizardPage {
    /**
     * Base URL of the update site. It is also the prefix used to recognise older entries that
     * should be replaced.
     */
    private static final String UPDATE_SERVER_DEFAULT_URL = "https://s3.amazonaws.com/update-site-2/";

    /**
     * Name and nickname given to the repository entry this page adds. It is also compared with
     * existing entries' names to decide which to replace.
     */
    private static final String UPDATE_SITE_NAME = "Honeywell Callelor Voice Updates";

    /**
     * True only after the latest import attempt succeeded; a failed attempt resets it to false.
     */
    private boolean licenseFileImportedSuccessfully = false;
    private Label label;

    /**
     * Primary constructor. Sets this title and description of the page.
     */
    public SelectLicenseWizardPage() {
        // The name passed here is not what getName returns. getName is overridden to return the
        // name the wizard looks the page up by.
        super("wizardPage");
        setTitle(Messages.SelectLicenseWizardPage_title);
        setDescription(Messages.SelectLicenseWizardPage_importPrompt);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        container.setLayout(layout);
        // Setting the column count after setLayout still works, because GridLayout reads it when
        // the container is laid out.
        layout.numColumns = 1;

        GridData gd = new GridData(GridData.FILL_BOTH);
        container.setLayoutData(gd);

        Button button = new Button(container, SWT.NORMAL);
        button.setBounds(32, 32, 237, 28);
        button.setText(Messages.SelectLicenseWizardPage_selectFilePrompt);

        label = new Label(container, SWT.NULL);
        label.setBounds(32, 91, 373, 18);

        button.addSelectionListener(new SelectionListener() {
            /**
             * {@inheritDoc}
             */
            @Override
            public void widgetSelected(SelectionEvent e) {
                FileDialog fd = new FileDialog(getShell());
                // The dialog starts in the user's home directory.
                fd.setFilterPath(System.getProperty("user.home"));
                fd.setFilterExtensions(new String[] { "*.txt", "*.xml" });

                // open returns null when the user cancels, and then nothing on the page changes.
                String importFile = fd.open();
                if (importFile != null) {
                    try {
                        VoiceArtisanLicense.getCurrentLicense();
                        // Any exception thrown here or later in this try block goes to the catch,
                        // which marks the import as failed.
                        VoiceArtisanLicense.importLicense(new File(
                                importFile));
                        // OK severity makes applyToStatusLine clear the error and show the success
                        // text as a normal message.
                        applyToStatusLine(new Status(IStatus.OK,
                                                     "com.callelor.voiceartisan",
                                                     IStatus.OK,
                                                     Messages.SelectLicenseWizardPage_successMessage,
                                                     null));
                        licenseFileImportedSuccessfully = true;
                        label.setText(Messages.LicenseAndActivationWizard_validLicenseMessage);
                        ((LicenseAndActivationWizard) getWizard()).setLicenseImportSuccessful(true);
                        // This runs after the flag is set. ProvisionException is handled inside,
                        // but any other exception still reaches the catch below, which sets the
                        // flag back to false.
                        updateRepositoryLocation(new URI(UPDATE_SERVER_DEFAULT_URL));

                     } catch (Exception error) {
                        VoiceArtisanLogger.logError(error);
                        String message;
                        // A CoreException shows its own localized message; any other exception
                        // shows the generic invalid-license text.
                        message = Messages.SelectLicenseWizardPage_invalidLicenseStatus;
                        if (error instanceof CoreException) {
                            message = error.getLocalizedMessage();
                        }
                        // ERROR severity falls into the default branch of applyToStatusLine, so
                        // the message is shown as an error and the normal message is cleared.
                        applyToStatusLine(new Status(IStatus.ERROR,
                                                     "com.callelor.voiceartisan",
                                                     IStatus.OK, message, null));
                        // Make sure our flag is false, in case the user
                        // successfully imports a license and then tries to
                        // import a bogus one.
                        licenseFileImportedSuccessfully = false;
                        // The label keeps the error text until the next successful import.
                        label.setText(Messages.SelectLicenseWizardPage_invalidLicenseError);
                    } finally {
                        // Either enable or disable the next or finished button
                        getWizard().getContainer().updateButtons();
                    }
                }
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                // Nothing to do here.
            }
        });

        // JFace needs the page control to be set before the wizard can show the page.
        setControl(container);
    }

    /**
     * Controls whether the next button is enabled or not.
     * @return boolean.
     */
    @Override
    public boolean canFlipToNextPage() {
        // The Next button stays disabled until an import succeeds.
        return licenseFileImportedSuccessfully;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        // LicenseAndActivationWizard.performCancel looks the page up with getPage using this name,
        // not the name given to the constructor.
        return "SelectLicense";
    }

    /**
     * @return the licenseFileImportedSuccessfully
     */
    public boolean isLicenseFileImportedSuccessfully() {
        // The wizard reads this on cancel to decide whether to remove the imported license.
        return licenseFileImportedSuccessfully;
    }

    /**
     * @param licenseFileImportedSuccessfully the
     * licenseFileImportedSuccessfully to set
     */
    public void setLicenseFileImportedSuccessfully(
                                                   boolean
                                                   licenseFileImportedSuccessfully) {
        // Changing this does not refresh the buttons; updateButtons is called only from the import
        // handler.
        this.licenseFileImportedSuccessfully = licenseFileImportedSuccessfully;
    }

    /**
     * Add the specified status to this page's status line.
     * @param status - a status to add to the status line
     */
    private void applyToStatusLine(IStatus status) {
        String message = status.getMessage();
        // A blank message becomes null, so no empty line is shown.
        if (StringUtil.isNullOrBlank(message)) {
            message = null;
        }
        // ERROR and every other unlisted severity take the default branch, which shows the message
        // as an error.
        switch (status.getSeverity()) {
        case IStatus.OK:
            setErrorMessage(null);
            setMessage(message);
            break;
        case IStatus.WARNING:
            setErrorMessage(null);
            setMessage(message, WizardPage.WARNING);
            break;
        case IStatus.INFO:
            setErrorMessage(null);
            setMessage(message, WizardPage.INFORMATION);
            break;
        default:
            setErrorMessage(message);
            setMessage(null);
            break;
        }
    }

    /**
     * Update the repository for the Eclipse Install New Software. This will set
     * it to the URI that has been provided.
     *
     * @param vaURI - the new location of the repository.
     */
    private void updateRepositoryLocation(URI vaURI) {
        // The provisioning agent is an OSGi service looked up from the plugin's bundle context.
        // The finally block releases the reference.
        BundleContext context = VoiceArtisanPlugin.getBundleContext();
        ServiceReference provService =
            context.getServiceReference(IProvisioningAgent.SERVICE_NAME);
        IProvisioningAgent provAgent =
            (IProvisioningAgent) context.getService(provService);
        try {
            IMetadataRepositoryManager metadataManager =
                (IMetadataRepositoryManager) provAgent.getService(IMetadataRepositoryManager.SERVICE_NAME);
            IArtifactRepositoryManager artifactManager =
                (IArtifactRepositoryManager) provAgent.getService(IArtifactRepositoryManager.SERVICE_NAME);
            // Missing managers are raised as a ProvisionException, so the catch below logs them
            // like any other provisioning failure.
            if (metadataManager == null || artifactManager == null) {
                ProvisionException p =
                    new ProvisionException("Could not load Repository Managers");
                p.fillInStackTrace();
                throw p;
            }

            // Metadata and artifact repositories are tracked separately, so the same URI has to be
            // reconciled in each manager.
            updateRepositoryManager(vaURI, metadataManager);
            updateRepositoryManager(vaURI, artifactManager);

        } catch (ProvisionException e) {
            // An existing repository is reported as info, not as an error.
            if (e.getStatus().getCode() == ProvisionException.REPOSITORY_EXISTS) {
                VoiceArtisanLogger.logInfo("Update site already exists");
            } else {
                VoiceArtisanLogger.logError("Update site not modified", e);
            }

        } finally {
            // Balances the getService call, whatever happened in the try block.
            context.ungetService(provService);
        }
    }

    /**
     * Scans every known repository and collects entries that are named with the site name or have
     * no name, and whose URI starts with the base URL without equalling vaURI. It removes those
     * entries, then adds vaURI with name and nickname unless it is already present. For example,
     * with an entry at the base URL plus a sub-path, named with the site name or unnamed, and
     * vaURI equal to the base URL, the sub-path entry is removed and vaURI is added. An entry with
     * a different name is kept even if it shares the prefix.
     */
    private void updateRepositoryManager(URI vaURI,
                                         IRepositoryManager<?> manager) {

        // REPOSITORIES_ALL includes disabled and local repositories, so they are matched as well.
        URI[] uris = manager.getKnownRepositories(IRepositoryManager.REPOSITORIES_ALL);

        // Counts in step with the loop, so uris[i] is always the current nextURI.
        int i = 0;
        // Stays -1 unless vaURI itself is already known.
        int vaUriMatchIndex = -1;
        List<URI> vaRemoveList = new ArrayList<URI>();
        String repName = null;

        for (URI nextURI : uris) {
            VoiceArtisanLogger.logInfo(nextURI.toString());
            // Both properties can be null; an entry with no name still qualifies for removal if
            // its URI matches.
            repName = manager.getRepositoryProperty(nextURI, "name");
            String repNickname = manager.getRepositoryProperty(nextURI, "p2.nickname");
            VoiceArtisanLogger.logInfo("URI: " + nextURI);
            VoiceArtisanLogger.logInfo("Name: " + repName);
            VoiceArtisanLogger.logInfo("Nickname: " + repNickname);

            // First find any matches on update site - check from both the Name
            // and the URI to make sure we don't pickup a legacy update site url
            if ((repName == null || UPDATE_SITE_NAME.equals(repName.trim()))
                && (nextURI.toString().startsWith(UPDATE_SERVER_DEFAULT_URL) && !nextURI.toString().equals(
                                                                                                            vaURI.toString()))) {
                // This only picks the log message; both cases are removed the same way.
                if (repName != null && UPDATE_SITE_NAME.equals(repName.trim())) {
                    VoiceArtisanLogger.logInfo("Name match, will remove");
                } else {
                    VoiceArtisanLogger.logInfo("Partial URI match, will remove");
                }
                vaRemoveList.add(uris[i]);
            }

            // Now convert URIs to String and see if any of them matches our
            // current VA URI
            if (nextURI.toString().equals(vaURI.toString())) {
                // An exact string match means vaURI is already registered, so no new entry is
                // added.
                vaUriMatchIndex = i;
                VoiceArtisanLogger.logInfo("URI match, no creation needed");
            }
            i++;
        }

        // After loop, now remove potential outdated entries
        for (URI removeURI : vaRemoveList) {
            VoiceArtisanLogger.logInfo("Removing p2 repository: " + removeURI);
            manager.removeRepository(removeURI);
        }

        // Add the VA URI as a repository if no URI match was found
        if (vaUriMatchIndex == -1) {
            VoiceArtisanLogger.logInfo("Creating p2 repository: " + vaURI);
            // The repository is added before its properties are set, so the property calls apply
            // to a known entry.
            manager.addRepository(vaURI);
            // Name and nickname both get the site name, so a later run recognises this entry by
            // name.
            manager.setRepositoryProperty(vaURI,
                                          IRepository.PROP_NAME,
                                          UPDATE_SITE_NAME);
            manager.setRepositoryProperty(vaURI,
                                          IRepository.PROP_NICKNAME,
                                          UPDATE_SITE_NAME);
        }
    }

}
