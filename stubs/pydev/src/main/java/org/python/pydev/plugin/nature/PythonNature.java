/*
 * Stand-in for PyDev's org.python.pydev.plugin.nature.PythonNature (PyDev is not served by
 * any registry): the project nature org.python.pydev.pythonNature. Only the members
 * VoiceArtisan calls, plus IProjectNature.
 *
 * Project settings (project scope, node "org.python.pydev", i.e. the project's
 * .settings/org.python.pydev.prefs):
 *   INTERPRETER                   name of the project's interpreter; missing or "Default"
 *                                 = the workspace's default interpreter;
 *   CONTRIBUTED_PYTHONPATH        written by rebuildPath(): the entries that the
 *                                 python-path contributors gave, joined by the path
 *                                 separator of the platform.
 */
package org.python.pydev.plugin.nature;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;
import org.python.pydev.core.IInterpreterInfo;
import org.python.pydev.core.IPythonNature;
import org.python.pydev.core.MisconfigurationException;
import org.python.pydev.core.PythonNatureWithoutProjectException;
import org.python.pydev.plugin.PydevPlugin;
import org.python.pydev.ui.interpreters.PythonInterpreterManager;

/**
 * The Python nature of a project.
 */
public class PythonNature implements IPythonNature {

    /** The nature id. */
    public static final String PYTHON_NATURE_ID = "org.python.pydev.pythonNature";

    /** The extension point of the Python path contributors. */
    public static final String PYTHONPATH_CONTRIB_POINT = "org.python.pydev.pydev_pythonpath_contrib";

    /** Project setting: the interpreter name. */
    public static final String KEY_INTERPRETER = "INTERPRETER";

    /** Value of {@link #KEY_INTERPRETER} that means the default interpreter. */
    public static final String DEFAULT_INTERPRETER = "Default";

    /** Project setting: the contributed Python path. */
    public static final String KEY_CONTRIBUTED_PYTHONPATH = "CONTRIBUTED_PYTHONPATH";

    private IProject project;

    /** Created by the workspace for projects that have the nature. */
    public PythonNature() {
    }

    /**
     * @param project a project, may be null
     * @return the project's Python nature, or null if it is missing, closed or has none
     */
    public static IPythonNature getPythonNature(IProject project) {
        if (project == null || !project.isOpen()) {
            return null;
        }
        try {
            Object nature = project.getNature(PYTHON_NATURE_ID);
            if (nature instanceof IPythonNature) {
                return (IPythonNature) nature;
            }
        } catch (CoreException e) {
            log(IStatus.WARNING, "Unable to read the natures of " + project.getName(), e);
        }
        return null;
    }

    /**
     * Adds the Python nature to a project, as PyDev's PythonNature.addNature does: the
     * project's interpreter is stored (null or "Default" = the default interpreter), then
     * the nature is added. version and the path arguments are not kept by this stand-in.
     * @return the project's Python nature
     */
    public static synchronized IPythonNature addNature(IProject project, IProgressMonitor monitor,
        String version, String projectPythonpath, String externalProjectPythonpath,
        String projectInterpreter, Map<String, String> variableSubstitution) throws CoreException {
        if (project == null || !project.isOpen()) {
            return null;
        }
        IEclipsePreferences prefs = new ProjectScope(project).getNode(PydevPlugin.PLUGIN_ID);
        prefs.put(KEY_INTERPRETER, projectInterpreter == null ? DEFAULT_INTERPRETER : projectInterpreter);
        flush(prefs);
        if (!project.hasNature(PYTHON_NATURE_ID)) {
            IProjectDescription desc = project.getDescription();
            String[] natures = desc.getNatureIds();
            String[] newNatures = new String[natures.length + 1];
            System.arraycopy(natures, 0, newNatures, 0, natures.length);
            newNatures[natures.length] = PYTHON_NATURE_ID;
            desc.setNatureIds(newNatures);
            project.setDescription(desc, monitor);
        }
        return getPythonNature(project);
    }

