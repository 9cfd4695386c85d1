package com.callelor.voiceartisan.editors.phonetic;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.editors.ConfigMultiPageEditor;
import com.callelor.voiceartisan.properties.Phonetic;
import com.callelor.voiceartisan.properties.VoiceApplicationConfigurationSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Form page for editing phonetic substitutions.
 */
public class PhoneticEditor extends FormPage {

    /**
     * The localized column names double as the viewers' column properties, so the cell modifiers
     * see these strings as the property that identifies which column is being edited.
     */
    public static final String LANGUAGE_COLUMN_NAME = Messages.PhoneticWordEditor_labelLanguage;

    public static final String DISPLAY_COLUMN_NAME = Messages.PhoneticWordEditor_labelDisplay;

    public static final String SUBSTITUTION_COLUMN_NAME = Messages.PhoneticWordEditor_labelSubstitution;

    public static final String PHRASE_COLUMN_NAME = Messages.PhoneticWordEditor_labelPhrase;

    // This is set any time the user makes a change that would affect
    // the serialization of the editor's underlying model (and, by extension,
    // the file where it is serialized).
    private boolean modified;

    // The scrolled form is the only element of the editor that we need to retain
    // (i.e., we don't need the layout information, so we don't store it)
    private ScrolledForm form;

    // Used to find the preferred language and to import from vocabularies:
    private IProject project;

    private static final String FORM_TITLE = Messages.PhoneticWordEditor_title;

    private static final String PHRASES_SECTION_TITLE = Messages
    .PhoneticWordEditor_labelPhrases;

    private LanguageContentProvider languageContentProvider;

    private PhoneticContentProvider phoneticContentProvider;

    private PhraseContentProvider phraseContentProvider;

    private PhraseTableCellModifier phraseTableCellModifier;

    private SubstitutionTableCellModifier substitutionTableCellModifier;

    private TableViewer substitutionTableViewer;

    private TableViewer phraseTableViewer;

    private ConfigMultiPageEditor configMultiPageEditor;

    private static final String IMPORT_FROM_VOCAB_LABEL = Messages
    .PhoneticWordEditor_labelImportFromVocab;

    private static final String IMPORT_FROM_FIL_LABEL = Messages
    .PhoneticWordEditor_labelImportFromFIL;

    // The following fields are our buttons whose state changes depending
    // upon whether there are entries in the list or not.
    private Button removePhraseButton;

    private Button removePhraseLocaleButton;


    /**
     * @return Returns the modified.
     */
    public boolean isModified() {
        return modified;
    }

    /**
     * @param modified
     *            whether or not the form has been modified since loading.
     */
    public void setModified(boolean modified) {
        // The flag is stored before listeners are notified, so a listener that calls isModified()
        // sees the new value.
        this.modified = modified;
        // Listeners are notified with property id 0 whether the flag is being set or cleared.
        this.firePropertyChange(0);
    }

    /**
     * @return the IProject containing the phonetics.
     */
    public IProject getProject() {
        return this.project;
    }

    /**
     * @return the phonetic content provider we're using.
     */
    public PhoneticContentProvider getPhoneticContentProvider() {
        return this.phoneticContentProvider;
    }

    /**
     * @return the LanguageContentProvider we're using.
     */
    public LanguageContentProvider getLanguageContentProvider() {
        return this.languageContentProvider;
    }

    /**
     * @return the PhraseContentProvider we're using.
     */
    public PhraseContentProvider getPhraseContentProvider() {
        return this.phraseContentProvider;
    }

    /**
     * @return the table viewer for the phrase table.
     */
    public TableViewer getPhraseTableViewer() {
        return this.phraseTableViewer;
    }

    /**
     * @return the table viewer for the substitution table.
     */
    public TableViewer getSubstitutionTableViewer() {
        return this.substitutionTableViewer;
    }

    /**
     * @return the editor we're hosted by.
     */
    public ConfigMultiPageEditor getConfigMultiPageEditor() {
        return this.configMultiPageEditor;
    }

