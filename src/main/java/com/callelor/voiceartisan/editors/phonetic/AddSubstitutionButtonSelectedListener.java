package com.callelor.voiceartisan.editors.phonetic;

import com.callelor.voiceartisan.properties.Phonetic;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The SelectionListener for the button on the page that opens the 
 * AddSubstitutionDialog.
 *
 */
public class AddSubstitutionButtonSelectedListener extends SelectionAdapter {
    private PhoneticEditor phoneticEditor;
    
    /**
     * Default constructor.
     * @param phoneticEditor The PhoneticEditor which is responsible for the PhoneticModel
     */
    public AddSubstitutionButtonSelectedListener(PhoneticEditor phoneticEditor) {
        this.phoneticEditor = phoneticEditor;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        // If we have a selected Phrase...
        if (this.phoneticEditor.getPhraseContentProvider().getCurrentPhonetic() != null) {
            // grab the text and add the dialog for that phrase.
            Phonetic currentPhonetic = this.phoneticEditor.getPhraseContentProvider().getCurrentPhonetic();
            AddSubstitutionDialog addSubstitutionDialog =
                new AddSubstitutionDialog(e.widget.getDisplay().getActiveShell(),
                                          this.phoneticEditor.getPhoneticContentProvider());
            
            // The phrase must be set before open(). createContents calls equals on it, so a null
            // phrase would throw.
            addSubstitutionDialog.setPhrase(currentPhonetic.getPhrase());
            addSubstitutionDialog.registerView(this.phoneticEditor.getPhraseTableViewer());
            addSubstitutionDialog.registerView(this.phoneticEditor.getSubstitutionTableViewer());
            addSubstitutionDialog.open();
            
        }
    }
}
