/*
 * A modal JFace dialog for entering a task parameter's name and optional default value. The caller
 * seeds it through the setters, including the list of parameters that already exist, and then
 * opens it. While the user types in the name field, the dialog checks the name against that list,
 * shows a red error line, and disables OK. When OK is pressed, both text fields are copied back
 * into paramName and defaultValue for the caller to read.
 */
package com.callelor.voiceartisan.wizards.project;

import com.callelor.voiceartisan.Messages;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

class ParameterInputDialog extends Dialog {
    private Label errorLabel;
    private String paramName;
    private String defaultValue;
    private Text nameText;
    private Text valueText;
    /**
     * The existing parameters that the name is checked against. The default empty list means every
     * name passes until setTaskParameters is called.
     */
    private List<TaskParameter> taskParameters = new LinkedList<TaskParameter>();
    
    public String getParamName() {
        return paramName;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }
    

    public String getDefaultValue() {
        return defaultValue;
    }

    
    public void setTaskParameters(List<TaskParameter> taskParameters) {
        this.taskParameters = taskParameters;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
    
    protected ParameterInputDialog(Shell parentShell) {
        super(parentShell);
    }
    
    @Override
    protected void configureShell(Shell shell) {
        // Sets a 300-pixel minimum width, so the two-column form is not squeezed too narrow.
        shell.setMinimumSize(new Point(300, 25));
        super.configureShell(shell);
        shell.setText(Messages.ParameterInputDialog_parameter);
    }
    
    protected Control createContents(Composite parent) {
        Composite composite = new Composite(parent, SWT.BORDER);

        GridLayout compositeLayout = new GridLayout();
        compositeLayout.numColumns = 2;
        composite.setLayout(compositeLayout);

        composite.setLayoutData(new GridData(GridData.FILL_BOTH));

        // Add the error label
        errorLabel = new Label(composite, SWT.NONE);
        GridData errorLabelData = new GridData(SWT.LEFT,
            SWT.TOP, false, false, 2, 1);
        errorLabel.setLayoutData(errorLabelData);
        errorLabel.setForeground(new Color(errorLabel.getDisplay(), 0xFF, 0x00,
            0x00));
        
        //Add parameter name
        Label nameLabel = new Label(composite, SWT.NONE);
        nameLabel.setText(Messages.ParameterInputDialog_parameterName);
        nameText =new Text(composite, SWT.BORDER);
        GridData paramNameData = new GridData(
            GridData.FILL_HORIZONTAL);
        nameText.setLayoutData(paramNameData);
        // Prefilled text is selected, so typing replaces it at once. It is not validated until the
        // first key is released.
        if (paramName != null) {
            nameText.setText(paramName);
            nameText.selectAll();
        }
        // The check runs on key release, so it sees the text after the keystroke has been applied.
        // Pasting with the mouse fires no key event.
        nameText.addKeyListener(new KeyListener() {

            @Override
            public void keyReleased(KeyEvent e) {
                validateForm();
            }
            
            @Override
            public void keyPressed(KeyEvent e) {
            }
        });
        
        //Add default value
        Label valueLabel = new Label(composite, SWT.NONE);
        valueLabel.setText(Messages.ParameterInputDialog_defaultValue);
        valueText =new Text(composite, SWT.BORDER);
        GridData paramValueData = new GridData(
            GridData.FILL_HORIZONTAL);
        valueText.setLayoutData(paramValueData);
        if (defaultValue != null) {
            valueText.setText(defaultValue);
        }

        // Add the button bar spanning both columns
        Control buttonBarControl = createButtonBar(composite);
        GridData buttonBarData = new GridData(SWT.RIGHT, SWT.TOP, true, false, 2, 1);
        buttonBarControl.setLayoutData(buttonBarData);

        return parent;
           
    }
    
    @Override
    protected void okPressed() {
        if (nameText.getText() != null) {
            paramName = nameText.getText();
        }
        if (valueText.getText() != null) {
            defaultValue = valueText.getText();
        }
        super.okPressed();
    }
    
    /**
     * This needs the OK button, which createButtonBar makes in createContents. Calling it before
     * the contents exist would fail on the missing button.
     */
    void setErrorMessage(String errorMsg) {
        if (errorMsg != null) {
            errorLabel.setText(errorMsg);
            errorLabel.pack();
            this.getButton(IDialogConstants.OK_ID).setEnabled(false);
        } else {
            errorLabel.setText(""); //$NON-NLS-1$
            errorLabel.pack();
            this.getButton(IDialogConstants.OK_ID).setEnabled(true);
        }

    }
    
    private boolean validateForm(){
        boolean validForm = true;
        setErrorMessage(null);
        String name = nameText.getText();
        // A TaskParameter holding only the entered name is the probe. indexOf finds a match only
        // if TaskParameter.equals treats this name-only instance as equal to a stored one.
        TaskParameter tpEntered = new TaskParameter();
        tpEntered.setName(name);
        if(taskParameters.indexOf(tpEntered) >= 0)
        {
            setErrorMessage(Messages.ParameterInputDialog_parameternameNotUnique);
            validForm = false;
        }        
        return validForm;
    }
    
}
