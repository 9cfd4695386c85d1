package com.callelor.voiceartisan.dialog;

import com.callelor.voiceartisan.dialog.impl.DialogImpl;
import com.callelor.voiceartisan.dialog.impl.LinkConditionalImpl;
import com.callelor.voiceartisan.dialog.impl.LinkDefaultImpl;
import com.callelor.voiceartisan.dialog.impl.LinkVocabularyImpl;
import com.callelor.voiceartisan.dialog.impl.NodeImpl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * The factory of the voice dialog model: creates the objects that loading a
 * .vid file, or the code, asks for.
 */
public class DialogFactory extends EFactoryImpl {

    /** The single instance of the factory. */
    public static final DialogFactory eINSTANCE = new DialogFactory();

    /*
     * (non-Javadoc)
     * @see org.eclipse.emf.ecore.impl.EFactoryImpl#create(org.eclipse.emf.ecore.EClass)
     */
    @Override
    public EObject create(EClass eClass) {
        switch (eClass.getName()) {
            case "Dialog": //$NON-NLS-1$
                return new DialogImpl(eClass);
            case "Node": //$NON-NLS-1$
                return new NodeImpl(eClass);
            case "LinkDefault": //$NON-NLS-1$
                return new LinkDefaultImpl(eClass);
            case "LinkConditional": //$NON-NLS-1$
                return new LinkConditionalImpl(eClass);
            case "LinkVocabulary": //$NON-NLS-1$
                return new LinkVocabularyImpl(eClass);
            default:
                throw new IllegalArgumentException("The class '" //$NON-NLS-1$
                    + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$
        }
    }

    /** @return a new dialog */
    public Dialog createDialog() {
        return (Dialog) create(DialogPackage.eINSTANCE.getDialog());
    }

    /** @return a new node */
    public Node createNode() {
        return (Node) create(DialogPackage.eINSTANCE.getNode());
    }

    /** @return a new default link */
    public LinkDefault createLinkDefault() {
        return (LinkDefault) create(DialogPackage.eINSTANCE.getLinkDefault());
    }

    /** @return a new conditional link */
    public LinkConditional createLinkConditional() {
        return (LinkConditional) create(DialogPackage.eINSTANCE.getLinkConditional());
    }

    /** @return a new vocabulary link */
    public LinkVocabulary createLinkVocabulary() {
        return (LinkVocabulary) create(DialogPackage.eINSTANCE.getLinkVocabulary());
    }
}
