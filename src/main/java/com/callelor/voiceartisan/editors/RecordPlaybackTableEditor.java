/*
 * Builds an editable two-column phrase/file table of RecordPlaybackFile rows, with buttons to add,
 * remove and extract rows, and tracks whether the user changed anything. The rows live in the list
 * set as the viewer's input; getRows returns that same list, so each button edits it directly and
 * then refreshes the viewer. The cell modifier writes edited text back into the row objects, and
 * every path that changes data sets isTableModified, which the owner reads and resets.
 * createContents must run before getRows or the buttons are used, since the viewer is created
 * there.
 */
package com.callelor.voiceartisan.editors;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.properties.RecordPlaybackFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.CellEditor;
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
 * Editable phrase/file table of the record and playback files, with an
 * Extract button that adds phrases found in the project's resources.
 */
public class RecordPlaybackTableEditor {

    private TableComparator tableSorter;

    private Table table;

    private TableViewer tableViewer;

    /**
     * Set by cell edits and by the add, remove and extract buttons; it is cleared only through
     * setTableModified.
     */
    private boolean isTableModified;

    /**
     * Passed to the file-name completing cell editor and to the phrase extraction.
     */
    private IProject project;

    /**
     * @param project - the project whose recordings are listed
     */
    public RecordPlaybackTableEditor(IProject project) {
        this.project = project;
    }

    /**
     * Getter for the tableViewer property.
     * @return TableViewer value of the property
     */
    public TableViewer getTableViewer() {
        return tableViewer;
    }

    /**
     * Creates the table and its buttons.
     * @param parent - the composite that holds the table
     * @return the finished control
     */
    public Control createContents(Composite parent) {

        TableEditorUtil tableEditorUtil = new TableEditorUtil();
        Composite composite = new Composite(parent, SWT.NONE);

        final String[] columnHeadings = new String[] {Messages.RecordPlaybackEditor_phrase,
            Messages.RecordPlaybackEditor_file };
        table = tableEditorUtil.createTableLayout(composite, columnHeadings);
        tableViewer = new TableViewer(table);

        tableViewer.setColumnProperties(columnHeadings);
        tableViewer.setContentProvider(tableEditorUtil.new TableContentProvider());
        tableViewer.setLabelProvider(tableEditorUtil.new TableLabelProvider());
        // The rows are this list; getRows casts it back, so new rows must be added to it rather
        // than to the viewer.
        tableViewer.setInput(new ArrayList<RecordPlaybackFile>());

        // The file column completes names from the project's recordings folder
        CellEditor[] editors = new CellEditor[2];
        editors[0] = new TextCellEditor(table);
        editors[1] = new TextCellEditorRPFilenameAutoComplete(table, project);

        tableEditorUtil.addTabbingToTableViewer(tableViewer);

        // Sorts the rows by the selected column
        tableSorter = new TableComparator(tableViewer) {
            // propertyIndex is set by setColumn on a header click: 0 sorts by phrase, 1 by file
            // name; the base class negates the result when its direction is ASCENDING.
            public int compareData(Viewer viewer, Object e1, Object e2) {
                RecordPlaybackFile rp1 = (RecordPlaybackFile) e1;
                RecordPlaybackFile rp2 = (RecordPlaybackFile) e2;
                int result = 0;
                switch (propertyIndex) {
                    case 0:
                        result = rp1.getPhrase().compareTo(rp2.getPhrase());
                        break;
                    case 1:
                        result = rp1.getFilename().compareTo(rp2.getFilename());
                        break;
                    default:
                        result = 0;
                }
                return result;
            }
        };
        // Installs the comparator and header click listeners, then starts unsorted because
        // setSortable(false) removes the comparator again.
        tableSorter.associateSorting();

        addCellEditorListeners(editors[0]);
        addCellEditorListeners(editors[1]);

        tableViewer.setCellModifier(new ICellModifier() {

            public boolean canModify(Object element, String property) {
                return true;
            }

            public Object getValue(Object element, String property) {
                RecordPlaybackFile row = (RecordPlaybackFile) element;
                // The column properties are the headings, so the property maps to 0 for the phrase
                // column; any other value falls to the file name.
                int columnIndex = Arrays.asList(columnHeadings).indexOf(property);
                return columnIndex == 0 ? row.getPhrase() : row.getFilename();
            }

            public void modify(Object element, String property, Object value) {
                int columnIndex = Arrays.asList(columnHeadings).indexOf(property);
                // Unlike getValue, modify receives the TableItem, so the row has to be taken from
                // its data.
                RecordPlaybackFile row = (RecordPlaybackFile) ((TableItem) element).getData();
                String val = (String) value;
                if (columnIndex == 0) {
                    // The flag is raised only when the text really differs, though the value is
                    // stored either way.
                    if (!row.getPhrase().equals(val)) {
                        isTableModified = true;
                    }
                    row.setPhrase(val);
                } else {
                    if (!row.getFilename().equals(val)) {
                        isTableModified = true;
                    }
                    row.setFilename(val);
                }
                // update redraws the row's labels; refresh then reapplies any active sorting.
                tableViewer.update(row, null);
                tableViewer.refresh();
            }
        });

        // Editor index matches column index: plain text for the phrase, completion for the file
        // name.
        tableViewer.setCellEditors(editors);

        addButtons(composite);

        return composite;
    }

