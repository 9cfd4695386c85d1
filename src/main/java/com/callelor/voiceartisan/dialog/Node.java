package com.callelor.voiceartisan.dialog;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A node of a voice dialog: a prompt, an optional Python method to run and the
 * links leaving it.
 */
public interface Node extends EObject {

    /**
     * @return the identifier of the node within its dialog
     */
    String getId();

    /**
     * @return the name of the node
     */
    String getName();

    /**
     * @return the prompt spoken at the node
     */
    String getPrompt();

    /**
     * @return whether the prompt is a priority prompt
     */
    boolean isPriorityPrompt();

    /**
     * @return the help prompt of the node
     */
    String getHelpPrompt();

    /**
     * @return the dotted name of the Python method run at the node
     */
    String getMethodName();

    /**
     * @return the default link leaving the node, or null
     */
    LinkDefault getExitDefaultLink();

    /**
     * @return the conditional links leaving the node
     */
    EList<LinkConditional> getExitConditionalLinks();

    /**
     * @return the vocabulary links leaving the node
     */
    EList<LinkVocabulary> getExitVocabularyLinks();
}
