package com.callelor.voiceartisan.dialog.impl;

import com.callelor.voiceartisan.dialog.LinkConditional;

import org.eclipse.emf.ecore.EClass;

/**
 * A conditional link of a node.
 */
public class LinkConditionalImpl extends LinkImpl implements LinkConditional {

    /**
     * @param eClass the class LinkConditional
     */
    public LinkConditionalImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public String getMethodName() {
        return (String) get("methodName"); //$NON-NLS-1$
    }
}
