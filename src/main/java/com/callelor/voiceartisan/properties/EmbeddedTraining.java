package com.callelor.voiceartisan.properties;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for an embedded training phrase: a sequence of up to five
 * vocabulary words. The word list always holds at least five entries,
 * unused ones being empty strings.
 *
 */
public class EmbeddedTraining
    extends ConfigElement
    implements Comparable<EmbeddedTraining> {

    /** Number of words of a phrase. */
    private static final int WORD_COUNT = 5;

    private final ArrayList<String> words;

    /**
     * Creates a new EmbeddedTraining instance.
     *
     * @param words - the words of the phrase; they are copied, null words
     *            become empty strings and the copy is padded to five words
     *            with empty strings.
     */
    public EmbeddedTraining(List<String> words) {
        this.words = new ArrayList<String>(WORD_COUNT);
        if (words != null) {
            for (String word : words) {
                this.words.add(word == null ? "" : word);
            }
        }
        while (this.words.size() < WORD_COUNT) {
            this.words.add("");
        }
    }

    /**
     * @return Returns the words of the phrase, as a modifiable ArrayList.
     */
    public List<String> getWords() {
        return words;
    }

    /**
     * Orders phrases by their words, one word after the other.
     *
     * @param other the phrase to compare with
     * @return a negative number, zero or a positive number as this phrase
     *         is less than, equal to or greater than the other
     */
    public int compareTo(EmbeddedTraining other) {
        List<String> otherWords = other.getWords();
        int count = Math.min(words.size(), otherWords.size());
        for (int i = 0; i < count; i++) {
            int result = compareWords(words.get(i), otherWords.get(i));
            if (result != 0) {
                return result;
            }
        }
        return words.size() - otherWords.size();
    }

    /**
     * Compares two words, a null word coming first.
     *
     * @param word1 the first word
     * @param word2 the second word
     * @return the order of the two words
     */
    private static int compareWords(String word1, String word2) {
        if (word1 == null) {
            return word2 == null ? 0 : -1;
        }
        if (word2 == null) {
            return 1;
        }
        return word1.compareTo(word2);
    }

    /**
     * {@inheritDoc}
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof EmbeddedTraining) {
            return words.equals(((EmbeddedTraining) obj).getWords());
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public int hashCode() {
        return words.hashCode();
    }
}
