package com.callelor.voiceartisan.editors.phonetic;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.properties.VoiceApplicationConfigurationSource;

import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ComboViewer;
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
 * The Dialog we launch to allow the user to add a new Substitution to a Phrase.
 */
public class AddSubstitutionDialog extends Dialog {

    /**
     * This must be non-null before open(), because createContents dereferences it.
     */
    private String     phrase;
    private Text       substitutionField;
    private Text       displayTextField;
    private ComboViewer languageComboViewer;
    private List<Viewer> viewers;
    
    private PhoneticContentProvider phoneticContentProvider;
    
    /**
     * @param phrase Set the phrase for this dialog. The Dialog does not allow the user to modify
     * the phrase on which the Substitution is being added.
     */
    public void setPhrase(String phrase) {
        // Call this before open(). The section title is built from this value only once, in
        // createContents.
        this.phrase = phrase;
    }
    
    /**
     * @return the phrase for this dialog.
     */
    public String getPhrase() {
        return this.phrase;
    }
    
    /**
     * @return the languageComboViewer
     */
    public ComboViewer getLanguageComboViewer() {
        return this.languageComboViewer;
    }
    /**
     * @return the substitutionField
     */
    public Text getSubstitutionField() {
        return this.substitutionField;
    }

    /**
     * @return the displayTextField
     */
    public Text getDisplayTextField() {
        return this.displayTextField;
    }

    /**
     * @return the phoneticContentProvider
     */
    public PhoneticContentProvider getPhoneticContentProvider() {
        return this.phoneticContentProvider;
    }

    /**
     * @return the viewers
     */
    public List<Viewer> getViewers() {
        return this.viewers;
    }

    /**
     * Registers a viewer that should be refreshed when we're done adding substitutions
     * @param phraseTableViewer The viewer that should be refreshed.
     */
    public void registerView(Viewer phraseTableViewer) {

        // There is no duplicate check. A viewer registered twice is refreshed twice.
        this.viewers.add(phraseTableViewer);
    }
    
    /**
     * Default constructor.
     * @param parentShell
     * @param phoneticContentProvider The content provider for this dialog.
     */
    protected AddSubstitutionDialog(Shell parentShell, PhoneticContentProvider phoneticContentProvider) {
        super(parentShell);
        this.phoneticContentProvider = phoneticContentProvider;

        // The viewers we will refresh when the dialog is done.
        this.viewers = new LinkedList<Viewer>();
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
     */
    @Override
    protected void configureShell(Shell shell) {
        // This keeps the dialog at least 350 pixels wide.
        shell.setMinimumSize(new Point(350, 25));
        super.configureShell(shell);
        shell.setText(Messages.AddSubstitutionDialog_title);
        
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createContents(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createContents(Composite parent) {
        FormToolkit ftk = new FormToolkit(parent.getDisplay());

        GridData formGridData = new GridData(GridData.FILL_HORIZONTAL);
        Form addSubstitutionForm = ftk.createForm(parent);
        addSubstitutionForm.setLayoutData(formGridData);
        
        GridLayout formGridLayout = new GridLayout();
        formGridLayout.numColumns = 2;
        
        Composite formBody = addSubstitutionForm.getBody();
        formBody.setLayout(formGridLayout);
        
        Section addSubstitutionSection = ftk.createSection(formBody, Section.TITLE_BAR);
        String phraseText = this.phrase;
        // A phrase of a single space would look blank in the title, so it is shown as a bracketed
        // token instead.
        if (phraseText.equals(" ")) {
            phraseText = "<" + Messages.AddSubstitutionDialog_spaceToken + ">";
        }
        // phraseText fills the message's first argument.
        addSubstitutionSection.setText(MessageFormat.format(Messages.AddSubstitutionDialog_helpText,
                                                            phraseText));
        GridData sectionGridData = new GridData(GridData.FILL_BOTH);
        addSubstitutionSection.setLayoutData(sectionGridData);
        
        Composite addSubstitutionClient = ftk.createComposite(addSubstitutionSection);
        addSubstitutionSection.setClient(addSubstitutionClient);
        
        // create the layout for the section client
        GridLayout clientLayout = new GridLayout();
        clientLayout.numColumns = 2;
        addSubstitutionClient.setLayout(clientLayout);
        
        // Horizontal fill for the input controls
        GridData phraseControlGridData = new GridData(GridData.FILL_HORIZONTAL);
        
        // Required fields prompt. Spans 2 columns.
        FormText requiredFieldText = ftk.createFormText(addSubstitutionClient, false);
        requiredFieldText.setText(Messages.AddSubstitutionDialog_requiredFieldsText, false, false);
        GridData requiredFieldGridData = new GridData(0, 0, false, false, 2, 1);
        requiredFieldText.setLayoutData(requiredFieldGridData);
        
        // Language prompt and ComboViewer
        ftk.createLabel(addSubstitutionClient, Messages.PhoneticWordEditor_labelLanguage + ":");
        this.languageComboViewer = new ComboViewer(addSubstitutionClient);
        this.languageComboViewer.getControl().setLayoutData(phraseControlGridData);
        // This is a separate LanguageContentProvider instance, so the combo selection does not
        // change the editor's current language.
        this.languageComboViewer.setContentProvider(new LanguageContentProvider());
        LanguageLabelProvider languageLabelProvider = new LanguageLabelProvider();
        this.languageComboViewer.setLabelProvider(languageLabelProvider);
        List<Locale> languages = VoiceApplicationConfigurationSource.getPhoneticLocales();
        this.languageComboViewer.setInput(languages);
        // The first locale is preselected. With an empty locale list, SWT ignores the out-of-range
        // index and nothing is selected.
        this.languageComboViewer.getCombo().select(0);
        // Focus starts on the language combo, not on the substitution field.
        this.languageComboViewer.getCombo().setFocus();
        
        // Substitution prompt and field.
        ftk.createLabel(addSubstitutionClient, Messages.PhoneticWordEditor_labelSubstitution + ":*");
        this.substitutionField = ftk.createText(addSubstitutionClient, "");
        this.substitutionField.setLayoutData(phraseControlGridData);
        
        // Display prompt and field.
        ftk.createLabel(addSubstitutionClient, Messages.PhoneticWordEditor_labelDisplay + ":");
        this.displayTextField = ftk.createText(addSubstitutionClient, "");
        this.displayTextField.setLayoutData(phraseControlGridData);

        // Create the buttons. First, create the composite which contains the buttons to keep
        // the buttons side by side.
        Composite buttonComposite = new Composite(addSubstitutionClient, SWT.NONE);
        GridLayout buttonCompositeLayout = new GridLayout();
        buttonCompositeLayout.numColumns = 2;
        GridData buttonCompositeGridData = 
            new GridData(SWT.RIGHT, 0, false, false, 2, 1);
        buttonComposite.setLayout(buttonCompositeLayout);
        buttonComposite.setLayoutData(buttonCompositeGridData);
        // Create the 'Create' button and set the listener
        Button createButton = ftk.createButton(buttonComposite, Messages.AddSubstitutionDialog_buttonCreate, SWT.NONE);
        // The dialog stays open after Create. Only Close ends it.
        createButton.addSelectionListener(new CreateSubstitutionButtonSelectionListener(this));
        // Create the 'Close' button and set the listener
        Button closeButton = ftk.createButton(buttonComposite, Messages.AddSubstitutionDialog_buttonClose, SWT.NONE);
        closeButton.addSelectionListener(new GenericCloseDialogSelectionListener(this));


        
        return parent;
    }

}
