/*
 * Wizard page that collects a new project's name, location, two content options and a Python
 * interpreter choice, and keeps the page's completeness in step with validatePage. createControl
 * builds three widget groups. The name and location Modify listeners re-run validation on each
 * edit, and while the default-location box is checked a name edit also rewrites the location field
 * to the workspace root plus the name. The chosen values are held in fields and widgets and read
 * back through the package-private getters, so getSelectedVCE and setVisible need createControl to
 * have run first.
 */
package com.callelor.voiceartisan.wizards.project;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.launch.voiceclient.VoiceAppOnPCRunner;
import com.callelor.voiceartisan.util.FilenameUtil;
import com.callelor.voiceartisan.util.VCPCHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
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
import org.python.pydev.core.IInterpreterInfo;
import org.python.pydev.core.MisconfigurationException;
import org.python.pydev.plugin.PydevPlugin;

public class VoiceApplicationNewProjectWizardGeneralPage extends WizardPage {

    /**
     * Name shown when the field is first created, and what getProjectName returns until
     * createControl has built the field; setInitialProjectName may make it null, in which case the
     * field starts empty.
     */
    private String initialProjectNameFieldValue = "";                   //$NON-NLS-1$
    /**
     * Workspace root, set in the constructor; it is the location field's first text and what
     * getLocationPath returns while defaults are on.
     */
    private IPath initialLocationFieldValue;
    
    /**
     * Last custom location, written when a directory is browsed and when the default box is
     * rechecked, just before the field text is overwritten.
     */
    private String customLocationFieldValue;
    /**
     * When true the location row is disabled and follows the project name, and getLocationPath
     * returns the workspace root instead of the field text.
     */
    private boolean useDefaults = true;                    
    /**
     * Mirrors the sample-dialog checkbox; starts checked and is read through
     * isCreateDefaultDialog.
     */
    private boolean createDefaultDialog = true;
    /**
     * Mirrors the build.xml checkbox; starts checked and is read through isCreateBuildXML.
     */
    private boolean createBuildXML = true;
    
    /**
     * Interpreters kept by createVCEGroup, in the order PyDev reports them; their names fill the
     * combo after the default entry.
     */
    private List<IInterpreterInfo> interpreters;
    
    // widgets
    private Text projectNameField;
    private Text locationPathField;
    private Label locationLabel;
    private Button browseButton;
    private Combo vceCombo;
    
    // validation listeners
    private Listener nameModifyListener = new Listener() {
        // The location is rewritten first so the validation below sees the new default path; under
        // defaults that setText also fires locationModifyListener, so validation runs twice per
        // name edit.
        public void handleEvent(Event e) {
            setLocationForSelection();
            setPageComplete(validatePage());
        }
    };
    
    // listener for location text field modification
    private Listener locationModifyListener = new Listener() {
        public void handleEvent(Event e) {
            setPageComplete(validatePage());
        }
    };

    
    /**
     * Width hint in pixels shared by the name and location text fields.
     */
    private static final int SIZING_TEXT_FIELD_WIDTH = 250;
    
    /**
     * Span for each checkbox in the three-column contents group, so every checkbox takes a whole
     * row.
     */
    private static final int SIZING_NUMBER_OF_COLUMNS = 3;
    
    /**
     * Trimmed name text, or empty before the widget exists, so validation and default-path
     * building never see surrounding spaces.
     */
    private String getProjectNameFieldValue() {
        if (projectNameField == null) {
            return ""; //$NON-NLS-1$
        }
        return projectNameField.getText().trim();
    }

    private String getProjectLocationFieldValue() {
        if (locationPathField == null) {
            return ""; //$NON-NLS-1$
        }
        return locationPathField.getText().trim();
    } 
    
    /**
     * Handle in the workspace root for the current name; getProject creates nothing, so exists()
     * on this handle is how validatePage detects a name already in use.
     */
    IProject getProjectHandle() {
        return ResourcesPlugin.getWorkspace().getRoot().getProject(
            getProjectName());
    }
    
    /**
     * Before createControl this is the initial value, possibly null; afterwards it is the trimmed
     * field text.
     */
    String getProjectName() {
        if (projectNameField == null) {
            return initialProjectNameFieldValue;
        }

        return getProjectNameFieldValue();
    }

    boolean isCreateDefaultDialog() {
        return createDefaultDialog;
    }
    
    boolean isCreateBuildXML() {
        return createBuildXML;
    }
    
    /**
     * With defaults on this is the workspace root without the project name, so callers must append
     * the name as isExistingProjectLocation does; with defaults off it is the trimmed field text,
     * e.g. '/data/apps/Demo'.
     */
    IPath getLocationPath() {
        if (useDefaults) {
            return initialLocationFieldValue;
        } 
        return new Path(getProjectLocationFieldValue());     
    }

