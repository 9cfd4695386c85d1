/*
 * Base for actions that open the Voice Console dialog and then apply its result to the view. run
 * calls promptForVCInfo, which first lets captureSelection fill editing and then opens the dialog
 * on the UI thread with the view's console store and that reference. A cancelled dialog ends run.
 * Otherwise the result is kept in dialogResult, and doAction, supplied by the subclass, is queued
 * on the UI thread, where it reads getEditing and getDialogResult.
 */
package com.callelor.voiceartisan.ui.views.voiceconsoleview;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanLogger;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public abstract class ConsolePropertiesAction extends Action {

    // ----------------------------------
    // ***** INSTANCE VARIABLES *****
    // ----------------------------------
 
    private VoiceConsoleView view;

    /**
     * Reference handed to the dialog for editing; it stays null for subclasses whose
     * captureSelection stores nothing, as when adding a new reference.
     */
    private VoiceConsoleReference editing;

    /**
     * Result of the latest prompt, replaced on each run and null after a cancel.
     */
    private VoiceConsoleReference dialogResult;
    
    
    
    // ----------------------------------
    // ***** CONSTRUCTORS *****
    // ----------------------------------
 
    /**
     * Create console properties action.
     * @param vcView - voice console view reference
     * @param text - action name
     * @param image - action image
     */
    public ConsolePropertiesAction(VoiceConsoleView vcView, 
        String text, ImageDescriptor image) {
        super(text, image);
        // The view supplies the selection, the console data store and the target of doAction.
        this.view = vcView;
    }

    
    // ----------------------------------
    // ***** ABSTRACT METHODS *****
    // ----------------------------------
 
    protected abstract void doAction();
    
    
    
    // ----------------------------------
    // ***** PROTECTED METHODS *****
    // ----------------------------------
 
    protected VoiceConsoleReference getEditing() {
        return editing;
    }
    
    
    protected VoiceConsoleReference getDialogResult() {
        return dialogResult;
    }
    
    
    protected VoiceConsoleView getView() {
        return view;
    }
 
    
    /**
     * The default behavior is to capture the
     * only selection in the list.
     */
    protected void captureSelection() {
        // Whatever the view reports as its single selected reference becomes the dialog's starting
        // data.
        editing = getView().getSingleSelected();
    }
    
  
    /**
     * {@inheritDoc}
     * @see org.eclipse.jface.action.Action#run()
     */
    public void run() {
        dialogResult = promptForVCInfo(
            Messages.ConsolePropertiesAction_propertiesDialogTitle);
        // Cancelled dialog: nothing is added or changed.
        if (dialogResult == null) {
            return;
        }
        
        try {
            PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor) {
                    // The progress runnable only queues doAction on the UI thread, where calls
                    // into the view are made.
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            doAction();
                        }
                    });
                }
            });
        } catch (InvocationTargetException e) {
            VoiceArtisanLogger.logError("Unhandled exception", e);
        } catch (InterruptedException e) {
            VoiceArtisanLogger.logWarning("Operation interrupted");
        }

    }

    
    /**
     * Prompt for result, using the captured selection to edit.
     * 
     * @return - result of prompt, or null if the dialog was cancelled
     */
    public VoiceConsoleReference promptForVCInfo(String title) {
        // This must come before the dialog is built, because the dialog receives editing.
        captureSelection();
        
        // Captured by the dialog runnable below
        final Display display = Display.getDefault();
        final VoiceConsoleStore dataStore = getView().getConsoleDataStore();
        // A one-element array lets the anonymous runnable hand back a value; it stays null unless
        // OK is pressed.
        final VoiceConsoleReference[] result = new VoiceConsoleReference[1];
        // syncExec waits for the dialog to close, so result[0] is set before it is read.
        display.syncExec(new Runnable() {
            public void run() {
                VoiceConsoleDialog dialog = 
                    new VoiceConsoleDialog(display.getActiveShell(), dataStore,
                    editing);
                if (dialog.open() == Window.OK) {
                    result[0] = dialog.getResult();
                }
            }
        });
        return result[0];
    }

}
