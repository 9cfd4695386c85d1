/*
 * Stand-in for EMF Transaction's TransactionalEditingDomainImpl (not on Maven Central):
 * a domain attached to its resource set as an adapter, as the real one is.
 */
package org.eclipse.emf.transaction.impl;

import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

/**
 * An editing domain over a resource set.
 */
public class TransactionalEditingDomainImpl extends AdapterImpl
    implements TransactionalEditingDomain {

    private final ResourceSet resourceSet;

    /**
     * @param rset the resource set to edit; the domain attaches to it
     */
    public TransactionalEditingDomainImpl(ResourceSet rset) {
        this.resourceSet = rset;
        rset.eAdapters().add(this);
    }

    @Override
    public ResourceSet getResourceSet() {
        return resourceSet;
    }

    @Override
    public boolean isAdapterForType(Object type) {
        return type == TransactionalEditingDomain.class;
    }
}
