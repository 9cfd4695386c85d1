package com.callelor.voiceartisan.util;

import com.callelor.voiceartisan.VoiceArtisanPlugin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.osgi.framework.Bundle;

/**
 * Provides very useful methods for project projects and file operations.
 *
 */
public final class FilenameUtil {

    public static final String VAFFER_EXTENSION = ".vaf";

    public static final String PYTHON_EXTENSION = ".py";

    /**
     * Constructor: Private constructor for util.
     */
    private FilenameUtil() { }

    /**
     * Checks the filename against the regex pattern used for the vad.
     * @param filename the filename to check
     * @return true if the filename is valid, false if not
     */
    public static boolean isValidVadFilename(String filename) {
        // The first character may not be a dash, dot or dollar sign; no character may be
        // one of \ / " * : < > ? |
        return filename.matches("^[^\\\\\\/\\\"\\*\\:\\<\\>\\?\\|\\-\\.\\$][^\\\\\\/\\\"\\*\\:\\<\\>\\?\\|]*$");
    }

    /**
     * @param name the package name check
     * @return true if the name is valid
     */
    public static boolean isValidPythonName(String name) {
        // The first character must be an ASCII letter or an underscore, and the rest letters,
        // digits or underscores. For example "_x1" passes, while "1x", "a-b" and "" fail.
        return name.matches("^[_A-Za-z][_A-Za-z0-9]*$");
    }

    /**
     * Returns the all the <code>IPath</code> to the referenced projects. Includes the starting
     * project passed in.
     * @param startProject The starting <code>IProject</code>
     * @param projects The list used to store the projects <code>IPath</code>s.
     * @throws CoreException Handles the exception related to the project
     */
    public static void getAllProjectPaths(IProject startProject, List<String> projects) throws CoreException {
        // LinkedHashMap keeps discovery order, so the start project comes first and each project's
        // direct references come before the projects found from them.
        Map<String, String> temp = new LinkedHashMap<String, String>();
        // The values hold the reference chains. This overload discards them and keeps only the
        // paths.
        getAllProjectPaths(startProject, temp, "");
        for (Map.Entry<String, String> project : temp.entrySet()) {
            projects.add(project.getKey());
        }
    }

    /**
     * Iterates through the startProject to find referenced projects. Includes the starting
     * project passed in.
     * @param startProject The starting <code>IProject</code>
     * @param projects The map used to store the projects <code>IPath</code>s.
     * @throws CoreException The exception related to the project
     */
    public static void getAllProjectPaths(IProject startProject, Map<String, String> projects) throws CoreException {
        getAllProjectPaths(startProject, projects, "");
    }

    /**
     * Iterates through the startProject to find referenced projects. Includes the starting
     * project passed in.
     * @param startProject The starting <code>IProject</code>
     * @param projects The map used to store the projects <code>IPath</code>s.
     * @param callingProjects The chain of projects that led to this project.
     * @throws CoreException The exception related to the project
     */
    public static void getAllProjectPaths(IProject startProject, Map<String, String> projects, String callingProjects)
            throws CoreException {

        // Names are joined with "|". For example, a calling chain "|A" and project B give "|A|B",
        // and the top-level project gets "|B".
        String ph = callingProjects + "|" + startProject.getName();

        // Add self
        {
            String path = startProject.getLocation().toPortableString();

            // The first chain recorded for a path is kept. Later routes to the same project do not
            // overwrite it.
            if (!projects.containsKey(path)) {
                projects.put(path, ph);
            }
        }

        // Add projects referenced by self
        IProject[] refs = startProject.getReferencedProjects();

        // Only references newly recorded here are followed. Paths that are already known are
        // skipped, which ends the recursion on reference cycles.
        List<IProject> notAdded = new ArrayList<IProject>();

        for (int i = 0; i < refs.length; i++) {
            // Closed or missing referenced projects are left out, and their own references are not
            // followed.
            if (refs[i].isAccessible()) {
                String path = refs[i].getLocation().toPortableString();
                if (!projects.containsKey(path)) {
                    projects.put(path, ph + "|" + refs[i].getName());
                    notAdded.add(refs[i]);
                }
            }
        }

        // All direct references are recorded before recursing, so a project found here is not
        // recorded again deeper with a longer chain.
        for (IProject project : notAdded) {
            getAllProjectPaths(project, projects, ph);
        }
    }

