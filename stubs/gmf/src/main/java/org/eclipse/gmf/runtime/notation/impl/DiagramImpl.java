/*
 * Stand-in for GMF's org.eclipse.gmf.runtime.notation.impl.DiagramImpl (GMF runtime, not on
 * Maven Central): a Diagram keeping its features the EMF way.
 */
package org.eclipse.gmf.runtime.notation.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;
import org.eclipse.gmf.runtime.notation.Diagram;

/**
 * A diagram.
 */
public class DiagramImpl extends DynamicEObjectImpl implements Diagram {

    /**
     * @param eClass the class Diagram
     */
    public DiagramImpl(EClass eClass) {
        super(eClass);
    }

    @Override
    public EObject getElement() {
        return (EObject) eGet(eClass().getEStructuralFeature("element"));
    }

    @Override
    public void setElement(EObject value) {
        eSet(eClass().getEStructuralFeature("element"), value);
    }
}
