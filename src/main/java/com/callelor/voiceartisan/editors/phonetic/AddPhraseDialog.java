package com.callelor.voiceartisan.editors.phonetic;

import com.callelor.voiceartisan.Messages;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * The Dialog we launch to allow the user to add a new Phrase
 */
public class AddPhraseDialog extends Dialog {
    
    private Text phraseTextField;
    private Text substitutionField;
    private Text displayTextField;
    private List<Viewer> viewers;
    
    private PhoneticContentProvider phoneticContentProvider;
    private LanguageContentProvider languageContentProvider;
    
    /**
     * @return the phraseTextField
     */
    public Text getPhraseTextField() {
        return this.phraseTextField;
    }
    /**
     * @param phraseTextField The phraseTextField to set.
     */
    public void setPhraseTextField(Text phraseTextField) {
        this.phraseTextField = phraseTextField;
    }
    /**
     * @return the substitutionField
     */
    public Text getSubstitutionField() {
        return this.substitutionField;
    }
    /**
     * @param substitutionField The substitutionField to set.
     */
    public void setSubstitutionField(Text substitutionField) {
        this.substitutionField = substitutionField;
    }
    /**
     * @return the displayTextField
     */
    public Text getDisplayTextField() {
        return this.displayTextField;
    }
    /**
     * @param displayTextField The displayTextField to set.
     */
    public void setDisplayTextField(Text displayTextField) {
        this.displayTextField = displayTextField;
    }
    
    /**
     * @return the viewers that should refresh when this dialog is done.
     */
    public List<Viewer> getViewers() {
        return this.viewers;
    }
    /**
     * @return the PhoneticContentProvider we are updating when the user
     * creates a Phrase.
     */
    public PhoneticContentProvider getPhoneticContentProvider() {
        return this.phoneticContentProvider;
    }
    /**
     * @return the languageContentProvider
     */
    public LanguageContentProvider getLanguageContentProvider() {
        return this.languageContentProvider;
    }
    /**
     * Default constructor.
     * @param parentShell
     * @param phoneticContentProvider
     * @param languageContentProvider
     */
    protected AddPhraseDialog(Shell parentShell, PhoneticContentProvider phoneticContentProvider,
                              LanguageContentProvider languageContentProvider) {
        
        super(parentShell);
        
        this.phoneticContentProvider = phoneticContentProvider;
        this.languageContentProvider = languageContentProvider;
        
        // List to register views that need refresh when we're done.
        this.viewers = new LinkedList<Viewer>();
    }

    /**
     * Allows us to register a table viewer that should be refreshed when we're done
     * creating the Phrase.
     * @param phraseTableViewer The viewer to register.
     */
    public void registerView(Viewer phraseTableViewer) {
        // There is no duplicate check. A viewer registered twice is refreshed twice.
        this.viewers.add(phraseTableViewer);
        
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
     */
    @Override
    protected void configureShell(Shell shell) {
        // This keeps the dialog at least 300 pixels wide.
        shell.setMinimumSize(new Point(300, 25));
        super.configureShell(shell);
        shell.setText(Messages.AddPhraseDialog_title);
        
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createContents(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createContents(Composite parent) {
        // createContents is overridden rather than createDialogArea, so the dialog gets no
        // standard OK/Cancel button bar. Only the Create and Close buttons below are shown.
        FormToolkit ftk = new FormToolkit(parent.getDisplay());

        GridData formGridData = new GridData(GridData.FILL_HORIZONTAL);
        Form addPhraseForm = ftk.createForm(parent);
        addPhraseForm.setLayoutData(formGridData);
        
        GridLayout formGridLayout = new GridLayout();
        formGridLayout.numColumns = 2;
        
        Composite formBody = addPhraseForm.getBody();
        formBody.setLayout(formGridLayout);
        
        Section addPhraseSection = ftk.createSection(formBody, Section.TITLE_BAR);
        addPhraseSection.setText(Messages.AddPhraseDialog_enterPhrasePrompt);
        GridData sectionGridData = new GridData(GridData.FILL_BOTH);
        addPhraseSection.setLayoutData(sectionGridData);
        
        Composite addPhraseClient = ftk.createComposite(addPhraseSection);
        addPhraseSection.setClient(addPhraseClient);
        
        // create the layout for the section client
        GridLayout clientLayout = new GridLayout();
        clientLayout.numColumns = 2;
        addPhraseClient.setLayout(clientLayout);
        
        // Horizontal fill for the input controls
        GridData phraseControlGridData = new GridData(GridData.FILL_HORIZONTAL);
        
        // Required fields prompt. Spans 2 columns.
        FormText requiredFieldText = ftk.createFormText(addPhraseClient, false);
        requiredFieldText.setText(Messages.AddSubstitutionDialog_requiredFieldsText, false, false);
        // The prompt spans both columns of the section client.
        GridData requiredFieldGridData = new GridData(0, 0, false, false, 2, 1);
        requiredFieldText.setLayoutData(requiredFieldGridData);
        
        // Phrase prompt and text box.
        ftk.createLabel(addPhraseClient, PhoneticEditor.PHRASE_COLUMN_NAME + ":*");
        this.phraseTextField = ftk.createText(addPhraseClient, "");
        this.phraseTextField.setLayoutData(phraseControlGridData);
        // Focus starts on the phrase field, and clearForm returns it here after each create.
        this.phraseTextField.setFocus();
        
        // Substitution prompt and field.
        ftk.createLabel(addPhraseClient, PhoneticEditor.SUBSTITUTION_COLUMN_NAME + ":*");
        this.substitutionField = ftk.createText(addPhraseClient, "");
        this.substitutionField.setLayoutData(phraseControlGridData);
        
        // Display prompt and field.
        ftk.createLabel(addPhraseClient, PhoneticEditor.DISPLAY_COLUMN_NAME + ":");
        this.displayTextField = ftk.createText(addPhraseClient, "");
        this.displayTextField.setLayoutData(phraseControlGridData);

        // Create the buttons. First, create the composite which contains the buttons to keep
        // the buttons side by side.
        Composite buttonComposite = new Composite(addPhraseClient, SWT.NONE);
        GridLayout buttonCompositeLayout = new GridLayout();
        buttonCompositeLayout.numColumns = 2;
        GridData buttonCompositeGridData = 
            new GridData(SWT.RIGHT, 0, false, false, 2, 1);
        buttonComposite.setLayout(buttonCompositeLayout);
        buttonComposite.setLayoutData(buttonCompositeGridData);
        // Create the 'Create' button and set the listener
        Button createButton = ftk.createButton(buttonComposite, Messages.AddSubstitutionDialog_buttonCreate, SWT.NONE);
        // Create keeps the dialog open and clears the form, so several phrases can be added in one
        // session. Only Close ends it.
        createButton.addSelectionListener(new CreatePhraseButtonSelectionListener(this));
        // Create the 'Close' button and set the listener
        Button closeButton = ftk.createButton(buttonComposite, Messages.AddSubstitutionDialog_buttonClose, SWT.NONE);
        closeButton.addSelectionListener(new GenericCloseDialogSelectionListener(this));
        
        return addPhraseForm;
    }

}
