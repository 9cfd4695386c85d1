package com.callelor.voiceartisan.tests;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * Creates workspace projects and writes their files for the tests.
 */
public final class Workspace {

    private Workspace() {
    }

    /**
     * Creates and opens a project, deleting an old one of the name (and its contents) first.
     *
     * @param name the project's name
     * @return the new, open project
     * @throws CoreException if the workspace refuses
     */
    public static IProject newProject(String name) throws CoreException {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        if (project.exists()) {
            // Forces the delete and removes the contents on disk, so a rerun starts from an empty
            // project rather than the last run's files.
            project.delete(true, true, null);
        }
        // A created project stays closed until opened, and files cannot be added to a closed
        // project.
        project.create(null);
        project.open(null);
        return project;
    }

    /**
     * Writes a UTF-8 text file of the project, creating it and its folders
     * when missing.
     *
     * @param project the project
     * @param path the file's path in the project
     * @param content the text
     * @throws CoreException if the workspace refuses
     */
    public static void write(IProject project, String path, String content) throws CoreException {
        IFile file = project.getFile(path);
        // File.create needs its folders to exist.
        mkdirs(file.getParent());
        ByteArrayInputStream in = new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
        if (file.exists()) {
            // Forced write that keeps no local history of the replaced contents.
            file.setContents(in, true, false, null);
        } else {
            file.create(in, true, null);
        }
    }

    /**
     * Creates a folder and its missing parents.
     *
     * @param container the folder (a project is left as it is)
     * @throws CoreException if the workspace refuses
     */
    public static void mkdirs(IContainer container) throws CoreException {
        // Recursion stops at the project (not an IFolder) or at a folder that exists. Parents are
        // created before their children.
        if (container instanceof IFolder && !container.exists()) {
            mkdirs(container.getParent());
            ((IFolder) container).create(true, true, null);
        }
    }
}
