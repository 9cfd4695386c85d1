/*
 * A voice dialog object whose typed getters read its features by name through the base class's
 * generic lookup, plus a walk that gathers the vocabulary words of all its nodes.
 */
package com.callelor.voiceartisan.dialog.impl;

import com.callelor.voiceartisan.dialog.Dialog;
import com.callelor.voiceartisan.dialog.LinkVocabulary;
import com.callelor.voiceartisan.dialog.Node;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

/**
 * A voice dialog.
 */
public class DialogImpl extends DialogObjectImpl implements Dialog {

    /**
     * @param eClass the class Dialog
     */
    public DialogImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public String getName() {
        return (String) get("name"); //$NON-NLS-1$
    }

    @Override
    public Node getStartNode() {
        return (Node) get("startNode"); //$NON-NLS-1$
    }

    @Override
    public EList<Node> getNodes() {
        return getList("nodes"); //$NON-NLS-1$
    }

    @Override
    public Set<String> getAllVocabularyWords() {
        // LinkedHashSet drops repeated words but keeps first-seen order, so vocabularies [yes, no]
        // then [no, help] give yes, no, help.
        Set<String> words = new LinkedHashSet<String>();
        for (Node node : getNodes()) {
            for (LinkVocabulary link : node.getExitVocabularyLinks()) {
                words.addAll(link.getVocabulary());
            }
        }
        return words;
    }
}