    /**
     * Combo text: VCPCHelper.DEFAULT, an interpreter name, free text typed into the editable
     * combo, or empty when no interpreter matched.
     */
    String getSelectedVCE() {
        return vceCombo.getText();
    }
    
    /**
     * Stores the trimmed name, or null when given null; only takes effect on the field if called
     * before createControl.
     */
    void setInitialProjectName(String name) {
        if (name == null) {
            initialProjectNameFieldValue = null;
       
        }
        else {
            initialProjectNameFieldValue = name.trim();
        }
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.IDialogPage#setVisible(boolean)
     */
    public void setVisible(boolean visible) {
        // Focus goes to the name field each time the page is shown, which requires createControl
        // to have built it.
        super.setVisible(visible);
        if (visible) {
            projectNameField.setFocus();
        }
    }

    /**
     * Creates a new page for entering project name and location.
     */
    protected VoiceApplicationNewProjectWizardGeneralPage(String pageName) {
        super(pageName);
        // The page starts incomplete; only validation run from the Modify listeners can mark it
        // complete.
        setPageComplete(false);
        initialLocationFieldValue = Platform.getLocation();
        
    }

    public void createControl(Composite parent) {
    	Composite composite = new Composite(parent, SWT.NULL);
        composite.setLayout(new GridLayout());
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));

        // Attaches the context help id so F1 on this page opens that help topic.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, "com.callelor.voiceartisan.create_new_project"); //$NON-NLS-1$
        createProjectNameGroup(composite);
        createProjectContentsGroup(composite);
        createVCEGroup(composite);
        
        setErrorMessage(null);
        setMessage(null);
        setControl(composite);
        
