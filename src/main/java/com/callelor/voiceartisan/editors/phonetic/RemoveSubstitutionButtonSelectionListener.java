/*
 * Removes the entries selected in the substitution table. Each selected Phonetic is matched
 * through the provider by its own phrase and locale rather than by the current language, so a row
 * for any language can be deleted. The matching entry is removed from the provider's list. The
 * list is then re-sorted, the superset rebuilt, listeners notified and both tables refreshed.
 */
package com.callelor.voiceartisan.editors.phonetic;

import com.callelor.voiceartisan.properties.Phonetic;

import java.util.Iterator;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * RemoveSubstitutionButtonSelectionListener for substitution table viewer.
 */
public class RemoveSubstitutionButtonSelectionListener
    extends SelectionAdapter {

    private PhoneticEditor phoneticEditor;


    /**
     * Constructor.
     * @param phoneticEditor the phonetic editor
     */
    public RemoveSubstitutionButtonSelectionListener(PhoneticEditor phoneticEditor) {
        this.phoneticEditor = phoneticEditor;
    }


    /*
     * (non-Javadoc)
     * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected
     *                        (org.eclipse.swt.events.SelectionEvent)
     */
    /**
     * {@inheritDoc}.
     * @param e the event that occurred
     */
    public void widgetSelected(SelectionEvent e) {
        // The selection comes from the substitution table viewer, not from the event.
        ISelection selection = phoneticEditor.getSubstitutionTableViewer().getSelection();

        if (selection instanceof IStructuredSelection) {
            IStructuredSelection structuredSelection = (IStructuredSelection) selection;
            Iterator<Object> iterator = structuredSelection.iterator();
            PhoneticContentProvider contentProvider =
                phoneticEditor.getPhoneticContentProvider();
            while (iterator.hasNext()) {
                Object obj = iterator.next();

                if (obj instanceof Phonetic) {
                    Phonetic selectedPhonetic = (Phonetic) obj;
                    Phonetic phonetic =
                        contentProvider.getPhoneticFor(selectedPhonetic.getPhrase(),
                                                       selectedPhonetic.getLocale());
                    // At most one element, the first that equals the found entry, is removed for
                    // each selected row.
                    contentProvider.getPhonetics().remove(phonetic);
                }
            }

            // These steps run once, after the loop, even when nothing was selected.
            contentProvider.sortPhonetics();
            contentProvider.updatePhoneticSuperset();
            contentProvider.notifyChange();
            phoneticEditor.getPhraseTableViewer().refresh();
            phoneticEditor.getSubstitutionTableViewer().refresh();
        }

    }
}
