package com.callelor.voiceartisan.dialog.impl;

import com.callelor.voiceartisan.dialog.LinkVocabulary;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

/**
 * A vocabulary link of a node.
 */
public class LinkVocabularyImpl extends LinkImpl implements LinkVocabulary {

    /**
     * @param eClass the class LinkVocabulary
     */
    public LinkVocabularyImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public boolean isEcho() {
        return (Boolean) get("echo"); //$NON-NLS-1$
    }

    @Override
    public EList<String> getVocabulary() {
        return getList("vocabulary"); //$NON-NLS-1$
    }
}
