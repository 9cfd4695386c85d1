package com.callelor.voiceartisan.ui.views.voiceconsoleview;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanPlugin;

/**
 * Adds a new console reference. captureSelection is overridden so that the inherited editing field
 * stays null and the dialog opens with no existing reference.
 */
public class AddConsoleAction extends ConsolePropertiesAction {

    public static final String ID = "com.callelor.voiceartisan.ui.views.VoiceConsoleView.add"; //$NON-NLS-1$

    private static final String OPERATION_NAME = Messages.AddConsoleAction_actionName;

    /**
     * Create action for adding a new Voice Console reference.
     * 
     */
    public AddConsoleAction(VoiceConsoleView vcView) {
        super(vcView, 
            OPERATION_NAME, 
            VoiceArtisanPlugin.getImageDescriptor("icons/full/view16/add.gif")); //$NON-NLS-1$

        setToolTipText(Messages.AddConsoleAction_tooltip);

        setId(ID);
    }


    /**
     * Adding a new reference does not edit an existing one,
     * so no selection is captured.
     * 
     * {@inheritDoc}
     * @see com.callelor.voiceartisan.ui.views.voiceconsoleview.ConsolePropertiesAction#captureSelection()
     */
    @Override
    protected void captureSelection() {
        // Nothing to capture when adding a reference
    }

    
    /**
     * Add the new console reference entered in the console dialog.
     * {@inheritDoc}
     * @see com.callelor.voiceartisan.ui.views.voiceconsoleview.ConsolePropertiesAction#doAction()
     */
    @Override
    protected void doAction() {
        // doAction is only reached after run() got a non-null dialog result.
        getView().addConsoleReference(getDialogResult());
    }

}