    /**
     * @param phonetics
     *            the phonetics we should be using.
     */
    public void setPhonetics(List<Phonetic> phonetics) {
        // The superset is derived from the phonetics just set, so it must be rebuilt after
        // setPhonetics and before it is handed to the phrase viewer.
        this.phoneticContentProvider.setPhonetics(phonetics);
        this.phoneticContentProvider.updatePhoneticSuperset();
        // The viewers may not have been created yet, so only
        // set their input if they exist.
        if (this.phraseTableViewer != null) {
            // The phrase table takes the superset, while the substitution table below takes the
            // full list of phonetics.
            this.phraseTableViewer
                    .setInput(this.phoneticContentProvider
                            .getPhoneticSuperset());
        }
        if (this.substitutionTableViewer != null) {
            this.substitutionTableViewer
                    .setInput(this.phoneticContentProvider.getPhonetics());
        }
    }

    /**
     * @return the List of phonetics we're using.
     */
    public List<Phonetic> getPhonetics() {
        // Each entry is a new Phonetic built from phrase, substitution, display and locale, so
        // changing the returned list or its elements does not change the editor's model.
        List<Phonetic> phoneticToReturn = new ArrayList<Phonetic>();
        List<Phonetic> phonetics = this.phoneticContentProvider.getPhonetics();
        for (Phonetic phonetic : phonetics) {
            Phonetic newPhonetic = new Phonetic(phonetic.getPhrase(),
                    phonetic.getSubstitution(), phonetic.getDisplay(),
                    phonetic.getLocale());
            phoneticToReturn.add(newPhonetic);
        }
        return phoneticToReturn;
    }

    /**
     * Constructor. Note that, while there are default constructors that take
     * an editor only, the need to have access to the project means that the phonetic
     * editor must have a particular constructor.
     * @param aProject the project the editor will work against
     * @param anEditor the editor we're embeded within.
     * @param id the id for this page of the multi-page editor.
     * @param title the label to put in the tab for the editor.
     */
    public PhoneticEditor(IProject aProject, ConfigMultiPageEditor anEditor,
                          String id, String title) {
        // Fields are filled in after super() because the page's project and providers are not
        // needed by the FormPage constructor.
        super(anEditor, id, title);
        // Need to set the project
        this.project = aProject;
        // and create the various support classes...
        // ...Start with the PhoneticContentProvider...
        this.phoneticContentProvider = new PhoneticContentProvider();
        // ...Add my observer...
        PhoneticContentObserver phoneticContentObserver = new PhoneticContentObserver(
                this);
        // ...Tell the PhoneticContentProvider about it...
        this.phoneticContentProvider.addObserver(phoneticContentObserver);
        // ...Then the LanguageContentProvider...
        this.languageContentProvider = new LanguageContentProvider();
        // ...Then the PhraseContentProvider...
        this.phraseContentProvider = new PhraseContentProvider();
        // ...Then the Table Cell Modifiers...
        this.phraseTableCellModifier = new PhraseTableCellModifier(
                this.languageContentProvider, this.phoneticContentProvider);
        this.substitutionTableCellModifier = new SubstitutionTableCellModifier(
                this.phoneticContentProvider);

        this.configMultiPageEditor = anEditor;
    }

