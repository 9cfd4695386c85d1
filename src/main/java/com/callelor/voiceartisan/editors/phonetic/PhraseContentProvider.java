package com.callelor.voiceartisan.editors.phonetic;

import com.callelor.voiceartisan.properties.Phonetic;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * This class is responsible for providing content for the upper table in the
 * phonetic editor. These are the phrases for which we'll be setting up
 * substitutions. It also keeps track of the currently selected phonetic.
 */
public class PhraseContentProvider implements IStructuredContentProvider {

    // This is the current phonetic if a record is selected ---
    // we will filter the set of "substitution" fields by
    // what language the current phonetic is in.
    private Phonetic currentPhonetic;

    /**
     * @param currentPhonetic
     *            the current phonetic (which will determine the language to
     *            filter by).
     */
    public void setCurrentPhonetic(Phonetic currentPhonetic) {
        // Null means no phrase is selected.
        this.currentPhonetic = currentPhonetic;
    }

    /**
     *
     * @return the current phonetic.
     */
    public Phonetic getCurrentPhonetic() {
        return this.currentPhonetic;
    }

    public void dispose() {
        // There isn't anything being retained any place else.
    }

    /**
     * @param viewer
     *            is ignored.
     * @param oldInput
     *            is ignored.
     * @param newInput
     *            is ignored
     */
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        // Ignore
    }

    /**
     * @param inputElement
     *            expected to be a List of Phonetic objects.
     * @return the elements of the list, or an empty array if the input
     *         is not a List.
     */
    public Object[] getElements(Object inputElement) {
        // The elements are copied into a new list, so the returned array does not track later
        // changes to the input list.
        List<Phonetic> elements = new LinkedList<Phonetic>();
        // Any non-List input, including null, yields an empty array. Element types are not
        // checked, so the list is assumed to hold Phonetic objects.
        if (inputElement instanceof List) {
            elements.addAll((List<Phonetic>) inputElement);
        }
        return elements.toArray();
    }
}
