package com.callelor.voiceartisan.editors;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.properties.Property;
import com.callelor.voiceartisan.properties.PropertyType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Based on the specified parameter, this class will create a 2 or 3 column
 * editable table for user to view and edit name/value pair. If the parameter
 * is true, the table will have a 3rd column with type selection drop down.
 */
public class PropertyTableEditor {

    /**
     * Created in createContents. The add button turns its sorting off, so createContents must run
     * before any button can be pressed.
     */
    private TableComparator tableSorter;

    /**
     * The combo's selection index is read back as a PropertyType ordinal when a cell is read and
     * when it is written. The order of names() must therefore match the order of values().
     */
    private static final String[] SUPPORTED_TYPE_LIST = PropertyType.names();

    private Table table;

    private TableViewer tableViewer;

    private boolean supportsTypes;

    /**
     * Set by cell edits, by editor keystrokes and by adding or removing rows. Only
     * setTableModified clears it.
     */
    private boolean isTableModified;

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
    public void setTableViewer(TableViewer tableViewer) {
        this.tableViewer = tableViewer;
    }

    /**
     * Constructor to instantiate the property table editor based on
     * supportsTypes value.
     * @param supportsTypes - the flag which indicates if the table editor
     * should have 3rd column type or not.
     */
    public PropertyTableEditor(boolean supportsTypes) {
        this.supportsTypes = supportsTypes;
    }

    /**
     * This method creates the table editor to be placed on property file
     * editor.
     * @param parent - the property editor to which this table editor is placed
     * @return the table which is fully self contained and editable.
     */
    public Control createContents(Composite parent) {

        TableEditorUtil tableEditorUtil = new TableEditorUtil();
        Composite composite = new Composite (parent, SWT.NONE);

        // If it is not a string table editor, values are property types (String,
        // Int etc) and hence 3 columns else 2 columns with system and record
        // and play strings
        final String nameLabel = Messages.PropertiesEditor_labelName;
        final String valueLabel = Messages.PropertiesEditor_labelValue;
        final String typeLabel = Messages.PropertiesEditor_typeValue;
        // The headings also serve as the viewer's column property names. getValue and modify find
        // the column by the heading's position, so the headings must be distinct.
        String [] columnHeadings;

        if (supportsTypes) {
            columnHeadings = new String [] { nameLabel, valueLabel, typeLabel };
        } else {
            columnHeadings = new String [] { nameLabel, valueLabel };
        }
        table = tableEditorUtil.createTableLayout(composite, columnHeadings);
        tableViewer = new TableViewer(table);

        // attaching content and label providers to the table
        tableViewer.setColumnProperties(columnHeadings);
        tableViewer.setContentProvider(tableEditorUtil.new TableContentProvider());
        tableViewer.setLabelProvider(tableEditorUtil.new TableLabelProvider());

        // Assumption: Input is never expected to be null by the table viewer,
        // as input is the container table might use to get input value. Hence
        // setting empty list to avoid any NPEs!!!
        tableViewer.setInput(new ArrayList<Property>());

        // Specifying list of editors for the columns
        CellEditor[] editors = new CellEditor[supportsTypes ? 3 : 2];
        // One editor per column. Index 2 exists only when supportsTypes is true.
        editors[0] = new TextCellEditor(table);
        editors[1] = new TextCellEditor(table);

        // Specifying property type combo editor for the 3rd column
        if (supportsTypes) {
            // Read-only, so the only values this editor produces are indexes into
            // SUPPORTED_TYPE_LIST.
            editors[2] = new ComboBoxCellEditor(table, SUPPORTED_TYPE_LIST, SWT.READ_ONLY);
        }

        // Add the tab traversal listener
        tableEditorUtil.addTabbingToTableViewer(tableViewer);

        // Sorts the rows by the selected column
        tableSorter = new TableComparator(tableViewer) {
            // propertyIndex is the column being sorted. An index beyond 2 leaves the rows in their
            // current order.
            public int compareData(Viewer viewer, Object e1, Object e2) {
                Property pr1 = (Property) e1;
                Property pr2 = (Property) e2;
                int result = 0;
                switch(propertyIndex){
                    case 0:
                        result = pr1.getName().compareTo(pr2.getName());
                        break;
                    case 1:
                        result = pr1.getValue().compareTo(pr2.getValue());
                        break;
                    case 2:
                        result = pr1.getType().compareTo(pr2.getType());
                        break;
                    default:
                        result = 0;
                    }
                return result;
            }
        };
        tableSorter.associateSorting();

        // Add cell editors listeners
        addCellEditorListeners(editors[0]);
        addCellEditorListeners(editors[1]);
        if (supportsTypes) {
            addCellEditorListeners(editors[2]);
        }

        // Specifying cell modifier for the table
        tableViewer.setCellModifier(new ICellModifier() {

            /**
             * This method checks and returns if the specified row can be
             * modified or not.
             * @param element - row
             * @param property - column
             * @return true if the row can be modified;false otherwise
             */
            public boolean canModify(Object element, String property) {
                // Every cell of every row is editable.
                return true;
            }

            /**
             * This method returns modifier value of the column which needs to
             * be modified.
             * @param element - row
             * @param property - column which is to be modified
             * @return Object This method returns the modifier value of the
             * column which is to be modified.
             */
            public Object getValue(Object element, String property) {
                Object result = null;
                Property row = (Property) element;
                List<String> list = Arrays.asList(columnHeadings);
                int columnIndex = list.indexOf(property);
                switch (columnIndex) {
                    case 0:
                        result = row.getName();
                        break;
                    case 1:
                        result = row.getValue();
                          break;
                    case 2:
                        // The combo editor works with an Integer index, so the type is passed as
                        // its ordinal.
                        result = row.getType().ordinal();
                        break;
                    default: break;
                  }
                return result;
            }

            /**
             * This method modifies the specified row.
             * @param element - row
             * @param property - column to be modified
             * @param value - value of the modified column
             */
            public void modify(Object element, String property, Object value) {

                List<String> list = Arrays.asList(columnHeadings);
                int columnIndex = list.indexOf(property);

                // Getting the row which needs to be modified
                TableItem tableItem = (TableItem) element;
                Property row = (Property) tableItem.getData();
                String name;
                String val;
                PropertyType type;
                switch (columnIndex) {
                    case 0:
                        name = (String) value;
                        // The flag is raised only when the value really differs. A null old value
                        // counts as a change.
                        if (row.getName() == null
                                || !row.getName().equals(name)) {
                            isTableModified = true;
                        }
                        row.setName(name);
                        break;
                    case 1:
                        val = (String) value;
                        if (row.getValue() == null
                                || !row.getValue().equals(val)) {
                            isTableModified = true;
                        }
                        row.setValue(val);
                        break;
                    case 2:
                        // Turns the combo's Integer index back into a type. This relies on names()
                        // and values() sharing one order.
                        type = PropertyType.values()[(Integer) value];
                        if (row.getType() == null
                                || !row.getType().equals(type)) {
                            isTableModified = true;
                        }
                        row.setType(type);
                        break;
                    default: break;
                  }

                // refresh runs after update so the comparator re-sorts the rows using the edited
                // value.
                tableViewer.update(row, null);
                tableViewer.refresh();
            }
        });

        // Set cell editors
        tableViewer.setCellEditors(editors);

        // Adding add and remove buttons to table
        addButtons(composite);

        return composite;
    }