    @Override
    protected void createFormContent(IManagedForm managedForm) {
        super.createFormContent(managedForm);
        FormToolkit ftk = managedForm.getToolkit();
        // The main layout for this form is two columns wide, as follows:
        // Left column: Information about phrases (one phrase per record)
        // Right column: Information about the locale (one phrase-substitution
        // pair per record)
        GridLayout formGridLayout = new GridLayout();
        // Two columns hold the phrase section on the left and the substitution section on the
        // right.
        formGridLayout.numColumns = 2;
        // Get the form, set its title, and
        // call the toolkit's "decorate" method (which ensures that
        // we have the title, toolbar, and background that are
        // unique to forms).
        this.form = managedForm.getForm();
        this.form.setText(FORM_TITLE);
        ftk.decorateFormHeading(form.getForm());
        // Get the toolbar manager for the form, and add the
        // two actions (one for import from a word list, the other
        // from a FIL).

        IToolBarManager toolBarManager = this.form.getToolBarManager();
        // The toolbar actions are added before the body is built; they only need this page and the
        // project.
        createFormActions(toolBarManager);

        // Now we can get the composite that makes up the body of the form,
        // set the layout into place, and add the various form sections.
        Composite formBody = this.form.getBody();
        formBody.setLayout(formGridLayout);
        Section phraseSection = ftk
                .createSection(formBody, ExpandableComposite.TITLE_BAR);
        phraseSection.setText(PHRASES_SECTION_TITLE);
        Section languageSection = ftk.createSection(formBody,
                ExpandableComposite.TITLE_BAR);
        languageSection.setText(Messages.PhoneticWordEditor_titleSubstitutions);

        GridData sectionGridData = new GridData(GridData.FILL_BOTH);
        phraseSection.setLayoutData(sectionGridData);
        languageSection.setLayoutData(sectionGridData);

        GridLayout clientLayout = new GridLayout();
        clientLayout.numColumns = 1;

        Composite phraseClient = ftk.createComposite(phraseSection);
        phraseClient.setLayout(clientLayout);
        phraseSection.setClient(phraseClient);

        Composite languageClient = ftk.createComposite(languageSection);
        languageClient.setLayout(clientLayout);
        languageSection.setClient(languageClient);

        GridLayout languageComboLayout = new GridLayout();
        GridData languageCombGridData = new GridData(GridData.FILL_HORIZONTAL);
        // Add the combo box for choosing a language:
        Composite languageComboComposite = ftk.createComposite(phraseClient);
        languageComboComposite.setLayout(languageComboLayout);
        languageComboComposite.setLayoutData(languageCombGridData);

        ComboViewer languageComboViewer = new ComboViewer(
                languageComboComposite);

        languageComboViewer.getControl().setLayoutData(languageCombGridData);
        languageComboViewer.setContentProvider(this.languageContentProvider);

        LanguageLabelProvider languageLabelProvider = new LanguageLabelProvider();
        languageComboViewer.setLabelProvider(languageLabelProvider);

        // Now we can set the languages in the combo box: the input is
        // the list of locales available for phonetics.

        List<Locale> languages = VoiceApplicationConfigurationSource
                .getPhoneticLocales();
        // The combo lists only the locales returned by getPhoneticLocales.
        languageComboViewer.setInput(languages);

        // Make sure the current language is the preferred one
        Locale preferredLanguage = LanguageContentProvider.preferredLanguage(project);
        // The provider's current language is set directly because the combo's text is set
        // programmatically below, which does not go through the selection listener.
        this.languageContentProvider
                .setCurrentLanguage(preferredLanguage);
        String preferredLanguageText = languageLabelProvider.getText(preferredLanguage);
        languageComboViewer.getCombo().setText(preferredLanguageText);

        // Okay, now it's time to add the listeners that set and reset the
        // current language:
        LanguageChangedListener languageChangedListener = new LanguageChangedListener(
                this);
        // The listener is added after the initial language is in place, so setting up the combo
        // does not trigger it.
        languageComboViewer.addSelectionChangedListener(languageChangedListener);

        // Create and layout the composite that wraps the phrase table, plus the phrase buttons:
        GridLayout phraseTableViewLayout = new GridLayout();
        GridData phraseTableViewGridData = new GridData(GridData.FILL_BOTH);
        Composite phraseTableComposite = ftk.createComposite(phraseClient);
        phraseTableComposite.setLayout(phraseTableViewLayout);
        phraseTableComposite.setLayoutData(phraseTableViewGridData);

        // create, associate columns, and associate input with phrase table viewer:
        this.phraseTableViewer = new TableViewer(phraseTableComposite,
                SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.BORDER);
        // Columns, column properties and cell editors are set up before the content provider and
        // input, so the first fill already has its columns.
        createPhraseTableColumns(this.phraseTableViewer);
        this.phraseTableViewer.getControl().setLayoutData(phraseTableViewGridData);
        this.phraseTableViewer.setContentProvider(this.phraseContentProvider);

        PhraseLabelProvider phaseLabelProvider = new PhraseLabelProvider();
        phaseLabelProvider.setLanguageContentProvider(languageContentProvider);
        phaseLabelProvider.setPhoneticContentProvider(phoneticContentProvider);
        this.phraseTableViewer.setLabelProvider(phaseLabelProvider);
        // The phrase table shows the superset of phrases across every language; the label provider
        // looks up the substitution and display for the current language.
        this.phraseTableViewer
                .setInput(this.phoneticContentProvider.getPhoneticSuperset());

        // Now create&register listeners for changes in which phrase is selected:
        PhraseSelectedListener phraseSelectedListener = new PhraseSelectedListener(
                this);
        // Selecting a phrase drives the substitution table filter through the phrase content
        // provider's current phonetic.
        this.phraseTableViewer.addSelectionChangedListener(phraseSelectedListener);
        // Register the phrase and substitution table viewers with the table modifiers.
        // Note that these are modifiers, and not listeners, because they can be
        // called because there has been a (non-selection) change to the table's model.
        this.phraseTableCellModifier.registerViewer(this.phraseTableViewer);
        // The substitution modifier is given the phrase viewer as well as the substitution viewer
        // below, so both tables are passed to it.
        this.substitutionTableCellModifier.registerViewer(phraseTableViewer);

        // Create and layout the composite that wraps the substitution table, plus
        // the substitution buttons:
        GridLayout languageTableViewLayout = new GridLayout();
        GridData languageTableViewGridData = new GridData(GridData.FILL_BOTH);
        Composite languageTableComposite = ftk.createComposite(languageClient);
        languageTableComposite.setLayout(languageTableViewLayout);
        languageTableComposite.setLayoutData(languageTableViewGridData);

        // create and associate columns, and associate input with substitution table
        // viewer:
        this.substitutionTableViewer = new TableViewer(languageTableComposite,
                SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.BORDER);
        this.substitutionTableViewer.getControl().setLayoutData(
                languageTableViewGridData);
        createSubstitutionTableColumns(this.substitutionTableViewer);
        this.substitutionTableViewer.setContentProvider(new SubstitutionTableContentProvider());
        this.substitutionTableViewer.setLabelProvider(new SubstitutionTableLabelProvider());
        // The input is every phonetic; the filter below narrows the rows to those belonging to the
        // selected phrase.
        this.substitutionTableViewer
                .setInput(this.phoneticContentProvider.getPhonetics());
        // Screen out the entries that don't belong to the currently selected
        // phrase, as tracked by the phrase content provider.
        substitutionTableViewer
                .setFilters(new SubstitutionTableFilter[] { new SubstitutionTableFilter(
                        this.phraseContentProvider) });

        // Register the table viewer with the cell modifiers:
        phraseSelectedListener.registerViewer(this.substitutionTableViewer);
        // Both modifiers know about both viewers, so an edit in either table can reach the other.
        this.phraseTableCellModifier.registerViewer(this.substitutionTableViewer);
        this.substitutionTableCellModifier.registerViewer(this.substitutionTableViewer);

        GridLayout buttonClientLayout = new GridLayout();
        // Three columns fit the three phrase buttons on one row; the substitution client shares
        // this layout and fills only two of them.
        buttonClientLayout.numColumns = 3;
        // create the phrase buttons:
        Composite phraseButtonClient = ftk.createComposite(phraseClient);
        phraseButtonClient.setLayout(buttonClientLayout);

        Composite languageButtonClient = ftk.createComposite(languageClient);
        languageButtonClient.setLayout(buttonClientLayout);

        Button addPhraseButton = ftk.createButton(phraseButtonClient,
                Messages.PhoneticWordEditor_buttonAddPhrase, SWT.NONE);
        AddPhraseButtonSelectedListener addButtonSelectionListener = new AddPhraseButtonSelectedListener(
                this);
        addPhraseButton.addSelectionListener(addButtonSelectionListener);

        this.removePhraseButton = ftk.createButton(phraseButtonClient,
                Messages.PhoneticWordEditor_buttonRemovePhrase,
                SWT.NONE);
        // The remove and remove-from-locale buttons are kept in fields because
        // enablePhoneticButtons toggles them later.
        RemovePhraseButtonSelectionListener removePhraseButtonSelectionListener =
            new RemovePhraseButtonSelectionListener(
                this);
        this.removePhraseButton
                .addSelectionListener(removePhraseButtonSelectionListener);
        // ...Until we have something in the table, this is disabled:
        this.removePhraseButton.setEnabled(false);

        this.removePhraseLocaleButton = ftk.createButton(phraseButtonClient,
                Messages.PhoneticWordEditor_buttonRemovePhraseLocale, SWT.NONE);
        RemovePhraseFromLocaleSelectionListener removePhraseFromLocaleListener = new RemovePhraseFromLocaleSelectionListener(this);
        this.removePhraseLocaleButton.addSelectionListener(removePhraseFromLocaleListener);
        // Like remove phrase, this starts disabled; enablePhoneticButtons keeps the two buttons in
        // step.
        this.removePhraseLocaleButton.setEnabled(false);

        // Create the substitution buttons:
        Button addSubstitution = ftk.createButton(languageButtonClient,
                Messages.PhoneticWordEditor_buttonAddSubstitution, SWT.NONE);

        AddSubstitutionButtonSelectedListener addSubstitutionButtonSelectedListener =
            new AddSubstitutionButtonSelectedListener(
                this);
        addSubstitution.addSelectionListener(addSubstitutionButtonSelectedListener);

        Button removeSubstitution = ftk.createButton(languageButtonClient,
                Messages.PhoneticWordEditor_buttonRemoveSubstitution, SWT.NONE);
        RemoveSubstitutionButtonSelectionListener
            removeSubstitutionButtonSelectionListener =
                new RemoveSubstitutionButtonSelectionListener(
                    this);
        removeSubstitution
                .addSelectionListener(removeSubstitutionButtonSelectionListener);
    }

