/*
 * Lets the user pick a .fil file and merges its entries into the phonetic table under the editor's
 * current language. After the import it re-sorts the list, rebuilds the phrase superset, notifies
 * observers and refreshes both tables. A CoreException from the import is shown in an error dialog
 * instead.
 */
package com.callelor.voiceartisan.editors.phonetic;

import com.callelor.voiceartisan.Messages;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

/**
 * This class provides an mechanism to import phonetic entries from .fil file to
 * the project
 * 
 * 
 */
public class ImportFromFILAction extends Action {
    private PhoneticEditor phoneticEditor;

    public ImportFromFILAction(PhoneticEditor phoneticEditor) {
        this.phoneticEditor = phoneticEditor;
    }

    @Override
    public void run() {
        FileDialog fileDialog = new FileDialog(phoneticEditor.getSite().getShell(), SWT.OPEN);
        fileDialog.setFilterExtensions(new String[] { "*.fil" }); //$NON-NLS-1$
        fileDialog.setText(Messages.PhoneticTableEditor_importFileDialogTitle);

        // open() returns null when the dialog is cancelled; importPhoneticFromFIL ignores a null
        // path, so the steps after it still run on an unchanged list.
        String filePath = fileDialog.open();
        try {
            phoneticEditor.getPhoneticContentProvider().importPhoneticFromFIL(filePath,
                phoneticEditor.getLanguageContentProvider().getCurrentLanguage());
            phoneticEditor.getPhoneticContentProvider().sortPhonetics();
            phoneticEditor.getPhoneticContentProvider().updatePhoneticSuperset();
            phoneticEditor.getPhoneticContentProvider().notifyChange();
            phoneticEditor.getPhraseTableViewer().refresh();
            phoneticEditor.getSubstitutionTableViewer().refresh();
        } catch (CoreException e) {
            MessageDialog.openError(phoneticEditor.getSite().getShell(),
                Messages.PhoneticTableEditor_errorTitle, e.getLocalizedMessage());
        }

    }
}
