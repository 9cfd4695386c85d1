/*
 * Collects where an exported voice application is written: a destination directory, a file name
 * and, for VAD exports only, a code protection level, which the export wizard reads through the
 * public getters at finish. The project, the default-location flag and the fields are shared
 * state. setDefaults fills the fields from the project, and typing, the checkbox, browsing and
 * setProject all end in validatePage, whose result drives setPageComplete. Until createControl
 * runs, the getters return empty text or Unprotected.
 */
package com.callelor.voiceartisan.wizards.project;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.preferences.CodeProtectionLevel;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard page for choosing where an exported voice application is written:
 * the destination directory, the file name (without extension) and, for a
 * .vad export, the code protection level of the Python files.
 */
public class VoiceApplicationExportWizardLocationPage extends WizardPage {

    /** Preference holding the last chosen code protection level. */
    public static final String CODE_PROTECTION_PREFERENCE =
        "com.callelor.voiceartisan.codeProtectionLevel"; //$NON-NLS-1$

    private static final int SIZING_TEXT_FIELD_WIDTH = 250;

    /**
     * Not final because setProject replaces it once a project is chosen; null means none yet,
     * which validatePage rejects.
     */
    private IProject project;

    private final ExportType exportType;

    private final String pageName;

    private final String pageTitle;

    /**
     * True while the default-location box is checked: the directory field and browse button are
     * disabled and the directory is overwritten with the project location.
     */
    private boolean useDefaults = true;

    // widgets
    private Text directoryField;

    private Text fileNameField;

    private Button browseButton;

    private Combo protectionCombo;

    /**
     * Shared by both text fields, so every keystroke reruns validatePage and updates the error
     * message and the page's complete state.
     */
    private Listener modifyListener = new Listener() {
        public void handleEvent(Event e) {
            setPageComplete(validatePage());
        }
    };

    /**
     * Creates the page.
     * @param project the project to export; may be null until one is chosen
     * @param exportType the kind of export
     * @param pageName the page name
     * @param pageTitle the page title
     */
    public VoiceApplicationExportWizardLocationPage(IProject project, ExportType exportType,
        String pageName, String pageTitle) {
        super(pageName);
        this.project = project;
        this.exportType = exportType;
        this.pageName = pageName;
        this.pageTitle = pageTitle;
        setPageComplete(false);
    }

    /**
     * @return the destination directory
     */
    public String getDestinationPathFieldValue() {
        // Before createControl the field is null and this returns empty text, which validatePage
        // treats as a missing directory; surrounding spaces are trimmed, so " /tmp " gives "/tmp".
        return directoryField == null ? "" : directoryField.getText().trim(); //$NON-NLS-1$
    }

    /**
     * @return the destination file name, without extension
     */
    public String getDestinationValue() {
        return fileNameField == null ? "" : fileNameField.getText().trim(); //$NON-NLS-1$
    }

    /**
     * @return the chosen code protection level; Unprotected if the page
     *         offers no choice
     */
    public CodeProtectionLevel getCodeProtectionLevel() {
        // No combo exists for non-VAD exports or before createControl, and an index below zero
        // means nothing is selected; both cases give Unprotected.
        if (protectionCombo == null || protectionCombo.getSelectionIndex() < 0) {
            return CodeProtectionLevel.Unprotected;
        }
        // The index is used as an ordinal, so the combo items must keep the order of values():
        // index 2 returns values()[2].
        return CodeProtectionLevel.values()[protectionCombo.getSelectionIndex()];
    }

