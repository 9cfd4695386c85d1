/*
 * Stand-in for PyDev's org.python.pydev.core.MisconfigurationException (PyDev is not
 * served by any registry): thrown when no usable interpreter is configured.
 */
package org.python.pydev.core;

/**
 * The Python interpreter configuration does not allow the requested operation.
 */
public class MisconfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    /** Creates the exception without a message. */
    public MisconfigurationException() {
        super();
    }

    /**
     * @param message what is misconfigured
     */
    public MisconfigurationException(String message) {
        super(message);
    }
}
