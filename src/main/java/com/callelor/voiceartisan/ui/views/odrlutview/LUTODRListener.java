package com.callelor.voiceartisan.ui.views.odrlutview;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanPlugin;

import java.io.IOException;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;

/**
 * This will be the class that listens on the port specified to receive incoming
 * connections from the voice device or any simulator.
 * 
 * 
 */
public class LUTODRListener implements Runnable {

    /**
     * Accept timeout in milliseconds. accept() returns at least this often, so keepRunning is
     * rechecked. Also the limit stopListening waits before interrupting.
     */
    public static final int TERMINATE_TIME = 500;

    public static final int DELAY_TIME = 500;

    private ServerSocket server;

    private int port;

    private VoiceLUTODRView viewer;

    private Thread listenThread;

    private boolean keepRunning = true;

    /**
     * This is a list of connections active.
     */
    private Map<String, ConnectionHandlerLUTODR> connections = new HashMap<String, ConnectionHandlerLUTODR>();

    /**
     * This is the constructor for the LUT / ODR Listener object.
     * 
     * @param viewer that this is being controlled by.
     * @param port to accept connections on.
     */
    public LUTODRListener(VoiceLUTODRView viewer, int port) {
        this.viewer = viewer;
        this.port = port;
    }

    /**
     * This will initialize the socket and then start listening for incoming
     * connections.
     * @throws CoreException if there is an issue starting the listener.
     */
    public void startListening() throws CoreException {
        try {
            server = new ServerSocket(port);
            server.setSoTimeout(TERMINATE_TIME);
        } catch (BindException e) {
            String msg = MessageFormat.format(Messages.VoiceLUTODRView_socketBind, String.valueOf(port));
            VoiceArtisanPlugin.getDefault().reportError(Messages.VoiceLUTODRView_socketEception, msg, null);
            // Port already in use: the user gets an error report and the caller gets a
            // CoreException.
            throw VoiceArtisanPlugin.createCoreException(MessageFormat.format(Messages.VoiceLUTODRView_socketEception, port));
        } catch (IOException e) {
            // Other I/O failures return without starting the listen thread and without telling the
            // caller.
            e.printStackTrace();
            return;
        } catch (IllegalArgumentException e) {
            // ServerSocket rejects ports outside 0 to 65535 with this exception.
            String msg = MessageFormat.format(Messages.VoiceLUTODRView_socketOutOfBound, String.valueOf(port));
            VoiceArtisanPlugin.getDefault().reportError(Messages.VoiceLUTODRView_socketEception, msg, null);
            throw VoiceArtisanPlugin.createCoreException(MessageFormat.format(Messages.VoiceLUTODRView_socketEception, port));
        }

        listenThread = new Thread(this);
        keepRunning = true;
        listenThread.start();
    }

    /**
     * This will close the various threads and mechanisms that are listening on
     * the defined socket.
     */
    public void stopListening() {
        if (listenThread != null && listenThread.isAlive()) {
            keepRunning = false;
            int waitTime = 0;
            // With both constants at 500, this runs at most one 500 ms sleep. If it slept at all,
            // the interrupt below always follows.
            while (waitTime < TERMINATE_TIME && listenThread.getState() != Thread.State.TERMINATED) {
                waitTime = waitTime + DELAY_TIME;
                try {
                    Thread.sleep(DELAY_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (waitTime >= TERMINATE_TIME) {
                listenThread.interrupt();
            }
        }
        listenThread = null;
        // Closed after the thread is told to stop. A null server makes the run loop skip accept().
        closeServer();
    }

    /**
     * Closes the server socket if it is open.
     */
    public void closeServer() {
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        server = null;
    }

    /**
     * This is the thread that will be handling incoming requests.
     */
    @Override
    public void run() {
        while (keepRunning) {
            try {
                if (server != null) {
                    Socket socket = server.accept();
                    // Keyed by the text before the first colon of the remote address, so a
                    // reconnect from the same host replaces the earlier handler.
                    String ip = socket.getRemoteSocketAddress().toString();
                    int pos = ip.indexOf(":"); //$NON-NLS-1$
                    if (pos > 0) {
                        ip = ip.substring(0, pos);
                    }
                    if (connections.containsKey(ip)) {
                        ConnectionHandlerLUTODR old = connections.get(ip);
                        // The old handler only checks this flag after it has replied or given up
                        // reading.
                        old.setRunning(false);
                    }
                    // Entries are replaced per address but never removed from the map.
                    connections.put(ip, new ConnectionHandlerLUTODR(socket, viewer));
                }
            } catch (SocketTimeoutException e) {
                // catch the error and try again
            } catch (IOException e) {
                // catch the exception here.
            }
        }
    }
}
