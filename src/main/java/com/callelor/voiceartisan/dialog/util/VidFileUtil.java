package com.callelor.voiceartisan.dialog.util;

import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.dialog.Dialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;

/**
 * Helpers for dialog (.vid) files: their naming and place rules, and reading
 * the dialogs of a project.
 */
public final class VidFileUtil {

    /** Extension of dialog files. */
    public static final String VID_EXTENSION = "vid"; //$NON-NLS-1$

    /** Project folder that holds the dialog files. */
    public static final String DIALOGS_FOLDER = "dialogs"; //$NON-NLS-1$

    private VidFileUtil() {
    }

    /**
     * A dialog file name may hold only the period of its extension.
     * 
     * @param filename the name of a dialog file
     * @return true if the name has at most one period
     */
    public static boolean validVidFilename(String filename) {
        return filename.indexOf('.') == filename.lastIndexOf('.');
    }

    /**
     * @param fullPath the workspace path of a dialog file
     * @return true if the file lies in the folder "dialogs" of its project,
     *         or below it
     */
    public static boolean vidUnderDialogsFolder(IPath fullPath) {
        return fullPath.segmentCount() > 2
            && DIALOGS_FOLDER.equals(fullPath.segment(1));
    }

    /**
     * @param project a project
     * @return the vocabulary words of all dialogs of the project
     */
    public static List<String> getAllVidVocabularyForProject(IProject project) {
        Set<String> words = new LinkedHashSet<String>();
        for (Dialog dialog : getDialogsForProject(project).values()) {
            words.addAll(dialog.getAllVocabularyWords());
        }
        return new ArrayList<String>(words);
    }

    /**
     * Loads the dialogs of the .vid files under the folder "dialogs" of a
     * project. Files that do not load are logged and left out.
     * 
     * @param project a project
     * @return the dialogs, by the workspace path of their file
     */
    public static Map<String, Dialog> getDialogsForProject(IProject project) {
        Map<String, Dialog> dialogs = new LinkedHashMap<String, Dialog>();
        IFolder folder = project.getFolder(DIALOGS_FOLDER);
        if (!folder.exists()) {
            return dialogs;
        }
        List<IFile> files = new ArrayList<IFile>();
        try {
            collectVidFiles(folder, files);
        } catch (CoreException e) {
            VoiceArtisanDialogLogger.log(e.getStatus());
            return dialogs;
        }
        ResourceSet resourceSet = new ResourceSetImpl();
        for (IFile file : files) {
            String path = file.getFullPath().toPortableString();
            try {
                Resource resource = resourceSet.getResource(
                    URI.createPlatformResourceURI(path, true), true);
                for (EObject root : resource.getContents()) {
                    if (root instanceof Dialog) {
                        dialogs.put(path, (Dialog) root);
                    }
                }
            } catch (RuntimeException e) {
                VoiceArtisanDialogLogger.log(new Status(IStatus.WARNING,
                    VoiceArtisanPlugin.PLUGIN_ID, path, e));
            }
        }
        return dialogs;
    }

    private static void collectVidFiles(IContainer container, List<IFile> files)
        throws CoreException {
        for (IResource member : container.members()) {
            if (member instanceof IContainer) {
                collectVidFiles((IContainer) member, files);
            } else if (member instanceof IFile
                && VID_EXTENSION.equals(member.getFileExtension())) {
                files.add((IFile) member);
            }
        }
    }
}
