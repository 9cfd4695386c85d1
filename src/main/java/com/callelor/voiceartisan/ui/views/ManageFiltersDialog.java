/*
 * Lets the user build, check, uncheck and edit named regex filters, and keeps them in the plugin
 * preference store as one XML string. When the dialog area is built, it loads the stored filters,
 * merges in three built-in filters and shows them in a check table. Its handlers edit the shared
 * list in place. Rows and list entries are kept in step by index, so each add and each remove
 * touches both. The list is written back only when OK is pressed; closing any other way discards
 * the edits.
 */
package com.callelor.voiceartisan.ui.views;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.ui.views.deviceview.Filter;
import com.callelor.voiceartisan.ui.views.deviceview.FilterList;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for adding, removing, enabling and editing the device view filters.
 */
public class ManageFiltersDialog extends Dialog {

    /**
     * Preference key under which the XML form of the whole filter list is saved and read back.
     */
    static final String MANAGE_FILTERS_DIALOG_KEY = "manage_filters_dialog_key"; //$NON-NLS-1$

    public static final String SPEAK_PROMPT_NAME = Messages.ManageFiltersDialog_speakPromptFilterName;
    /**
     * Matches lines holding two "##" or two "#R#" markers, the same markers the console viewer
     * colours blue.
     */
    public static final String SPEAK_PROMPT_PATTERN = ".*##.*##.*|.*#R#.*#R#.*"; //$NON-NLS-1$

    public static final String RECOGNITION_NAME = Messages.ManageFiltersDialog_recognitionFilterName;
    /**
     * Matches a "^^" with no colon after it up to the end of the line, or the hint-acceptance
     * text.
     */
    public static final String RECOGNITION_PATTERN = ".*\\^\\^[^:]*$|.*ACCEPTED DUE TO HINT.*"; //$NON-NLS-1$

    public static final String APPLICATION_LOG_NAME = Messages.ManageFiltersDialog_applicationLogFilterName;
    public static final String APPLICATION_LOG_PATTERN = "TaskRunner.VoiceArtisan.Application"; //$NON-NLS-1$
    
    /**
     * Row i of the table always shows entry i of this list; the selection and remove handlers rely
     * on that.
     */
    private List<Filter> filters;
    
    private Text textPattern;
    private Table tableFilterList;
    private Button btnRemove;
    private Button btnNew;
    
    /**
     * Getter for the filters property.
     * @return List of Filter the filters property.
     */
    protected List<Filter> getFilters() {
        return filters;
    }

    /**
     * Setter for the filters property.
     * @param filters the new filters value.
     */
    protected void setFilters(List<Filter> filters) {
        this.filters = filters;
    }

