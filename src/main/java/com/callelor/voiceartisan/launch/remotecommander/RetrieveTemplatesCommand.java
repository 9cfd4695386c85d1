package com.callelor.voiceartisan.launch.remotecommander;

import java.util.List;

/**
 *  A <code>RemoteCommanderCommand</code> to retrieve operator templates. 
 *  
 */
public class RetrieveTemplatesCommand extends RemoteCommanderCommand {
    /** Name of the RemoteCommander method invoked by this command. */
    public static final String METHOD_NAME = "voiceclient.exportTemplates";

    private transient String operatorName;
    private transient List<String> phrases;

    /**
     * Constructor.
     * @param operatorName -  Name of Operator to retrieve templates for.
     * @param phrases list of <code>String</code> phrases whose templates should be
     *        retrieved
     */
    public RetrieveTemplatesCommand(String operatorName, List<String> phrases) {
        super(METHOD_NAME);
        this.operatorName = operatorName;
        this.phrases = phrases;
    }

    @Override
    public String toJSON() {
        // Params are [operator, [phrase, ...]]. The list passed in is not copied here, so changes
        // made before toJSON are sent.
        this.setParams(new Object[] { this.operatorName, this.phrases });
        return super.toJSON();
    }
}
