package com.callelor.voiceartisan.editors;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.editors.xml.XMLEditor;
import com.callelor.voiceartisan.properties.Phonetic;
import com.callelor.voiceartisan.properties.VoiceApplicationConfigurationSource;
import com.callelor.voiceartisan.util.LocaleUtil;
import com.callelor.voiceartisan.util.UnicodeReader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.LineNumberReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Object that builds the main table for the phonetic editor.
 */
public class PhoneticTableEditor {

    //Preference page to use if no project
    private static final String PREFERENCE_PAGE = "preferencePage"; //$NON-NLS-1$
    
    private TableComparator tableSorter;

    // The number of columns in the table.
    private static final int NUM_COLUMNS = 3;

    /**
     * Pixel spacing between widgets in the locale and button rows.
     */
    private static final int ROW_SPACING = 10;

    /**
     * Prefix of the per-project preference key that holds the preferred locale.
     */
    private static final String PHONETIC_STORE = "com.callelor.voiceartisan.phoneticTableEditor"; //$NON-NLS-1$

    // The table in which the phonetic data is displayed
    private Table table;

    // The table viewer associated with the above table
    private TableViewer tableViewer;

    private Locale currentLocale;
    
    // The XML editor in which this table appears
    private XMLEditor xmlEditor;

    /**
     * Kept sorted by toString(), in the same order as the locale combo entries.
     */
    private List<Locale> availableLocale;

    /**
     * Set by edits, adds, removes, imports and the locale filter. Only setTableModified clears it.
     */
    private boolean isTableModified;

    private Combo cmbLocale;
    
    /**
     * Besides filtering, this writes to the model: a row without a locale is given the current
     * locale the first time the filter sees it, and the table is marked modified. A null current
     * locale shows every row.
     */
    private ViewerFilter filterTableByLocale = new ViewerFilter() {
        @Override
        public boolean select(Viewer viewer, Object parentElement,
                              Object element) {

            // If no locale is selected, always accept the element
            if (PhoneticTableEditor.this.currentLocale == null) {
                return true;
            }

            // If the element is an Phonetic, apply matching rules
            if (element instanceof Phonetic) {
                Phonetic p = (Phonetic) element;
                if (p.getLocale() == null) {
                    p.setLocale(PhoneticTableEditor.this.currentLocale);
                    isTableModified = true;
                }

                // getLocale() is compared with the locale's toString() form, so a row for
                // Locale("en", "US") must hold "en_US" to be shown under that locale.
                return p.getLocale().equals(PhoneticTableEditor.this.currentLocale.toString());
            }
            // Otherwise, it will not be part of the viewer
            return false;
        }

    };

    private IProject project;
    
    /**
     * Getter for the tableViewer property.
     * @return TableViewer value of the property
     */
    public TableViewer getTableViewer() {
        return tableViewer;
    }

    /**
     * Setter for the tableViewer property.
     * @param tableViewer the new tableViewer value
     */
    public void setTableViewer(final TableViewer tableViewer) {
        this.tableViewer = tableViewer;
    }

    /**
     * @param xmlEditor the xmlEditor to set
     */
    public void setXmlEditor(final XMLEditor xmlEditor) {
        this.xmlEditor = xmlEditor;
    }

    /**
     * @return the xmlEditor
     */
    public XMLEditor getXmlEditor() {
        return xmlEditor;
    }
    
    @SuppressWarnings("unchecked")
    public PhoneticTableEditor(IProject project) {
        this.project = project;
        availableLocale = VoiceApplicationConfigurationSource.getPhoneticLocales();
        // Sorted in place before addLocaleCombo fills the combo. The combo's indexes depend on
        // this order staying fixed.
        Collections.sort(availableLocale, new Comparator<Locale>() {

            @Override
            public int compare(Locale o1, Locale o2) {
                return o1.toString().compareTo(o2.toString());
            }
        });
        
        // Must run after project is set, because the preference key depends on the project name.
        currentLocale = loadPreferredLocale();
        
    }

