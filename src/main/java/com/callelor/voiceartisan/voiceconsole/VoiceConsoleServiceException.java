package com.callelor.voiceartisan.voiceconsole;

/**
 * Service exception for {@link VoiceConsoleService}.
 * 
 */
public class VoiceConsoleServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * @param t the root cause
     */
    public VoiceConsoleServiceException(Throwable t) {
        // With only a cause, the detail message becomes the cause's toString, so the fault text
        // still shows.
        super(t);
    }
    
    /**
     * @param message the detail message.
     * @param t the root cause
     */
    public VoiceConsoleServiceException(String message, Throwable t) {
        super(message, t);
    }

    /**
     * @param message the detail message.
     */
    public VoiceConsoleServiceException(String message) {
        super(message);
    }

}
