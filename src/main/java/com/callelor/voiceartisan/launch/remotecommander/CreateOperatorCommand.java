package com.callelor.voiceartisan.launch.remotecommander;

import java.util.HashMap;
import java.util.Map;

/**
 * A <code>RemoteCommanderCommand</code> to run a RemoteCommander createOperator
 * command.
 * 
 */
public class CreateOperatorCommand extends RemoteCommanderCommand {
    /** Name of the RemoteCommander method invoked by this command. */
    public static final String METHOD_NAME = "voiceclient.createOperator";

    private transient String operatorName;

    /**
     * Constructor.
     * @param operatorName - Name of Operator
     */
    public CreateOperatorCommand(String operatorName) {
        super(METHOD_NAME);
        this.operatorName = operatorName;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public String toJSON() {
        
        // RemoteCommander takes a map of operators; only a single one is sent here.

        Map<String, Map> paramMap = new HashMap<String, Map>();
        // Params serialize as [{"operator1":{"name":"op"}}]. The single entry always uses the key
        // operator1.
        Map operMap = new HashMap<String, String>();
            operMap.put("name", this.operatorName);
            paramMap.put("operator1", operMap);

        Object[] paramArray = {paramMap};
        setParams(paramArray);
        
        return super.toJSON();
    }
}
