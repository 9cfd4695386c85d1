package com.callelor.voiceartisan.editors.phonetic;

import com.callelor.voiceartisan.properties.Phonetic;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Class filters the phonetic based on current phrase.
 */
public class SubstitutionTableFilter  extends ViewerFilter {

    private PhraseContentProvider phraseContentProvider;


    /**
     * Constructor.
     * @param phraseContentProvider the phrase content provider
     */
    public SubstitutionTableFilter(
            PhraseContentProvider phraseContentProvider) {

        this.phraseContentProvider = phraseContentProvider;

    }

    /** {@inheritDoc}
     * @param viewer the viewer
     * @param parentElement the parent element
     * @param element the element
     * @return the result
     *
     */
    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {
        // With no current phonetic nothing passes, so the table stays empty until a phrase is
        // selected.
        Phonetic currentPhonetic = phraseContentProvider.getCurrentPhonetic();

        String phrase;
        boolean matches = false;

        if (currentPhonetic != null) {
            phrase = currentPhonetic.getPhrase();

            if (element instanceof Phonetic) {
                Phonetic phonetic = (Phonetic) element;
                // Matches by exact phrase only, so entries for every locale of that phrase are
                // shown.
                if (phonetic.getPhrase().equals(phrase)) {
                    matches = true;
                }
            }
        }

        return matches;
    }
}
