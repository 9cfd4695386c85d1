package com.callelor.voiceartisan.launch.remotecommander;

import com.google.gson.JsonParseException;
import com.callelor.voiceartisan.VoiceArtisanLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.FileUtils;

/**
 * 
 * A class to represent a RemoteCommander session and its configuration. It
 * is used to perform any RemoteCommander-related communication.
 * 
 */
public class RemoteCommander {

    // The RemoteCommander port property
    private static final String TCP_PORT_PROPERTY = "service.1.transport.param.tcpport";

    // The RemoteCommander command timeout property
    private static final String CMD_TIMEOUT_PROPERTY = "service.1.param.timeout";

    // IP address of the RemoteCommander session
    private String ipAddress = "127.0.0.1";

    // TCP port of the RemoteCommander session
    private int tcpPort = Integer.valueOf(15000);

    // How long to wait between consecutive msgs to/from the RemoteCommander session
    private int timeoutMillis = Integer.valueOf(10000);

    // True if the target of this remote commander session is a device
    private boolean isDeviceSession = false;
    
    /**
     * Constructor. Create RemoteCommander instance with default settings.
     */
    public RemoteCommander() {

    }

    /**
     * Constructor.
     * @param address IP address
     * @param port TCP port
     * @param timeout Timeout value, in milliseconds
     * @param isDeviceSession True if start commands refer to a device
     */
    public RemoteCommander(String address, int port, int timeout,
        boolean isDeviceSession) {
        this.ipAddress = address;
        this.tcpPort = port;
        this.timeoutMillis = timeout;
        this.isDeviceSession = isDeviceSession;
    }

    /**
     * Constructor.
     * @param initFile VoiceClient INI file the connection details are read from.
     */
    public RemoteCommander(String initFile) {
        /* Note - setting values before checking, because the conversion
         * to int may fail.  In that case, we keep whatever default we
         * had.
         */
        FileReader r = null;
        // Each setting is handled on its own. A missing or non-integer port or timeout keeps its
        // default, and a missing or unreadable file keeps both. E.g. tcpport=abc leaves the port
        // at 15000.
        try {
            r = new FileReader(initFile);
            // The INI is read as Java properties, so keys are matched as whole strings with no
            // section handling.
            Properties p = new Properties();
            try {
                p.load(r);
                String port = p.getProperty(TCP_PORT_PROPERTY);
                String timeout = p.getProperty(CMD_TIMEOUT_PROPERTY);
                if (port != null) {
                    try {
                        this.tcpPort = Integer.valueOf(port);
                        VoiceArtisanLogger.logInfo("Using RemoteCommander port: "
                            + this.tcpPort);
                    } catch (NumberFormatException e) {
                        VoiceArtisanLogger.logWarning("Non-integer RemoteCommander " +
                               "port specified, using default: " + this.tcpPort);
                    }
                } else {
                    VoiceArtisanLogger.logWarning("No RemoteCommander port specified, "
                        + "using default: " + this.tcpPort);
                }
                if (timeout != null) {
                    try {
                        this.timeoutMillis = Integer.valueOf(timeout);
                        VoiceArtisanLogger.logInfo("Using RemoteCommander command timeout: " +
                            this.timeoutMillis);
                    } catch (NumberFormatException e) {
                        VoiceArtisanLogger.logWarning("Non-integer RemoteCommander " +
                        		"timeout specified, using default: " + this.timeoutMillis);
                    }
                } else {
                    VoiceArtisanLogger.logWarning("No RemoteCommander timeout specified, "
                        + "using default: " + this.timeoutMillis);
                }
            } catch (IOException e) {
                VoiceArtisanLogger.logError("RemoteCommander init file "
                    + initFile + " could not be loaded, using default "
                    + "settings.", e);
            }
        } catch (FileNotFoundException e) {
            VoiceArtisanLogger.logError("RemoteCommander init file "
                + initFile + " not found, using default " + "settings.", e);
        }
    }