    @Override
    public void configure() throws CoreException {
        // Called while the project description is being changed: compute the path in a
        // job, once the workspace allows writing the project settings.
        final IProject p = project;
        WorkspaceJob job = new WorkspaceJob("Python path of " + p.getName()) {
            @Override
            public IStatus runInWorkspace(IProgressMonitor monitor) {
                if (p.isOpen()) {
                    rebuildPath();
                }
                return Status.OK_STATUS;
            }
        };
        job.setRule(p);
        job.setSystem(true);
        job.schedule();
    }

    @Override
    public void deconfigure() throws CoreException {
        IEclipsePreferences prefs = projectPrefs();
        if (prefs != null) {
            prefs.remove(KEY_CONTRIBUTED_PYTHONPATH);
            flush(prefs);
        }
    }

    @Override
    public IProject getProject() {
        return project;
    }

    @Override
    public void setProject(IProject project) {
        this.project = project;
    }

    @Override
    public IInterpreterInfo getProjectInterpreter()
        throws MisconfigurationException, PythonNatureWithoutProjectException {
        if (project == null) {
            throw new PythonNatureWithoutProjectException(
                "The Python nature is not attached to a project.");
        }
        PythonInterpreterManager manager =
            (PythonInterpreterManager) PydevPlugin.getPythonInterpreterManager(true);
        IEclipsePreferences prefs = projectPrefs();
        String name = prefs == null ? null : prefs.get(KEY_INTERPRETER, null);
        if (name == null || name.isEmpty() || DEFAULT_INTERPRETER.equals(name)) {
            return manager.getDefaultInterpreterInfo(false);
        }
        IInterpreterInfo info = manager.getInterpreterInfo(name);
        if (info == null) {
            throw new MisconfigurationException("The interpreter \"" + name
                + "\" of project " + project.getName() + " is not configured.");
        }
        return info;
    }

    /**
     * @return the entries the contributors gave at the last {@link #rebuildPath()}
     */
    public List<String> getContributedPythonPath() {
        List<String> result = new ArrayList<String>();
        IEclipsePreferences prefs = projectPrefs();
        String stored = prefs == null ? null : prefs.get(KEY_CONTRIBUTED_PYTHONPATH, "");
        if (stored != null && !stored.isEmpty()) {
            for (String entry : stored.split(File.pathSeparator)) {
                if (!entry.isEmpty()) {
                    result.add(entry);
                }
            }
        }
        return result;
    }

    @Override
    public void rebuildPath() {
        if (project == null || !project.isOpen()) {
            return;
        }
        List<String> entries = new ArrayList<String>();
        IConfigurationElement[] elements =
            Platform.getExtensionRegistry().getConfigurationElementsFor(PYTHONPATH_CONTRIB_POINT);
        for (IConfigurationElement element : elements) {
            if (element.getAttribute("class") == null) {
                continue;
            }
            try {
                Object created = element.createExecutableExtension("class");
                if (!(created instanceof IPythonPathContributor)) {
                    log(IStatus.WARNING, element.getAttribute("class") + " of "
                        + element.getContributor().getName() + " is no IPythonPathContributor", null);
                    continue;
                }
                String path = ((IPythonPathContributor) created).getAdditionalPythonPath(project);
                if (path != null && !path.trim().isEmpty() && !entries.contains(path)) {
                    entries.add(path);
                }
            } catch (CoreException | RuntimeException e) {
                log(IStatus.ERROR, "Python path contributor " + element.getAttribute("class")
                    + " failed for " + project.getName(), e);
            }
        }
        IEclipsePreferences prefs = projectPrefs();
        if (prefs != null) {
            prefs.put(KEY_CONTRIBUTED_PYTHONPATH, String.join(File.pathSeparator, entries));
            flush(prefs);
        }
    }

    private IEclipsePreferences projectPrefs() {
        if (project == null) {
            return null;
        }
        return new ProjectScope(project).getNode(PydevPlugin.PLUGIN_ID);
    }

    private static void flush(IEclipsePreferences prefs) {
        try {
            prefs.flush();
        } catch (BackingStoreException e) {
            log(IStatus.ERROR, "Unable to save the PyDev project settings", e);
        }
    }

    private static void log(int severity, String message, Throwable t) {
        Platform.getLog(PythonNature.class)
            .log(new Status(severity, PydevPlugin.PLUGIN_ID, message, t));
    }
}
