/*
 * Removes the Voice Console references selected in the view. run shows a busy cursor through the
 * workbench progress service and queues the removal on the UI thread with asyncExec. Failures that
 * busyCursorWhile reports are logged.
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

public class RemoveConsoleAction extends Action {
    
    public static final String ID = "com.callelor.voiceartisan.ui.views.VoiceConsoleView.delete"; //$NON-NLS-1$

    /**
     * The view that owns the selection and does the removal.
     */
    private VoiceConsoleView view;
    

    /**
     * Create action for removing Voice Console reference.
     * 
     */
    public RemoveConsoleAction(VoiceConsoleView vcView) {
        super(Messages.RemoveConsoleAction_actionName, 
            VoiceArtisanPlugin.getImageDescriptor("icons/full/view16/delete.gif")); //$NON-NLS-1$
        this.view = vcView;
        setToolTipText(Messages.RemoveConsoleAction_tooltip);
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
                    // The removal is posted to the UI thread rather than run in the progress
                    // runnable.
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            view.removeSelectedResources();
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