    /**
     * Start Callelor Voice on a device or emulator using the specified Callelor
     * Application Template (VAT) file, operator, and language.
     * @param vatFilePath absolute path of the VAT file
     * @param operator name of the operator
     * @param language language to start with
     * @return JSON response from RemoteCommander
     * @throws RemoteCommanderException on I/O failure or RemoteCommander error
     */
    public Map<String, Object> startCallelorVoice(String vatFilePath, String operator, String language)
        throws RemoteCommanderException {
        
        // Four steps run in fixed order: announce the upload, send the bytes to the port the
        // server returns, confirm with the MD5, then start. Each step relies on the previous one
        // having succeeded.
        File vatFile = new File(vatFilePath);
        // Upload the VAT file to the remote commander.
        int transferPort = 0;
        Map<String, Object> response = null;
        RemoteCommanderCommand command = null;

        try {
            // Notify RemoteCommander we are going to send it a VAT file
            command = new UploadTaskCommand(vatFile);
            response = sendCommand(command);

        } catch (IOException e) {
            throw new RemoteCommanderException("Failed to load task: ",
                e);
        }

        // Grab the port the RemoteCommander says it wants the VAT file on
        try {
            // The result has to be a BigInteger. A missing, null or differently typed result ends
            // the launch here.
            transferPort = ((BigInteger) response.get(RemoteCommanderCommand.RESULT_KEY)).intValue();
        } catch (Exception e) {
            throw new RemoteCommanderException(
                "Failed to retrieve transfer information: ", e);
        }

        // Transmit the VAT file to the specified port on the RemoteCommander machine
        transmitVatFile(vatFile, transferPort);

        try {
            // Notify the RemoteCommander we are done transferring the VAT file
            command = new ConfirmUploadTaskCommand(vatFile);
            response = sendCommand(command);

        } catch (IOException e) {
            throw new RemoteCommanderException("Failed to load task: ",
                e);
        }

        // Only the file name is sent to start, matching the name given in the upload announcement.
        String vatBaseName = new File(vatFilePath).getName();
        
        // Tell the RemoteCommander to start Callelor Voice using the created VAT file
        command = new StartCallelorVoiceCommand(vatBaseName, operator, language);
        // Device sessions tolerate a missing response here, so this can return null.
        response = sendCommand(command, isDeviceSession);
        
        return response;
    }

    /**
     * Send the specified RemoteCommander command to the RemoteCommander server. Parse
     * the response, if there is one.
     * @param command <code>RemoteCommanderCommand</code> command to send
     * @return <code>Map&lt;String, Object&gt;</code> mapping containing parsed
     *         RemoteCommander response
     * @throws RemoteCommanderException on I/O failure or RemoteCommander error
     */
    public Map<String, Object> sendCommand(RemoteCommanderCommand command)
        throws RemoteCommanderException {

        return sendCommand(command, false);
    }

