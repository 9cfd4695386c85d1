/*
 * Asks the Voice Console view to import an operator into its selected console. run shows a busy
 * cursor through the workbench progress service and queues the import itself on the UI thread with
 * asyncExec. Failures that busyCursorWhile reports are logged, not shown to the user.
 */
package com.callelor.voiceartisan.ui.views.voiceconsoleview;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanLogger;
import com.callelor.voiceartisan.VoiceArtisanPlugin;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class ImportOperatorAction extends Action {

    public static final String ID = "com.callelor.voiceartisan.ui.views.VoiceConsoleView.importOperator"; //$NON-NLS-1$

    private static final String OPERATION_NAME = Messages.ImportOperatorAction_actionName;

    /**
     * The view that does the import; it is set once in the constructor.
     */
    private VoiceConsoleView view;
    
    /**
     * Create action for importing an operator to the selected Voice Console.
     * 
     */
    public ImportOperatorAction(VoiceConsoleView vcView) {
        super(OPERATION_NAME, 
            VoiceArtisanPlugin.getImageDescriptor("icons/full/view16/import.gif")); //$NON-NLS-1$
        // A separate image is used while the action is disabled.
        setDisabledImageDescriptor(VoiceArtisanPlugin.getImageDescriptor("icons/full/view16/import_disabled.gif")); //$NON-NLS-1$
        this.view = vcView;
        setToolTipText(Messages.ImportOperatorAction_tooltip);
        setId(ID);
    }

    
    /**
     * {@inheritDoc}
     * @see org.eclipse.jface.action.Action#run()
     */
    public void run() {
        try {
            PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor) {
                    // The import call is posted to the UI thread rather than run in the progress
                    // runnable.
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            view.importOperatorToSelectedConsole();
                        }
                    });
                }
            });
        } catch (InvocationTargetException e) {
            // Exceptions wrapped by the progress service are logged as errors.
            VoiceArtisanLogger.logError("Unhandled exception", e);
        } catch (InterruptedException e) {
            // An interruption is logged only as a warning, and nothing is retried.
            VoiceArtisanLogger.logWarning("Operation interrupted");
        }
    }

    
}