    /**
     * This method adds the add and remove buttons on the table viewer and
     * respective responses on selection of the buttons.
     * @param composite - composite which will contain table and buttons.
     */
    private Composite addButtons(Composite composite) {
        Composite buttonComposite = new Composite(composite, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        buttonComposite.setLayout(layout);
        buttonComposite.setLayoutData(data);

        // Adding add button
        Button addButton = new Button(buttonComposite, SWT.PUSH);
        addButton.setText(Messages.PropertyTableEditor_addButton);
        addButton.addSelectionListener(new SelectionAdapter() {

            /**
             * on selection of the push button, this method will add a row to
             * the table.
             * @param SelectionEvent e - add button selected
             */
            public void widgetSelected(SelectionEvent e) {

                // Sorting is switched off before the blank row is added. The lines below rely on
                // the new row being the last item.
                tableSorter.setSortable(false);

                // The row goes into both the viewer and the backing input list, because the list
                // is the model read back through getInput.
                Property row = new Property("", "");
                tableViewer.add(row);
                // The cast holds as long as the input is still the ArrayList set in
                // createContents.
                List<Property> propertiesList = (List<Property>) tableViewer.getInput();
                propertiesList.add(row);
                tableViewer.setInput(propertiesList);
                // An index past the last row scrolls the table to the bottom, so the new row is
                // visible.
                table.setTopIndex(table.getItemCount());
                table.select(table.getItemCount() - 1);
                isTableModified = true;
                // Opens the name cell of the new row straight away.
                tableViewer.editElement(row, 0);
            }
        });

        // Adding remove button
        Button removeButton = new Button(buttonComposite, SWT.PUSH);
        removeButton.setText(Messages.PropertyTableEditor_removeButton);
        removeButton.addSelectionListener(new SelectionAdapter() {

            /**
             * on selection of the push button, this method will remove the
             * selected row from the table
             * @param SelectionEvent e - remove button selected
             */
            public void widgetSelected(SelectionEvent e) {

                // All selected rows are removed. Each one leaves both the viewer and the input
                // list.
                ISelection selection = tableViewer.getSelection();

                List<Property> propertiesList;
                if (selection instanceof IStructuredSelection) {
                    Iterator<Object> iterator = ((IStructuredSelection) selection).iterator();
                    while (iterator.hasNext()) {

                        // Removing the selected row
                        Object obj = iterator.next();
                        tableViewer.remove(obj);
                        propertiesList = (List<Property>) tableViewer.getInput();
                        propertiesList.remove(obj);
                        isTableModified = true;

                        // Refreshing the table
                        tableViewer.setInput(propertiesList);
                    }
                }
            }
        });

        return composite;
    }

    /**
     * Adds a listener to the cell editor that marks the table as modified
     * whenever the edited value changes.
     * @param cellEditor - table viewer cell editor
     */
    private void addCellEditorListeners(CellEditor cellEditor) {
        cellEditor.addListener(new ICellEditorListener() {
            public void applyEditorValue() {

            }
            public void cancelEditor() {

            }
            public void editorValueChanged(boolean oldValidState,
                                           boolean newValidState) {
                // Fires on every keystroke. The table counts as modified even if the edit is later
                // cancelled or puts back the original text.
                isTableModified = true;
            }
        });
    }

    /**
     * This method returns true if the table content changed else false.
     * @return a boolean
     */
    public boolean isTableModified() {
        return isTableModified;
    }

    /**
     * This method sets the value of table modification flag.
     * @param tableModified - the new value of the flag
     */
    public void setTableModified(boolean tableModified) {
        isTableModified = tableModified;
    }

}
