/*
 * Stand-in for PyDev's org.python.pydev.core.PythonNatureWithoutProjectException (PyDev is
 * not served by any registry): a Python nature asked for project data has no project.
 */
package org.python.pydev.core;

/**
 * The Python nature is not (yet) attached to a project.
 */
public class PythonNatureWithoutProjectException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param message what was asked of the nature
     */
    public PythonNatureWithoutProjectException(String message) {
        super(message);
    }
}
