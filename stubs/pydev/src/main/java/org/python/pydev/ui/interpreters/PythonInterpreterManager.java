/*
 * Stand-in for PyDev's org.python.pydev.ui.interpreters.PythonInterpreterManager (PyDev is
 * not served by any registry). Only the members VoiceArtisan calls: it keeps the list of
 * Python interpreters in the instance preferences of org.python.pydev (the workspace's
 * .metadata/.plugins/org.eclipse.core.runtime/.settings/org.python.pydev.prefs).
 */
package org.python.pydev.ui.interpreters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;
import org.python.pydev.core.IInterpreterInfo;
import org.python.pydev.core.IInterpreterManager;
import org.python.pydev.core.IPythonNature;
import org.python.pydev.core.MisconfigurationException;
import org.python.pydev.core.PythonNatureWithoutProjectException;
import org.python.pydev.plugin.nature.PythonNature;
import org.python.pydev.ui.pythonpathconf.InterpreterInfo;

/**
 * The Python interpreters configured in the workspace; index 0 is the default.
 */
public class PythonInterpreterManager implements IInterpreterManager {

    /** Preference node (instance scope) that holds the list. */
    public static final String PREF_NODE = "org.python.pydev";

    /** Key of the number of stored interpreters. */
    static final String KEY_COUNT = "PYTHON_INTERPRETERS_COUNT";

    /** Prefix of the key of each stored interpreter (followed by its index). */
    static final String KEY_INTERPRETER = "PYTHON_INTERPRETER_";

    private IInterpreterInfo[] infos;

    private final ListenerList<Runnable> listeners = new ListenerList<Runnable>();

    /**
     * Creates a manager; the list is read from the preferences when first asked for.
     */
    public PythonInterpreterManager() {
    }

    private static IEclipsePreferences node() {
        return InstanceScope.INSTANCE.getNode(PREF_NODE);
    }

    @Override
    public synchronized IInterpreterInfo[] getInterpreterInfos() {
        if (infos == null) {
            infos = load();
        }
        return infos.clone();
    }

    @Override
    public IInterpreterInfo getDefaultInterpreterInfo(boolean autoConfigure)
        throws MisconfigurationException {
        IInterpreterInfo[] all = getInterpreterInfos();
        if (all.length == 0) {
            throw new MisconfigurationException(
                "No Python interpreter is configured (Preferences > PyDev > Interpreters > Python Interpreter).");
        }
        return all[0];
    }

    /**
     * Returns the configured interpreter of that name.
     *
     * @param name the interpreter name
     * @return the interpreter, or null if none has that name
     */
    public IInterpreterInfo getInterpreterInfo(String name) {
        for (IInterpreterInfo info : getInterpreterInfos()) {
            if (info.getName().equals(name)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Replaces the configured interpreters and stores them.
     *
     * @param newInfos the interpreters, the default one first
     * @param interpreterNamesToRestore names of interpreters whose projects must have
     *            their Python path rebuilt (may be null or empty)
     * @param monitor progress monitor, may be null
     */
    public void setInfos(IInterpreterInfo[] newInfos, Set<String> interpreterNamesToRestore,
        IProgressMonitor monitor) {
        SubMonitor sub = SubMonitor.convert(monitor, "Storing the Python interpreters", 2);
        IInterpreterInfo[] copy = newInfos == null ? new IInterpreterInfo[0] : newInfos.clone();
        synchronized (this) {
            infos = copy;
            store(copy);
        }
        sub.worked(1);
        if (interpreterNamesToRestore != null && !interpreterNamesToRestore.isEmpty()) {
            rebuildProjectsUsing(interpreterNamesToRestore);
        }
        sub.worked(1);
        for (Runnable listener : listeners) {
            listener.run();
        }
        sub.done();
    }

    /**
     * @param listener called after each {@link #setInfos}
     */
    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    /**
     * @param listener a listener given to {@link #addListener}
     */
    public void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    private static void rebuildProjectsUsing(Set<String> names) {
        for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
            IPythonNature nature = PythonNature.getPythonNature(project);
            if (nature == null) {
                continue;
            }
            try {
                if (names.contains(nature.getProjectInterpreter().getName())) {
                    nature.rebuildPath();
                }
            } catch (MisconfigurationException | PythonNatureWithoutProjectException e) {
                log(IStatus.WARNING, "Python path of " + project.getName() + " not rebuilt: "
                    + e.getMessage(), null);
            }
        }
    }

    private static IInterpreterInfo[] load() {
        IEclipsePreferences prefs = node();
        int count = prefs.getInt(KEY_COUNT, 0);
        List<IInterpreterInfo> result = new ArrayList<IInterpreterInfo>();
        for (int i = 0; i < count; i++) {
            String text = prefs.get(KEY_INTERPRETER + i, null);
            if (text == null) {
                continue;
            }
            try {
                result.add(InterpreterInfo.fromString(text, false));
            } catch (CoreException e) {
                log(IStatus.WARNING, "A stored Python interpreter could not be read; it is skipped.",
                    e);
            }
        }
        return result.toArray(new IInterpreterInfo[result.size()]);
    }

    private static void store(IInterpreterInfo[] list) {
        IEclipsePreferences prefs = node();
        int oldCount = prefs.getInt(KEY_COUNT, 0);
        for (int i = 0; i < list.length; i++) {
            prefs.put(KEY_INTERPRETER + i, asText(list[i]));
        }
        for (int i = list.length; i < oldCount; i++) {
            prefs.remove(KEY_INTERPRETER + i);
        }
        prefs.putInt(KEY_COUNT, list.length);
        try {
            prefs.flush();
        } catch (BackingStoreException e) {
            log(IStatus.ERROR, "The Python interpreters could not be saved.", e);
        }
    }

    private static String asText(IInterpreterInfo info) {
        if (info instanceof InterpreterInfo) {
            return info.toString();
        }
        // Another implementation: keep what the interface tells.
        InterpreterInfo copy = new InterpreterInfo("unknown", info.getExecutableOrJar(),
            info.getPythonPath());
        copy.setName(info.getName());
        return copy.toString();
    }

    private static void log(int severity, String message, Throwable t) {
        Platform.getLog(PythonInterpreterManager.class)
            .log(new Status(severity, PREF_NODE, message, t));
    }

    @Override
    public String toString() {
        return "PythonInterpreterManager" + Arrays.toString(getInterpreterInfos());
    }
}
