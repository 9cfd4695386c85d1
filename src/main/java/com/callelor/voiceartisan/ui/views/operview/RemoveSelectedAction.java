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
 * RemoveSelectedAction is used in the OperatorsView to support the removal of
 * the selected operators and templates.
 *
 */
public class RemoveSelectedAction extends Action {
    
    public static final String ID = "com.callelor.voiceartisan.ui.views.OperatorsView.delete"; //$NON-NLS-1$
    private OperatorsView view;

    /**
     * Constructor needs to know which view to interact with.
     * @param view is the OperatorsView
     */
    public RemoveSelectedAction(OperatorsView view) {
        super(Messages.RemoveSelectedAction_actionName, 
            VoiceArtisanPlugin.getImageDescriptor("icons/full/view16/delete.gif") //$NON-NLS-1$
        );
        this.view = view;
        setToolTipText(Messages.RemoveSelectedAction_tooltip);
        setId(ID);
    }

    /**
     * The remove action calls the OperatorsView removeSelectedResources()
     * method on the display thread while a busy cursor is shown.
     *  
     * @see org.eclipse.jface.action.Action#run()
     */
    @Override
    public void run() {
        try {
            // The worker thread only posts the removal and returns, so the busy cursor ends almost
            // at once. The confirmation dialog and the deletions then run later on the display
            // thread.
            PlatformUI.getWorkbench().getProgressService()
                .busyCursorWhile(new IRunnableWithProgress() {
                public void run(IProgressMonitor progressMonitor) {
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            view.removeSelectedResources();
                        }
                    });
                }
            });
        } catch (InvocationTargetException e) {
            // An exception thrown inside removeSelectedResources happens in the posted runnable on
            // the display thread and is never caught by these handlers.
            VoiceArtisanLogger.logError("Unhandled exception", e); //$NON-NLS-1$
        } catch (InterruptedException e) {
            VoiceArtisanLogger.logWarning("Operation interrupted"); //$NON-NLS-1$
        }
    }

}