    /***************************************************************************
     * Constructs the contents of the phonetic table.
     * 
     * @param parent
     *            Composite the parent of the table
     * @return Control a control containing a table viewer.
     */
    @SuppressWarnings("unchecked")
    public Control createContents(Composite parent) {

        TableEditorUtil tableEditorUtil = new TableEditorUtil();
        
        Composite composite = new Composite(parent, SWT.NONE);
        
        addLocaleCombo(composite);
        
        // Labels for columns
        String wordLabel = Messages.PhoneticWordEditor_labelPhrase;
        String pronunciationLabel = Messages.PhoneticWordEditor_labelPronunciation;
        String displayLabel = Messages.PhoneticWordEditor_labelDisplay;
        final String[] columnHeadings = {wordLabel, pronunciationLabel, displayLabel };
        // Creates the layout for the table.
        table = tableEditorUtil.createTableLayout(composite, columnHeadings);

        // Create the table viewer.
        tableViewer = new TableViewer(table);
        tableViewer.setColumnProperties(columnHeadings);

        // Use the content and label providers defined in TableEditorUtil.
        tableViewer.setContentProvider(tableEditorUtil.new TableContentProvider());
        tableViewer.setLabelProvider(tableEditorUtil.new TableLabelProvider());

        // The input must stay a modifiable list. Add, remove and import cast getInput() back to
        // List<Phonetic> and change it directly.
        tableViewer.setInput(new ArrayList<Phonetic>());
        
        tableViewer.setFilters(new ViewerFilter[] { filterTableByLocale });

        // cellEditors is an array which holds some instances of table editor.
        // There is an editor for each column on the tableViewer.
        CellEditor[] editors = new CellEditor[NUM_COLUMNS];
        editors[0] = new TextCellEditor(table);
        editors[1] = new TextCellEditor(table);
        editors[2] = new TextCellEditor(table);

        // Allow tabbing between cells while the table is being edited.
        tableEditorUtil.addTabbingToTableViewer(tableViewer);

        tableSorter = new TableComparator(tableViewer) {
            @Override
            public int compareData(Viewer viewer, Object e1, Object e2) {
                Phonetic ph1 = (Phonetic) e1;
                Phonetic ph2 = (Phonetic) e2;
                int result = 0;
                // propertyIndex follows the heading order: 0 phrase, 1 pronunciation, 2 display.
                // Any other index treats rows as equal.
                switch (propertyIndex) {
                case 0:
                    result = ph1.getPhrase().compareTo(ph2.getPhrase());
                    break;
                case 1:
                    result = ph1.getSubstitution().compareTo(ph2.getSubstitution());
                    break;
                case 2:
                    result = ph1.getDisplay().compareTo(ph2.getDisplay());
                    break;
                default:
                    result = 0;
                }
                return result;
            }
        };
        
        tableSorter.associateSorting();
        
        // Mark the table modified whenever a cell editor value changes.
        addCellEditorListeners(editors[0]);
        addCellEditorListeners(editors[1]);
        addCellEditorListeners(editors[2]);

        // Make this editor's cell modifier an inline class that permits editing
        // directly in the table viewer.
        tableViewer.setCellModifier(new ICellModifier() {
            public boolean canModify(Object element, String property) {
                return true;
            }

            public Object getValue(Object element, String property) {
                Object result = null;
                Phonetic row = (Phonetic) element;
                // Columns are identified by their heading text, so the three headings must differ.
                // With equal headings, indexOf would always return the first column.
                List<String> list = Arrays.asList(columnHeadings);
                int columnIndex = list.indexOf(property);
                switch (columnIndex) {
                case 0:
                    result = row.getPhrase();
                    break;
                case 1:
                    result = row.getSubstitution();
                    break;
                case 2:
                    result = row.getDisplay();
                    break;
                default:
                    break;
                }
                return result;
            }

            public void modify(Object element, String property, Object value) {
                List<String> list = Arrays.asList(columnHeadings);
                int columnIndex = list.indexOf(property);
                // Unlike getValue, modify receives the table item rather than the model object, so
                // the Phonetic is taken from its data.
                TableItem tableItem = (TableItem) element;
                Phonetic row = (Phonetic) tableItem.getData();
                switch (columnIndex) {
                case 0:
                    //Set word
                    String key = (String) value;
                    // Only a real change marks the table modified. This relies on the row's fields
                    // being non-null, which the empty strings used for new rows provide.
                    if (!row.getPhrase().equals(key)) {
                        isTableModified = true;
                    }
                    row.setPhrase(key);
                    break;
                case 1:
                    //Set pronunciation
                    String pronunciation = (String) value;
                    if (!row.getSubstitution().equals(pronunciation)) {
                        isTableModified = true;
                    }
                    row.setSubstitution(pronunciation);
                    break;
                case 2:
                    //Set display
                    String display = (String) value;
                    if (!row.getDisplay().equals(display)) {
                        isTableModified = true;
                    }
                    row.setDisplay(display);
                    break;
                default:
                    break;
                }
                tableViewer.update(row, null);
                // Refreshing after the update lets the locale filter and the sorter run again on
                // the changed row.
                tableViewer.refresh();
            }
        });

        tableViewer.setCellEditors(editors);
        /*
         * Add the buttons to the table
         */
        addButtons(composite);
        return composite;
    }
    