    /**
     * Adds the add, remove and extract buttons below the table.
     * @param composite - composite which holds table and buttons
     */
    private void addButtons(Composite composite) {
        Composite buttonComposite = new Composite(composite, SWT.NONE);
        buttonComposite.setLayout(new GridLayout(3, false));
        buttonComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Button addButton = new Button(buttonComposite, SWT.PUSH);
        addButton.setText(Messages.RecordPlaybackEditor_addButton);
        addButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Sorting is turned off first so the appended row stays last and
                // select(getItemCount() - 1) picks it.
                tableSorter.setSortable(false);
                RecordPlaybackFile row = new RecordPlaybackFile();
                getRows().add(row);
                tableViewer.refresh();
                // Scrolls to the end so the new row is visible before its phrase cell opens for
                // editing.
                table.setTopIndex(table.getItemCount());
                table.select(table.getItemCount() - 1);
                isTableModified = true;
                tableViewer.editElement(row, 0);
            }
        });

        Button removeButton = new Button(buttonComposite, SWT.PUSH);
        removeButton.setText(Messages.RecordPlaybackEditor_removeButton);
        removeButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                ISelection selection = tableViewer.getSelection();
                if (selection instanceof IStructuredSelection) {
                    Iterator<?> iterator = ((IStructuredSelection) selection).iterator();
                    while (iterator.hasNext()) {
                        // Each selected row is removed from the backing list by equals; an empty
                        // selection leaves the flag unchanged.
                        getRows().remove(iterator.next());
                        isTableModified = true;
                    }
                    tableViewer.refresh();
                }
            }
        });

        Button extractButton = new Button(buttonComposite, SWT.PUSH);
        extractButton.setText(Messages.RecordPlaybackTableEditor_Extract);
        extractButton.setToolTipText(Messages.RecordPlaybackTableEditor_Extract_Tooltip);
        extractButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                List<RecordPlaybackFile> rows = getRows();
                // The current rows are handed to the extractor; each string it returns becomes a
                // new row built from an empty string and that string, and the flag is set only if
                // at least one is returned.
                List<String> phrases = new RecordAndPlayBackExtract(project, rows)
                        .getExtractedStrings();
                for (String phrase : phrases) {
                    rows.add(new RecordPlaybackFile("", phrase)); //$NON-NLS-1$
                    isTableModified = true;
                }
                tableViewer.refresh();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private List<RecordPlaybackFile> getRows() {
        // The cast holds because the only input ever set is the ArrayList from createContents.
        return (List<RecordPlaybackFile>) tableViewer.getInput();
    }

    /**
     * Marks the table as modified whenever the edited value changes.
     * @param cellEditor - table viewer cell editor
     */
    private void addCellEditorListeners(CellEditor cellEditor) {
        cellEditor.addListener(new ICellEditorListener() {
            public void applyEditorValue() {
            }
            public void cancelEditor() {
            }
            public void editorValueChanged(boolean oldValidState, boolean newValidState) {
                // Fires on every keystroke, so the table counts as modified even if the edit is
                // later cancelled or typed back to its old text; committing is left to the cell
                // modifier.
                isTableModified = true;
            }
        });
    }

    /**
     * @return true if the table content changed
     */
    public boolean isTableModified() {
        return isTableModified;
    }

    /**
     * @param tableModified - the new value of the flag
     */
    public void setTableModified(boolean tableModified) {
        isTableModified = tableModified;
    }
}
