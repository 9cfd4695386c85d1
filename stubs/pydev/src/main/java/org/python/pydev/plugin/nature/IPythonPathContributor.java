/*
 * Stand-in for PyDev's org.python.pydev.plugin.nature.IPythonPathContributor (PyDev is
 * not served by any registry). Implemented by contributions to the extension point
 * org.python.pydev.pydev_pythonpath_contrib (attribute "class").
 */
package org.python.pydev.plugin.nature;

import org.eclipse.core.resources.IProject;

/**
 * Adds an entry to the Python path of projects with the Python nature.
 */
public interface IPythonPathContributor {

    /**
     * @param project a project with the Python nature
     * @return a path to add to its Python path, or null to add nothing
     */
    String getAdditionalPythonPath(IProject project);
}
