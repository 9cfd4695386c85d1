package com.callelor.voiceartisan.editors.phonetic;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The SelectionListener for the button on the page that pops up the 
 * AddPhraseDialog.
 *
 */
public class AddPhraseButtonSelectedListener extends SelectionAdapter {
    private PhoneticEditor phoneticEditor;
    
    /**
     * Default constructor.
     * @param phoneticEditor The PhoneticEditor which maintains the PhoneticModel.
     */
    public AddPhraseButtonSelectedListener(PhoneticEditor phoneticEditor) {
        this.phoneticEditor = phoneticEditor;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
            // Both table viewers are registered before open() so the create listener can refresh
            // them after each new phrase.
            AddPhraseDialog addPhraseDialog =
                new AddPhraseDialog(e.widget.getDisplay().getActiveShell(),
                                    phoneticEditor.getPhoneticContentProvider(),
                                    phoneticEditor.getLanguageContentProvider());
            addPhraseDialog.registerView(phoneticEditor.getPhraseTableViewer());
            addPhraseDialog.registerView(phoneticEditor.getSubstitutionTableViewer());
            addPhraseDialog.open();
    }
}
