/*
 * A modal JFace dialog for entering one task state name. Its structure and flow match
 * ParameterInputDialog, but it has a single field. The caller sets an initial name and the list of
 * existing states, then opens it. Each key release in the name field checks for a duplicate and
 * disables OK if one is found. OK copies the text into stateName for the caller to read.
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

class StateInputDialog extends Dialog {
    private Label errorLabel;
    private String stateName;
    private Text nameText;
    /**
     * Stays empty unless setTaskStates is called. With an empty list, every name is accepted.
     */
    private List<String> taskStates = new LinkedList<String>();
    
    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }
    
    public void setTaskStates(List<String> taskStates) {
        this.taskStates = taskStates;
    }

    protected StateInputDialog(Shell parentShell) {
        super(parentShell);
    }
    
    @Override
    protected void configureShell(Shell shell) {
        // The minimum size keeps the label and field column wide enough to read.
        shell.setMinimumSize(new Point(300, 25));
        super.configureShell(shell);
        shell.setText(Messages.StateInputDialog_state);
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
        
        //Add state name
        Label nameLabel = new Label(composite, SWT.NONE);
        nameLabel.setText(Messages.StateInputDialog_stateName);
        nameText =new Text(composite, SWT.BORDER);
        GridData paramNameData = new GridData(
            GridData.FILL_HORIZONTAL);
        nameText.setLayoutData(paramNameData);
        // The listener is attached before the initial text is set. Setting text in code fires no
        // key event, so a prefilled name is not validated until the user presses a key.
        nameText.addKeyListener(new KeyListener() {

            @Override
            public void keyReleased(KeyEvent e) {
                validateForm();
            }
            
            @Override
            public void keyPressed(KeyEvent e) {
            }
        });

        if (stateName != null) {
            nameText.setText(stateName);
            nameText.selectAll();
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
            stateName = nameText.getText();
        }
        super.okPressed();
    }
    
    /**
     * A non-null message shows in red and disables OK. Null clears the label and enables OK again.
     * pack resizes the label to fit the new text.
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
        String paramName = nameText.getText();
        // String.equals makes the match exact and case-sensitive. For example, "Start" passes if
        // only "start" exists, and an empty name passes unless "" is in the list.
        if(taskStates.indexOf(paramName) >= 0)
        {
            setErrorMessage(Messages.StateInputDialog_stateNameNotUnique);
            validForm = false;
        }        
        return validForm;
    }
    
   
}
