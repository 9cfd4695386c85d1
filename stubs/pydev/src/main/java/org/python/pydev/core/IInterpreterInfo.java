/*
 * Stand-in for PyDev's org.python.pydev.core.IInterpreterInfo (PyDev is not served by any
 * registry). Only the members VoiceArtisan calls.
 */
package org.python.pydev.core;

import java.util.List;

/**
 * A configured Python interpreter.
 */
public interface IInterpreterInfo {

    /**
     * @return the name under which the interpreter is configured (never null)
     */
    String getName();

    /**
     * @return the absolute path of the interpreter's executable
     */
    String getExecutableOrJar();

    /**
     * @return the entries of the interpreter's Python path (system libraries)
     */
    List<String> getPythonPath();
}
