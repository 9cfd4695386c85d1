package com.callelor.voiceartisan.launch.remotecommander;

import com.callelor.voiceartisan.VoiceArtisanLogger;
import com.callelor.voiceartisan.ui.views.operview.VoiceTemplate;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

/**
 * A <code>RemoteCommanderCommand</code> to send operator persona templates.
 * 
 */
public class SendTemplatesCommand extends RemoteCommanderCommand {
    /** Name of the RemoteCommander method invoked by this command. */
    public static final String METHOD_NAME = "voiceclient.importTemplates";

    private transient String operatorName;
    private transient List<VoiceTemplate> templates;

    /**
     * Constructor.
     * @param operatorName -  Name of Operator to send templates for.
     * @param templates - List of voice templates to send
     */
    public SendTemplatesCommand(String operatorName,
        List<VoiceTemplate> templates) {
        super(METHOD_NAME);
        this.operatorName = operatorName;
        this.templates = templates;
    }

    @SuppressWarnings("unchecked")
    @Override
    public String toJSON() {
        // Maps each phrase to the Base64 of its data. A template whose data cannot be read is
        // logged and skipped, and a repeated phrase keeps the last template's data.
        Map<String, Object> phrases = new HashMap<String, Object>();
        for (VoiceTemplate template : this.templates) {
            try {
                // Template data is sent Base64-encoded, keyed by phrase
                phrases.put(template.getPhrase(),
                    new String(Base64.encodeBase64(template.getData())));
            } catch (IOException e) {
                VoiceArtisanLogger.logError("Unable to retrieve "
                    + "template data, not sending template", e);
            }
        }

        // Sent as [operator, {phrase: base64}]. An empty template list sends an empty object.
        this.setParams(new Object[] { this.operatorName, phrases });
        return super.toJSON();
    }
}
