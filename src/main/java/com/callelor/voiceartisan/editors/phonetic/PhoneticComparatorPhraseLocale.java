package com.callelor.voiceartisan.editors.phonetic;

import com.callelor.voiceartisan.properties.Phonetic;

import java.util.Comparator;

/**
 * Comparator to compare phonetics based on phrase and locale. This is used for
 * binary search algorithm
 * 
 * 
 */
class PhoneticComparatorPhraseLocale implements Comparator<Phonetic> {
    /**
     * Compares "phrase,locale" as one string, e.g. "hi,en_US" before "hi,fr_FR". A null phrase
     * compares as the text "null".
     */
    public int compare(Phonetic p1, Phonetic p2) {
        String phraseWithLocale1 = new StringBuilder(String.valueOf(p1.getPhrase())).append(",") //$NON-NLS-1$
            .append(p1.getLocale()).toString();
        String phraseWithLocale2 = new StringBuilder(String.valueOf(p2.getPhrase())).append(",") //$NON-NLS-1$
            .append(p2.getLocale()).toString();
        return phraseWithLocale1.compareTo(phraseWithLocale2);
    }
}
