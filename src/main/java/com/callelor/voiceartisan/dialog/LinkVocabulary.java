package com.callelor.voiceartisan.dialog;

import org.eclipse.emf.common.util.EList;

/**
 * A link taken when the operator speaks one of its vocabulary words.
 */
public interface LinkVocabulary extends Link {

    /**
     * @return whether the spoken word is echoed
     */
    boolean isEcho();

    /**
     * @return the vocabulary words that select the link
     */
    EList<String> getVocabulary();
}