    /**
     * Method responsible for adding the actions into the toolbar manager for
     * the phrase editor form. It is (of course) called from the form's
     * createFormContent() method.
     *
     * @param toolBarManager  the tool bar manager for the form.
     */
    private void createFormActions(IToolBarManager toolBarManager) {
        ImportFromFILAction importFromFILAction = new ImportFromFILAction(this);
        importFromFILAction.setDescription(PhoneticEditor.IMPORT_FROM_FIL_LABEL);
        importFromFILAction.setToolTipText(PhoneticEditor.IMPORT_FROM_FIL_LABEL);
        importFromFILAction.setImageDescriptor(
                VoiceArtisanPlugin.getImageDescriptor("icons/full/view16/import.gif")); //$NON-NLS-1$

        ImportFromVocabularyAction importFromVocabularyAction =
            new ImportFromVocabularyAction(this, project);
        importFromVocabularyAction.setDescription(
                PhoneticEditor.IMPORT_FROM_VOCAB_LABEL);
        importFromVocabularyAction.setToolTipText(
                PhoneticEditor.IMPORT_FROM_VOCAB_LABEL);
        importFromVocabularyAction.setImageDescriptor(
                VoiceArtisanPlugin.getImageDescriptor("icons/full/view16/import_brkpts.gif")); //$NON-NLS-1$

        // Toolbar order follows insertion order: FIL import first, then vocabulary import.
        toolBarManager.add(importFromFILAction);
        toolBarManager.add(importFromVocabularyAction);

        // Forces the toolbar to rebuild so the actions added after decorateFormHeading actually
        // show.
        toolBarManager.update(true);

    }

