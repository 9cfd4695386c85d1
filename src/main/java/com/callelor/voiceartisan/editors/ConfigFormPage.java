package com.callelor.voiceartisan.editors;

import com.callelor.voiceartisan.VoiceArtisanLogger;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;

/**
 * Base class for the configuration form pages.
 *
 */
public abstract class ConfigFormPage extends FormPage {

    /**
     * Constructor for ConfigFormPage.
     * @param editor - the form editor that contain us.
     * @param id - the id of this form page
     * @param title - title of this form page.
     */
    public ConfigFormPage(FormEditor editor, String id, String title) {
        super(editor, id, title);
    }

    /**
     * Helper routine to get referenced projects recursively.
     * @param sourceProject project
     * @return list of projects
     */
    protected List<IProject> getReferencedProjects(IProject sourceProject) {
        // The contains check also stops cycles: with A referencing B and B referencing A, A is
        // added once and recursion ends. The source project can appear in the result this way.
        List<IProject> refProjectsList  = new ArrayList<IProject>();
        try {
            IProject[] refProjects = sourceProject.getReferencedProjects();
            for (IProject refProject : refProjects) {
                // Inaccessible projects are skipped, and their own references are not followed.
                if (refProject.isAccessible() && !refProjectsList.contains(refProject)) {
                    refProjectsList.add(refProject);
                    addReferencedProjects(refProject, refProjectsList);
                }
            }
        } catch (CoreException e) {
            // Projects gathered before the failure are still returned.
            VoiceArtisanLogger.logError("Couldn't get referenced projects", e);
        }
        return refProjectsList;
    }

    /**
     * Depth-first; a CoreException is left to the caller.
     */
    private void addReferencedProjects(IProject project, List<IProject> list) throws CoreException {
        for (IProject refProject : project.getReferencedProjects()) {
            if (refProject.isAccessible() && !list.contains(refProject)) {
                list.add(refProject);
                addReferencedProjects(refProject, list);
            }
        }
    }
}