    /**
     * Set the project to export, and fill in its defaults.
     * @param newProject the project
     */
    public void setProject(IProject newProject) {
        this.project = newProject;
        // A non-null field means the controls exist; otherwise only the project is stored and
        // createControl applies the defaults later.
        if (directoryField != null) {
            setDefaults();
            setPageComplete(validatePage());
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    @Override
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        PlatformUI.getWorkbench().getHelpSystem().setHelp(composite,
            "com.callelor.voiceartisan.export_project"); //$NON-NLS-1$

        Group group = new Group(composite, SWT.NONE);
        group.setText(Messages.VoiceApplicationExportWizardLocationPage_labelContents);
        // Three columns: label, field and browse button; the checkbox spans all three and the file
        // name field spans the last two.
        group.setLayout(new GridLayout(3, false));
        group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        final Button useDefaultsButton = new Button(group, SWT.CHECK | SWT.RIGHT);
        useDefaultsButton.setText(Messages.VoiceApplicationExportWizardLocationPage_labelDefaultLocation);
        useDefaultsButton.setSelection(useDefaults);
        GridData defaultsData = new GridData();
        defaultsData.horizontalSpan = 3;
        useDefaultsButton.setLayoutData(defaultsData);

        Label directoryLabel = new Label(group, SWT.NONE);
        directoryLabel.setText(Messages.VoiceApplicationExportWizardLocationPage_labelDirectory);
        directoryField = new Text(group, SWT.BORDER);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.widthHint = SIZING_TEXT_FIELD_WIDTH;
        directoryField.setLayoutData(data);
        browseButton = new Button(group, SWT.PUSH);
        browseButton.setText(Messages.VoiceApplicationExportWizardLocationPage_labelBrowse);
        browseButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                handleBrowseButtonPressed();
            }
        });

        Label fileLabel = new Label(group, SWT.NONE);
        fileLabel.setText(Messages.VoiceApplicationExportWizardLocationPage_labelFileName);
        fileNameField = new Text(group, SWT.BORDER);
        GridData fileData = new GridData(GridData.FILL_HORIZONTAL);
        fileData.horizontalSpan = 2;
        fileNameField.setLayoutData(fileData);

        useDefaultsButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Unchecking keeps the current directory text but makes it editable; checking
                // again overwrites it with the project location.
                useDefaults = useDefaultsButton.getSelection();
                setDefaults();
                setPageComplete(validatePage());
            }
        });

        // Other export types get no combo, so protectionCombo stays null and
        // getCodeProtectionLevel returns Unprotected.
        if (exportType == ExportType.VAD) {
            createCodeProtectionGroup(composite);
        }

        // Defaults are filled before the modify listeners are added, so these setText calls run no
        // validation; the call at the end validates once.
        setDefaults();
        directoryField.addListener(SWT.Modify, modifyListener);
        fileNameField.addListener(SWT.Modify, modifyListener);

        setControl(composite);
        setTitle(pageTitle);
        setDescription(pageName);
        setErrorMessage(null);
        setMessage(null);
        setPageComplete(validatePage());
    }

    private void createCodeProtectionGroup(Composite parent) {
        Group group = new Group(parent, SWT.NONE);
        group.setText(Messages.VoiceApplicationExportWizardLocationPage_labelCodeProtectionGroup);
        group.setLayout(new GridLayout(2, false));
        group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        Label label = new Label(group, SWT.NONE);
        label.setText(Messages.VoiceApplicationExportWizardLocationPage_labelLevel);
        protectionCombo = new Combo(group, SWT.BORDER | SWT.READ_ONLY);
        protectionCombo.setItems(CodeProtectionLevel.localizedNames());
        CodeProtectionLevel level = CodeProtectionLevel.Unprotected;
        try {
            // Restores the level that the export wizard's performFinish saved as level.name()
            // under this key; a stored value matching no constant makes valueOf throw, and the
            // level stays Unprotected.
            level = CodeProtectionLevel.valueOf(VoiceArtisanPlugin.getDefault()
                .getPreferenceStore().getString(CODE_PROTECTION_PREFERENCE));
        } catch (IllegalArgumentException e) {
            // keep Unprotected
        }
        // Selecting by ordinal matches the right item only while localizedNames() lists the levels
        // in the order of values(), the same rule getCodeProtectionLevel depends on.
        protectionCombo.select(level.ordinal());
    }

    /**
     * With the default location, the destination is the project's folder;
     * the file name defaults to the project name.
     */
    private void setDefaults() {
        // The enabled state is set before the null-project return, so the fields follow the
        // checkbox even with no project.
        directoryField.setEnabled(!useDefaults);
        browseButton.setEnabled(!useDefaults);
        if (project == null) {
            return;
        }
        if (useDefaults) {
            IPath location = project.getLocation();
            // getLocation is null when the project has no local location; the directory is then
            // emptied and validatePage reports the invalid location.
            directoryField.setText(location == null ? "" : location.toOSString()); //$NON-NLS-1$
        }
        // Only an empty name is replaced, so a name the user typed survives checkbox toggles and a
        // later setProject.
        if (fileNameField.getText().trim().length() == 0) {
            fileNameField.setText(project.getName());
        }
    }

    private void handleBrowseButtonPressed() {
        DirectoryDialog dialog = new DirectoryDialog(directoryField.getShell());
        dialog.setMessage(Messages.VoiceApplicationExportWizardLocationPage_messageSelectDirectory);
        String dirName = getDestinationPathFieldValue();
        // The dialog starts in the typed directory only if it exists; otherwise it opens at its
        // own default.
        if (dirName.length() > 0 && new File(dirName).exists()) {
            dialog.setFilterPath(dirName);
        }
        String selected = dialog.open();
        // A null result means the dialog was cancelled and the field keeps its text; setText fires
        // the modify listener, which revalidates.
        if (selected != null) {
            directoryField.setText(selected);
        }
    }

    /**
     * @return true if a project is chosen and the destination is complete
     */
    private boolean validatePage() {
        // Checks run in this order and only the first failing one sets its message: with no
        // project and empty fields, only the no-project error shows.
        if (project == null) {
            setErrorMessage(Messages.VoiceApplicationExportWizardLocationPage_errorNoProject);
            return false;
        }
        // With defaults on, a project without a local location leaves the directory empty, so this
        // more specific message is shown instead of the empty-directory one.
        if (useDefaults && project.getLocation() == null) {
            setErrorMessage(Messages.VoiceApplicationExportWizardLocationPage_errorInvalidProjectLocation);
            return false;
        }
        if (getDestinationPathFieldValue().length() == 0) {
            setErrorMessage(Messages.VoiceApplicationExportWizardLocationPage_errorDestDirRequired);
            return false;
        }
        if (getDestinationValue().length() == 0) {
            setErrorMessage(Messages.VoiceApplicationExportWizardLocationPage_errorDestFileRequired);
            return false;
        }
        setErrorMessage(null);
        return true;
    }
}