    private void createPhraseTableColumns(TableViewer thePhraseViewer) {
        // ********************************************
        // creating the columns for the phrase table
        // ********************************************
        String[] columnProperties = {PHRASE_COLUMN_NAME,
                SUBSTITUTION_COLUMN_NAME, DISPLAY_COLUMN_NAME };
        // This is necessary so that the cell modifiers work right.
        thePhraseViewer.setColumnProperties(columnProperties);

        // Sorting depends on the current language as well as on the phonetics, so the comparator
        // gets both providers.
        PhraseTableComparator phraseTableComparator = new PhraseTableComparator(this.phoneticContentProvider,
                this.languageContentProvider);
        thePhraseViewer.setComparator(phraseTableComparator);

        // Editing can start from the keyboard, and Tab moves between cells in a row and wraps
        // within it.
        TableViewerEditor
                .create(thePhraseViewer,
                        new ColumnViewerEditorActivationStrategy(
                                thePhraseViewer),
                        ColumnViewerEditor.KEYBOARD_ACTIVATION
                                | ColumnViewerEditor.TABBING_CYCLE_IN_ROW
                                | ColumnViewerEditor.TABBING_HORIZONTAL
                                | ColumnViewerEditor.TABBING_VERTICAL);
        Table phraseTable = thePhraseViewer.getTable();
        phraseTable.setHeaderVisible(true);
        phraseTable.setLinesVisible(true);

        // Create a layout (need to fit the table into the composite):
        TableLayout phraseTableLayout = new TableLayout();
        ColumnWeightData[] phraseTableColumnLayoutData = new ColumnWeightData[3];
        // Equal weights of 2, 2 and 2 give each column a third of the table width; only the ratios
        // matter.
        phraseTableColumnLayoutData[0] = new ColumnWeightData(/* weight */
        2, /* resizable */
        true);
        phraseTableLayout.addColumnData(phraseTableColumnLayoutData[0]);
        phraseTableColumnLayoutData[1] = new ColumnWeightData(/* weight */
        2, /* resizable */
        true);
        phraseTableLayout.addColumnData(phraseTableColumnLayoutData[1]);
        phraseTableColumnLayoutData[2] = new ColumnWeightData(/* weight */
        2, /* resizable */
        true);
        phraseTableLayout.addColumnData(phraseTableColumnLayoutData[2]);
        phraseTable.setLayout(phraseTableLayout);

        GridData phraseTableData = new GridData(SWT.FILL, SWT.FILL, true, true);
        phraseTable.setLayoutData(phraseTableData);

        TableColumn[] phraseTableColumns = new TableColumn[3];
        phraseTableColumns[0] = new TableColumn(phraseTable, SWT.NONE);
        phraseTableColumns[0].setText(columnProperties[0]);
        phraseTableColumns[0].setAlignment(SWT.LEFT);
        // Each header gets its own listener instance bound to this viewer.
        phraseTableColumns[0]
                .addSelectionListener(new PhraseTableColumnSelectionListener(
                        thePhraseViewer));

        phraseTableColumns[1] = new TableColumn(phraseTable, SWT.NONE);
        phraseTableColumns[1].setText(columnProperties[1]);
        phraseTableColumns[1].setAlignment(SWT.LEFT);
        phraseTableColumns[1]
                .addSelectionListener(new PhraseTableColumnSelectionListener(
                        thePhraseViewer));

        phraseTableColumns[2] = new TableColumn(phraseTable, SWT.NONE);
        phraseTableColumns[2].setText(columnProperties[2]);
        phraseTableColumns[2].setAlignment(SWT.LEFT);
        phraseTableColumns[2]
                .addSelectionListener(new PhraseTableColumnSelectionListener(
                        thePhraseViewer));

        // Cell editors, so that the phrase table's modifier
        // can modify the cells.
        CellEditor[] phraseTableCellEditors = new CellEditor[3];

        // One text editor per column, in the same order as columnProperties.
        phraseTableCellEditors[0] = new TextCellEditor(phraseTable);
        phraseTableCellEditors[1] = new TextCellEditor(phraseTable);
        phraseTableCellEditors[2] = new TextCellEditor(phraseTable);

        thePhraseViewer.setCellModifier(this.phraseTableCellModifier);
        thePhraseViewer.setCellEditors(phraseTableCellEditors);
    }

