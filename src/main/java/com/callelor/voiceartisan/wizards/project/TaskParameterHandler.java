package com.callelor.voiceartisan.wizards.project;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.editors.phonetic.PhraseTableColumnSelectionListener;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Contains the methods for adding, editing, deleting and moving up and down
 * task parameters.
 */
public class TaskParameterHandler {

    private Composite parent;
    private ParameterInputDialog paramInputDialog;
    private TableViewer paramTableViewer;
    private TaskParameter selectedTaskParam;

    private List<TaskParameter> taskParameters;

    /**
     * Getter for the taskParameters property.
     * @return List<TaskParameter> value of the property
     */
    public List<TaskParameter> getTaskParameters() {
        // Returns the live list that backs the table, not a copy. Changes made through it appear
        // after the next refresh.
        return taskParameters;
    }

    /**
     * Setter for the taskParameters property.
     * @param taskParameters the new taskParameters value
     */
    public void setTaskParameters(List<TaskParameter> taskParameters) {
        // The table stays bound to the list passed to setInput in createControls. A list set after
        // that point is not shown by the viewer.
        this.taskParameters = taskParameters;
    }

    private Listener listener;

    /**
     * Constructor.
     * @param parent the parent composite
     */
    public TaskParameterHandler(Composite parent) {
        this.parent = parent;
        // One dialog instance serves every add and edit, so each handler resets or presets its
        // fields before opening it.
        this.paramInputDialog = new ParameterInputDialog(parent.getShell());
        this.taskParameters = new LinkedList<TaskParameter>();
    }

    /**
     * Set the listener.
     * @param listenerValue the listener to set
     */
    void setListener(Listener listenerValue) {
        this.listener = listenerValue;
    }

    /**
     * Create the GUI controls.
     */
    public void createControls() {
        // Create the parameters tool bar
        Composite composite = new Composite(parent, SWT.BORDER);
        GridLayout compositeLayout = new GridLayout();
        compositeLayout.numColumns = 1;
        composite.setLayout(compositeLayout);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        ToolBar actionBar = new ToolBar(composite, SWT.NONE);
        
        // Add an Add button
        ToolItem addTool = new ToolItem(actionBar, SWT.PUSH);
        addTool.setImage(VoiceArtisanPlugin.getImageDescriptor(
            "icons/full/view16/add.gif").createImage());
        
        // Add an Edit button
        ToolItem editTool = new ToolItem(actionBar, SWT.PUSH);
        editTool.setImage(VoiceArtisanPlugin.getImageDescriptor(
            "icons/full/view16/edit.gif").createImage());
        
        // Add a Delete button
        ToolItem deleteTool = new ToolItem(actionBar, SWT.PUSH);
        deleteTool.setImage(VoiceArtisanPlugin.getImageDescriptor(
            "icons/full/view16/delete.gif").createImage());

        // Add a Move Up button
        ToolItem moveUpTool = new ToolItem(actionBar, SWT.PUSH);
        moveUpTool.setImage(VoiceArtisanPlugin.getImageDescriptor(
            "icons/full/view16/prev_nav.gif").createImage());

        // Add a Move Down button
        ToolItem moveDownTool = new ToolItem(actionBar, SWT.PUSH);
        moveDownTool.setImage(VoiceArtisanPlugin.getImageDescriptor(
            "icons/full/view16/next_nav.gif").createImage());
        
        // Add listener responding to add actions
        addTool.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                // Clear out the input dialog
                paramInputDialog.setParamName("");
                paramInputDialog.setDefaultValue("");
                paramInputDialog.setTaskParameters(taskParameters);
                // Show the input dialog
                paramInputDialog.open();
                // A null or empty name after the dialog closes counts as no input: nothing is
                // added and the listener is not called.
                if (paramInputDialog.getParamName() != null
                    && paramInputDialog.getParamName().length() != 0) {
                    // Add the new parameter to the list of parameters for the
                    // table
                    TaskParameter tp = new TaskParameter();
                    tp.setName(paramInputDialog.getParamName());
                    tp.setDefaultValue(paramInputDialog.getDefaultValue());
                    taskParameters.add(tp);
                    paramTableViewer.refresh();
                    // The listener is only told about changes that altered the list. It has no
                    // null check here, so setListener must be called before any button or
                    // selection event fires.
                    listener.handleEvent(new Event());
                }
            }
    
