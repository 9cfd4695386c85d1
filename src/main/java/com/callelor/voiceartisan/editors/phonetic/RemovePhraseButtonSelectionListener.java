/*
 * Removes the phrases selected in the phrase table when its button is pressed. For each selected
 * Phonetic it deletes every entry that the provider's getSubstitutionsFor returns for that phrase.
 * It then re-sorts the list, rebuilds the superset, notifies listeners and refreshes both the
 * phrase and substitution tables.
 */
package com.callelor.voiceartisan.editors.phonetic;

import com.callelor.voiceartisan.properties.Phonetic;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * RemoveButtonSelectionListener for phrase table viewer.
 */
public class RemovePhraseButtonSelectionListener
    extends SelectionAdapter {

    private PhoneticEditor phoneticEditor;


    /**
     * Constructor.
     * @param phoneticEditor the phonetic editor
     */
    public RemovePhraseButtonSelectionListener(PhoneticEditor phoneticEditor) {
        this.phoneticEditor = phoneticEditor;
    }


    /*
     * (non-Javadoc)
     * @see org.eclipse.swt.events.SelectionAdapter
     *       #widgetSelected(org.eclipse.swt.events.SelectionEvent)
     */
    /**
     * {@inheritDoc}.
     * @param e the event that occurred
     */
    public void widgetSelected(SelectionEvent e) {
        // The selection is read from the phrase table viewer; the event itself is not used.
        ISelection selection = phoneticEditor.getPhraseTableViewer().getSelection();

        if (selection instanceof IStructuredSelection) {
            IStructuredSelection structuredSelection = (IStructuredSelection) selection;
            Iterator<Object> iterator = structuredSelection.iterator();
            PhoneticContentProvider contentProvider =
                phoneticEditor.getPhoneticContentProvider();
            while (iterator.hasNext()) {
                Object obj = iterator.next();

                if (obj instanceof Phonetic) {
                    Phonetic phonetic = (Phonetic) obj;
                    List<Phonetic> phonetics =
                        contentProvider.getSubstitutionsFor(phonetic.getPhrase());
                    // removeAll drops each element of the provider's list that equals any of the
                    // returned entries.
                    contentProvider.getPhonetics().removeAll(phonetics);
                }
            }
            // The provider updates run once after the loop, and they run even when the selection
            // is empty.
            contentProvider.sortPhonetics();
            contentProvider.updatePhoneticSuperset();
            contentProvider.notifyChange();
            phoneticEditor.getPhraseTableViewer().refresh();
            phoneticEditor.getSubstitutionTableViewer().refresh();
        }

    }
}
