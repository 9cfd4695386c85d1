package com.callelor.voiceartisan.dialog.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Base of the voice dialog model objects: keeps the feature values the EMF
 * way and reads them by feature name for the typed getters.
 */
public abstract class DialogObjectImpl extends DynamicEObjectImpl {

    /**
     * @param eClass the model class of the object
     */
    protected DialogObjectImpl(EClass eClass) {
        super(eClass);
    }

    /**
     * @param featureName name of a feature of the object's class
     * @return the value of the feature
     */
    protected Object get(String featureName) {
        return eGet(eClass().getEStructuralFeature(featureName));
    }

    /**
     * @param featureName name of a many-valued feature of the object's class
     * @param <T> type of the values
     * @return the live list of values of the feature
     */
    @SuppressWarnings("unchecked")
    protected <T> EList<T> getList(String featureName) {
        return (EList<T>) get(featureName);
    }
}
