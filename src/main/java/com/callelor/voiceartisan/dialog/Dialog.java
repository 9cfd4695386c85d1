package com.callelor.voiceartisan.dialog;

import java.util.Set;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A voice dialog: the root model object of a dialog (.vid) file, holding its
 * nodes and naming the node the dialog starts at.
 */
public interface Dialog extends EObject {

    /**
     * @return the name of the dialog
     */
    String getName();

    /**
     * @return the node the dialog starts at
     */
    Node getStartNode();

    /**
     * @return the nodes of the dialog (contained)
     */
    EList<Node> getNodes();

    /**
     * @return every vocabulary word of the vocabulary links of all nodes, in
     *         the order met
     */
    Set<String> getAllVocabularyWords();
}
