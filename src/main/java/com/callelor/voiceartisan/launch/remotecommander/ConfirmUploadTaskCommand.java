package com.callelor.voiceartisan.launch.remotecommander;

import com.callelor.voiceartisan.util.MD5;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * A <code>RemoteCommanderCommand</code> to run a RemoteCommander confirmUploadedTask
 * command.
 * 
 */
public class ConfirmUploadTaskCommand extends RemoteCommanderCommand {
    /** Name of the RemoteCommander method invoked by this command. */
    public static final String METHOD_NAME = "voiceclient.confirmUploadedTask";

    /**
     * Transient, so Gson leaves it out of the top-level JSON. It is sent only inside params.
     */
    private transient String md5;

    /**
     * Constructor.
     * @param vatFile VAT <code>File</code> uploaded to the RemoteCommander server
     * @throws IOException on read failure;
     */
    public ConfirmUploadTaskCommand(File vatFile) throws IOException {
        super(METHOD_NAME);
        // The digest covers the whole file as it is at construction, so the command has to be
        // built after the file has been transmitted.
        this.md5 = MD5.makeHexDigest(FileUtils.readFileToByteArray(vatFile));
    }

    /**
     * Generate a JSON string representation of the command.
     * @return JSON string representation of the command
     * @throws IllegalArgumentException on VAT file processing failures
     * @see com.callelor.voiceartisan.launch.remotecommander.RemoteCommanderCommand#toJSON()
     */
    @Override
    public String toJSON() throws IllegalArgumentException {
        try {
            // Set the MD5 digest of the VAT file as the params of the command
            this.setParams(new String[] { this.md5 });

            return super.toJSON();
        } catch (Exception e) {
            // Any failure becomes an unchecked IllegalArgumentException. sendCommand then reports
            // it as an I/O failure, or returns null when timeouts are tolerated.
            throw new IllegalArgumentException("Unable to read VAT file", e);
        }
    }
}
