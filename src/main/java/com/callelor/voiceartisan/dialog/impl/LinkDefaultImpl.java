package com.callelor.voiceartisan.dialog.impl;

import com.callelor.voiceartisan.dialog.LinkDefault;

import org.eclipse.emf.ecore.EClass;

/**
 * The default link of a node.
 */
public class LinkDefaultImpl extends LinkImpl implements LinkDefault {

    /**
     * @param eClass the class LinkDefault
     */
    public LinkDefaultImpl(EClass eClass) {
        super(eClass);
    }
}
