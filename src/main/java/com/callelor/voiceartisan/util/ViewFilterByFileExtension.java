package com.callelor.voiceartisan.util;

import com.callelor.voiceartisan.VoiceArtisanLogger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * This class will display only the files with the given extension in the tree.
 *
 */
public class ViewFilterByFileExtension extends ViewerFilter {

    /**
     * A null extension means files and folders are never selected.
     */
    private String extension = "";

    private boolean onlyVoiceProjects = false;
    
    /**
     * Constructor for ViewFilterByFileExtension.
     * @param exention The file extension to filter on.
     */
    public ViewFilterByFileExtension(String exention) {
        // onlyVoiceProjects stays false, so projects are shown according to their contents.
        extension = exention;
    }

    /**
     * Constructor for ViewFilterByFileExtension.
     * @param extension The file extension to filter on.
     * @param onlyVoiceProjects filter for Voice Nature projects.
     */
    public ViewFilterByFileExtension(String extension, boolean onlyVoiceProjects) {
        this.extension = extension;
        this.onlyVoiceProjects = onlyVoiceProjects;
    }
    
    /**
     * ViewFilterByFileExtension used to filter projects.
     * @param onlyVoiceProjects filter for Voice Nature projects.
     */
    public ViewFilterByFileExtension(boolean onlyVoiceProjects) {
        // Without an extension, the filter only makes sense for selecting projects by nature.
        this.extension = null;
        this.onlyVoiceProjects = onlyVoiceProjects;
    }

    /**
     * {@inheritDoc}
     * @see org.eclipse.jface.viewers.ViewerFilter#select(
     *     org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
     */
    public boolean select(Viewer viewer, Object parentElement, Object element) {
        if (element instanceof IResource) {
            IResource resource = (IResource) element;
            
            /*
             * Check the instance of the object
             * 1. if it is a file then check it's file extension
             * 2. if it is a folder then recursively check if one of its files have the specified extension.
             * 3. if it is a project then check if this is a voiceProject. Which would be true
             *    when onlyVoiceProjects is set to true. Otherwise check if one of its files have the specified 
             *    extension.
             * 4. If it is none of the above types, then we will return false.
             */
            if (extension != null && (resource instanceof IFile) && resource.getName().endsWith(extension)) {
                // endsWith matches a plain suffix, so "xml" would also match "fooxml". Include the
                // dot to match only the extension.
                return true;
            // Check if it is a folder
            } else if (extension != null && resource instanceof IFolder) {
                try {
                    return containsExtension(((IFolder)resource).members());
                // Couldn't get the members
                } catch (CoreException e) {
                    // After a failure the folder falls through to the project check, which fails,
                    // so the folder is hidden.
                    VoiceArtisanLogger.logWarning("Core exception occured retrieving xml files from Project folders" + e.getMessage());
                }
            }
            // Check if it is a project
            if (resource instanceof IProject) {
                try {
                    // hasNature throws for closed projects, so they are logged and hidden.
                    boolean hasNature = 
                        ((IProject)resource).hasNature("com.callelor.voiceartisan.voiceApplicationNature");
                    
                    // If it has the nature and we are only trying to find Voice projects, then return true
                    if (hasNature && onlyVoiceProjects) {
                        return true;
                    // If it is not a voiceProject, then return false.      
                    } else if (!hasNature && onlyVoiceProjects) {
                        return false;
                    // This would occur only if onlyVoiceProjects is set to false.
                    } else {
                        // The nature is ignored here. The project shows only if it contains a
                        // matching file somewhere inside.
                        return containsExtension(((IProject)resource).members());
                    }
                } catch (CoreException e) {
                    VoiceArtisanLogger.logWarning("Core exception occured retrieving xml files from Project" + e.getMessage());
                }
            
            }
        }
        // Default to NOT showing the element
        return false;
    }

    /**
     * Checks recurisvely through the array of resources to see if the resource contains files with
     * the specified extension. This should be used if the resource that is being passed in is a 
     * container.
     * @param resources <code>IResource</code> Array that is being passed in.
     * @return True if the resources do contain files with the specified extension.
     * @throws CoreException Exception thrown by IFolder.members()
     */
    private boolean containsExtension(IResource[] resources) throws CoreException {
        // Walks the whole subtree until the first match. Folders with no matching files, including
        // empty ones, give false.
        for (int i = 0; i < resources.length; i++) {
            if (resources[i] instanceof IFile && resources[i].getName().endsWith(extension)) {
                return true;
            } else if (resources[i] instanceof IFolder 
                    && containsExtension(((IFolder)resources[i]).members())) {
                return true;
            }
        }
        return false;
    }
}
