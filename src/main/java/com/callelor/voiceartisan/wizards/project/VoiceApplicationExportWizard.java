package com.callelor.voiceartisan.wizards.project;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanLogger;
import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.deploy.VoiceApplicationArchive;
import com.callelor.voiceartisan.plugin.nature.VoiceApplicationNature;
import com.callelor.voiceartisan.preferences.CodeProtectionLevel;

import java.io.File;
import java.io.IOException;

import javax.xml.bind.ValidationException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard to export a voice application project as a voice application
 * archive (.vad).
 */
public class VoiceApplicationExportWizard extends Wizard implements IExportWizard {

    /** Preference that hides the success dialog. */
    public static final String HIDE_SUCCESS_PREFERENCE =
        "callelorVoiceHideExportDialogSuccess"; //$NON-NLS-1$

    private IProject project;

    private VoiceApplicationExportWizardSelectProjectPage projectPage;

    private VoiceApplicationExportWizardLocationPage mainPage;

    /**
     * Default ctor.
     */
    public VoiceApplicationExportWizard() {
        super();
        setWindowTitle(Messages.VoiceApplicationExportWizard_title);
    }

    /**
     * Initialize the wizard with the voice project of the selection, if any.
     * @param workbench the workbench
     * @param selection the selection; may be null
     */
    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        project = null;
        if (selection != null && !selection.isEmpty()) {
            Object element = selection.getFirstElement();
            IResource resource = null;
            if (element instanceof IResource) {
                resource = (IResource) element;
            } else if (element instanceof IAdaptable) {
                resource = ((IAdaptable) element).getAdapter(IResource.class);
            }
            if (resource != null) {
                IProject selected = resource.getProject();
                try {
                    if (selected.isOpen()
                        && selected.hasNature(VoiceApplicationNature.VOICE_APP_NATURE_ID)) {
                        project = selected;
                    }
                } catch (CoreException e) {
                    VoiceArtisanLogger.logError(e);
                }
            }
        }
    }

    /**
     * Check that the project to export has no errors; tell the user if it has.
     * @return true if the export can go on
     */
    public boolean validate() {
        if (project == null) {
            return true;
        }
        try {
            if (VoiceArtisanPlugin.getDefault().projectHasErrors(project)) {
                MessageDialog.openError(activeShell(), Messages.VoiceAppDeploy_title,
                    Messages.VoiceAppDeploy_errorProblems);
                return false;
            }
        } catch (CoreException e) {
            displayErrorDialog(e.getMessage(), e);
            return false;
        }
        return true;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizard#addPages()
     */
    @Override
    public void addPages() {
        if (getProject() == null) {
            setProjectPage(new VoiceApplicationExportWizardSelectProjectPage(
                Messages.VoiceApplicationExportWizard_labelChooseProject,
                Messages.VoiceApplicationExportWizardLocationPage_title));
            addPage(getProjectPage());
        }
        setMainPage(new VoiceApplicationExportWizardLocationPage(getProject(), ExportType.VAD,
            Messages.VoiceApplicationExportWizard_labelChooseLocation,
            Messages.VoiceApplicationExportWizardLocationPage_title));
        addPage(getMainPage());
    }

    /**
     * Export the project as a .vad file.
     * @return true if the archive was written
     */
    @Override
    public boolean performFinish() {
        if (!validate()) {
            return false;
        }
        try {
            File dest = new File(getMainPage().getDestinationPathFieldValue());
            if (ensureTargetIsValid(dest)) {
                CodeProtectionLevel level = getMainPage().getCodeProtectionLevel();
                VoiceArtisanPlugin.getDefault().getPreferenceStore().setValue(
                    VoiceApplicationExportWizardLocationPage.CODE_PROTECTION_PREFERENCE, level.name());
                exportVAD(getMainPage().getDestinationPathFieldValue(),
                    getMainPage().getDestinationValue(), level);
                getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
                displaySuccessDialog();
                return true;
            }
        } catch (Throwable t) {
            displayErrorDialog(
                Messages.VoiceApplicationExportWizardLocationPage_errorCreationException, t);
        }
        return false;
    }

    /**
     * @return the project to export; null until one is chosen
     */
    public IProject getProject() {
        return project;
    }

    /**
     * @return the project selection page; null if the project came from the selection
     */
    public VoiceApplicationExportWizardSelectProjectPage getProjectPage() {
        return projectPage;
    }

    /**
     * @param page the project selection page
     */
    public void setProjectPage(VoiceApplicationExportWizardSelectProjectPage page) {
        this.projectPage = page;
    }

    /**
     * @return the destination page
     */
    public VoiceApplicationExportWizardLocationPage getMainPage() {
        return mainPage;
    }

    /**
     * @param page the destination page
     */
    public void setMainPage(VoiceApplicationExportWizardLocationPage page) {
        this.mainPage = page;
    }

    /**
     * Take the project chosen on the project page and pass it to the
     * destination page.
     * @param chosen the chosen project
     */
    public void sendProjectToMainPage(IProject chosen) {
        this.project = chosen;
        if (mainPage != null) {
            mainPage.setProject(chosen);
        }
    }

    /**
     * Make sure the destination directory exists, creating it if needed.
     * @param target the destination directory
     * @return true if the directory exists
     * @throws IOException if it cannot be created or is not a directory
     */
    public boolean ensureTargetIsValid(File target) throws IOException {
        if (!target.exists() && !target.mkdirs()) {
            throw new IOException(Messages.VoiceApplicationExportWizardLocationPage_errorCouldNotCreateDir
                + " " + target.getPath()); //$NON-NLS-1$
        }
        if (!target.isDirectory()) {
            throw new IOException(Messages.VoiceApplicationExportWizardLocationPage_errorNotADirectory
                + " " + target.getPath()); //$NON-NLS-1$
        }
        return true;
    }

    /**
     * Write the project as a .vad archive.
     * @param folder the destination directory
     * @param name the file name, without extension
     * @param level the code protection level of the Python files
     * @throws IOException on IO errors
     * @throws ValidationException if a descriptor is not valid
     * @throws CoreException on workspace errors
     */
    public void exportVAD(String folder, String name, CodeProtectionLevel level)
        throws IOException, ValidationException, CoreException {
        new VoiceApplicationArchive(getProject(), createFilePath(folder, name), level).create();
    }

    /**
     * @param dir the directory
     * @param name the file name, without extension
     * @return the path of the .vad file
     */
    public String createFilePath(String dir, String name) {
        return createFilePath(dir, name, VoiceApplicationArchive.ARCHIVE_FILE_EXTENSION);
    }

    /**
     * @param dir the directory
     * @param name the file name, with or without the extension
     * @param extension the extension, with its dot
     * @return the path of the file
     */
    public String createFilePath(String dir, String name, String extension) {
        String fileName = name;
        if (!fileName.toLowerCase().endsWith(extension.toLowerCase())) {
            fileName += extension;
        }
        return new File(dir, fileName).getPath();
    }

    /**
     * Tell the user the export succeeded, unless they chose not to be told.
     */
    public void displaySuccessDialog() {
        IPreferenceStore store = VoiceArtisanPlugin.getDefault().getPreferenceStore();
        if (!store.getString(HIDE_SUCCESS_PREFERENCE).equalsIgnoreCase(MessageDialogWithToggle.NEVER)) {
            MessageDialogWithToggle.openInformation(activeShell(),
                Messages.VoiceApplicationExportWizardLocationPage_successTitle,
                Messages.VoiceApplicationExportWizardLocationPage_successDetail,
                Messages.VoiceApplicationExportWizardLocationPage_toggleDontShowAgain,
                false, store, HIDE_SUCCESS_PREFERENCE);
            if (store.getString(HIDE_SUCCESS_PREFERENCE).equalsIgnoreCase(MessageDialogWithToggle.ALWAYS)) {
                store.setValue(HIDE_SUCCESS_PREFERENCE, MessageDialogWithToggle.NEVER);
            }
        }
    }

    /**
     * Log an error and show it to the user.
     * @param message the message
     * @param t the cause
     */
    public void displayErrorDialog(String message, Throwable t) {
        VoiceArtisanLogger.logError(message, t);
        VoiceArtisanPlugin.getDefault().reportError(Messages.VoiceApplicationExportWizard_title,
            message, t);
    }

    private Shell activeShell() {
        Shell shell = getShell();
        if (shell == null) {
            shell = Display.getDefault().getActiveShell();
        }
        return shell;
    }
}
