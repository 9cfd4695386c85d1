package com.callelor.voiceartisan.dialog;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * The EMF package of the voice dialog model stored in dialog (.vid) files.
 * Its classes are built here at first use; plugin.xml registers it globally
 * (extension point org.eclipse.emf.ecore.generated_package) through the field
 * {@link #eINSTANCE}.
 */
public class DialogPackage extends EPackageImpl {

    /** Name of the package. */
    public static final String eNAME = "dialog"; //$NON-NLS-1$

    /** Namespace URI of the package, as written in .vid files. */
    public static final String eNS_URI =
        "http://www.callelor.com/voiceartisan/dialog"; //$NON-NLS-1$

    /** Namespace prefix of the package. */
    public static final String eNS_PREFIX = "dialog"; //$NON-NLS-1$

    /** The single instance of the package. */
    public static final DialogPackage eINSTANCE = new DialogPackage();

    private EClass dialog;
    private EClass node;
    private EClass link;
    private EClass linkDefault;
    private EClass linkConditional;
    private EClass linkVocabulary;

    /**
     * Creates the package, its classes and their features, and registers it.
     */
    private DialogPackage() {
        super(eNS_URI, DialogFactory.eINSTANCE);
        setName(eNAME);
        setNsURI(eNS_URI);
        setNsPrefix(eNS_PREFIX);
        EClassifier string = EcorePackage.Literals.ESTRING;
        EClassifier bool = EcorePackage.Literals.EBOOLEAN;

        dialog = createClass("Dialog", false); //$NON-NLS-1$
        node = createClass("Node", false); //$NON-NLS-1$
        link = createClass("Link", true); //$NON-NLS-1$
        linkDefault = createClass("LinkDefault", false); //$NON-NLS-1$
        linkConditional = createClass("LinkConditional", false); //$NON-NLS-1$
        linkVocabulary = createClass("LinkVocabulary", false); //$NON-NLS-1$
        linkDefault.getESuperTypes().add(link);
        linkConditional.getESuperTypes().add(link);
        linkVocabulary.getESuperTypes().add(link);

        createAttribute(dialog, "name", string, 1, 1); //$NON-NLS-1$
        createReference(dialog, "startNode", node, 1, 1, false); //$NON-NLS-1$
        createReference(dialog, "nodes", node, 0, -1, true); //$NON-NLS-1$

        createAttribute(node, "id", string, 1, 1); //$NON-NLS-1$
        createAttribute(node, "name", string, 1, 1); //$NON-NLS-1$
        createAttribute(node, "prompt", string, 0, 1); //$NON-NLS-1$
        createAttribute(node, "priorityPrompt", bool, 0, 1); //$NON-NLS-1$
        createAttribute(node, "helpPrompt", string, 0, 1); //$NON-NLS-1$
        createAttribute(node, "methodName", string, 0, 1); //$NON-NLS-1$
        createReference(node, "exitDefaultLink", linkDefault, 0, 1, true); //$NON-NLS-1$
        createReference(node, "exitConditionalLinks", linkConditional, 0, -1, true); //$NON-NLS-1$
        createReference(node, "exitVocabularyLinks", linkVocabulary, 0, -1, true); //$NON-NLS-1$

        createAttribute(link, "id", string, 1, 1); //$NON-NLS-1$
        createAttribute(link, "name", string, 0, 1); //$NON-NLS-1$
        createReference(link, "originNode", node, 1, 1, false); //$NON-NLS-1$
        createReference(link, "destinationNode", node, 1, 1, false); //$NON-NLS-1$

        createAttribute(linkConditional, "methodName", string, 1, 1); //$NON-NLS-1$
        createAttribute(linkVocabulary, "echo", bool, 0, 1); //$NON-NLS-1$
        createAttribute(linkVocabulary, "vocabulary", string, 1, -1); //$NON-NLS-1$
    }

    private EClass createClass(String name, boolean isAbstract) {
        EClass eClass = EcoreFactory.eINSTANCE.createEClass();
        eClass.setName(name);
        eClass.setAbstract(isAbstract);
        getEClassifiers().add(eClass);
        return eClass;
    }

    private void createAttribute(EClass owner, String name, EClassifier type,
        int lower, int upper) {
        EAttribute attribute = EcoreFactory.eINSTANCE.createEAttribute();
        attribute.setName(name);
        attribute.setEType(type);
        attribute.setLowerBound(lower);
        attribute.setUpperBound(upper);
        owner.getEStructuralFeatures().add(attribute);
    }

    private void createReference(EClass owner, String name, EClass type,
        int lower, int upper, boolean containment) {
        EReference reference = EcoreFactory.eINSTANCE.createEReference();
        reference.setName(name);
        reference.setEType(type);
        reference.setLowerBound(lower);
        reference.setUpperBound(upper);
        reference.setContainment(containment);
        owner.getEStructuralFeatures().add(reference);
    }

    /** @return the class Dialog */
    public EClass getDialog() {
        return dialog;
    }

    /** @return the class Node */
    public EClass getNode() {
        return node;
    }

    /** @return the abstract class Link */
    public EClass getLink() {
        return link;
    }

    /** @return the class LinkDefault */
    public EClass getLinkDefault() {
        return linkDefault;
    }

    /** @return the class LinkConditional */
    public EClass getLinkConditional() {
        return linkConditional;
    }

    /** @return the class LinkVocabulary */
    public EClass getLinkVocabulary() {
        return linkVocabulary;
    }
}
