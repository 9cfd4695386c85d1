package com.callelor.voiceartisan.wizards.project;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider of the task parameter table: the input is the
 * list of {@link TaskParameter}s.
 */
public class ParamContentProvider implements IStructuredContentProvider {

    /**
     * @param inputElement the list of task parameters
     * @return the parameters
     */
    @Override
    public Object[] getElements(Object inputElement) {
        if (inputElement instanceof List<?>) {
            return ((List<?>) inputElement).toArray();
        }
        return new Object[0];
    }

    @Override
    public void dispose() {
        // Nothing to do.
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        // Nothing to do.
    }
}
