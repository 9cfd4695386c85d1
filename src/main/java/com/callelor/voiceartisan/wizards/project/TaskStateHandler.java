package com.callelor.voiceartisan.wizards.project;

import com.callelor.voiceartisan.VoiceArtisanPlugin;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Contains the methods for adding, editing, deleting and moving up and down
 * task states.
 */
public class TaskStateHandler {

    private Composite parent;
    private StateInputDialog stateInputDialog;
    private List<String> taskStates;
    private TreeViewer stateTreeViewer;
    private String selectedState;
    
    private Listener listener;

    /**
     * Getter for the taskStates property.
     * @return List<String> value of the property
     */
    public List<String> getTaskStates() {
        return taskStates;
    }

    /**
     * Setter for the taskStates property.
     * @param taskStates the new taskStates value
     */
    public void setTaskStates(List<String> taskStates) {
        this.taskStates = taskStates;
    }

    /**
     * Set the listener.
     * @param listenerValue the listener to set
     */
    void setListener(Listener listenerValue) {
        this.listener = listenerValue;
    }
    
    /**
     * Constructor.
     * @param parent the parent composite
     */
    public TaskStateHandler(Composite parent) {
        this.parent = parent;
        // One dialog instance is used throughout, so add clears the name and edit presets it
        // before each open.
        this.stateInputDialog = new StateInputDialog(parent.getShell());
        this.taskStates = new LinkedList<String>();
    }

    /**
     * Create the GUI controls.
     */
    public void createControls() {
       // Create the task state tool bar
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
                stateInputDialog.setStateName("");
                stateInputDialog.setTaskStates(taskStates);
                // Show the input dialog
                stateInputDialog.open();
                if (stateInputDialog.getStateName() != null
                    && stateInputDialog.getStateName().length() != 0) {
                    // Add the new state to the state tree
                    taskStates.add(stateInputDialog.getStateName());
                    stateTreeViewer.refresh();
                }
                // The listener is notified even when the dialog was cancelled and nothing was
                // added.
                listener.handleEvent(new Event());
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                // Do nothing.
            }
        });
        
        // Add listener responding to edit actions
        editTool.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                if (selectedState != null) {
                    stateInputDialog.setStateName(selectedState);
                    // Show the input dialog
                    stateInputDialog.open();
                    if (stateInputDialog.getStateName() != null
                        &&  stateInputDialog.getStateName().length() != 0) {
                        int index = taskStates.indexOf(selectedState);
                        // Replaces the string at the first position equal to the selected name, so
                        // the state keeps its place in the order.
                        taskStates.set(index, stateInputDialog.getStateName());
                        stateTreeViewer.refresh();
                    }
                    // Edit notifies whenever a state was selected, whether or not the name was
                    // changed.
                    listener.handleEvent(new Event());
                }
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                // Do nothing
            }
        });
        
        // Add listener responding to delete actions
        deleteTool.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                // With no selection, indexOf(null) gives -1 unless the list itself holds a null
                // entry.
                int index = taskStates.indexOf(selectedState);
                if (index >= 0) {
                    taskStates.remove(index);
                    stateTreeViewer.refresh();
                }
                listener.handleEvent(new Event());
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                // Do nothing
            }
        });
        
        // Add listener responding to move up actions
        moveUpTool.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                // Reorder the task states for the tree
                int index = taskStates.indexOf(selectedState);
                // Swaps the selection with its predecessor, so [x, y, z] with z selected becomes
                // [x, z, y]. Index 0 and -1 (no selection) leave the list unchanged, but the
                // listener is still notified.
                if (index > 0) {
                    String previousState =  taskStates.get(index - 1);
                    taskStates.set(index - 1, selectedState);
                    taskStates.set(index, previousState);
                    stateTreeViewer.refresh();
                }
                listener.handleEvent(new Event());
            }
    
            public void widgetDefaultSelected(SelectionEvent e) {
                // Do nothing
            }
        });

        // Add listener responding to move down actions
        moveDownTool.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                // Reorder the task states for the tree
                int index = taskStates.indexOf(selectedState);
                // The last state cannot move down: with three states, index 2 fails 2 < 2.
                if (index >= 0 && index < (taskStates.size() - 1)) {
                    // Despite its name, this holds the state just below the selection.
                    String  previousState =  taskStates.get(index + 1);
                    taskStates.set(index + 1, selectedState);
                    taskStates.set(index, previousState);
                    stateTreeViewer.refresh();
                }
                listener.handleEvent(new Event());
            }
    
            public void widgetDefaultSelected(SelectionEvent e) {
                //Do nothing
            }
        });

        // Create the task state tree
        stateTreeViewer = new TreeViewer(composite);

        Control control = stateTreeViewer.getControl();
        GridData gd = new GridData(GridData.FILL_BOTH);
        control.setLayoutData(gd);

        stateTreeViewer.setContentProvider(new StateContentProvider());
        stateTreeViewer.setLabelProvider(new StateLabelProvider());
        // The tree is bound to this list object. A list set with setTaskStates afterwards is not
        // seen by the viewer.
        stateTreeViewer.setInput(taskStates);

        // Add a listener for the tree
        stateTreeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                // Get the selected object
                IStructuredSelection selection = (IStructuredSelection) event.getSelection();
                Object selectedObject = selection.getFirstElement();
                // Update the selectedState
                if (selectedObject == null) {
                    selectedState = null;
                } else {
                    // The selection is kept only as its string value, so with duplicate names
                    // indexOf always picks the first match. In [a, b, a], selecting the last a and
                    // pressing Delete removes index 0.
                    selectedState = selectedObject.toString();
                }
                
                // Notify the listener
                listener.handleEvent(new Event());
            }
        });
    }

}
