package com.callelor.voiceartisan.launch.remotecommander;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.callelor.voiceartisan.util.GsonObjectDeserialier;

import java.util.Map;

/**
 * A generic class to represent a RemoteCommander command. Subclasses are used to issue
 * various RemoteCommander commands.
 * 
 */
public class RemoteCommanderCommand {
    /** "result" RemoteCommander key. */
    public static final String RESULT_KEY = "result";
    
    /** "error" RemoteCommander key. */
    public static final String ERROR_KEY = "error";
       
    // Keep track of the command count, used as the value of the ID field.
    private static int commandId = 0;

    // String name of the RemoteCommander method invoked by the command
    private String method;

    // Array of arguments to the RemoteCommander command. The content type of the array
    // is some combination of printable JSON types (String, Boolean, etc).
    private Object[] params;

    // ID of the command
    private int id;

    
    /**
     * Constructor.
     */
    protected RemoteCommanderCommand() {

    }
    
    /**
     * Constructor. Create a new RemoteCommanderCommand with the specified method name.
     * @param method name of the RemoteCommander method to be invoked by this command
     */
    public RemoteCommanderCommand(String method) {
        this.method = method;
    }

    /**
     * Get the RemoteCommander command ID.
     * @return int command ID
     */
    public int getId() {
        return id;
    }

    /**
     * Set the parameters of the RemoteCommander command. The meaning is specific to the
     * particular subclass of RemoteCommanderCommand.
     * @param params <code>Object[]</code> array of parameters
     */
    protected void setParams(Object[] params) {
        this.params = params;
    }

    /**
     * Generate a JSON string representation of this RemoteCommanderCommand.
     * @return String JSON string representation of the RemoteCommander command in a
     *         format suitable for RemoteCommander
     */
    public String toJSON() {
        // Only non-transient fields are written, so the JSON holds just method, params and id.
        // HTML escaping is off, so characters like < and = are written literally.
        Gson jsonBuilder =
            new GsonBuilder().disableHtmlEscaping().create();
        // Each call takes the next id from a counter shared by all commands, starting at 0.
        // Calling toJSON twice therefore sends two different ids, and getId reflects the last
        // call.
        id = commandId++;
        return jsonBuilder.toJson(this);
    }

    /**
     * Handle the specified RemoteCommander response.
     * @param response JSON response from RemoteCommander
     * @return Map&lt;String, Object&gt; Mapping of the RemoteCommander response
     *         structure
     * @throws JsonParseException on invalid JSON input
     */
    public Map<String, Object> handleResponse(StringBuilder response)
        throws JsonParseException {
        return (Map<String, Object>) GsonObjectDeserialier.fromJson(response.toString());
    }

    @Override
    public String toString() {
        // Used in exception messages to name the failing command.
        return this.method;
    }
}
