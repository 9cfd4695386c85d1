package com.callelor.voiceartisan.builder;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanLogger;
import com.callelor.voiceartisan.dialog.util.MethodNameUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An incremental builder designed to validate voice application interfaces
 * created using the visual editors (for dialogs).
 * 
 */
public class VoiceApplicationValidator extends IncrementalProjectBuilder {
    
    /** Constant for delete process */
    public static final int DELETE_PROCESS = 0;

    /** Constant for clean process */
    public static final int CLEAN_PROCESS = 1;

    /** Constant for build process */
    public static final int BUILD_PROCESS = 2;

    /** Constant for reset process */
    public static final int RESET_PROCESS = 3;

    /**
     * Constant for builder ID.
     */
    public static final String BUILDER_ID = "com.callelor." //$NON-NLS-1$
        + "voiceartisan.dialogFileValidator"; //$NON-NLS-1$

    /**
     * One builder instance serves every call on this validator. Each entry point calls setProject
     * before using it, so it always works on the project of the current call.
     */
    private VoiceApplicationBuilder builder = new VoiceApplicationBuilder();

    /**
     * Consolidated treatment of various process we may need to execute.
     * Currently supports:
     * <ul>
     *     <li>Deleting the audit markers</li>
     *     <li>Cleaning a resource</li>
     *     <li>Building and validating a resource</li>
     * </ul>
     * Any other process constant is ignored.
     * 
     * @param process - constant defining the process to perform
     * @param resource - the resource or project to perform the process on
     * 
     * @throws CoreException if a resource access problem is encountered
     */
    private void executeProcess(int process, IResource resource) throws CoreException {
        // DELETE ignores the resource argument and clears the markers of whichever project was
        // last passed to setProject. RESET_PROCESS matches no branch and does nothing here.
        if (process == DELETE_PROCESS) {
            builder.deleteAuditMarkers();
        } else if (process == CLEAN_PROCESS) {
            builder.cleanResource(resource);
            
        } else if (process == BUILD_PROCESS) {
            builder.buildResource(resource);
        }
    }
    
