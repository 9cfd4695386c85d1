/*
 * Exports the operator currently selected in the owning view to the console. run shows a busy
 * cursor while it posts view.exportSelectedOperatorToConsole to the UI thread, and it logs any
 * failure of the progress call itself.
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
import org.eclipse.ui.PlatformUI;

/**
 * The action that performs 'export operator to console' operation.
 * 
 *
 */
public class ExportOperatorToConsoleAction extends Action {

    /** String identifier for this action. */
    public static final String ID = "com.callelor.voiceartisan.ui.views.OperatorsView.exportOperator";  //$NON-NLS-1$

    /**
     * The label passed to the superclass for this action.
     */
    private static final String OPERATION_NAME = Messages.ExportOperatorToConsoleAction_actionName;
    
    /**
     * The owning view, which performs the export.
     */
    private OperatorsView view = null;
    
    /** 
     * Constructor.
     * @param theView the view owning this action
     */
    public ExportOperatorToConsoleAction(OperatorsView theView) {
        super(OPERATION_NAME, VoiceArtisanPlugin.getImageDescriptor("icons/full/view16/export.gif")); //$NON-NLS-1$
        // Shown in place of the normal icon whenever the action is disabled.
        setDisabledImageDescriptor(VoiceArtisanPlugin.getImageDescriptor("icons/full/view16/export_disabled.gif"));
        
        this.view = theView;
        
        setToolTipText(Messages.ExportOperatorToConsoleAction_tooltip);
        setId(ExportOperatorToConsoleAction.ID);
    }
    
    /**
     * {@inheritDoc}
     * @see org.eclipse.jface.action.Action#run()
     */
    @Override
    public void run() {
        
        try {
            // The runnable just queues the export on the UI thread and returns, so the export runs
            // after this call and any exception it throws does not reach the catch blocks here.
            PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor) {
                    // Refresh user-interface on main thread
                    Display.getDefault().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            // Which operator is exported depends on the view's current selection,
                            // not on any state held by this action.
                            view.exportSelectedOperatorToConsole();
                        }
                    });
                }
            });
        } catch (InvocationTargetException e) {
            // Failures of the progress call are only logged, not shown to the user.
            VoiceArtisanLogger.logError("Unhandled exception", e); //$NON-NLS-1$
        } catch (InterruptedException e) {
            VoiceArtisanLogger.logWarning("Operation interrupted"); //$NON-NLS-1$
        }
        
    }
}
