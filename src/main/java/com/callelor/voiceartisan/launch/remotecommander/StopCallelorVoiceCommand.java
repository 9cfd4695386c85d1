package com.callelor.voiceartisan.launch.remotecommander;

/**
 *  A <code>RemoteCommanderCommand</code> to stop a running Callelor Voice session. 
 *  
 */
public class StopCallelorVoiceCommand extends RemoteCommanderCommand {

    
    /** Name of the RemoteCommander method invoked by this command. */
    public static final String METHOD_NAME = "voiceclient.killCallelorVoice";

    /**
     * Constructor.
     */
    public StopCallelorVoiceCommand() {
        // Holds no state of its own, so one instance can be sent repeatedly, each time with a new
        // id.
        super(METHOD_NAME);
    }

    @Override
    public String toJSON() {
        // Send a single empty string as the only parameter.
        this.setParams(new String[] { "" });
        return super.toJSON();
    } 
}
