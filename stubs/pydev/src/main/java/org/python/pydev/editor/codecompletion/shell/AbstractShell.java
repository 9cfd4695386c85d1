/*
 * Stand-in for PyDev's org.python.pydev.editor.codecompletion.shell.AbstractShell (PyDev
 * is not served by any registry). Only the members VoiceArtisan calls. PyDev keeps Python
 * server shells (for code completion) per interpreter; the stand-in starts no shell, so
 * there is never one to stop.
 */
package org.python.pydev.editor.codecompletion.shell;

import org.python.pydev.core.IInterpreterInfo;

/**
 * Python server shells, per interpreter and purpose.
 */
public abstract class AbstractShell {

    /** Id of the shell used for code completion. */
    public static final int COMPLETION_SHELL = 1;

    /**
     * @return the id of the shell the caller works with (the code-completion shell)
     */
    public static int getShellId() {
        return COMPLETION_SHELL;
    }

    /**
     * Stops the server shell of that interpreter and id, if one runs. The stand-in starts
     * no shells, so this has nothing to stop.
     *
     * @param interpreter the interpreter whose shell must stop
     * @param id the shell id
     */
    public static void stopServerShell(IInterpreterInfo interpreter, int id) {
        // No shell is ever started by the stand-in.
    }
}
