/*
 * Stand-in for PyDev's org.python.pydev.core.IPythonNature (PyDev is not served by any
 * registry). Only the members VoiceArtisan calls.
 */
package org.python.pydev.core;

import org.eclipse.core.resources.IProjectNature;

/**
 * The Python nature of a project (nature id {@code org.python.pydev.pythonNature}).
 */
public interface IPythonNature extends IProjectNature {

    /**
     * @return the interpreter the project uses
     * @throws MisconfigurationException if that interpreter is not configured
     * @throws PythonNatureWithoutProjectException if the nature has no project
     */
    IInterpreterInfo getProjectInterpreter()
        throws MisconfigurationException, PythonNatureWithoutProjectException;

    /**
     * Recomputes the project's Python path, asking the contributors of the extension
     * point {@code org.python.pydev.pydev_pythonpath_contrib}.
     */
    void rebuildPath();
}