    private void addLocaleCombo(Composite composite) {
        // Create the composite to hold the locale label and combo.
        Composite compLocale = new Composite(composite, SWT.NONE);
        RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
        rowLayout.marginHeight = 1;
        rowLayout.spacing = ROW_SPACING;
        compLocale.setLayout(rowLayout);

        // Create and setup the locale components
        Label lblLocale = new Label(compLocale, SWT.NONE);
        lblLocale.setText(Messages.PhoneticTableEditor_localeLabel);

        // Add the combo for the locales
        cmbLocale = new Combo(compLocale, SWT.READ_ONLY);
        for (Locale locale : availableLocale) {
            String localeString = LocaleUtil.makeDescriptionFromLocale(locale);

            cmbLocale.add(localeString);
        }

        setLocaleComboValue(currentLocale);

        cmbLocale.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                //get appropriate locale
                currentLocale = availableLocale.get(cmbLocale.getSelectionIndex());
                storePreferredLocale(currentLocale);
                tableViewer.refresh();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                // no action for default selected
            }

        });
    }
    
    /**
     * Only valid after createContents has built the combo. The text is the locale's description,
     * the same form the combo entries use.
     */
    public void setLocaleComboValue(Locale locale) {
        cmbLocale.setText(LocaleUtil.makeDescriptionFromLocale(locale));
    }

    /***************************************************************************
     * Add, remove and import buttons for the table.
     * 
     * @param composite
     *            Composite the parent of the table
     * @return Composite the original parent composite with the buttons added
     */
    private Composite addButtons(Composite composite) {
        
         // Create the composite to hold the buttons
        Composite buttonComposite = new Composite(composite, SWT.NONE);
        RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
        rowLayout.marginHeight = 1;
        rowLayout.spacing = ROW_SPACING;
        buttonComposite.setLayout(rowLayout);

        // The add phonetic button
        Button addButton = new Button(buttonComposite, SWT.PUSH);
        addButton.setText(Messages.PhoneticTableEditor_addButton);
        addButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Sorting is turned off so the new row stays at the bottom where it is scrolled to
                // and selected. Otherwise its empty phrase would move it elsewhere.
                tableSorter.setSortable(false);
                // Empty strings rather than nulls keep the equals and compareTo calls in the cell
                // modifier and sorter working on fresh rows.
                Phonetic row = new Phonetic(
                        "", "", "", currentLocale); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                tableViewer.add(row);
                @SuppressWarnings("unchecked")
                List<Phonetic> rows = (List<Phonetic>) tableViewer.getInput();
                // The viewer and the model list are both updated so they stay in step.
                rows.add(row);
                tableViewer.setInput(rows);
                table.setTopIndex(table.getItemCount());
                table.select(table.getItemCount() - 1);
                isTableModified = true;
                // Opens the phrase cell of the new row for editing straight away.
                tableViewer.editElement(row, 0);
            }
        });

        /*
         * The delete selected rows button
         */
        Button removeButton = new Button(buttonComposite, SWT.PUSH);
        removeButton.setText(Messages.PhoneticTableEditor_removeButton);
        removeButton.addSelectionListener(new SelectionAdapter() {
            @SuppressWarnings("unchecked")
            public void widgetSelected(SelectionEvent e) {
                ISelection selection = tableViewer.getSelection();
                if (selection instanceof IStructuredSelection) {
                    // Iterates over the selection taken before any removal, not over the input
                    // list that is being changed.
                    Iterator<Object> iter = ((IStructuredSelection) selection)
                            .iterator();
                    while (iter.hasNext()) {
                        Object obj = iter.next();
                        tableViewer.remove(obj);
                        List<Phonetic> phoneticList = (List<Phonetic>) tableViewer
                                .getInput();
                        phoneticList.remove(obj);
                        isTableModified = true;
                        tableViewer.setInput(phoneticList);
                    }
                }
            }
        });

        /*
         * The import phonetic file button
         */
        Button importButton = new Button(buttonComposite, SWT.PUSH);
        importButton.setText(Messages.PhoneticTableEditor_editButton);
        importButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                FileDialog fileDialog = new FileDialog(getTableViewer()
                        .getTable().getShell(), SWT.OPEN);
                fileDialog.setFilterExtensions(new String[] {
                    "*.fil" //$NON-NLS-1$
                });
                fileDialog.setText(Messages.PhoneticTableEditor_importFileDialogTitle);
                String filePath = fileDialog.open();
                // open() returns null when the dialog is cancelled, and importPhoneticFile does
                // nothing in that case.
                importPhoneticFile(filePath);
            }
        });
        return composite;
    }
    
    /**
     * Helper method for importing a selected phonetic file.  If the file is in
     * the incorrect format @{see MessageDialog.openError} is displayed with 
     * an error message indicating the line number where the error occured.
     * 
     * @param filePath the file path to load.
     */
    @SuppressWarnings("unchecked")
    private void importPhoneticFile(String filePath) {
        String errorMessage = null;
        LineNumberReader reader = null;
        if (filePath != null) {
            try {
                FileInputStream fStream = new FileInputStream(filePath);
                UnicodeReader fReader = new UnicodeReader(fStream, "UTF-8"); //$NON-NLS-1$
                reader = new LineNumberReader(fReader);
                List<Phonetic> phoneticList = (List<Phonetic>) tableViewer
                        .getInput();

                Phonetic row = null;
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Each line must be phrase|pronunciation|display. split drops trailing
                        // empty strings, so "a|b|c" gives 3 fields but "a|b|" gives 2 and is
                        // rejected, as is an empty line or one with an extra '|'.
                        String[] fields = line.split("\\|"); //$NON-NLS-1$
                        // Import stops at the first bad line. Rows from earlier lines stay in the
                        // list and are still sorted, selected and marked modified below, alongside
                        // the error dialog.
                        if (fields.length != NUM_COLUMNS) {
                            errorMessage = MessageFormat
                                    .format(
                                            Messages.PhoneticTableEditor_invalidFileFormatError, reader
                                                    .getLineNumber());
                            break;
                        }

                        // A phrase that already exists in the current locale (exact,
                        // case-sensitive match) is updated in place rather than duplicated. A
                        // phrase repeated in the file ends up with the values from its last
                        // occurrence.
                        boolean found = false;
                        for (Phonetic phonetic : phoneticList) {
                            if (phonetic.getPhrase().equals(fields[0])
                                    && currentLocale.toString().equals(phonetic.getLocale())) {
                                phonetic.setSubstitution(fields[1]);
                                phonetic.setDisplay(fields[2]);
                                found = true;
                                row = phonetic;
                                break;
                            }
                        }
                        if (!found) {
                            row = new Phonetic(fields[0],
                                    fields[1], fields[2], currentLocale);
                            tableViewer.add(row);
                            phoneticList.add(row);
                        }
                    }
                    
                    // row stays null when the file had no lines or the first line was invalid, so
                    // the table is neither re-sorted nor marked modified.
                    if (row != null) {
                    	// Uses Phonetic's own ordering, not the column sort chosen in the table.
                    	Collections.sort(phoneticList);
                    	tableViewer.setInput(phoneticList);
	                    table.setTopIndex(table.getItemCount());
	                    table.select(table.getItemCount() - 1);
	                    isTableModified = true;
	                    tableViewer.editElement(row, 0);
                    }
                } catch (IOException e) {
                    errorMessage = Messages.PhoneticTableEditor_fileReadError;
                }

            } catch (FileNotFoundException e) {
                errorMessage = MessageFormat.format(
                    Messages.PhoneticTableEditor_fileNotFoundError,
                    filePath);
            } finally {
                // reader is still null if the file could not be opened, so there is nothing to
                // close.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) { }
                }
            }
            
            if (errorMessage != null) {
                MessageDialog.openError(getTableViewer().getTable().getShell(),
                    Messages.PhoneticTableEditor_errorTitle,
                    errorMessage);
            }
        }
    }
    
    /**
     * Adds a listener to the cell editor that marks the table modified
     * when the editor value changes.
     * 
     * @param cellEditor the cell editor to add modification
     * listeners for.
     */
    private void addCellEditorListeners(CellEditor cellEditor) {
        cellEditor.addListener(new ICellEditorListener() {

            @Override
            public void applyEditorValue() {
                // Nothing to do here.              
            }

            @Override
            public void cancelEditor() {
                // Nothing to do.
            }

            @Override
            public void editorValueChanged(boolean oldValidState, 
                                    boolean newValidState) {
                // Mark the file dirty.
                isTableModified = true;
            }

        });
    }

    /**
     * Getter for the tableModified property.
     * @return boolean value of the property
     */
    public boolean isTableModified() {
        return isTableModified;
    }

    /**
     * Setter for the tableModified property.
     * @param tableModified the new tableModified value
     */
    public void setTableModified(boolean tableModified) {
        this.isTableModified = tableModified;
    }
    
    /**
     * Loads the preferred locale from the preference store.  If there is no
     * locale defined the default locale will be used.
     * @return the loaded locale or the default locale if not loaded.
     */
    private Locale loadPreferredLocale() {
        IPreferenceStore preferenceStore = VoiceArtisanPlugin.getDefault()
                .getPreferenceStore();
        String projectName = PREFERENCE_PAGE;
        if (project != null) {
            projectName = project.getName();
        }
        // The key is per project, for example
        // "com.callelor.voiceartisan.phoneticTableEditor.Demo.defaultLocale" for project Demo, or
        // "...preferencePage..." with no project. An unset key reads as an empty string and falls
        // back to DEFAULT_LOCALE.
        String strDefaultLocale = preferenceStore.getString(PHONETIC_STORE + "." + projectName //$NON-NLS-1$
                + ".defaultLocale"); //$NON-NLS-1$
        Locale locale;
        if (strDefaultLocale.length() == 0) {
            locale = VoiceApplicationConfigurationSource.DEFAULT_LOCALE;
        } else {
            // Expects language and country separated by '_', as in "en_US". Any further part, such
            // as a variant, is ignored.
            String[] strLocaleParts = strDefaultLocale.split("_"); //$NON-NLS-1$
            Locale defaultLocale = new Locale(strLocaleParts[0], strLocaleParts[1]);
            locale = defaultLocale;
        }
        
        return locale;
    }
    
    /**
     * Store the preferred locale.
     * @param locale the locale to save.
     */
    private void storePreferredLocale(Locale locale) {
        IPreferenceStore preferenceStore = VoiceArtisanPlugin.getDefault()
                .getPreferenceStore();
        String projectName = PREFERENCE_PAGE;
        if (project != null) {
            projectName = project.getName();
        }
        // Whatever this writes is read back by loadPreferredLocale, which needs at least two
        // '_'-separated parts.
        preferenceStore.putValue(PHONETIC_STORE + "." + projectName //$NON-NLS-1$
                + ".defaultLocale", LocaleUtil.fixedLocaleToString(locale)); //$NON-NLS-1$
    }
}
