package com.callelor.voiceartisan.ui.views.voiceconsoleview;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanPlugin;

/**
 * Edits an existing reference. It keeps the default captureSelection, so the dialog opens on the
 * single selected reference.
 */
public class EditConsoleAction extends ConsolePropertiesAction {
    
    public static final String ID = "com.callelor.voiceartisan.ui.views.VoiceConsoleView.edit"; //$NON-NLS-1$

    private static final String OPERATION_NAME = Messages.EditConsoleAction_actionName;

    /**
     * Create action for editing an existing Voice Console reference.
     * 
     */
    public EditConsoleAction(VoiceConsoleView vcView) {
        super(vcView, 
            OPERATION_NAME, 
            VoiceArtisanPlugin.getImageDescriptor("icons/full/view16/edit.gif")); //$NON-NLS-1$

        setToolTipText(Messages.EditConsoleAction_tooltip);

        setId(ID);
    }

    
    /**
     * Replace the edited console reference with the one
     * edited using the console dialog.
     * {@inheritDoc}
     * @see com.callelor.voiceartisan.ui.views.voiceconsoleview.ConsolePropertiesAction#doAction()
     */
    @Override
    protected void doAction() {
        // The old reference is passed with the new one so the view can tell which entry to
        // replace. getEditing() is whatever getSingleSelected() returned when the prompt opened.
        getView().editedConsoleReference(getEditing(), getDialogResult());
    }

}
