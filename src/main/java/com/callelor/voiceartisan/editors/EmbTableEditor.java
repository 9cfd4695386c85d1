/*
 * Builds and runs an editable five-column table of embedded training entries, where each row is an
 * EmbeddedTraining holding a list of words. createContents wires a TableViewer to a list model, a
 * per-column comparator, one text cell editor per column and a cell modifier, then adds Add,
 * Remove and Import buttons beneath it. Every change path (cell edits, adding, removing,
 * importing) updates both the viewer and the list returned by getInput, so the two stay in step.
 * It also sets a shared modified flag that callers read and reset through isTableModified and
 * setTableModified.
 */
package com.callelor.voiceartisan.editors;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.properties.EmbeddedTraining;
import com.callelor.voiceartisan.util.UnicodeReader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.LineNumberReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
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
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class EmbTableEditor {
	
	

	
	/**
	 * Created in createContents and used by the Add button, so the buttons only work after
	 * createContents has run.
	 */
	private TableComparator tableSorter;
	private Table table;
	private TableViewer tableViewer;
    
    /**
     * Fixes the number of columns, cell editors and heading labels, and caps how many
     * tab-separated fields an imported line may have.
     */
    private static final int NUM_COLUMNS = 5;
    /**
     * Set to true by every edit path in this class and set back to false only through
     * setTableModified.
     */
    private boolean isTableModified;

	public TableViewer getTableViewer() {
		return tableViewer;
	}

	public void setTableViewer(TableViewer tableViewer) {
		this.tableViewer = tableViewer;
	}

	/**
     * Create the embedded training table and its buttons.
     * @param parent - the composite that holds the table.
     * @return the finished control.
     */
    protected Control createContents(Composite parent) {
    	
    	// Order matters here: the content provider must be set before setInput, and the column
    	// properties must be the heading strings, because the cell modifier turns a property back
    	// into a column index with indexOf on those same headings.
    	final TableEditorUtil tableEditorUtil = new TableEditorUtil();
    	
    	final Composite composite = new Composite(parent, SWT.NONE);	    	
    	final String[] columnHeadings = {Messages.EmbTableEditor_word1Label, 
    			Messages.EmbTableEditor_word2Label, Messages.EmbTableEditor_word3Label,
    			Messages.EmbTableEditor_word4Label, Messages.EmbTableEditor_word5Label};
    	this.table = tableEditorUtil.createTableLayout(composite, columnHeadings);
    	
        //set up table viewer
        this.tableViewer = new TableViewer(this.table);
        
        //set initial data into table viewer
        this.tableViewer.setColumnProperties(columnHeadings);
        tableViewer.setContentProvider(tableEditorUtil.new TableContentProvider());
        tableViewer.setLabelProvider(tableEditorUtil.new TableLabelProvider());
        tableViewer.setInput(new ArrayList<EmbeddedTraining>());
        
        // There is one text editor per column, in heading order, so the editor at index n edits
        // word n of the row.
        final CellEditor[] editors = new CellEditor [NUM_COLUMNS];
        editors [0] = new TextCellEditor (this.table); 
        editors [1] = new TextCellEditor (this.table); 
        editors [2] = new TextCellEditor (this.table); 
        editors [3] = new TextCellEditor (this.table); 
        editors [4] = new TextCellEditor (this.table); 
        
        tableEditorUtil.addTabbingToTableViewer(tableViewer);
            
        //define sorting for each column
        this.tableSorter = new TableComparator(this.tableViewer) {	        	        	
        	// propertyIndex comes from TableComparator and picks which word of each row is
        	// compared, so clicking the third heading compares the third words with
        	// String.compareTo.
        	public int compareData(Viewer viewer, Object e1, Object e2) {
    			EmbeddedTraining et1 = (EmbeddedTraining)e1;
    			EmbeddedTraining et2 = (EmbeddedTraining)e2;        			
    			String word1 = et1.getWords().get(propertyIndex);
    			String word2 = et2.getWords().get(propertyIndex);        			
    			return word1.compareTo(word2);
            }
        };
        // Sorting is hooked up before the cell editors are attached.
        tableSorter.associateSorting();         
               
        //get notified that a cell is modified
        addCellEditorListeners(editors[0]);
        addCellEditorListeners(editors[1]);
        addCellEditorListeners(editors[2]);
        addCellEditorListeners(editors[3]);
        addCellEditorListeners(editors[4]);
        // The property passed to these methods is a column heading, and JFace uses canModify
        // returning true to open any cell for editing.
        this.tableViewer.setCellModifier(new ICellModifier() {
            public boolean canModify(Object element, String property) {
                return true;
            }

            // The element here is the row model itself, unlike in modify.
            public Object getValue(Object element, String property) {
                Object result = "";
                EmbeddedTraining row = (EmbeddedTraining)element;
                List<String> list = Arrays.asList(columnHeadings);
                int columnIndex = list.indexOf(property);   
                // An unknown property gives index -1, which matches no case, so the empty string
                // is returned.
                switch (columnIndex) {	            
                    case 0: 
                    	// The size check covers rows with fewer than five words: a row imported
                    	// from a line with two fields shows "" in columns 2 to 4 instead of
                    	// throwing.
                    	if (row.getWords().size() > 0)
                    		result = row.getWords().get(0);
                        break;
                    case 1:	
                    	if (row.getWords().size() > 1)
                    		result = row.getWords().get(1);
                        break;
                    case 2:
                    	if (row.getWords().size() > 2)
                    		result = row.getWords().get(2);
                        break;
                    case 3: 
                    	if (row.getWords().size() > 3)
                    		result = row.getWords().get(3);
                        break;            
                    case 4:
                    	if (row.getWords().size() > 4)
                    		result = row.getWords().get(4);               
                        break;
                }
                return result;
            }
    
            // JFace passes the TableItem, not the model, so the row is taken from getData, and the
            // column is found by heading lookup as in getValue.
            public void modify(Object element, String property, Object value) {
            	//set the changed value into the object
            	List<String> list = Arrays.asList(columnHeadings);
                int columnIndex = list.indexOf(property);   
                TableItem tableItem = (TableItem)element;
                EmbeddedTraining row = (EmbeddedTraining)tableItem.getData();
                String val = (String) value;
                // A null value from the editor is stored as an empty string.
                if (val == null) val = "";                
                switch (columnIndex) {
	                case 0: 	                        	
                        row.getWords().set(0, val);
	                    break;
	                case 1:	                    		
	                    row.getWords().set(1, val);
	                    break;
	                case 2:                        
	                    row.getWords().set(2, val);
	                    break;
	                case 3: 
	                    row.getWords().set(3, val);
	                    break;
	                case 4:
	                    row.getWords().set(4, val);
	                    break;
                }
                //refresh the table
                EmbTableEditor.this.tableViewer.update(row, null);
                // After the single row is updated, the whole viewer is refreshed.
                EmbTableEditor.this.tableViewer.refresh();
            }
    
        });
        
        // The cell editors are attached last, after the modifier that reads and writes their
        // values.
        this.tableViewer.setCellEditors(editors); 
        
        addButtons(composite);

        return composite;
    }
    
    /**
     * Returns the table's composite, not the button row.
     */
    private Composite addButtons(final Composite composite)
    {
    	// The buttons sit in a horizontal row nested in the table's composite, one pixel of margin
    	// and ten pixels apart.
    	final Composite buttonComposite = new Composite (composite, SWT.NONE);        
    	final RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);	        
    	rowLayout.marginHeight = 1;	  
    	rowLayout.spacing = 10;
        buttonComposite.setLayout(rowLayout);
        
        //button to create/add new rows
        final Button addButton = new Button(buttonComposite, SWT.PUSH);
        addButton.setText(Messages.EmbTableEditor_addButton);
        addButton.addSelectionListener(new SelectionAdapter()
        {
            // Sorting is switched off through the comparator first. Nothing in this class turns it
            // back on.
            public void widgetSelected(SelectionEvent e)
            {
            	//disable sorting on this table.
            	EmbTableEditor.this.tableSorter.setSortable(false);
            	
                //create new row and add it to the table
            	final List<String> words = new ArrayList<String>();
            	// The new row starts with an empty word list and is added to the viewer and to the
            	// input list, then the input is set again.
            	EmbeddedTraining row = new EmbeddedTraining(words);
            	EmbTableEditor.this.tableViewer.add(row);
            	
            	//put new row in table viewer     
            	final List<EmbeddedTraining> embList = (List<EmbeddedTraining>)EmbTableEditor.this.tableViewer.getInput();
                embList.add(row);
                EmbTableEditor.this.tableViewer.setInput(embList);
                
                //select new row
                EmbTableEditor.this.table.setTopIndex(EmbTableEditor.this.table.getItemCount());
                // setTopIndex with the item count scrolls to the end, and select picks the last
                // index. With three rows, index 2 is selected, and then column 0 of the new row
                // opens for editing.
                EmbTableEditor.this.table.select(EmbTableEditor.this.table.getItemCount() - 1);
                
                //set flag indicating table viewer was changed
                EmbTableEditor.this.isTableModified = true;       
                
                //open first cell for edit
                EmbTableEditor.this.tableViewer.editElement(row, 0);
            }
        });
        
        //button to remove rows
        final Button removeButton = new Button(buttonComposite, SWT.PUSH);
        removeButton.setText(Messages.EmbTableEditor_removeButton);
        removeButton.addSelectionListener(new SelectionAdapter()
        {
            // Each selected element is removed from the viewer and from the input list, the flag
            // is set, and the input is set again. This happens once per element, so nothing
            // changes when the selection is empty.
            public void widgetSelected(SelectionEvent e)
            {
                //remove selected rows.
            	final ISelection selection = 
            		EmbTableEditor.this.tableViewer.getSelection();
        
                //loop through selections and delete them
                if (selection instanceof IStructuredSelection) {
                    for (Iterator<Object> iterator = ((IStructuredSelection)selection).iterator(); iterator
                        .hasNext();) {
                        final Object obj = iterator.next();
                        EmbTableEditor.this.tableViewer.remove(obj);   
                        
                        final List<EmbeddedTraining> embList = 
                        	(List<EmbeddedTraining>)EmbTableEditor.this.tableViewer.getInput();                            
                        embList.remove(obj);
                        
                        //set flag indicating table viewer was changed
                        EmbTableEditor.this.isTableModified = true;       
                        
                        //re-set the input for the viewer
                        EmbTableEditor.this.tableViewer.setInput(embList); 
                    }
                }
            }
        });
        
        //button to import embedded training terms
        final Button importButton = new Button(buttonComposite, SWT.PUSH);
        importButton.setText(Messages.EmbTableEditor_importButton);
        importButton.addSelectionListener(new SelectionAdapter() {

            /**
            * {@inheritDoc}
            */
            @Override
            public void widgetSelected(SelectionEvent e) {

                // The dialog is opened on the table's shell and limited to .emb files.
                final FileDialog fileDialog = new FileDialog(
                EmbTableEditor.this.getTableViewer().getTable()
                    .getShell(), SWT.OPEN);

                fileDialog.setFilterExtensions(new String[] {"*.emb"});
                fileDialog.setText(Messages.EmbTableEditor_importFileMessage);
                // open returns null when the dialog is cancelled, which importEmbeddedTrainingFile
                // treats as doing nothing.
                String filePath = fileDialog.open();
                importEmbeddedTrainingFile(filePath);
            }
        });
        
        return composite;    	    	
    }
    
    /**
     * Appends new rows from a tab-separated file to the current input list and reports at most one
     * error in a dialog once reading has stopped.
     */
    private void importEmbeddedTrainingFile(String filePath) {
                    
        // Holds the error text, if any, which is shown only after the reader is closed.
        String errorMessage = null;
        LineNumberReader reader = null;
        
        if (filePath != null) {
            try {
                FileInputStream fStream =
                    new FileInputStream(filePath);
                UnicodeReader fReader = 
                    new UnicodeReader(fStream, "UTF-8");
                // The reader is wrapped in a LineNumberReader so an error can name the line number
                // of the bad line.
                reader = new LineNumberReader(fReader);

                // Get the existing list of training terms.
                final List<EmbeddedTraining> trainingList = 
                    (List<EmbeddedTraining>) this.tableViewer.
                    getInput();

                // Remembers the most recently added new row. If it stays null, no line added
                // anything, and the list, selection and flag are left alone.
                EmbeddedTraining row = null;
                // Read the file, parse the entries and save them to
                // trainingList
                String line;

                try {
                    while ((line = reader.readLine()) != null) {
                        // split drops trailing empty fields: "a\tb\t\t" gives two fields. An empty
                        // line gives one empty field, so it is accepted as a single-word row.
                        String[] fields = line.split("\t");
                        
                        // Might have one field to five fields.
                        if (fields.length > 0 && fields.length <= NUM_COLUMNS) {
                            // The candidate is compared with equals against every existing entry,
                            // including rows added earlier from this same file, so a duplicate
                            // line is added only once.
                            EmbeddedTraining candidate = 
                                new EmbeddedTraining(Arrays.asList(fields));
                            // Search for this row in the existing list of 
                            // Embedded Training entries. 
                            boolean found = false;
                            for (EmbeddedTraining embPhrase : trainingList) {
                                if (candidate.equals(embPhrase)) {
                                    found = true;
                                    break;
                                }
                            }
                            // if not found, then add it.
                            if (!found) {
                                row = candidate;
                                this.tableViewer.add(row);
                                trainingList.add(row);
                            }
                        } else { // too many or too few fields in the record.
                            // A line with six fields stops the import with the count 6 and that
                            // line's number. Rows read before it stay in the table.
                            errorMessage = MessageFormat.format(Messages
                                .EmbTableEditor_tooManyWordsError, fields
                                .length, reader.getLineNumber());
                            // The break ends reading, but rows already added are still sorted and
                            // selected below.
                            break;
                        }
                    }

                    if (row != null) {
                        // Sorting uses EmbeddedTraining's natural order, and the input is then set
                        // again so the viewer shows that order.
                        Collections.sort(trainingList);
                        
                        // re-set the input for the viewer
                        this.tableViewer.setInput(trainingList);

                        // select the last imported row.
                        this.table.setTopIndex(this.table.getItemCount());
                        // This selects the last item in the table, which after sorting may not be
                        // the last row imported, while editing opens on that row itself.
                        this.table.select(this.table.getItemCount() - 1);

                        // set flag indicating table viewer was changed
                        this.isTableModified = true;

                        // open first cell for edit
                        this.tableViewer.editElement(row, 0);
                    }
                } catch (IOException e) {
                    // A read failure replaces any earlier message, and rows added before it stay
                    // in the list.
                    errorMessage = Messages.EmbTableEditor_readError;
                }

            } catch (FileNotFoundException e) {
                // This is reached when the FileInputStream cannot open the path, before any reader
                // exists.
                errorMessage = MessageFormat.format(Messages
                    .EmbTableEditor_fileNotFoundError, filePath);
            } finally {
                // Close the file stream
                if (reader != null) {
                    // Closing the LineNumberReader also closes the wrapped readers and stream, and
                    // an error while closing is ignored.
                    try {
                        reader.close();
                    } catch (IOException e) {
                        // There's nothing we can do here.
                    }
                }
            }
            
            // Errors are shown only after the finally block has run, in a dialog on the table's
            // shell.
            if (errorMessage != null) {
                MessageDialog.openError(this.getTableViewer().getTable()
                    .getShell(), Messages.EmbTableEditor_errorTitle, errorMessage);
            }
        }
    }
    
    private void addCellEditorListeners(CellEditor cellEditor) {    	
	    cellEditor.addListener(new ICellEditorListener() {
	        // This is called as the text changes, so merely typing in a cell marks the table
	        // modified even if the edit is later cancelled.
	        public void editorValueChanged(boolean oldValidState, boolean newValidState) {
	        	//set flag indicating table viewer was changed
	            EmbTableEditor.this.isTableModified = true;
	        }
			public void cancelEditor() {}
			public void applyEditorValue() {}
	    });
    }
    
    /**
     * Lets the caller find out whether any add, remove, import or cell edit has happened since the
     * flag was last cleared.
     */
    public boolean isTableModified() {
		return isTableModified;
	}

	/**
	 * This is the only way the flag goes back to false.
	 */
	public void setTableModified(boolean tableModified) {
		this.isTableModified = tableModified;
	}
}
