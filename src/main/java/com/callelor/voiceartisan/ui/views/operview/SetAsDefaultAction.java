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
 * SetAsDefaultAction sets the selected operator as the default operator.
 *
 */
public class SetAsDefaultAction extends Action {
    
    public static final String ID = "com.callelor.voiceartisan.ui.views.OperatorsView.setAsDefault"; //$NON-NLS-1$
    private OperatorsView view;

    /**
     * Constructor needs to know which view to interact with.
     * @param view is the OperatorsView
     */
    public SetAsDefaultAction(OperatorsView view) {
        super(Messages.SetAsDefaultAction_actionName, 
            VoiceArtisanPlugin.getImageDescriptor("icons/full/view16/setdefault.gif") //$NON-NLS-1$
        );
        this.view = view;
        setToolTipText(Messages.SetAsDefaultAction_tooltip);
        setId(ID);
    }

    /**
     * The set as default action calls the OperatorsView setSelectedAsDefault()
     * method on the display thread while a busy cursor is shown.
     *  
     * @see org.eclipse.jface.action.Action#run()
     */
    @Override
    public void run() {
        try {
            // The posted runnable reads the viewer selection when it runs on the display thread,
            // not when the action was triggered. The busy cursor covers only the posting.
            PlatformUI.getWorkbench().getProgressService()
                .busyCursorWhile(new IRunnableWithProgress() {
                public void run(IProgressMonitor progressMonitor) {
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            view.setSelectedAsDefault();
                        }
                    });
                }
            });
        } catch (InvocationTargetException e) {
            // Failures inside setSelectedAsDefault occur on the display thread after this method
            // has returned, so they never reach these handlers.
            VoiceArtisanLogger.logError("Unhandled exception", e); //$NON-NLS-1$
        } catch (InterruptedException e) {
            VoiceArtisanLogger.logWarning("Operation interrupted"); //$NON-NLS-1$
        }
    }

}
