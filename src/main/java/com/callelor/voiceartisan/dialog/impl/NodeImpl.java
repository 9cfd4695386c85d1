/*
 * A dialog node whose getters each read one feature of the Node class by name; single-valued
 * features come back as the stored value, many-valued link features as the object's live lists, so
 * adding to those lists changes the node itself.
 */
package com.callelor.voiceartisan.dialog.impl;

import com.callelor.voiceartisan.dialog.LinkConditional;
import com.callelor.voiceartisan.dialog.LinkDefault;
import com.callelor.voiceartisan.dialog.LinkVocabulary;
import com.callelor.voiceartisan.dialog.Node;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

/**
 * A node of a voice dialog.
 */
public class NodeImpl extends DialogObjectImpl implements Node {

    /**
     * @param eClass the class Node
     */
    public NodeImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public String getId() {
        return (String) get("id"); //$NON-NLS-1$
    }

    @Override
    public String getName() {
        return (String) get("name"); //$NON-NLS-1$
    }

    @Override
    public String getPrompt() {
        return (String) get("prompt"); //$NON-NLS-1$
    }

    @Override
    public boolean isPriorityPrompt() {
        // Unboxes the stored Boolean; priorityPrompt may be unset, in which case EMF yields the
        // EBoolean default false.
        return (Boolean) get("priorityPrompt"); //$NON-NLS-1$
    }

    @Override
    public String getHelpPrompt() {
        return (String) get("helpPrompt"); //$NON-NLS-1$
    }

    @Override
    public String getMethodName() {
        return (String) get("methodName"); //$NON-NLS-1$
    }

    @Override
    public LinkDefault getExitDefaultLink() {
        // Null when the node has no default link, since exitDefaultLink allows zero values.
        return (LinkDefault) get("exitDefaultLink"); //$NON-NLS-1$
    }

    @Override
    public EList<LinkConditional> getExitConditionalLinks() {
        return getList("exitConditionalLinks"); //$NON-NLS-1$
    }

    @Override
    public EList<LinkVocabulary> getExitVocabularyLinks() {
        return getList("exitVocabularyLinks"); //$NON-NLS-1$
    }
}