    /**
     * Send the specified RemoteCommander command to the RemoteCommander server and
     * parse the response, optionally tolerating a missing response.
     * @param command <code>RemoteCommanderCommand</code> command to send
     * @param responseTimeoutAllowed whether we should handle a timeout more
     *        gracefully (to try for a connection while a device is starting up,
     *        for example)
     * @return <code>Map&lt;String, Object&gt;</code> mapping containing parsed
     *         RemoteCommander response
     * @throws RemoteCommanderException on I/O failure or RemoteCommander error
     */
    public Map<String, Object> sendCommand(RemoteCommanderCommand command,
        boolean responseTimeoutAllowed) throws RemoteCommanderException {

        Socket sock = null;
        Writer out = null;
        Reader in = null;

        // Each command uses a fresh connection. The socket timeout limits each single read, not
        // the whole exchange, so a slow but steady response can take longer than timeoutMillis.
        try {
            // Create socket connection to the RemoteCommander session
            sock = connect();

            // Wait long the specified timeout to receive a response from the
            // RemoteCommander
            sock.setSoTimeout(this.timeoutMillis);

            // Get the reader (from remote commander)
            in =
                new BufferedReader(new InputStreamReader(sock
                    .getInputStream(), Charset.forName("UTF-8")));
            // Get the writer (to remote commander)
            out =
                new BufferedWriter(new OutputStreamWriter(sock
                    .getOutputStream(), Charset.forName("UTF-8")));

            // Send the command as a JSON string
            String jsonCommand = command.toJSON();

            out.write(jsonCommand);
            out.flush();

            // Wait for RemoteCommander response
            StringBuilder response = new StringBuilder();
            boolean more = true;
            // Braces are counted so reading stops as soon as the top-level object closes, without
            // waiting for the server to close. E.g. {"a":{"b":1}} counts 1, 2, 1, 0.
            int openBraces = 0;
            int nextChar;
            while (more) {
                nextChar = in.read();
                if (nextChar != -1) {
                    response.append((char) nextChar);

                    // Read until the top-level object is closed.
                    if ((char) nextChar == '{') {
                        ++openBraces;
                    }
                    if ((char) nextChar == '}') {
                        --openBraces;
                        if (openBraces == 0) {
                            more = false;
                        }
                    }
                } else {
                    // Connection closed by the remote side
                    more = false;
                }
            }

            // Close connection
            sock.close();

            Map<String, Object> responseMap = null;
            // Transform the JSON into a Java object
            try {
                responseMap = command.handleResponse(response);
            } catch (JsonParseException e) {
                // No characters at all means nothing arrived before the connection ended. This is
                // reported as a timeout, or as null when tolerated.
                if (response.length() == 0) {
                    if (responseTimeoutAllowed) {
                        VoiceArtisanLogger.logInfo("RemoteCommander timeout, device may be rebooting...");
                        return null;
                    }
                    throw new RemoteCommanderException("Timed out before response from command: "
                        + command);
                }
                throw new RemoteCommanderException("Invalid JSON response from RemoteCommander: "
                    + response);
            }
            // Throw an error (with RemoteCommander's message) if there was one
            if (responseMap.get(RemoteCommanderCommand.ERROR_KEY) != null) {
                // A non-null error value fails the command even if a result is also present.
                throw new RemoteCommanderException("RemoteCommander Error: "
                    + responseMap.get(RemoteCommanderCommand.ERROR_KEY)
                    + ", command was: " + command);
            }
            return responseMap;

        } catch (RemoteCommanderException e) {
            // Rethrown unchanged so it is neither wrapped as an I/O failure nor turned into null
            // below.
            throw e;
        } catch (Exception e) {
            // Covers connect failures, read timeouts and serialization errors. When tolerated,
            // these give null instead of an exception.
            if (responseTimeoutAllowed) {
                VoiceArtisanLogger.logInfo("RemoteCommander timeout, device may be rebooting...");
                return null;
            }
            throw new RemoteCommanderException(
                "I/O failure on RemoteCommander connection", e);
        } finally {
            // Close failures are ignored so they cannot hide the result or the original exception.
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
                if (sock != null) {
                    sock.close();
                }
            } catch (IOException e) {
                // ignore close failures
            }
        }
    }

    /**
     * Connects to the RemoteCommander session. The RemoteCommander on the PC
     * has just been started by the launch, so a refused connection is retried
     * until the command timeout has passed.
     * @return the connected socket
     * @throws IOException if no connection could be made
     */
    private Socket connect() throws IOException {
        // Only refused connections are retried, every 100 ms until the deadline. With the 10000 ms
        // default that is about 100 attempts. Device sessions fail on the first refusal, and other
        // I/O errors are never retried.
        long end = System.currentTimeMillis() + this.timeoutMillis;
        while (true) {
            try {
                return new Socket(this.ipAddress, this.tcpPort);
            } catch (java.net.ConnectException e) {
                if (isDeviceSession || System.currentTimeMillis() > end) {
                    throw e;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    throw e;
                }
            }
        }
    }

    /**
     * Transmit the specified VAT file to the RemoteCommander server on the specified
     * port.
     * @param vatFile VAT <code>File</code> to transmit to RemoteCommander server
     * @param port TCP port of the RemoteCommander to send the file to
     * @throws RemoteCommanderException on I/O failure
     */
    public void transmitVatFile(File vatFile, int port)
        throws RemoteCommanderException {
        // Open a socket to the specified port
        Socket sock = null;
        // The whole file is read into memory and written in one go, with no retry. Any failure,
        // including a missing file, becomes a RemoteCommanderException.
        try {
            // Create socket connection to the remote machine
            sock = new Socket(this.ipAddress, port);

            // Wait long the specified timeout to receive a response from the remote
            // machine
            sock.setSoTimeout(this.timeoutMillis);

            // Write the VAT file the port
            sock.getOutputStream().write(FileUtils.readFileToByteArray(vatFile));
            sock.getOutputStream().flush();

            // Close connection
            sock.close();

        } catch (Exception e) {
            throw new RemoteCommanderException(
                "I/O failure unable to transfer file", e);
        } finally {
            try {
                if (sock != null) {
                    sock.close();
                }
            } catch (IOException e) {
                // no-op
            }
        }
    }
}
