/*
 * Stand-in for GMF's org.eclipse.gmf.runtime.notation.Diagram (GMF runtime, not on
 * Maven Central): the diagram root of a .vid file, only with what VoiceArtisan calls.
 * Its EPackage (NotationPackage) is registered, so a .vid holding a dialog and its
 * diagram loads; a Diagram is a view of its element, the dialog. A .vid with no
 * notation:Diagram root gets no diagram validation (the builder skips it).
 */
package org.eclipse.gmf.runtime.notation;

import org.eclipse.emf.ecore.EObject;

/**
 * The diagram of a model element.
 */
public interface Diagram extends EObject {

    /**
     * @return the model element the diagram shows, or null
     */
    EObject getElement();

    /**
     * @param value the model element the diagram shows
     */
    void setElement(EObject value);
}