            public void widgetDefaultSelected(SelectionEvent e) {
                // Do nothing
            }
        });
        
        // Add listener responding to edit actions
        editTool.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                // Editing does nothing when no parameter is selected.
                if (selectedTaskParam != null) {
                    // Pre-populate the input box
                    paramInputDialog.setParamName(selectedTaskParam.getName());
                    paramInputDialog.setDefaultValue(selectedTaskParam
                        .getDefaultValue());
                    // Show the input dialog
                    paramInputDialog.open();
                    if (paramInputDialog.getParamName() != null
                        &&  paramInputDialog.getParamName().length() != 0) {
                        // Update the edited parameter in the list of parameters
                        // for the table
                        int index = taskParameters.indexOf(selectedTaskParam);
                        TaskParameter tp =  taskParameters.get(index);
                        tp.setName(paramInputDialog.getParamName());
                        tp.setDefaultValue(paramInputDialog.getDefaultValue());
                        paramTableViewer.refresh();
                        listener.handleEvent(new Event());
                    }
                }
            }
    
            public void widgetDefaultSelected(SelectionEvent e) {
                // Do nothing
            }
        });
                
        // Add listener responding to delete actions
        deleteTool.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                // Remove the selected parameter from the list of parameters
                // for the table
                int index = taskParameters.indexOf(selectedTaskParam);
                if (index >= 0) {
                    taskParameters.remove(index);
                    paramTableViewer.refresh();
                    listener.handleEvent(new Event());
                }
            }
    
            public void widgetDefaultSelected(SelectionEvent e) {
                // Do nothing
            }
        });
        
        // Add listener responding to move up actions
        moveUpTool.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                // Reorder the parameters for the table
                int index = taskParameters.indexOf(selectedTaskParam);
                // Index 0 cannot move up, and -1 means no selection. Otherwise the selection swaps
                // with its predecessor, so [a, b, c] with c selected becomes [a, c, b].
                if (index > 0) {
                    TaskParameter previousParam =  taskParameters.get(index - 1);
                    taskParameters.set(index - 1, selectedTaskParam);
                    taskParameters.set(index, previousParam);
                    paramTableViewer.refresh();
                    listener.handleEvent(new Event());
                }
            }
    
            public void widgetDefaultSelected(SelectionEvent e) {
                // Do nothing
            }
        });
        
        // Add listener responding to move down actions
        moveDownTool.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                // Reorder the task parameters for the table
                int index = taskParameters.indexOf(selectedTaskParam);
                // The last row cannot move down: with three parameters, index 2 fails 2 < 2. No
                // selection gives -1, which is skipped as well.
                if (index >= 0 && index < (taskParameters.size() - 1)) {
                    // Despite its name, this holds the element just below the selection. The two
                    // set calls swap them, so [a, b, c] with a selected becomes [b, a, c].
                    TaskParameter  previousParam =  taskParameters.get(index + 1);
                    taskParameters.set(index + 1, selectedTaskParam);
                    taskParameters.set(index, previousParam);
                    paramTableViewer.refresh();
                    listener.handleEvent(new Event());
                }
            }
    
            public void widgetDefaultSelected(SelectionEvent e) {
                // Do nothing
            }
        });
        
        // Create the parameters table   
        paramTableViewer = new TableViewer(composite, SWT.MULTI
            | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);

        // The localized header texts double as the column property names.
        String[] columnProperties = 
            {Messages.TaskParameterHandler_parameter, 
             Messages.TaskParameterHandler_defaultValue};
        paramTableViewer.setColumnProperties(columnProperties);
        
        Table paramTable = paramTableViewer.getTable();
        paramTable.setHeaderVisible(true);
        paramTable.setLinesVisible(true);

        // Setup the column layout for the table
        TableLayout paramTableLayout = new TableLayout();

        ColumnWeightData[] paramTableColumnLayoutData = 
            new ColumnWeightData[3];
        // Equal weights give each of the two columns half the table width, and true lets the user
        // resize the column.
        paramTableColumnLayoutData[0] = new ColumnWeightData(2, true);
        paramTableLayout.addColumnData(paramTableColumnLayoutData[0]);

        paramTableColumnLayoutData[1] = new ColumnWeightData(2, true);
        paramTableLayout.addColumnData(paramTableColumnLayoutData[1]);
        paramTable.setLayout(paramTableLayout);

        GridData phraseTableData = new GridData(GridData.FILL, GridData.FILL,
            true, true);
        paramTable.setLayoutData(phraseTableData);

        // Add the columns to the table
        TableColumn[] paramTableColumns = new TableColumn[2];

        paramTableColumns[0] = new TableColumn(paramTable, SWT.NONE);
        // Headers are taken from columnProperties by index, so column 0 is the parameter name and
        // column 1 the default value.
        paramTableColumns[0].setText(columnProperties[0]);
        paramTableColumns[0].setAlignment(SWT.LEFT);
        paramTableColumns[0].addSelectionListener(
            new PhraseTableColumnSelectionListener(paramTableViewer));

        paramTableColumns[1] = new TableColumn(paramTable, SWT.NONE);
        paramTableColumns[1].setText(columnProperties[1]);
        paramTableColumns[1].setAlignment(SWT.LEFT); 
        paramTableColumns[1].addSelectionListener(
            new PhraseTableColumnSelectionListener(paramTableViewer));

        // Setup the cell editors for the table
        CellEditor[] phraseTableCellEditors = new CellEditor[3];
        phraseTableCellEditors[0] = new TextCellEditor(paramTable);
        phraseTableCellEditors[1] = new TextCellEditor(paramTable);

        // Set the content and label providers for the table
        paramTableViewer.setContentProvider(new ParamContentProvider());
        paramTableViewer.setLabelProvider(new ParamLableProvider());
        
        // Set the input for the table
        paramTableViewer.setInput(taskParameters);

        // Add a listener for the table
        paramTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                // Get the selected object
                IStructuredSelection selection = (IStructuredSelection) event.getSelection();
                // The table allows multi-selection, but only the first selected element is
                // tracked. An empty selection clears it to null.
                Object selectedObject = selection.getFirstElement();
                // Update the selectedTaskParam
                if (selectedObject == null) {
                    selectedTaskParam = null;
                } else {
                    selectedTaskParam = (TaskParameter) selectedObject;
                }
                
                // Notify the listener
                listener.handleEvent(new Event());
            }
        });
    }



}
