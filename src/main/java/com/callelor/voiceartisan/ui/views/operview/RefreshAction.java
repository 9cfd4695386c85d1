package com.callelor.voiceartisan.ui.views.operview;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanLogger;
import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.ui.views.voiceconsoleview.ViewWithVoiceConsoleSupport;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * RefreshAction is used to implement a refresh function for a view with
 * Voice Console support, such as the operator view.
 *
 */
public class RefreshAction extends Action {
    
    public static final String ID = "com.callelor.voiceartisan.ui.views.OperatorsView.refresh"; //$NON-NLS-1$
    private ViewWithVoiceConsoleSupport view;
    
    /**
     * Constructor requires a view to pass refresh activity to.
     * @param view that the action belongs to
     */
    public RefreshAction(ViewWithVoiceConsoleSupport view) {
        super(Messages.RefreshAction_actionName, 
            VoiceArtisanPlugin.getImageDescriptor("icons/full/view16/refresh.gif") //$NON-NLS-1$
        );
        this.view = view;
        setToolTipText(Messages.RefreshAction_tooltip);
        setId(ID);
    }

    /**
     * The refresh action asks the view to refresh itself on the display
     * thread while a busy cursor is shown.
     * @see org.eclipse.jface.action.Action#run()
     */
    @Override
    public void run() {
        try {
            // busyCursorWhile runs this runnable on a worker thread while the busy cursor shows.
            // That thread only posts the refresh with asyncExec and returns at once, so the cursor
            // covers the posting, not the refresh. The refresh itself runs later on the display
            // thread.
            PlatformUI.getWorkbench().getProgressService()
                .busyCursorWhile(new IRunnableWithProgress() {
                    public void run(IProgressMonitor progressMonitor) {
                        Display.getDefault().asyncExec(new Runnable() {
                            public void run() {
                                view.refresh();
                            }
                        });
                    }
                });
        } catch (InvocationTargetException e) {
            // Only failures of the worker runnable arrive here. An exception from view.refresh()
            // is thrown later on the display thread and is not caught by this method.
            VoiceArtisanLogger.logError("Unhandled exception", e); //$NON-NLS-1$
        } catch (InterruptedException e) {
            VoiceArtisanLogger.logWarning("Operation interrupted"); //$NON-NLS-1$
        }
    }

}
