/*
 * Stand-in for PyDev's interpreter manager interface (PyDev is not served by any
 * registry). Only the members VoiceArtisan calls.
 */
package org.python.pydev.core;

/**
 * Keeps the list of configured interpreters of one kind (here: Python).
 */
public interface IInterpreterManager {

    /**
     * @return the configured interpreters, the default one first; never null
     */
    IInterpreterInfo[] getInterpreterInfos();

    /**
     * @param autoConfigure whether the caller would accept an automatic configuration
     *            when none is there (the stand-in never configures by itself)
     * @return the default interpreter (the first of the list)
     * @throws MisconfigurationException if no interpreter is configured
     */
    IInterpreterInfo getDefaultInterpreterInfo(boolean autoConfigure)
        throws MisconfigurationException;
}
