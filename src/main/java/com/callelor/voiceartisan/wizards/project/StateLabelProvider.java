package com.callelor.voiceartisan.wizards.project;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Label provider of the task state tree: the text is the state name.
 */
public class StateLabelProvider extends LabelProvider {

    /**
     * @param element a state name
     * @return the state name
     */
    @Override
    public String getText(Object element) {
        return element == null ? "" : element.toString(); //$NON-NLS-1$
    }
}
