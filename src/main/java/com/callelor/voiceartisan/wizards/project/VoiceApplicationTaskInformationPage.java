/*
 * Wizard page that collects a task's class name, its parameters and its state names, and decides
 * whether the page is complete. createControl builds the class name row and then the parameter and
 * state handlers, handing this page to each handler as its Listener. Each change to the class name
 * text calls handleEvent, which runs validatePage and stores the result as the page's
 * completeness. validatePage checks the class name, then the parameters, then the states, and
 * stops at the first failure, so only that failure's error message is shown. The getters read
 * directly from the widgets and handlers, so they only work after createControl has run.
 */
package com.callelor.voiceartisan.wizards.project;

import com.callelor.voiceartisan.Messages;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class VoiceApplicationTaskInformationPage extends WizardPage implements
        Listener {
    private Text classNameText;
    private TaskParameterHandler taskParameterHandler;
    private TaskStateHandler    taskStateHandler;
    
    /**
     * @return the name of the class.
     */
    public String getClassName() {
        // classNameText stays null until createControl runs, so calling this earlier throws a
        // NullPointerException.
        return this.classNameText.getText();
    }
    
    /**
     * @return the list of parameters for this task.
     */
    public List<TaskParameter> getTaskParameters() {
        return this.taskParameterHandler.getTaskParameters();
    }
    
    /**
     * @return the list of task states
     */
    public List<String> getTaskStates() {
        return this.taskStateHandler.getTaskStates();
    }

    protected VoiceApplicationTaskInformationPage(String pageName) {
        super(pageName);
    }

    @Override
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        PlatformUI.getWorkbench().getHelpSystem().setHelp(composite,
                "com.callelor.voiceartisan.create_new_task");
        createClassNameBlock(composite);
        Label paramsLabel = new Label(composite, SWT.NONE);
        GridData paramsLabelGridData = new GridData(SWT.TOP, SWT.TOP, false, false, 2, 1);
        paramsLabel.setLayoutData(paramsLabelGridData);
        paramsLabel.setText(Messages.VoiceApplicationTaskInformationPage_parameters);
        // The handler is built inside this composite, so its controls appear between the
        // parameters label and the states label.
        this.taskParameterHandler = new TaskParameterHandler(composite);
        this.taskParameterHandler.createControls();
        // Passing this page as the Listener lets the handler's events reach handleEvent, the same
        // method that class name edits use.
        this.taskParameterHandler.setListener(this);
        Label stateLabel = new Label (composite, SWT.NONE);
        GridData stateLabelGridData = new GridData(SWT.TOP, SWT.TOP, false, false, 2, 1);
        stateLabel.setLayoutData(stateLabelGridData);
        stateLabel.setText(Messages.VoiceApplicationTaskInformationPage_states);
        this.taskStateHandler = new TaskStateHandler(composite);
        this.taskStateHandler.createControls();
        this.taskStateHandler.setListener(this);
        setErrorMessage(null);
        setMessage(null);
        setControl(composite);
        // The page starts incomplete because the class name field starts empty, which
        // validateClassName would reject anyway.
        setPageComplete(false);
    }
    
    @Override
    public void handleEvent(Event event) {
        setPageComplete(validatePage());
    }

    /**
     * Creates the class name block of controls.
     * @param parent composite
     */
    private void createClassNameBlock(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout compositeLayout = new GridLayout();
        compositeLayout.numColumns = 2;
        composite.setLayout(compositeLayout);
        composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        Label classNameLabel = new Label(composite, SWT.NONE);
        classNameLabel.setText(Messages.VoiceApplicationTaskInformationPage_className);
        classNameText = new Text(composite, SWT.BORDER);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        classNameText.setLayoutData(data);
        
        classNameText.addListener(SWT.Modify, this);

    }
    
    protected boolean validatePage() {
        boolean pageValid = true;
        // Clearing the message first means an earlier error disappears once every check passes;
        // each failing check sets its own message.
        setErrorMessage(null);
        
        // The && chain short-circuits. With an empty class name, for example, the parameter and
        // state lists are never examined, and the class name error stays the only message.
        pageValid = (validateClassName()) && (validateParamList()) && (validateStateList());
        
        return pageValid;
    }
    
    /**
     * Validate names in the task states
     * @return True if all the states are valid.
     */
    protected boolean validateStateList() {
        boolean validStates = true;
        
        List<String> taskStates = this.taskStateHandler.getTaskStates();
        for (String taskState : taskStates) {
            if (taskState.contains(" ")) {
                setErrorMessage(MessageFormat.format(Messages.VoiceApplicationTaskInformationPage_taskStateNoSpace, taskState));
                validStates = false;
                // Stopping at the first state with a space keeps the message naming that state
                // rather than a later one.
                break;
            }
        }
        
        return validStates;
    }
    
    protected boolean validateClassName() {
        boolean validClassName = true;
        // An empty name and a name with a space get different messages; "My Task", for example,
        // fails the second test.
        if (this.classNameText.getText().length() == 0) {
            setErrorMessage(Messages.VoiceApplicationTaskInformationPage_errorClassNameEmpty);
            validClassName = false;
        } else if (this.classNameText.getText().contains(" ")) {
            setErrorMessage(Messages.VoiceApplicationTaskInformationPage_errorSpaceNotAllowed);
            validClassName = false;
        }
        return validClassName;
    }
    
    private boolean validateParamList() {
        boolean validParams = true;
        
        List<TaskParameter> taskParameters = this.taskParameterHandler.getTaskParameters();
        
        // Param names cannot contain spaces.
        for (TaskParameter tp : taskParameters) {
            // Stopping at the first bad name keeps the message naming that parameter, and
            // validParams false also skips the default-ordering check below.
            if (tp.getName().contains(" ")) {
                setErrorMessage(MessageFormat.format(Messages.VoiceApplicationTaskInformationPage_paramNoSpace, tp.getName()));
                validParams = false;
                break;
            }
        }
        
        // If a param has a default, then all params after it must have defaults as well.
        if (validParams) {
            // Worked case: parameters a (no default), b (default "1"), c (no default) give
            // markPosition 1. The next loop starts at 2, finds c empty and reports c. If no
            // parameter has a default, the value stays -1 and the ordering check is skipped.
            int markPosition = -1; // -1 means not found.
            for (int i = 0; i < taskParameters.size(); i++) {
                TaskParameter tp = taskParameters.get(i);
                if (tp.getDefaultValue().length() > 0) {
                    markPosition = i;
                    break;
                }
            }
            
            if (markPosition >= 0) {
                // Starting one past the first defaulted parameter checks only the parameters after
                // it, so parameters before it may lack defaults.
                for (int i = markPosition+1; i < taskParameters.size(); i++) {
                    TaskParameter tp = taskParameters.get(i);
                    if (tp.getDefaultValue().length() == 0) {
                        setErrorMessage(MessageFormat.format(Messages.VoiceApplicationTaskInformationPage_paramMustHaveDefault, tp.getName()));
                        validParams = false;
                        break;
                    }
                }
            }

        }
        
        return validParams;
    }

}
