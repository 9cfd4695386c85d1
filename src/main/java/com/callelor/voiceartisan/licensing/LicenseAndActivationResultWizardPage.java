package com.callelor.voiceartisan.licensing;

import com.callelor.voiceartisan.Messages;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Wizard page showing the result of licensing and activation.
 */
public class LicenseAndActivationResultWizardPage extends WizardPage {
    private Label label;

    /**
     * Create the wizard.
     */
    public LicenseAndActivationResultWizardPage() {
        super("wizardPage");
        setTitle(Messages.LicenseAndActivationResultWizardPage_title);
    }
    
    /**
     * Needs createControl to have run first; label is null until then and this would throw
     * NullPointerException.
     */
    public void updateResultText(String resultText) {
        label.setText(resultText);
    }

    /**
     * Create contents of the wizard.
     * @param parent the parent composite
     */
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NULL);
        GridLayout gridLayout = new GridLayout();
        container.setLayout(gridLayout);
        container.setLayoutData(new GridData( //NOPMD [GridData may not be final]
            GridData.FILL_BOTH));
        
        // SWT.WRAP together with FILL_BOTH lets long result text wrap within the page width
        // instead of running off one line.
        label = new Label(container, SWT.WRAP);
        label.setLayoutData(new GridData( //NOPMD [GridData may not be final]
            GridData.FILL_BOTH));
        label.setBounds(36, 43, 475, 156);
        setControl(container);
    }

}
