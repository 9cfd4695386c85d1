package com.callelor.voiceartisan.dialog;

import org.eclipse.emf.ecore.EObject;

/**
 * A link between two nodes of a voice dialog (abstract in the model).
 */
public interface Link extends EObject {

    /**
     * @return the identifier of the link within its dialog
     */
    String getId();

    /**
     * @return the name of the link
     */
    String getName();

    /**
     * @return the node the link leaves
     */
    Node getOriginNode();

    /**
     * @return the node the link goes to
     */
    Node getDestinationNode();
}
