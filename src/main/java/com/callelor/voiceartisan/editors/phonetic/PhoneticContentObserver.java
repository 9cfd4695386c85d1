package com.callelor.voiceartisan.editors.phonetic;

import java.util.Observable;
import java.util.Observer;

/**
 * Observe changes in the phonetic content
 * 
 * 
 */
class PhoneticContentObserver implements Observer {
    private PhoneticEditor phoneticEditor;

    /**
     * Constructor
     * 
     * @param phoneticEditor the user interface that contains the phonetic
     *            editor
     */
    public PhoneticContentObserver(PhoneticEditor phoneticEditor) {
        this.phoneticEditor = phoneticEditor;
    }

    @Override
    public void update(Observable o, Object arg) {
        // Every content change marks the editor modified and fires a property change so listeners
        // re-query the editor's state.
        phoneticEditor.setModified(true);
        phoneticEditor.firePropertyChange(0);

    }
}