    /**
     * Method to delete the audit markers for the dialog builder.
     * 
     * @param project project
     */
    public void deleteAuditMarkers(IProject project) {
        // Failures are logged and not rethrown, so callers never learn whether the markers were
        // removed.
        try {
            builder.setProject(project);
            builder.deleteAuditMarkers();
        } catch (Exception e) {
            VoiceArtisanLogger.logError(
                Messages.VoiceApplicationValidator_errorDeletingDiagramMarkers,
                e);
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.resources.IncrementalProjectBuilder#clean(org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    protected void clean(IProgressMonitor monitor) throws CoreException {
        try {
            // Guard before setProject, so a missing or closed project leaves the builder's
            // previous project in place.
            if (getProject() == null || !getProject().isAccessible()) {
                // The project is missing or not accessible; nothing to clean.
                return;
            }
            builder.setProject(getProject());
            //Get all project resources
            List<IResource> resources = getAllResources(getProject());
            // Each resource is cleaned before the project-wide marker delete, and the autocomplete
            // cache is dropped last.
            cleanResources(resources, monitor);
            executeProcess(DELETE_PROCESS, getProject());
            MethodNameUtil.removeAuoCompleteCache(getProject());
        } catch (Exception e) {
            VoiceArtisanLogger.logError(Messages.VoiceApplicationValidator_errorCleaningApplication,
                e);
            
        }
    }
    
    /**
     * Loop through resources and clean each
     * 
     * @param resources - IResources to be cleaned
     * @param monitor - a progress monitor
     * @throws CoreException when a clean error occurs
     */
    private void cleanResources(List<IResource> resources, IProgressMonitor monitor)
    throws CoreException {
        // Now clean each resource
        for (IResource resource : resources) {
            executeProcess(CLEAN_PROCESS, resource);
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.resources.IncrementalProjectBuilder#build(int, java.util.Map, org.eclipse.core.runtime.IProgressMonitor)
     */
    @SuppressWarnings("unchecked")
    @Override
    protected IProject[] build(int kind, Map args, IProgressMonitor monitor)
    throws CoreException {

        try {
            // Only FULL_BUILD rebuilds everything. Every other kind works from the resource delta
            // since the last build.
            if (kind == FULL_BUILD) {
                fullBuild(monitor);
            } else {
                IResourceDelta delta = getDelta(getProject());
                incrementalBuild(delta, monitor);
            }
        } catch (Exception e) {
            
           // Build errors are logged and never propagated, so the platform always sees a completed
           // build.
           VoiceArtisanLogger.logError(Messages.VoiceApplicationValidator_errorValidatingDialogs,
                e);
        }
        
        // Returning null means no other project is of interest, so no deltas for other projects
        // are requested on the next build.
        return null;
    }

    /**
     * Perform an incremental build of the changed resources, recursing into
     * affected children.
     * 
     * @param delta - the changed resources
     * @param monitor - a progress monitor
     * 
     * @throws CoreException when a build error occurs
     */
    protected void incrementalBuild(IResourceDelta delta, IProgressMonitor monitor) throws CoreException {
        
        // Issued once per recursion level, before any resource at that level is built.
        executeProcess(RESET_PROCESS, null);

        // A changed Python file directly under "src" invalidates the auto complete cache
        for (int i = 0; i < delta.getAffectedChildren().length; i++) {
            IResource resource = delta.getAffectedChildren()[i].getResource();
            // Only a .py file whose parent is exactly "src" matches. For example "src/a.py"
            // matches but "src/pkg/a.py" does not. The break drops the cache at most once per
            // level.
            if (resource instanceof IFile && resource.getName().endsWith(".py") && resource.getParent().getProjectRelativePath().toString().equals("src")) {
                MethodNameUtil.removeAuoCompleteCache(getProject());
                break;
            }
        }
        
        // Set again on each recursive call, since the shared builder may have been repointed
        // between calls.
        builder.setProject(getProject());
        for (int i = 0; i < delta.getAffectedChildren().length; i++) {
            IResource resource = delta.getAffectedChildren()[i].getResource();
            // getAffectedChildren() with no arguments includes added, removed and changed
            // children, so removed resources are passed to buildResource too.
            executeProcess(BUILD_PROCESS, resource);
            // Depth first: a parent is built before the children in its own delta, and the
            // recursion stops where a child has no affected children.
            if (delta.getAffectedChildren()[i].getAffectedChildren().length > 0) {
                incrementalBuild(delta.getAffectedChildren()[i], monitor);
            }
        }
    }

    /**
     * Perform a full build: clean all project resources, then build each one.
     * 
     * @param monitor the progress monitor
     * @throws CoreException when a build error occurs
     */
    protected void fullBuild(IProgressMonitor monitor) throws CoreException {
        // A full build always drops the cache, unlike the incremental path, which drops it only
        // for .py changes directly under "src".
        MethodNameUtil.removeAuoCompleteCache(getProject());

        builder.setProject(getProject());
        //Get all project resources
        List<IResource> resources = getAllResources(getProject());
        // Every resource is cleaned before any is built, using the same list for both passes.
        cleanResources(resources, monitor);
        executeProcess(RESET_PROCESS, null);        
        // Now process each resource
        for (IResource resource : resources) {
            executeProcess(BUILD_PROCESS, resource);
            // The task name is set after the resource is built, so it shows the last finished
            // resource.
            monitor.setTaskName(resource.getFullPath().toOSString());
        }
    }

    /**
     * Recursive method to gather the project and all files within it.
     * Folders are traversed but not included in the result.
     * 
     * @param resource the resource to inspect, used to determine instanceof
     *        type
     * @return a list of the gathered resources
     * @throws CoreException when project member resources cannot be accessed
     */
    private List<IResource> getAllResources(IResource resource)
        throws CoreException {

        // Result order is the project first, then files depth first in the order members() returns
        // them. For example, a project P holding folder src/a.py and file b.txt gives [P, a.py,
        // b.txt]. Any other resource type gives an empty list.
        List<IResource> resources = new ArrayList<IResource>();
        if (resource instanceof IProject) {
            resources.add(resource);
            IResource[] members = ((IProject) resource).members();
            for (int i = 0; i < members.length; i++) {
                resources.addAll(getAllResources(members[i]));
            }
        } else if (resource instanceof IFolder) {
            IResource[] members = ((IFolder) resource).members();
            for (int i = 0; i < members.length; i++) {
                resources.addAll(getAllResources(members[i]));
            }
        } else if (resource instanceof IFile) {
            resources.add(resource);
        }

        return resources;
    }
    
    /**
     * @param project
     *            the project to add the dialog validator to.
     */
    public static void addBuilderToProject(IProject project) {
        updateProjectBuilder(project, true);
    }
    
    /**
     * @param project
     *            the project to remove the dialog validator from.
     */    
    public static void removeBuilderFromProject(IProject project) {
        updateProjectBuilder(project, false);
    }
    
    /**
     * @param project
     *            the project to modify
     * @param bAdd
     *            true if we are adding the validator, false if we are removing
     */
    private static void updateProjectBuilder(IProject project,
        boolean bAdd) {
        // Closed projects are left untouched, since their description cannot be edited.
        if (!project.isOpen()) {
            return;
        }
       
        IProjectDescription description = null;
        try {
            // If the description cannot be read, the failure is logged and the project is left
            // unchanged.
            description = project.getDescription();
        } catch (CoreException e) {
            VoiceArtisanLogger.logError(e);
            return;
        }

        // See if the dialog builder is already there
        int index = -1;
        ICommand[] cmds = description.getBuildSpec();
        // Only the first matching command is found, so a removal deletes just that one entry.
        // Adding when one already exists does nothing.
        for (int i = 0; i < cmds.length; i++) {
            if (cmds[i].getBuilderName().equals(BUILDER_ID)) {
                index = i;
                break;
            }
        }
        
        // If we were removing the builder, and it wasn't there, we are done
        if (index == -1 && !bAdd) {
            return;
        }
        // If we were adding the builder, and it was there, we are done
        if (index != -1 && bAdd) {
            return;
        }
        
        // The commands are copied into an ArrayList because Arrays.asList is fixed size and cannot
        // be added to or removed from.
        List<Object> newCmds = new ArrayList<Object>();
        newCmds.addAll(Arrays.asList(cmds));
        if (bAdd) {
            ICommand newCmd = description.newCommand();
            newCmd.setBuilderName(BUILDER_ID);
            // The new command is appended, so the validator runs after the builders already
            // configured.
            newCmds.add(newCmd);
        } else {
            // index is an int, so the positional remove(int) overload is chosen, not
            // remove(Object).
            newCmds.remove(index);
        }
        description.setBuildSpec(newCmds
            .toArray(new ICommand[newCmds.size()]));
        try {
            // Passing a null monitor means no progress is reported. A failure is logged and the
            // description change is lost.
            project.setDescription(description, null);
        } catch (CoreException e) {
            VoiceArtisanLogger.logError(e);
            return;
        }
    }
}
