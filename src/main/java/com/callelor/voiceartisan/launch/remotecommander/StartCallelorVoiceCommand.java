package com.callelor.voiceartisan.launch.remotecommander;

/**
 * A <code>RemoteCommanderCommand</code> to run a RemoteCommander startCallelorVoice
 * command.
 * 
 */
public class StartCallelorVoiceCommand extends RemoteCommanderCommand {
    /** Name of the RemoteCommander method invoked by this command. */
    public static final String METHOD_NAME = "voiceclient.startCallelorVoice";

    private transient String vatName;
    private transient String operatorName;

    @SuppressWarnings("unused")
    private String language;

    /**
     * Constructor. Create a new StartCallelorVoiceCommand using the specified
     * parameters.
     * @param vatName Name of the VAT file to use
     * @param operatorName Name of the operator to use
     * @param language Language code
     */
    public StartCallelorVoiceCommand(String vatName, String operatorName,
        String language) {
        super(METHOD_NAME);
        this.vatName = vatName;
        this.operatorName = operatorName;
        this.language = language;
    }

    @Override
    public String toJSON() {
        // Order matters: VAT file name, operator, language. startCallelorVoice passes the same
        // base name it used in the upload announcement.
        this.setParams(new String[] { this.vatName, this.operatorName,
            this.language });

         return super.toJSON();
    }
}