    private void createSubstitutionTableColumns(TableViewer subTableViewer) {
        // ********************************************
        // creating the columns for the substitution table
        // ********************************************
        String[] languageColumnProperties = {LANGUAGE_COLUMN_NAME,
                SUBSTITUTION_COLUMN_NAME, DISPLAY_COLUMN_NAME };
        // This is necessary so that the cell modifiers work right.
        subTableViewer.setColumnProperties(languageColumnProperties);

        TableViewerEditor
                .create(subTableViewer,
                        new ColumnViewerEditorActivationStrategy(subTableViewer),
                        ColumnViewerEditor.KEYBOARD_ACTIVATION
                                | ColumnViewerEditor.TABBING_CYCLE_IN_ROW
                                | ColumnViewerEditor.TABBING_HORIZONTAL
                                | ColumnViewerEditor.TABBING_VERTICAL);
        Table substitutionTable = subTableViewer.getTable();
        substitutionTable.setHeaderVisible(true);
        substitutionTable.setLinesVisible(true);

        // Create a layout (need to fit the table into the composite):
        TableLayout languageTableLayout = new TableLayout();
        ColumnWeightData[] languageTableColumnLayoutData = new ColumnWeightData[3];
        languageTableColumnLayoutData[0] = new ColumnWeightData(/* weight */
        2, /* resizable */
        true);
        languageTableLayout.addColumnData(languageTableColumnLayoutData[0]);
        languageTableColumnLayoutData[1] = new ColumnWeightData(/* weight */
        2, /* resizable */
        true);
        languageTableLayout.addColumnData(languageTableColumnLayoutData[1]);
        languageTableColumnLayoutData[2] = new ColumnWeightData(/* weight */
        2, /* resizable */
        true);
        languageTableLayout.addColumnData(languageTableColumnLayoutData[2]);
        substitutionTable.setLayout(languageTableLayout);

        GridData languageTableData = new GridData(SWT.FILL, SWT.FILL, true, true);
        substitutionTable.setLayoutData(languageTableData);

        // Unlike the phrase table, these headers get no selection listeners and the viewer gets no
        // comparator.
        TableColumn[] phraseTableColumns = new TableColumn[3];
        phraseTableColumns[0] = new TableColumn(substitutionTable, SWT.NONE);
        phraseTableColumns[0].setText(languageColumnProperties[0]);
        phraseTableColumns[0].setAlignment(SWT.LEFT);

        phraseTableColumns[1] = new TableColumn(substitutionTable, SWT.NONE);
        phraseTableColumns[1].setText(languageColumnProperties[1]);
        phraseTableColumns[1].setAlignment(SWT.LEFT);

        phraseTableColumns[2] = new TableColumn(substitutionTable, SWT.NONE);
        phraseTableColumns[2].setText(languageColumnProperties[2]);
        phraseTableColumns[2].setAlignment(SWT.LEFT);

        // Cell editors, so that the substitution table's modifier
        // can modify the cells.
        CellEditor[] substitutionTableCellEditors = new CellEditor[3];

        substitutionTableCellEditors[0] = new TextCellEditor(substitutionTable);
        substitutionTableCellEditors[1] = new TextCellEditor(substitutionTable);
        substitutionTableCellEditors[2] = new TextCellEditor(substitutionTable);

        subTableViewer.setCellModifier(this.substitutionTableCellModifier);
        subTableViewer.setCellEditors(substitutionTableCellEditors);

    }

    @Override
    public void firePropertyChange(int propertyId) {
        super.firePropertyChange(propertyId);
    }

    @Override
    public void firePartPropertyChanged(String key, String oldValue, String newValue) {
        super.firePartPropertyChanged(key, oldValue, newValue);
    }

    /**
     * Method responsible for enabling or disabling the remove phrase and remove phrase from
     * locale buttons (because these always need to be synchronized).
     * @param enabled
     *    Whether or not the buttons should be enabled.
     */
    public void enablePhoneticButtons(boolean enabled) {
        // The buttons are created in createFormContent, so this must not be called before the form
        // content exists.
        this.removePhraseButton.setEnabled(enabled);
        this.removePhraseLocaleButton.setEnabled(enabled);
    }
}
