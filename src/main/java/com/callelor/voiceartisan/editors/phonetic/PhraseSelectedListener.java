package com.callelor.voiceartisan.editors.phonetic;

import com.callelor.voiceartisan.properties.Phonetic;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;

/**
 * This class listens for selection events for the phrase table viewer.
 * When an event occurs, it retrieves the associated phonetic and notifies
 * the <code>PhraseContentProvider</code>.
 */
public class PhraseSelectedListener implements ISelectionChangedListener {

    private PhoneticEditor phoneticEditor;
    private List<Viewer> viewers;


    /**
     * Constructor.
     * @param editor - the phonetic editor associated with this listener
     */
    public PhraseSelectedListener(PhoneticEditor editor) {
        phoneticEditor = editor;
        viewers = new LinkedList<Viewer>();
    }


    /**
     * Retrieves the phonetic associated with the selection and notifies
     * the content provider.
     * @param event - the selection event
     * @see org.eclipse.jface.viewers.ISelectionChangedListener
     *             #selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
     */
    public void selectionChanged(SelectionChangedEvent event) {
        ISelection selection = event.getSelection();
        // Only structured selections are handled. Any other kind leaves the current phonetic and
        // the button state as they were, but the registered viewers are still refreshed below.
        if (selection instanceof StructuredSelection) {
            StructuredSelection structuredSelection = (StructuredSelection) selection;
            // With several rows selected, only the first becomes current. An empty selection
            // yields no element, so the else branch disables the buttons.
            Object element = structuredSelection.getFirstElement();
            if (element instanceof Phonetic) {
                Phonetic selectedPhrase = (Phonetic) element;
                phoneticEditor.getPhraseContentProvider().setCurrentPhonetic(selectedPhrase);
                phoneticEditor.enablePhoneticButtons(true);
            } else {
                // The current phonetic is not cleared here, so dependent viewers keep the
                // previously selected phrase.
                phoneticEditor.enablePhoneticButtons(false);
            }
        }

        // Runs on every selection change, whatever the selection held.
        for (Viewer viewer : viewers) {
            viewer.refresh();
        }
    }


    /**
     * Adds this viewer to the list of viewers.
     * @param viewer the viewer to add
     */
    public void registerViewer(Viewer viewer) {
        viewers.add(viewer);
    }

}
