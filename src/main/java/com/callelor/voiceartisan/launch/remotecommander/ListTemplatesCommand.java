package com.callelor.voiceartisan.launch.remotecommander;

/**
 *  A <code>RemoteCommanderCommand</code> to list operator templates. 
 *  
 */
public class ListTemplatesCommand extends RemoteCommanderCommand {
    /** Name of the RemoteCommander method invoked by this command. */
    public static final String METHOD_NAME = "voiceclient.listOperatorTemplates";

    /** "mtime_d" RemoteCommander key. */
    public static final String MODTIME_KEY = "mtime_d";
    /** "size" RemoteCommander key. */ 
    public static final String SIZE_KEY = "size";
    /** "md5" RemoteCommander key.*/ 
    public static final String MD5_KEY = "md5";
    /** "type" RemoteCommander key. */
    public static final String TYPE_KEY = "type";
    
    /**
     * Transient, so the name appears only as the single params entry, e.g. ["op"]. The key
     * constants above are not used by this class itself.
     */
    private transient String operatorName;

    /**
     * Constructor.
     * @param operatorName -  Name of Operator to list templates for.
     */
    public ListTemplatesCommand(String operatorName) {
        super(METHOD_NAME);
        this.operatorName = operatorName;
    }

    @Override
    public String toJSON() {
        this.setParams(new String[] { this.operatorName });
        return super.toJSON();
    } 
}
