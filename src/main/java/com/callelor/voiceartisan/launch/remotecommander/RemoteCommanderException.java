package com.callelor.voiceartisan.launch.remotecommander;

/**
 * 
 * The root <code>RemoteCommander</code> exception class.
 * 
 */
public class RemoteCommanderException extends Exception {
    /**
     * RemoteCommander reports connection, transfer and server errors through this checked type.
     * The fixed serialVersionUID keeps serialized forms stable.
     */
    private static final long serialVersionUID = 2367958350896299650L;

    /**
     * Constructor.
     * @param message - message string
     */
    public RemoteCommanderException(String message) {
        super(message);
    }
    
    /**
     * Constructor.
     * @param message - message string
     * @param exception - exception instance
     */
    public RemoteCommanderException(String message, Throwable exception) {
        super(message, exception);
    }
}