    /**
     * @param parentShell
     */
    protected ManageFiltersDialog(Shell parentShell) {
        super(parentShell);
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
     */
    @Override
    protected void configureShell(Shell shell) {
        // Set before the base configuration so the shell cannot shrink below 350 by 25.
        shell.setMinimumSize(new Point(350, 25));
        super.configureShell(shell);  
        shell.setText(Messages.ManageFiltersDialog_manageFiltersMenu);

    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#okPressed()
     */
    @Override
    protected void okPressed() {
        // The list is saved before the base call closes the dialog.
        saveFiltersToStore();
        super.okPressed();
    }

    /**
     * 
     * @param parent composite parent
     * @return the dialog area composite
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        // Must run before the table is filled, because the loop below reads the list it loads.
        retrieveStoredFilters();
        Composite contents = (Composite) super.createDialogArea(parent);
        // With no layout, every control below is placed by its own fixed bounds.
        contents.setLayout(null);

        Label lblFilters = new Label(contents, SWT.NONE);
        lblFilters.setBounds(20, 12, 88, 12);
        lblFilters.setText(Messages.ManageFiltersDialog_filtersLabel);
        
        Label lblPattern = new Label(contents, SWT.NONE);
        lblPattern.setBounds(193, 30, 49, 13);
        lblPattern.setText(Messages.ManageFiltersDialog_patternLabel);

        textPattern = new Text(contents, SWT.BORDER);
        textPattern.setBounds(193, 49, 125, 19);
        applyDialogFont(textPattern);
        textPattern.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                // Each key release copies the whole text box into the selected filter's pattern.
                updateSelectedFilterWithPattern();
            }
        });
        
        tableFilterList = new Table(contents, SWT.SINGLE | SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION);
        tableFilterList.setBounds(20, 30, 154, 145);
        applyDialogFont(tableFilterList);
        
        for (Filter filter : filters) {
            TableItem tItem = new TableItem(tableFilterList, SWT.NONE);
            tItem.setText(filter.getName());
            tItem.setChecked(filter.isEnabled());
        }

        // The built-in filters are always merged in, so the list has at least three rows and row 0
        // exists.
        tableFilterList.select(0);
        
        tableFilterList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                updateElementsBasedOnSelection();
            }
        });
        
        tableFilterList.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                updateElementsBasedOnSelection();
            }
        });
        
        btnNew = new Button(contents, SWT.NONE);
        btnNew.setBounds(20, 181, 75, 23);
        btnNew.setText(Messages.ManageFiltersDialog_newButton);
        btnNew.addMouseListener(new MouseAdapter() {
          public void mouseUp(MouseEvent e) {
              InputDialog iDialog = new InputDialog(getShell(), Messages.ManageFiltersDialog_addNewFilterMenu, 
                      Messages.ManageFiltersDialog_enterFilterPrompt, Messages.ManageFiltersDialog_newFilterTitle, null);
              if (iDialog.open() == Window.OK) {
                  createNewFilter(iDialog.getValue());
                  // The new filter was appended to both the list and the table, so the last row is
                  // the new one.
                  tableFilterList.select(tableFilterList.getItems().length - 1);
                  // The check mark matches the new filter being enabled; the sync call below
                  // copies it back into the list.
                  tableFilterList.getItem(tableFilterList.getItems().length - 1).setChecked(true);
                  updateElementsBasedOnSelection();
                  textPattern.setFocus();
              }
          }
        });
        
        btnRemove = new Button(contents, SWT.NONE);
        btnRemove.setBounds(99, 181, 75, 23);
        btnRemove.setText(Messages.ManageFiltersDialog_removeButton);
        btnRemove.addMouseListener(new MouseAdapter() {
          public void mouseUp(MouseEvent e) {
              removeSelectedFilter();
              // After a removal the first row is selected so the text box shows a real filter
              // again.
              if (filters.size() > 0) {
                  tableFilterList.select(0);
                  updateElementsBasedOnSelection();
              }
              else {
                  textPattern.setEditable(false);
              }
          }
        });

        // Fills the pattern box and sets the Remove button for row 0 before the dialog is shown.
        updateElementsBasedOnSelection();
        
        return contents;
    }
    
    private void createNewFilter(String name) {
        // Both flags are true, so a new filter starts checked, with an empty pattern that can be
        // edited and a row that can be removed.
        Filter filter = new Filter(name, "", true, true); //$NON-NLS-1$
        filters.add(filter);
        TableItem tItem = new TableItem(tableFilterList, SWT.NONE);
        tItem.setText(filter.getName());
    }

    private void removeSelectedFilter() {
        int selectionIndex = tableFilterList.getSelectionIndex();
        // The table's selection index is also the filter's index in the list.
        Filter filter = filters.get(selectionIndex);
        filters.remove(filter);
        tableFilterList.remove(selectionIndex);
    }
    
    private void updateElementsBasedOnSelection() {
        // The selected row's index picks the filter. Built-in filters get a read-only pattern box
        // and a disabled Remove button.
        Filter filter = filters.get(tableFilterList.getSelectionIndex());
        textPattern.setText(filter.getPattern());
        textPattern.setEditable(filter.isEditable());
        btnRemove.setEnabled(filter.isEditable());

        // Check boxes are copied into the filters only here, so a check change takes effect on the
        // next click or key release in the table.
        TableItem[] tableItems = tableFilterList.getItems();
        for (int i = 0; i < tableItems.length; i++) {
            filters.get(i).setEnabled(tableItems[i].getChecked());
        }
    }

    private void updateSelectedFilterWithPattern() {
        Filter filter = filters.get(tableFilterList.getSelectionIndex());
        filter.setPattern(textPattern.getText());
    }
    
    /**
     * Loads the filters from the preference store and adds the default filters.
     */
    protected void retrieveStoredFilters() {
        // An empty stored string gives an empty list, so the first run shows only the three
        // built-in filters.
        FilterList filterList = new FilterList(getPreferenceStore().getString(MANAGE_FILTERS_DIALOG_KEY));
        filters = filterList.getFilters();
        setDefaultFilters(filters);
    }
    
    /**
     * 
     * @param filterList - filter list.
     */
    
    public static void setDefaultFilters(List<Filter> filterList) {
        // Called in this order, the filters missing from the list are appended as prompts, then
        // recognition, then application log.
        addOrUpdateDefaultFilter(filterList, SPEAK_PROMPT_NAME, SPEAK_PROMPT_PATTERN);
        addOrUpdateDefaultFilter(filterList, RECOGNITION_NAME, RECOGNITION_PATTERN);
        addOrUpdateDefaultFilter(filterList, APPLICATION_LOG_NAME, APPLICATION_LOG_PATTERN);
    }

    /**
     * 
     * @param filterList - filter list.
     * @param filterName - filter string name.
     * @param filterPattern - filter pattern.
     */
    
    protected static void addOrUpdateDefaultFilter(List<Filter> filterList, String filterName, String filterPattern) {
        // A filter with the same name gets the built-in pattern, so any edit to it is undone on
        // load. When no name matches, the filter is appended with both flags false, which leaves
        // it unchecked and not editable.
        boolean notFound = true;
        
        for (Filter filter : filterList) {
            if (filter.getName().equals(filterName)) {
                filter.setPattern(filterPattern);
                notFound = false;
                break;
            }
        }
        
        if (notFound) {
            filterList.add(new Filter(filterName, filterPattern, false, false));
        }
    }

    protected void saveFiltersToStore() {

        // Each current filter is written out, built-in ones included, as the XML form of a
        // FilterList.
        FilterList filterList = new FilterList();
        filterList.setFilters(filters);
        
        getPreferenceStore().setValue(MANAGE_FILTERS_DIALOG_KEY, filterList.toXMLString());
    }

    /**
     * 
     * @return the plugin's preference store
     */
    
    protected IPreferenceStore getPreferenceStore() {
        return VoiceArtisanPlugin.getDefault().getPreferenceStore();
    }

}
