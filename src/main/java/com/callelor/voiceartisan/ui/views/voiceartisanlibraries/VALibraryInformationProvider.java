package com.callelor.voiceartisan.ui.views.voiceartisanlibraries;

import com.callelor.voiceartisan.util.VALibHelper;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider for the VoiceArtisan library table: the libraries
 * contributed to the extension point com.callelor.library.
 */
public class VALibraryInformationProvider implements IStructuredContentProvider {

    /**
     * Returns the installed libraries. They are read again at each call, so
     * that a refresh of the viewer shows newly installed libraries.
     * @param inputElement the viewer input (the list of installed libraries)
     * @return the installed libraries
     */
    @Override
    public Object[] getElements(Object inputElement) {
        return VALibHelper.getInstalledVALibarayList().toArray();
    }

    /**
     * Nothing to dispose.
     */
    @Override
    public void dispose() {
        // Intentionally left blank.
    }

    /**
     * The elements are read from the extension registry: nothing to do.
     * @param viewer the viewer
     * @param oldInput the old input
     * @param newInput the new input
     */
    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        // Intentionally left blank.
    }
}
