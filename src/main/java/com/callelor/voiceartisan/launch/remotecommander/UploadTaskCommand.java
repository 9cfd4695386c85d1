package com.callelor.voiceartisan.launch.remotecommander;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * A <code>RemoteCommanderCommand</code> to run a RemoteCommander uploadTask command.
 * 
 */
public class UploadTaskCommand extends RemoteCommanderCommand {
    /** Name of the RemoteCommander method invoked by this command. */
    public static final String METHOD_NAME = "voiceclient.uploadTask";

    private transient String fileName;
    private transient Integer byteCount;

    /**
     * Constructor.
     * @param vatFile VAT <code>File</code> to upload to the RemoteCommander
     *        server
     * @throws IOException on read failure;
     */
    public UploadTaskCommand(File vatFile) throws IOException {
        super(METHOD_NAME);
        this.fileName = vatFile.getName();
        // The file is read fully here just to count its bytes, so a missing or unreadable file
        // fails before anything is sent.
        byte[] fileBytes = FileUtils.readFileToByteArray(vatFile);
        this.byteCount = fileBytes.length;
    }

    /**
     * Generate a JSON string representation of the command.
     * @return JSON string representation of the command
     * @throws IllegalArgumentException on VAT file processing failures
     * @see com.callelor.voiceartisan.launch.remotecommander.RemoteCommanderCommand#toJSON()
     */
    @Override
    public String toJSON() throws IllegalArgumentException {
        // Params are the name and the byte count as text, e.g. ["app.vat", "2048"]. The result of
        // this command is read as the transfer port.
        try {
            // Set the file name and byte count of the VAT file as the params of the command
            this.setParams(new String[] { this.fileName, this.byteCount.toString() });

            return super.toJSON();
        } catch (Exception e) {
            throw new IllegalArgumentException("Unable to read VAT file", e);
        }
    }
}
