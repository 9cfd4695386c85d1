/*
 * Stand-in for GMF's org.eclipse.gmf.runtime.notation.NotationPackage (GMF runtime, not on
 * Maven Central): only the class Diagram, with the features name, type and element, under
 * GMF's namespace URI. Registered by this bundle's plugin.xml.
 */
package org.eclipse.gmf.runtime.notation;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.impl.EPackageImpl;
import org.eclipse.gmf.runtime.notation.impl.DiagramImpl;

/**
 * The notation EPackage (subset: Diagram).
 */
public class NotationPackage extends EPackageImpl {

    /** Namespace URI of GMF notation. */
    public static final String eNS_URI = "http://www.eclipse.org/gmf/runtime/1.0.2/notation";

    /** The single instance of the package. */
    public static final NotationPackage eINSTANCE = new NotationPackage();

    private final EClass diagram;

    private NotationPackage() {
        super(eNS_URI, new EFactoryImpl() {
            @Override
            public EObject create(EClass eClass) {
                if ("Diagram".equals(eClass.getName())) {
                    return new DiagramImpl(eClass);
                }
                throw new IllegalArgumentException("The class '" + eClass.getName()
                    + "' is not a valid classifier");
            }
        });
        setName("notation");
        setNsURI(eNS_URI);
        setNsPrefix("notation");
        diagram = EcoreFactory.eINSTANCE.createEClass();
        diagram.setName("Diagram");
        getEClassifiers().add(diagram);
        for (String name : new String[] {"name", "type"}) {
            EAttribute attribute = EcoreFactory.eINSTANCE.createEAttribute();
            attribute.setName(name);
            attribute.setEType(EcorePackage.Literals.ESTRING);
            diagram.getEStructuralFeatures().add(attribute);
        }
        EReference element = EcoreFactory.eINSTANCE.createEReference();
        element.setName("element");
        element.setEType(EcorePackage.Literals.EOBJECT);
        diagram.getEStructuralFeatures().add(element);
    }

    /** @return the class Diagram */
    public EClass getDiagram() {
        return diagram;
    }

    /** @return a new diagram */
    public Diagram createDiagram() {
        return (Diagram) getEFactoryInstance().create(diagram);
    }
}
