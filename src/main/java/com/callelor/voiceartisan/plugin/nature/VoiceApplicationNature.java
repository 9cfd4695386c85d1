package com.callelor.voiceartisan.plugin.nature;

import com.callelor.voiceartisan.VoiceArtisanLogger;
import com.callelor.voiceartisan.builder.VoiceApplicationValidator;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Project nature of voice application projects.
 */
public class VoiceApplicationNature 
    implements IVoiceApplicationNature, IResourceChangeListener {
    
    /** Unique identifer for the Voice Application nature. */
    public static final String VOICE_APP_NATURE_ID = 
        "com.callelor.voiceartisan.voiceApplicationNature";
    
    /** Unqualified name of the Voice Application nature. */
    public static final String VOICE_APP_NATURE_NAME = "voiceApplicationNature";

//  Store is just a wrapper around the underlying property set. This class
//  exists so we can add utility functions (and reduce clutter in this class).
    private IVoiceApplicationNatureStore propertyStore;    

    /**
     * Get the underlying property store that holds the project's properties.
     *  
     * @return The property store that holds the project's properties.
     */
    public IVoiceApplicationNatureStore getPropertyStore() {
        return propertyStore;
    }
    
    private IProject project;
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.core.resources.IProjectNature#getProject()
     */
    @Override
    public IProject getProject() {
        return project;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.resources.IProjectNature
     *         #setProject(org.eclipse.core.resources.IProject)
     */
    public void setProject(IProject v) {
        // Same monitor as the synchronized resourceChanged, so a store reload cannot run while the
        // project is being attached or detached.
        synchronized (this) {
            if (v == null) {
                // Detaching twice does nothing, so the listener is removed only once.
                if (this.project == null) {
                    // Already detached, nothing to do.
                    return;
                }
                // After this the nature no longer reloads its store on resource changes.
                ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
                this.project = null;
                // The property accessors below need an attached project, because propertyStore is
                // null before attach and after detach.
                this.propertyStore = null;
            } else {
                this.project = v;
                // The listener is registered before the store is loaded. Events wait on this
                // monitor, so none sees a half-set nature.
                this.project.getWorkspace().addResourceChangeListener(this);
                // propertyStore is a cache            
                propertyStore = VoiceApplicationNatureStore.loadFromFile(v);
            }
        }
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.core.resources.IProjectNature#configure()
     */
    public void configure() throws CoreException {
        //  Add builder to all new Voice App Projects.
        VoiceApplicationValidator.addBuilderToProject(project);
        //  Run a full validation build in the background.
        new Job("Dialog File Validator") {

            /*
             * (non-Javadoc)
             * @see 
             * org.eclipse.core.runtime.jobs.Job#run(
             * org.eclipse.core.runtime.IProgressMonitor)
             */
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                // Runs on the job's thread, so configure returns before validation ends. Build
                // failures are only logged, and the job always reports OK.
                try {
                    project.build(
                        IncrementalProjectBuilder.FULL_BUILD, 
                        "com.callelor.voiceartisan.dialogFileValidator", 
                        null, monitor);
                } catch (CoreException e) {
                    VoiceArtisanLogger.logError(e);
                }
                return Status.OK_STATUS;
            }

        }.schedule();
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.core.resources.IProjectNature#deconfigure()
     */
    public void deconfigure() throws CoreException {
        // Undoes configure: the validator builder is detached and its audit markers are cleared.
        VoiceApplicationValidator.removeBuilderFromProject(project);
        new VoiceApplicationValidator().deleteAuditMarkers(project);
    }

    /**
     * Adds the Voice Application nature to the project.
     * 
     * @param project The project to add nature to.
     * @param monitor Progress monitor.
     * @return The Voice Application nature on the project.
     * @throws CoreException If an error occurs.
     */
    public static synchronized IVoiceApplicationNature addNature(IProject project, 
        IProgressMonitor monitor) throws CoreException {

        // Null or closed projects give null rather than an exception, because description and
        // nature queries need an open project.
        if (project == null || !project.isOpen()) {
            return null;
        }

        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }

        IProjectDescription desc = project.getDescription();
        // The ID is prepended only when missing, so repeated calls never duplicate it. Example:
        // ["a", "b"] becomes [VOICE_APP_NATURE_ID, "a", "b"].
        if (!project.hasNature(VOICE_APP_NATURE_ID)) {
            String[] natures = desc.getNatureIds();
            String[] newNatures = new String[natures.length + 1];
            newNatures[0] = VOICE_APP_NATURE_ID;
            System.arraycopy(natures, 0, newNatures, 1, natures.length);
            desc.setNatureIds(newNatures);
            // Writing the description is what makes the workspace create the nature, which sets
            // its project and calls configure.
            project.setDescription(desc, monitor);
        }
        IProjectNature n = project.getNature(VOICE_APP_NATURE_ID);
        // Also covers a null nature, for example when it could not be created.
        if (n instanceof VoiceApplicationNature) {
            return (VoiceApplicationNature) n;
        }
        return null;
    }

    
    /**
     * Returns all Voice Application natures in the workspace.
     * 
     * @return A list of all Voice Application natures in the workspace.
     */
    public static List<IVoiceApplicationNature> getAllVoiceApplicationNatures() {
        List<IVoiceApplicationNature> natures = new ArrayList<IVoiceApplicationNature>();
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        // Closed projects and projects without the nature give null from getNature and are
        // skipped.
        for (IProject project : root.getProjects()) {
            VoiceApplicationNature nature = VoiceApplicationNature.getNature(project);
            if (nature != null) {
                natures.add(nature);
            }
        }
        return natures;
    }

    /**
     * Returns the Voice Application nature on the given project.
     * 
     * @param project The project to return nature from.
     * @return The Voice Application nature on the project.
     */
    public static VoiceApplicationNature getNature(IProject project) {
        if (project == null || !project.isOpen()) {
            return null;
        }
        
        IProjectNature n;
        try {
            // A failed lookup is logged and treated as the nature being absent.
            n = project.getNature(VOICE_APP_NATURE_ID);
        } catch (CoreException e) {
            VoiceArtisanLogger.logError(e);
            return null;
        }
        if (!(n instanceof VoiceApplicationNature)) {
            return null;
        }
        return (VoiceApplicationNature) n;
    }
    
    /*
     * (non-Javadoc)
     * @see com.callelor.voiceartisan.plugin.nature
     *         .IVoiceApplicationNature#setProperty(java.lang.String, 
     *                                              java.lang.String)
     */
    @Override
    public void setProperty(String name, String value) {
        // Needs an attached nature whose store loaded. loadFromFile returns null after an
        // IOException, and this line then fails.
        this.propertyStore.setProperty(name, value);
    }
    
    /*
     * (non-Javadoc)
     * @see com.callelor.voiceartisan.plugin.nature.IVoiceApplicationNature
     *                      #getStringProperty(java.lang.String)
     */
    @Override
    public String getStringProperty(String name) {
        return this.propertyStore.getProperty(name);
    }

    /*
     * (non-Javadoc)
     * @see com.callelor.voiceartisan.plugin.nature.IVoiceApplicationNature
     *                          #removeProperties(java.lang.String[])
     */
    @Override
    public void removeProperties(String[] keys) {
        this.propertyStore.removeProperties(keys);
    }

    /*
     * (non-Javadoc)
     * @see com.callelor.voiceartisan.plugin.nature.IVoiceApplicationNature
     *                                  #removeProperty(java.lang.String)
     */
    @Override
    public void removeProperty(String key) {
        this.propertyStore.removeProperty(key);
    }

    /* (non-Javadoc)
     * @see com.callelor.voiceartisan.plugin.nature.IVoiceApplicationNature
     *                                #setProperties(java.util.Properties)
     */
    @Override
    public void setProperties(Properties props) {
        this.propertyStore.setProperties(props);
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.core.resources.IResourceChangeListener
     *                                 #resourceChanged(IResourceChangeEvent)
     */
    public synchronized void resourceChanged(IResourceChangeEvent event) {
        // Events after detach, or for a closed project, are ignored.
        if (this.project == null || !this.project.isOpen()) {
            return;
        }
        
        // A null store, from a failed load, is never reloaded here. A change to the store file
        // replaces the whole store object.
        if (this.propertyStore != null 
            && this.propertyStore.storeChanged(event)) {
            
            propertyStore = VoiceApplicationNatureStore
                .loadFromFile(this.project);
        }
    }
}
