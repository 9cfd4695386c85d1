/*
 * Imports an operator from a zip file. run first asks for the zip with a file dialog, and on a
 * choice posts view.importOperatorFromZip with that path to the UI thread under a busy cursor.
 * promptForZipFileName is static and runs its dialog through a synchronous UI-thread call, so it
 * returns only after the user has chosen or cancelled.
 */
package com.callelor.voiceartisan.ui.views.operview;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanLogger;
import com.callelor.voiceartisan.VoiceArtisanPlugin;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.PlatformUI;

/**
 * The action that performs 'Import operator from zip file' operation.
 * 
 *
 */
public class ImportOperatorFromZipAction extends Action {

    /** String identifier for this action. */
    public static final String ID = "com.callelor.voiceartisan.ui.views.OperatorsView.importOperatorZip";  //$NON-NLS-1$
    
    /**
     * The label passed to the superclass for this action.
     */
    private static final String OPERATION_NAME = Messages.ImportOperatorFromZipAction_actionName;
    
    /**
     * The owning view, which performs the zip import.
     */
    private OperatorsView view = null;
    
    /** 
     * Constructor.
     * @param theView the view owning this action
     */
    public ImportOperatorFromZipAction(OperatorsView theView) {
        super(OPERATION_NAME, VoiceArtisanPlugin.getImageDescriptor("icons/full/view16/importzip.gif")); //$NON-NLS-1$
        // The greyed icon shown while the action is disabled.
        setDisabledImageDescriptor(VoiceArtisanPlugin.getImageDescriptor("icons/full/view16/importzip_disabled.gif"));
        
        this.view = theView;
        
        setToolTipText(Messages.ImportOperatorFromZipAction_tooltip);
        setId(ImportOperatorFromZipAction.ID);
    }
    
    /**
     * {@inheritDoc}
     * @see org.eclipse.jface.action.Action#run()
     */
    @Override
    public void run() {
        // Null means the file dialog was cancelled, so no import starts.
        final String result = promptForZipFileName();
        if (result == null) {
            return;
        }

        try {
            // The runnable only queues the import on the UI thread, so the import and any
            // exception from it happen after this call returns.
            PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor) {
                    // Refresh user-interface on main thread
                    Display.getDefault().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            // The chosen path goes to the view unchanged; result is final so the
                            // inner classes can read it.
                            view.importOperatorFromZip(result);
                        }
                    });
                }
            });
        } catch (InvocationTargetException e) {
            VoiceArtisanLogger.logError("Unhandled exception", e); //$NON-NLS-1$
        } catch (InterruptedException e) {
            VoiceArtisanLogger.logWarning("Operation interrupted"); //$NON-NLS-1$
        }
        
    }

    /**
     * Prompt user for name of the zip file to import.
     * @return the user-selected zip file name, or {@code null} if user cancels.
     */
    public static String promptForZipFileName() {
        final Display display = Display.getDefault();

        // A one-element array carries the path out of the runnable, and syncExec returns only once
        // the dialog has closed.
        final String[] result = new String[1];
        display.syncExec(new Runnable() {
            @Override
            public void run() {
                FileDialog fd = new FileDialog(display.getActiveShell());
                fd.setText(Messages.ImportOperatorFromZipAction_selectZipFilePrompt);
                // Limits the listed files to names ending in .zip.
                String[] filters = { "*.zip" }; //$NON-NLS-1$
                fd.setFilterExtensions(filters);
                // FileDialog.open returns the chosen file's full path, or null when the user
                // cancels.
                result[0] = fd.open();
            }
        });
        return result[0];
    }
}
