package com.callelor.voiceartisan.ui.views.odrlutview;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanLogger;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.Date;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.swt.widgets.Display;

/**
 * This is the class that handles incoming connections on the listen port.
 * 
 * 
 */
class ConnectionHandlerLUTODR implements Runnable {
    private Socket socket;

    private VoiceLUTODRView viewer;

    /**
     * Cleared by setRunning(false) when the listener accepts a newer connection from the same
     * address, and here on end of stream or idle timeout. The hold loop after the reply only ends
     * once this is false.
     */
    private boolean running = true;

    /**
     * The read loop gives up after this many seconds without new data. The clock restarts on every
     * non-empty read.
     */
    private static final long KILL_AFTER_SECONDS = 20;

    private static final long THREAD_SLEEP_TIME = 100;

    /**
     * Used in completed() when no end-of-record-set is configured. Once some text has arrived, the
     * stream must stay empty for more than this many 100 ms polls (4 polls, about 400 ms) for the
     * message to count as finished.
     */
    private static final int SLEEP_COUNT = 3;

    private static final String INCOMPLETE_LABEL = "{" + Messages.ConnectionHandlerLUTODR_incomplete + "}"; //$NON-NLS-1$ //$NON-NLS-2$

    private static final String ODR_PORT_LABEL = Messages.ConnectionHandlerLUTODR_odrPort + "\n"; //$NON-NLS-1$

    private static final String LUT_PORT_LABEL = Messages.ConnectionHandlerLUTODR_lutPort + "\n"; //$NON-NLS-1$

    private static final String RECEIVED_PORT_LABEL = "  " + Messages.ConnectionHandlerLUTODR_received + ":\n"; //$NON-NLS-1$ //$NON-NLS-2$

    private static final String RESPONSE_PORT_LABEL = "  " + Messages.ConnectionHandlerLUTODR_response + ":\n"; //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * @param b false to let the handler close its connection.
     */
    public void setRunning(boolean b) {
        running = b;
    }

