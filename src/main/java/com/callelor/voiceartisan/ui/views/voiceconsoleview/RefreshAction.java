/*
 * Refreshes any view built on ViewWithVoiceConsoleSupport. run shows a busy cursor through the
 * workbench progress service and queues the view's refresh on the UI thread, where it re-reads the
 * tree viewer. Failures that busyCursorWhile reports are logged.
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

public class RefreshAction extends Action {
    
    public static final String ID = "com.callelor.voiceartisan.ui.views.VoiceConsoleView.refresh"; //$NON-NLS-1$

    /**
     * The view is typed as the shared base class, so this action serves every view derived from
     * it.
     */
    private ViewWithVoiceConsoleSupport view;
    

    /**
     * Create action for refreshing contents of View.
     * 
     */
    public RefreshAction(ViewWithVoiceConsoleSupport vcView) {
        super(Messages.RefreshAction_actionName, 
            VoiceArtisanPlugin.getImageDescriptor("icons/full/view16/refresh.gif")); //$NON-NLS-1$
        this.view = vcView;
        setToolTipText(Messages.RefreshAction_tooltip);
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
                    // The viewer refresh is posted to the UI thread rather than run in the
                    // progress runnable.
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            view.refresh();
                        }
                    });
                }
            });
        } catch (InvocationTargetException e) {
            // Exceptions wrapped by the progress service are logged as errors.
            VoiceArtisanLogger.logError("Unhandled exception", e);
        } catch (InterruptedException e) {
            // An interruption is logged only as a warning.
            VoiceArtisanLogger.logWarning("Operation interrupted");
        }    
        
    }
}
