package com.callelor.voiceartisan.launch.voiceclient;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.ui.views.operview.OperatorArchive;
import com.callelor.voiceartisan.util.StringUtil;
import com.callelor.voiceartisan.util.ViewFilterByFileExtension;
import com.callelor.voiceartisan.util.ViewValidateByFileExtension;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * This is tab on the debug dialog that allows the voice operator name to be
 * set.
 * 
 * 
 */
public class ConfigBlock extends AbstractLaunchConfigurationTab {

    /**
     * This localized label is combo entry 0 and is also stored as the operator name when the
     * default is chosen.
     */
    public static final String DEFAULT_OPERATOR_LABEL = 
        Messages.ConfigBlock_defaultOperatorLabel;
    
    private Combo operatorCombo;
    /**
     * The widget for editing the project name or VAD file location.
     */
    private Text projectVadText;

    /**
     * The button used to browse for a project or VAD file.
     */
    private Button projectBrowseButton;
    /**
     * True when the text names a workspace project with the voice application nature, and false
     * for a .vad path or anything else.
     */
    private boolean isProjectRunConfig;
    
    /**
     * The constructor.
     */
    public ConfigBlock() {
        super();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#
     * createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {
        Group group = new Group(parent, SWT.NONE);
        setControl(group);
        GridLayout topLayout = new GridLayout();
        topLayout.numColumns = 1;
        group.setLayout(topLayout);
        group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        group.setText(getName());
        
        Composite projectGroup = new Composite(group, SWT.NONE);
        GridLayout projectLayout = new GridLayout();
        projectLayout.numColumns = 3;
        projectGroup.setLayout(projectLayout);
        projectGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        List<String> operators = OperatorArchive.getOperators();

        // Operator Name Option
        Label labelOperator = new Label(projectGroup, SWT.NONE);
        labelOperator.setText(Messages.ConfigBlock_operatorLabel);
        
        operatorCombo = new Combo(projectGroup, SWT.BORDER | SWT.READ_ONLY);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        operatorCombo.setLayoutData(gridData);
        // Entry 0 is the default label, so operator i of the list appears at combo index i + 1.
        operatorCombo.setItems(getOperatorMenu(operators));


        // Setup the language combo
        createLanguageCombo(projectGroup);

        // Setup Project option
        Label lblProject = new Label(projectGroup, SWT.NONE);
        lblProject.setText(Messages.ConfigBlock_projectOrVadLabel);
        
        projectVadText = new Text(projectGroup, SWT.SINGLE | SWT.BORDER);
        projectVadText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        projectBrowseButton = createPushButton(projectGroup,
            Messages.common_label_browse + "...", null); //$NON-NLS-1$
        projectBrowseButton.setText(Messages.common_label_browse);

        // Wire stuff up...
        operatorCombo.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent evt) {
                updateLaunchConfigurationDialog();
            }
        });

        // The flag is recomputed on every edit so that isProjectRunConfig() follows the text as
        // typed.
        projectVadText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent evt) {
                // A valid project name marks this as a project run config.
                if (isValidProjectName()) {
                    isProjectRunConfig = true;
                } else {
                    isProjectRunConfig = false;
                }
                updateLaunchConfigurationDialog();
            }
        });

        projectBrowseButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                browseForProjectOrVad();
            }
        });

    }

    /**
     * Create the voice table widget for the voice combo.
     * @param parent group used to layout the table.
     */
    protected void createLanguageCombo(Composite parent) {  }
    
    /**
     * Get the Voice application .vad/project text element.
     * @return the text representing the Voice application .vad/project.
     */
    public Text getProjectVadText() {
        return projectVadText;
    }
    
    /**
     * Returns a new array with the default label first, without changing the given list; for
     * example, [a, b] becomes [default, a, b].
     */
    private String[] getOperatorMenu(List<String> operators) {
        List<String> menuList = new ArrayList<String>(operators);
        menuList.add(0, DEFAULT_OPERATOR_LABEL);
        return menuList.toArray(new String[0]);
    }
    
    /**
     * Get the descriptions of the given languages as a String array.
     * @param ttsEngineList a list of TTSLanguages
     * @return String array of TTSLanguages
     */
    protected String[] getLanguages(List<TTSLanguage> ttsEngineList) {
        // Descriptions keep the order of the list.
        String[] stringarray = new String[ttsEngineList.size()];
        int i = 0;
        for (TTSLanguage language : ttsEngineList) {
            stringarray[i++] = language.getDescription();
        }
        return stringarray;
    }    

    /*
     * (non-Javadoc)
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#getName()
     */
    public String getName() {
        return Messages.ConfigBlock_label;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#
     * initializeFrom(org.eclipse.debug.core.ILaunchConfiguration)
     */
    public void initializeFrom(ILaunchConfiguration configuration) {
        // Empty defaults leave the text blank and select the default operator when the attributes
        // are missing or cannot be read.
        String vadLocation = "";
        String projName = "";
        String operatorName = "";               
        
        try {
            projName = configuration.getAttribute(Constants.ATTR_VC_PROJECT,
                "");
            vadLocation = configuration.getAttribute(
                Constants.ATTR_LOCATION, "");
            isProjectRunConfig = configuration.getAttribute(
                Constants.ATTR_IS_FROM_PROJECT, false);
            operatorName = configuration.getAttribute(
                Constants.ATTR_VC_OPER_NAME, "");
        } catch (CoreException e) {
            // Just leave the text field blank
        }
        
        List<String> operators = OperatorArchive.getOperators();
        int operIndex = 0;
        
        //map the first (aka zero) index to the "default" operator
        if (StringUtil.isNullOrBlank(operatorName)
            || (DEFAULT_OPERATOR_LABEL.equals(operatorName))) {
            operIndex = 0;
        } else {
            //use indexOf because the first item in combo is the default entry
            operIndex = operators.indexOf(operatorName) + 1;
        }
        
        if (operIndex == -1) { //If there is no operator at this index.
            operatorName = OperatorArchive.getDefaultOperator();
            operIndex = operators.indexOf(operatorName) + 1;
        }
        
        if (operIndex != -1) {
            operatorCombo.select(operIndex);
        } else {
            operatorCombo.select(0);
        }
        setPreferredLanguage(configuration);
        
        // One text field serves both cases, so the flag decides which stored attribute is shown.
        if (isProjectRunConfig) {
            projectVadText.setText(projName);
        } else {
            projectVadText.setText(vadLocation);
        }
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#performApply
     * (org.eclipse.debug.core.ILaunchConfigurationWorkingCopy)
     */
    public void performApply(ILaunchConfigurationWorkingCopy configuration) {
        // A valid project takes precedence over a VAD file.
        if (isValidProjectName()) {
            // A valid project is checked first. Its name is stored along with a location derived
            // from the workspace resource.
            setAttribute(configuration, Constants.ATTR_VC_PROJECT, projectVadText
                .getText());
            setAttribute(configuration, Constants.ATTR_LOCATION,
                LaunchAppShortcut.getLocationForResource(ResourcesPlugin
                    .getWorkspace().getRoot().findMember(projectVadText.getText())));
            configuration.setAttribute(Constants.ATTR_IS_FROM_PROJECT, true);
        } else if (isValidVadFileName()){
            setAttribute(configuration, Constants.ATTR_VC_PROJECT,
                "");
            setAttribute(configuration, Constants.ATTR_LOCATION,
                projectVadText.getText());
            configuration.setAttribute(Constants.ATTR_IS_FROM_PROJECT, false);
        }
        
        // The operator name is written only for the default label or an operator that still
        // exists; otherwise the stored name is left unchanged.
        setOperatorIfValid(configuration);
        
        // Storing the Voice Name in the attribute
        this.storePreferredLanguage(configuration);
    }
    
    /**
     * Writes the selected combo entry as the operator name, but only if it is the default label or
     * known to OperatorArchive.
     */
    private void setOperatorIfValid(ILaunchConfigurationWorkingCopy configuration) {
        
        int selectedIndex = operatorCombo.getSelectionIndex();
        String selectedOper;
        if (selectedIndex != -1) {
            selectedOper = operatorCombo.getItem(selectedIndex);
            if (DEFAULT_OPERATOR_LABEL.equals(selectedOper)
                || OperatorArchive.operatorExists(selectedOper)) {
                setAttribute(configuration, Constants.ATTR_VC_OPER_NAME,
                    selectedOper);
           } 
        } 
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#setDefaults
     * (org.eclipse.debug.core.ILaunchConfigurationWorkingCopy)
     */
    public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
    }

    /**
     * Check to see if this config is referring to a project or a VAD.
     * @return True if referring to Project. 
     */
    public boolean isProjectRunConfig() {
        return isProjectRunConfig;
    }

    /*
     * Sets the attribute on the given launch config to the given attribute
     * value. Unlike
     * <code>AbtractLaunchConfiguration.setAttribute(...)</code>, this
     * method removes the attribute from the launch config if the value is
     * null or empty. This helps keep the launch config clean.
     */
    private void setAttribute(ILaunchConfigurationWorkingCopy configuration,
        String attributeName, String attributeValue) {
        if (attributeValue != null && attributeValue.length() != 0) {
            configuration.setAttribute(attributeName, attributeValue);
        } else {
            // The cast selects the String overload of setAttribute, and a null value removes the
            // attribute.
            configuration.setAttribute(attributeName, (String) null);
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.debug.ui.AbstractLaunchConfigurationTab#
     * isValid(org.eclipse.debug.core.ILaunchConfiguration)
     */
    @Override
    public boolean isValid(ILaunchConfiguration launchConfig) {
        // Messages are cleared on every check, so only the first problem found below is shown.
        boolean result = super.isValid(launchConfig);

        if (result) {
            // Initial state
            setMessage(null);
            setErrorMessage(null);
            
            // Now check to make sure we have either a valid project name
            // or a valid VAD file name.
            if (StringUtil.isNullOrBlank(projectVadText.getText())) { 
                setErrorMessage(Messages.ConfigBlock_errorNoProjectOrVad);
                result = false;
            } else if (isValidProjectName() || isValidVadFileName()) {
                // do nothing, it's all "valid"
            } else {
                setErrorMessage(Messages.ConfigBlock_errorInvalidProjectOrVad);
                result = false;
            }
            
            if (result) {           
                String operName = null;
                int selectedIndex = operatorCombo.getSelectionIndex();
                if (selectedIndex != -1) {
                    operName = operatorCombo.getItem(selectedIndex);
                }
                if (!StringUtil.isNullOrBlank(operName)) {
                    // Make sure the selected operator is the "default" option 
                    // or a valid operator
                    if (!DEFAULT_OPERATOR_LABEL.equals(operName) 
                        && !OperatorArchive.operatorExists(operName)) {
                        setErrorMessage(Messages.ConfigBlock_errorInvalidOperator);
                        result = false;
                    }
                } else {
                    // Don't validate the dialog if there is no
                    // operator selected as it uses a message for the
                    // default case.
                    result = false;
                 }
            }           
        }
        return result;
    }

    /**
     * Check to see if the current contents of the Project or VAD text represent
     * an actual project.
     * @return True if it does, false otherwise.
     */
    private boolean isValidProjectName() {
        // findMember returns null when nothing in the workspace matches the typed text.
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IResource resource = workspace.getRoot().findMember(
            projectVadText.getText());
        try {
            // hasNature throws CoreException for a closed or missing project, and the catch below
            // counts that as not a project.
            if (resource == null 
                || !(resource instanceof IProject) 
                || !((IProject)resource).hasNature("com.callelor.voiceartisan.voiceApplicationNature")) { //$NON-NLS-1$
                return false;
            }
        } catch (CoreException e) {
            return false;
        }
        return true;
    }

    /**
     * Check to see if the content of the Project or VAD text represent
     * an actual VAD.
     * @return True if it does, false otherwise.
     */
    private boolean isValidVadFileName() {
        String fileName = projectVadText.getText();
        File vadFile = new File(fileName);
        // The extension check ignores case, so "App.VAD" passes. The path must name an existing
        // regular file, not a directory; a relative path resolves against the process working
        // directory.
        if (!fileName.toLowerCase().endsWith(".vad") //$NON-NLS-1$
            || !vadFile.exists() || !vadFile.isFile()) {
            return false;
        }
        return true;        
    }

    /**
     * Opens the Browse dialog and processes
     * the selected file name.  The document string
     * is set to be the selected file's name.
     */
    private void browseForProjectOrVad() {    
        ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(
            projectVadText.getShell(), new WorkbenchLabelProvider(),
            new WorkbenchContentProvider());

        String title = MessageFormat.format(
            Messages.ConfigBlock_selectProjectTitle, new Object[] { ".vad" }); //$NON-NLS-1$
        dialog.setTitle(title);
        dialog.setInput(ResourcesPlugin.getWorkspace().getRoot());
        dialog.setMessage(title);
        dialog.setInput(ResourcesPlugin.getWorkspace());
        dialog.addFilter(new ViewFilterByFileExtension(".vad", true)); //$NON-NLS-1$
        dialog.setValidator(new ViewValidateByFileExtension(".vad", true)); //$NON-NLS-1$
        dialog.setDoubleClickSelects(true);

        // Only the first selected element is used. A project is stored by name and a file by its
        // absolute file-system path, which is the form isValidVadFileName checks.
        if (dialog.open() == Window.OK) {
            Object[] result = dialog.getResult();
            // set the text of the project or vad...
            if (result[0] instanceof IProject) {
                projectVadText
                    .setText(((IProject) result[0]).getName());
            } else if (result[0] instanceof IFile) {
                projectVadText.setText(((IFile) result[0])
                    .getLocation().toOSString());
            }
        }
    }

    /**
     * Both language hooks are empty in this class, and subclasses override them to read and store
     * a language.
     */
    protected void setPreferredLanguage(ILaunchConfiguration configuration) { }
    protected void storePreferredLanguage(ILaunchConfigurationWorkingCopy configuration) { }
}
