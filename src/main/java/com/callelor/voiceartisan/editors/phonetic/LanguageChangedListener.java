package com.callelor.voiceartisan.editors.phonetic;

import java.util.Locale;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Listens to the language combo of the phonetic editor: makes the chosen
 * language the current and preferred one and refreshes both tables.
 */
public class LanguageChangedListener implements ISelectionChangedListener {

    private PhoneticEditor phoneticEditor;

    /**
     * Constructor.
     * @param editor - the phonetic editor associated with this listener
     */
    public LanguageChangedListener(PhoneticEditor editor) {
        phoneticEditor = editor;
    }

    /**
     * Sets the selected locale as current language and saves it as preferred.
     * @param event - the selection event
     */
    public void selectionChanged(SelectionChangedEvent event) {
        Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
        if (element instanceof Locale) {
            Locale locale = (Locale) element;
            phoneticEditor.getLanguageContentProvider().setCurrentLanguage(locale);
            LanguageContentProvider.savePreferredLanguage(phoneticEditor.getProject(), locale);
            phoneticEditor.getPhraseTableViewer().refresh();
            phoneticEditor.getSubstitutionTableViewer().refresh();
        }
    }
}