    /**
     * This is the constructor.
     * 
     * @param acceptSocket the socket the connection came in on.
     * @param v the viewer that created this connection handler so that
     *            it can be updated.
     */
    public ConnectionHandlerLUTODR(Socket acceptSocket, VoiceLUTODRView v) {
        socket = acceptSocket;
        viewer = v;
        // Starting the thread here means that constructing a handler already begins reading from
        // the socket.
        Thread t = new Thread(this);
        t.start(); // create a new listen thread
        t.setName("Listen Thread " + acceptSocket.getLocalPort()); //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        try {
            DataInputStream rawIn = new DataInputStream(socket.getInputStream());
            BufferedReader in = new BufferedReader(new InputStreamReader(rawIn, "UTF-8")); //$NON-NLS-1$
            OutputStreamWriter out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8"); //$NON-NLS-1$
            String message = ""; //$NON-NLS-1$

            long startTime = new Date().getTime();

            while (!completed(message)) {
                // Sized to the bytes already buffered, so the read does not wait for more data.
                // With nothing available the length is zero and read returns 0 instead of
                // blocking.
                char[] inputBuf = new char[socket.getInputStream().available()];
                int len = in.read(inputBuf);
                // If more is ready after the first read, drain it in 1 KB chunks so one pass
                // appends the whole burst.
                if (len >= 0 && in.ready()) {
                    StringBuilder pending = new StringBuilder().append(inputBuf, 0, len);
                    char[] moreBuf = new char[1024];
                    while (in.ready()) {
                        int more = in.read(moreBuf);
                        if (more <= 0) {
                            break;
                        }
                        pending.append(moreBuf, 0, more);
                    }
                    inputBuf = pending.toString().toCharArray();
                    len = inputBuf.length;
                }
                // -1 means the peer closed its side, so the handler stops as well as the loop.
                if (len < 0) {
                    running = false;
                    break;
                }
                if (len > 0) {
                    message += String.valueOf(inputBuf, 0, len);
                    startTime = new Date().getTime();
                } else {
                    // Nothing arrived: poll every 100 ms until 20 s pass with no data.
                    Thread.sleep(THREAD_SLEEP_TIME);
                    if ((new Date().getTime() - startTime) > KILL_AFTER_SECONDS * 1000) {
                        running = false;
                        break;
                    }
                }
            }
            final String request = message;
            // Only a message longer than one character that ends with the configured
            // end-of-record-set gets a reply. If no end-of-record-set is set, any such message
            // gets one. Anything else is shown with the incomplete marker.
            if ((message.length() > 1) && validEndOfRecordset(message)) {
                try {
                    respondToRequest(out, request);
                } catch (IOException e) {
                    VoiceArtisanLogger.logError("Error responding to socket request", e); //$NON-NLS-1$
                }
            } else {
                updateDisplay(message + INCOMPLETE_LABEL, null, null, socket.getLocalPort());
            }
            // Socket.isConnected stays true after a socket has once connected. So in practice only
            // a cleared running flag ends this wait.
            while (socket.isConnected() && running) {
                Thread.sleep(THREAD_SLEEP_TIME);
            }
            in.close();
            out.close();
            socket.close();
        } catch (Exception e) {
            // catch socket SocketException here.
        }

    }

    /**
     * @param message the complete message to test.
     * @return true if the end of record set is found at the end of the message.
     */
    private boolean validEndOfRecordset(String message) {
        // With no end-of-record-set configured, every message counts as complete.
        if (viewer.getRequestSettings() != null && viewer.getRequestSettings().getEndOfRecordSet() != null) {
            return message.endsWith(viewer.getRequestSettings().getEndOfRecordSet());
        } else {
            return true;
        }
    }

    /**
     * This method will return true if the message coming in is completed.
     * 
     * @param message of the message.
     * @return true if the end of the message is found.
     * @throws IOException on read failure
     * @throws InterruptedException on interruption
     */
    private boolean completed(String message) throws IOException, InterruptedException {
        boolean returnValue = false;
        // With an end-of-record-set, completion is decided by the text alone. Without one,
        // completion means the stream has gone quiet.
        if (viewer.getRequestSettings() != null && viewer.getRequestSettings().getEndOfRecordSet() != null) {
            returnValue = validEndOfRecordset(message);
        } else {
            //find and empty stream and return that it is completed.
            int count = 0;
            // Before any text has arrived this waits with no limit, until data comes or the socket
            // closes. After that it waits at most 4 polls.
            while (!socket.isClosed() && socket.getInputStream().available() <= 0 && !(message.length() > 0 && count > SLEEP_COUNT)) {
                Thread.sleep(THREAD_SLEEP_TIME);
                count++;
            }
            // Data that arrives during the wait returns false, so the read loop keeps collecting.
            returnValue = socket.getInputStream().available() <= 0;

        }
        return returnValue;
    }

    /**
     * Respond to an ODR or LUT request.
     * 
     * @param out the OutputStreamWriter used to respond to the voice device.
     * @param request the request that was made by the voice device.
     * @throws IOException if there is an issue writing to the socket
     */
    private void respondToRequest(OutputStreamWriter out, String request) throws IOException {
        Response res = null;
        String response = ""; //$NON-NLS-1$

        boolean matchMode = viewer.getPreferenceStore().getBoolean("callelorVoiceLUTODRViewMatchMode"); //$NON-NLS-1$
        int odrPort = viewer.getPreferenceStore().getInt("callelorVoiceLUTODRViewODRPort"); //$NON-NLS-1$
        // Requests on the ODR port are only acknowledged with the configured confirmation value.
        // Every other port is treated as LUT and answered from the response file.
        if (socket.getLocalPort() == odrPort) {
            boolean confirmation = viewer.getPreferenceStore().getBoolean("callelorVoiceLUTODRViewConfirmationByte"); //$NON-NLS-1$
            if (confirmation) {
                String byteValue = viewer.getPreferenceStore().getString("callelorVoiceLUTODRViewByteValue"); //$NON-NLS-1$
                out.write(byteValue);
                out.flush();
                // <eor> marks a line break for the display. messageSubstitutions turns it into a
                // new indented line.
                response = byteValue + "<eor>"; //$NON-NLS-1$
            }
        } else {
            res = viewer.getResponsFile() == null ? null : viewer.getResponsFile().getLUTResponse(request);
            // no response is left once all have been responded to
            if (res != null) {
                // Outside match mode, sending a response checks it off, so the next request gets
                // the following unchecked one.
                response = res.buildResponse(!matchMode, viewer.getProject());
                if (!response.isEmpty()) {
                    out.write(response);
                    out.flush();
                }
            }
        }
        updateDisplay(request, response, res, socket.getLocalPort());
    }

    /**
     * @param request incoming
     * @param response outbound
     * @param res response
     * @param requestPort incoming request's port
     */
    private void updateDisplay(final String request, final String response, final Response res, final int requestPort) {
        // Socket threads must not touch widgets, so the view is updated on the SWT UI thread.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                if (res != null) {
                    viewer.refreshResponseTree(res);
                }
                if (request != null) {
                    if (requestPort == viewer.getPreferenceStore().getInt("callelorVoiceLUTODRViewODRPort")) { //$NON-NLS-1$
                        viewer.showMessage(ODR_PORT_LABEL, true, ColorConstants.black);
                    } else {
                        viewer.showMessage(LUT_PORT_LABEL, true, ColorConstants.black);
                    }
                    String message = messageSubstitutions(request);
                    viewer.showMessage(RECEIVED_PORT_LABEL, false, ColorConstants.darkGray);
                    viewer.showMessage("     " + message, false, ColorConstants.blue); //$NON-NLS-1$
                }
                if (response != null
                        && viewer.getPreferenceStore().getBoolean("callelorVoiceLUTODRViewShowResponses")) { //$NON-NLS-1$
                    String message = messageSubstitutions(response);
                    viewer.showMessage(RESPONSE_PORT_LABEL, false, ColorConstants.darkGray);
                    viewer.showMessage("     " + message, false, ColorConstants.darkGreen); //$NON-NLS-1$
                }
            }

            /**
             * Message substitutions for MessageBox.
             * 
             * @param message to be substituted.
             * @return the processed message.
             */
            private String messageSubstitutions(String message) {
                // CRLF must be replaced first, or it would become two separate breaks. Example:
                // "A\r\nB" becomes "A{CR}{LF}", then a new line indented five spaces, then "B".
                message = message.replace("\r\n", "{CR}{LF}<eor>"); //$NON-NLS-1$ //$NON-NLS-2$
                message = message.replace("\n", "{LF}<eor>"); //$NON-NLS-1$ //$NON-NLS-2$
                message = message.replace("\r", "{CR}<eor>"); //$NON-NLS-1$ //$NON-NLS-2$
                message = message.replace("<eor>", "\n     "); //$NON-NLS-1$ //$NON-NLS-2$
                return message;
            }
        });
    }

}