    /**
     * Returns true if the given String represents a valid file path.
     * @param folder The String representing a file path
     * @return True if the parameter is a valid file/folder path, false otherwise.
     */
    public static boolean isFolderValid(String folder) {
        if (folder == null) {
            return false;
        }

        File f = new File(folder);

        // Any existing path is accepted, whether it is a file or a directory.
        if (f.exists()) {
            return true;
        }

        // doesn't exist, so try to create it and delete it again
        try {
            // Creating and then deleting an empty file tests the path. A missing parent directory
            // or an unusable name makes this return false or throw.
            boolean created = f.createNewFile();
            if (created) {
                f.delete();
            }
            return created;

        } catch (IOException e) {
            return false;
        }
    }


    /**
     * Checks if a file can be created in a given folder.
     * @param parent The parent directory.
     * @param name Then name for the file.
     * @return <code>True</code> if name is a valid file or none-existing.
     */
    public static boolean isCreatable(File parent, String name) {

        if (parent == null || name == null) {
            return false;
        }

        File f = new File(parent, name);

        // Unlike isFolderValid, an existing file makes the name not creatable.
        if (f.exists()) {
            return false;
        } else {
            // doesn't exist, so try to create it and delete it again
            try {
                // The probe file is created before the parent check. With parent "/p", a name like
                // "sub/x" or "../x" is created and deleted, then rejected because getParent()
                // gives "/p/sub" or "/p/.." instead of "/p".
                boolean created = f.createNewFile();
                if (created) {
                    f.delete();
                }
                // The name must not point outside of the parent directory.
                if (f.getParent().equals(parent.getPath())) {
                    return created;
                } else {
                    return false;
                }

            } catch (IOException e) {
                return false;
            }
        }
    }

    /**
     * Attempts to locate a resource file in the workspace and return a reference
     * to it. The file should not be null.
     * @param f The file
     * @return An IFile object
     */
    public static IFile fileToIFile(File f) {
        String p = f.getPath();
        IPath path = new Path(p);

        // Returns null when the path does not lie inside the workspace.
        return ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(path);
    }

    /**
     * Returns the path to the specified Plugin.
     * @param bundleId The bundle ide
     * @return The path to the plugin.
     * @throws CoreException if the bundle file cannot be located
     */
    public static String getPluginPath(String bundleId) throws CoreException {
        try {
            Bundle bundle = Platform.getBundle(bundleId);
            return FileLocator.getBundleFile(bundle).getAbsolutePath();
        } catch (IOException e) {
            // The IOException is wrapped so callers only need to handle CoreException.
            throw VoiceArtisanPlugin.createCoreException(e, e.getLocalizedMessage());
        }
    }
    
  
    
    /**
     * Brings the editor already showing the given IFile to the top, or opens
     * the file in the given editor.
     * @param file the IFile to open
     * @param editorId the eclipse editor used in opening the file.
     * @return The editor part, null if it could not be opened
     */
    public static IEditorPart openEditor(IFile file, String editorId) {

        IEditorPart editor = null;
        IEditorInput input = new FileEditorInput(file);
        IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IWorkbenchPage page = win.getActivePage();

        // With no active page, nothing is opened and null is returned.
        if (page != null) {
            // An editor already open for this file is brought to the top, even if it is not
            // editorId.
            if ((editor = page.findEditor(input)) != null) {
                page.bringToTop(editor);
            } else {
                try {
                    editor = page.openEditor(input, editorId);
                } catch (PartInitException e) {
                    // editor stays null
                }
            }
        }

        return editor;
    }
}