        setDescription(Messages.VoiceApplicationWizardGeneralPage_title);
        setTitle(Messages.VoiceApplicationWizardGeneralPage_title);
        // Runs validation so the first prompt appears; its result is not passed to
        // setPageComplete, so completeness stays as the constructor set it.
        validatePage();
    }
    
    private final void createProjectNameGroup(Composite parent) {
        Composite projectGroup = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        projectGroup.setLayout(layout);
        projectGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // new project label
        Label projectLabel = new Label(projectGroup, SWT.NONE);
        projectLabel.setText(Messages.VoiceApplicationWizardGeneralPage_labelProjectName);

        // new project name entry field
        projectNameField = new Text(projectGroup, SWT.BORDER);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.widthHint = SIZING_TEXT_FIELD_WIDTH;
        projectNameField.setLayoutData(data);

        // set the initial value first before listener
        // to avoid handling an event during the creation.
        if (initialProjectNameFieldValue != null) {
            projectNameField.setText(initialProjectNameFieldValue);
        }
        projectNameField.addListener(SWT.Modify, nameModifyListener);
    }

    /**
     * The location row is built between the default-location box and its listener because that
     * listener dereferences browseButton, locationPathField and locationLabel.
     */
    private final void createProjectContentsGroup(Composite parent) {
    	Group projectGroup = new Group(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 3;
        projectGroup.setLayout(layout);
        projectGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        projectGroup.setText(Messages.VoiceApplicationWizardGeneralPage_labelContents);

        // Check box for creating a sample dialog
        final Button createDialogButton =
            new Button(projectGroup, SWT.CHECK | SWT.RIGHT);
        createDialogButton.setText(
        		Messages.VoiceApplicationNewProjectWizardGeneralPage_labelCreateSampleDialog);
        createDialogButton.setSelection(createDefaultDialog);
        GridData createDialogLayoutData = new GridData();
        createDialogLayoutData.horizontalSpan = SIZING_NUMBER_OF_COLUMNS;
        createDialogButton.setLayoutData(createDialogLayoutData);
        SelectionListener listener = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	// Only the field is updated; this choice plays no part in validation.
            	createDefaultDialog = createDialogButton.getSelection();
            }
        };
        createDialogButton.addSelectionListener(listener);
        
        // Check box for creating a default build.xml
        final Button createBuildButton =
            new Button(projectGroup, SWT.CHECK | SWT.RIGHT);
        createBuildButton.setText(
        		Messages.VoiceApplicationNewProjectWizardGeneralPage_labelCreateBuildXML);
        createBuildButton.setSelection(createBuildXML);
        GridData createBuildLayoutData = new GridData();
        createBuildLayoutData.horizontalSpan = SIZING_NUMBER_OF_COLUMNS;
        createBuildButton.setLayoutData(createBuildLayoutData);
        SelectionListener buildlistener = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	createBuildXML = createBuildButton.getSelection();
            }
        };
        createBuildButton.addSelectionListener(buildlistener);

        // check box for using default location
        final Button useDefaultsButton = new Button(projectGroup, SWT.CHECK
                | SWT.RIGHT);
        useDefaultsButton
                .setText(Messages.VoiceApplicationWizardGeneralPage_labelDefaultLocation);
        useDefaultsButton.setSelection(useDefaults);
        GridData useDefaultsLayoutData = new GridData();
        useDefaultsLayoutData.horizontalSpan = SIZING_NUMBER_OF_COLUMNS;
        useDefaultsButton.setLayoutData(useDefaultsLayoutData);
        // The location widgets start enabled only when defaults are off, so with the initial true
        // value they start disabled.
        createUserSpecifiedProjectLocationGroup(projectGroup, !useDefaults);
        listener = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Checking the box disables the row, saves the current text to
                // customLocationFieldValue and replaces it with root plus name, which fires the
                // modify listener and revalidates; clearing it just enables the row, leaving the
                // default text there to edit.
                useDefaults = useDefaultsButton.getSelection();
                browseButton.setEnabled(!useDefaults);
                locationPathField.setEnabled(!useDefaults);
                locationLabel.setEnabled(!useDefaults);
                if (useDefaults) {
                    customLocationFieldValue = locationPathField.getText();
                    setLocationForSelection();
                }
            }
        };
        useDefaultsButton.addSelectionListener(listener);
    }

    /**
     * Creates and adds the combo box listing the python installs that can be used
     * to develop the voice application.
     * @param parent the parent composite
     */
    private void createVCEGroup(Composite parent) {
    	// Rebuilt on each call; keeps only interpreters whose executable's parent directory passes
    	// VoiceAppOnPCRunner.validCallelorVoicePath.
    	interpreters = new ArrayList<IInterpreterInfo>();
    	IInterpreterInfo[] installedInterpreters = PydevPlugin
                .getPythonInterpreterManager(true).getInterpreterInfos();
    	for (IInterpreterInfo interpreter : installedInterpreters) {
    		String executable = interpreter.getExecutableOrJar();
    		File exeFile = new File(executable);
    		// For an executable '/opt/py/bin/python' the directory checked is '/opt/py/bin'.
    		File parentDir = exeFile.getParentFile();
    		String parentDirString = parentDir.getAbsolutePath();
    		if (VoiceAppOnPCRunner.validCallelorVoicePath(parentDirString)) {
    			interpreters.add(interpreter);
    		}
    	}
    	Group group = new Group(parent, SWT.NONE);
    	group.setText("VoiceCatalyst"); //$NON-NLS-1$
    	GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    	group.setLayoutData(gd);
    	GridLayout layout = new GridLayout();
    	layout.numColumns = 2;
    	group.setLayout(layout);
    	// add a combo box here
    	vceCombo = new Combo(group, SWT.NONE);
    	vceCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    	// With at least one match the combo lists VCPCHelper.DEFAULT first, then each interpreter
    	// name, and preselects the default; with none it stays empty and disabled.
    	if (interpreters.size() > 0) {
    		vceCombo.add(VCPCHelper.DEFAULT);
    		for (IInterpreterInfo interpreter : interpreters) {
    			vceCombo.add(interpreter.getName());
    		}
    		vceCombo.setText(VCPCHelper.DEFAULT);
    	}
    	else {
    		vceCombo.setEnabled(false);
    	}
    }
    
    /**
     * Label, text field and browse button fill one row of the three-column group; enabled sets
     * their starting state.
     */
    private void createUserSpecifiedProjectLocationGroup(
            Composite projectGroup, boolean enabled) {
        // location label
        locationLabel = new Label(projectGroup, SWT.NONE);
        locationLabel
                .setText(Messages.VoiceApplicationWizardGeneralPage_labelDirectory);
        locationLabel.setEnabled(enabled);
 

        // project location entry field
        locationPathField = new Text(projectGroup, SWT.BORDER);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.widthHint = SIZING_TEXT_FIELD_WIDTH;
        locationPathField.setLayoutData(data);
        locationPathField.setEnabled(enabled);
 
        // browse button
        browseButton = new Button(projectGroup, SWT.PUSH);
        browseButton
                .setText(Messages.VoiceApplicationWizardGeneralPage_labelBrowse);
         
        browseButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                handleLocationBrowseButtonPressed();
            }
        });
        browseButton.setEnabled(enabled);

        // set the initial value first before listener
        // to avoid handling an event during the creation.
        if (initialLocationFieldValue != null) {
            locationPathField.setText(initialLocationFieldValue.toOSString());
        }
        locationPathField.addListener(SWT.Modify, locationModifyListener);
        
    }

    /**
     * Opens a directory chooser that starts at the typed location when that exists; on OK the
     * choice replaces the field text, which triggers revalidation, and on cancel open returns null
     * and nothing changes.
     */
    private void handleLocationBrowseButtonPressed() {
        DirectoryDialog dialog = new DirectoryDialog(locationPathField
                .getShell());
        dialog
                .setMessage(Messages.VoiceApplicationWizardGeneralPage_messageSelectDir);

        String dirName = getProjectLocationFieldValue();
        if (!dirName.equals("")) { //$NON-NLS-1$
            File path = new File(dirName);
            if (path.exists()) {
                dialog.setFilterPath(new Path(dirName).toOSString());
            }
        }

        String selectedDirectory = dialog.open();
        if (selectedDirectory != null) {
            customLocationFieldValue = selectedDirectory;
            locationPathField.setText(customLocationFieldValue);
        }
    }

    /**
     * Acts only under defaults, e.g. workspace root '/home/ws' and name 'Demo' give
     * '/home/ws/Demo'; with defaults off the user's text is left alone.
     */
    private void setLocationForSelection() {
        if (useDefaults) {
            IPath defaultPath = Platform.getLocation().append(
                    getProjectNameFieldValue());
            locationPathField.setText(defaultPath.toOSString());
        }
    }
    
    /**
     * Checks in a fixed order and stops at the first failure, so one message shows at a time: a
     * default PyDev interpreter, a non-empty name passing the filename rule and the workspace name
     * rule, a non-empty valid location, then no existing project or .project file at the target.
     */
    private boolean validatePage() {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        
        try {
            // A missing default interpreter is turned into the same exception PyDev may throw, so
            // both cases show one error.
            if(PydevPlugin.getPythonInterpreterManager().getDefaultInterpreterInfo(false) == null){
                throw new MisconfigurationException();
            }
        } catch (MisconfigurationException e) {
            setErrorMessage(Messages.VoiceApplicationNewProjectWizardGeneralPage_configInterpreterError);
            return false;
        }

        String projectFieldContents = getProjectNameFieldValue();
        if (projectFieldContents.equals("")) { //$NON-NLS-1$
            // Empty input is shown as a plain prompt with the error cleared, so a fresh page asks
            // for a name rather than showing an error.
            setErrorMessage(null);
            setMessage(
            		Messages.VoiceApplicationWizardGeneralPage_errorNameRequired);
            return false;
        }
        
        if (!FilenameUtil.isValidVadFilename(projectFieldContents)) {
            setErrorMessage(null);
            setMessage(
            		Messages.VoiceApplicationValidator_unsupportedFilename);
            return false;
        }

        IStatus nameStatus = workspace.validateName(projectFieldContents,
                IResource.PROJECT);
        if (!nameStatus.isOK()) {
            setErrorMessage(nameStatus.getMessage());
            return false;
        }

        
        
        String locationFieldContents = getProjectLocationFieldValue();

        if (locationFieldContents.equals("")) { //$NON-NLS-1$
            setErrorMessage(null);
            setMessage(
            		Messages.VoiceApplicationWizardGeneralPage_errorLocationRequired);
            return false;
        }

        // The empty Path is used only to reach isValidPath, which checks the field text.
        IPath path = new Path(""); //$NON-NLS-1$
        if (!path.isValidPath(locationFieldContents)) {
            setErrorMessage(
            		Messages.VoiceApplicationWizardGeneralPage_errorLocationInvalid);
            return false;
        }

        if (getProjectHandle().exists()) {
            setErrorMessage(
            		Messages.VoiceApplicationWizardGeneralPage_errorExists); 
            return false;
        }

        if (isExistingProjectLocation()) {
            setErrorMessage(
            		Messages.VoiceApplicationWizardGeneralPage_errorLocationExists); 
            return false;
        }

        setErrorMessage(null);
        setMessage(null);
        return true;
    }
    
    /**
     * @return true if the location already contains a .project file.
     */
    private boolean isExistingProjectLocation() {

    	// If the location is already, an eclipse project, error. 
		IPath path = useDefaults ? getLocationPath().append(getProjectName()) : getLocationPath();
		// With defaults on the name is appended first, so '/home/ws' and 'Demo' check
		// '/home/ws/Demo/.project'; a custom location is treated as the project folder itself.
		path = path.append(".project"); //$NON-NLS-1$
		if (path.toFile().exists()) {
			return true;
		}

		return false;
    }    
    
    /**
     * Next is enabled whenever the page is complete, without the base class's check for a
     * following page.
     */
    public boolean canFlipToNextPage() {
        return isPageComplete();
    }
    
}
