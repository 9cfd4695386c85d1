package com.callelor.voiceartisan.editors.phonetic;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Basic close dialog selection listener
 * 
 */
public class GenericCloseDialogSelectionListener extends SelectionAdapter {

    private Dialog addPhraseDialog;

    /**
     * Component Constructor
     * 
     * @param addPhraseDialog the parent dialog that opens this component
     */
    public GenericCloseDialogSelectionListener(Dialog addPhraseDialog) {
        this.addPhraseDialog = addPhraseDialog;
    }

    /**
     * triggers on widget selection
     * 
     * @param e selection event
     */
    public void widgetSelected(SelectionEvent e) {
        // Closes whatever JFace Dialog was passed in, on every selection and without confirmation.
        addPhraseDialog.close();
    }
}
