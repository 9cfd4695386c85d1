/*
 * Stand-in for EMF Transaction's org.eclipse.emf.transaction.TransactionalEditingDomain
 * (not on Maven Central): only Factory.INSTANCE.createEditingDomain(ResourceSet), which
 * attaches an editing domain to a resource set, and the domain's resource set.
 */
package org.eclipse.emf.transaction;

import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.transaction.impl.TransactionalEditingDomainImpl;

/**
 * An editing domain over a resource set.
 */
public interface TransactionalEditingDomain {

    /**
     * @return the resource set the domain edits
     */
    ResourceSet getResourceSet();

    /**
     * Creates editing domains.
     */
    interface Factory {

        /** The factory. */
        Factory INSTANCE = new Factory() {
            @Override
            public TransactionalEditingDomain createEditingDomain(ResourceSet rset) {
                return new TransactionalEditingDomainImpl(rset);
            }
        };

        /**
         * @param rset the resource set to edit
         * @return a new domain, attached to the resource set
         */
        TransactionalEditingDomain createEditingDomain(ResourceSet rset);
    }
}
