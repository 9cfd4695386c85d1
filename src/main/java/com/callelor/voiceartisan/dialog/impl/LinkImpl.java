package com.callelor.voiceartisan.dialog.impl;

import com.callelor.voiceartisan.dialog.Link;
import com.callelor.voiceartisan.dialog.Node;

import org.eclipse.emf.ecore.EClass;

/**
 * Base of the links of a voice dialog.
 */
public abstract class LinkImpl extends DialogObjectImpl implements Link {

    /**
     * @param eClass a subclass of the class Link
     */
    protected LinkImpl(EClass eClass) {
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
    public Node getOriginNode() {
        return (Node) get("originNode"); //$NON-NLS-1$
    }

    @Override
    public Node getDestinationNode() {
        return (Node) get("destinationNode"); //$NON-NLS-1$
    }
}
