/*
 * Stand-in for PyDev's org.python.pydev.plugin.PydevPlugin (PyDev is not served by any
 * registry): the bundle activator, the Python interpreter manager and the scripts shipped
 * in the bundle's pysrc/ folder. Only the members VoiceArtisan calls.
 */
package org.python.pydev.plugin;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.python.pydev.core.IInterpreterManager;
import org.python.pydev.ui.interpreters.PythonInterpreterManager;

/**
 * The activator of bundle {@code org.python.pydev}.
 */
public class PydevPlugin extends AbstractUIPlugin {

    /** The bundle's symbolic name. */
    public static final String PLUGIN_ID = "org.python.pydev";

    /** Folder of the bundle that holds the helper scripts. */
    private static final String PYSRC = "pysrc";

    private static PydevPlugin plugin;

    private static final PythonInterpreterManager PYTHON_INTERPRETER_MANAGER =
        new PythonInterpreterManager();

    /** Created by the framework. */
    public PydevPlugin() {
        super();
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    /**
     * @return the running activator, or null outside a running bundle
     */
    public static PydevPlugin getDefault() {
        return plugin;
    }

    /**
     * @param haltOnStub whether a caller would stop if the manager were not ready; the
     *            stand-in's manager is always ready
     * @return the manager of the Python interpreters (one for the session)
     */
    public static IInterpreterManager getPythonInterpreterManager(boolean haltOnStub) {
        return PYTHON_INTERPRETER_MANAGER;
    }

    /**
     * @return the manager of the Python interpreters (one for the session)
     */
    public static IInterpreterManager getPythonInterpreterManager() {
        return getPythonInterpreterManager(false);
    }

    /**
     * Finds a script shipped in this bundle's {@code pysrc/} folder, as a file of the
     * local file system (extracted from the jar if needed).
     *
     * @param targetExec the script's file name, e.g. {@code interpreterInfo.py}
     * @return the script file
     * @throws CoreException if the bundle has no such script
     */
    public static File getScriptWithinPySrc(String targetExec) throws CoreException {
        Bundle bundle = FrameworkUtil.getBundle(PydevPlugin.class);
        if (bundle == null) {
            throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID,
                "PyDev is not running as a bundle; " + targetExec + " cannot be located."));
        }
        URL entry = bundle.getEntry(PYSRC + "/" + targetExec);
        if (entry == null) {
            throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID,
                "Script not found in " + PLUGIN_ID + ": " + PYSRC + "/" + targetExec));
        }
        try {
            URL fileUrl = FileLocator.toFileURL(entry);
            File file = new File(fileUrl.getPath());
            if (!file.isFile()) {
                throw new IOException("not a file: " + file);
            }
            return file;
        } catch (IOException e) {
            throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID,
                "Unable to extract " + PYSRC + "/" + targetExec + ": " + e.getMessage(), e));
        }
    }
}
