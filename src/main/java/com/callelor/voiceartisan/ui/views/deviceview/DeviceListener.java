package com.callelor.voiceartisan.ui.views.deviceview;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanPlugin;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.text.MessageFormat;

/**
 * This class listens to a socket for connections and then passes the
 * connection off to a ConnectionHandler to handle the text.
 */
public class DeviceListener implements Runnable {

    /**
     * Accept timeout and stop-polling step, in milliseconds.
     */
    public static final int DELAY_TIME = 500;
    /**
     * Longest wait in stopListening, 5000 ms, which is ten polls of 500 ms.
     */
    public static final int TERMINATE_TIME = 5000;

    private ServerSocket server;
    private int port;
    
    private VoiceDeviceView viewer;

    private Thread listenThread;

    /**
     * Written by the caller of start/stopListening and read by the listen thread.
     */
    private boolean keepRunning = true;

    /**
     * Constructor for DeviceListener which is used to listen for incoming
     * connections on a socket and display the interactions back to a view.
     * 
     * @param viewer
     *            is the viewer to display the connections.
     * @param port
     *            is the number of the port to listen on.
     */
    public DeviceListener(VoiceDeviceView viewer, int port) {
        this.viewer = viewer;
        this.port = port;
    }

    /**
     * Starts the Viewer listening to the open socket.
     */
    public void startListening() {
        try {
            server = new ServerSocket();
            // Lets the port be bound again right after a previous listener closed it. It must be
            // set before bind.
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(port));
            // accept gives up every 500 ms, so run can check keepRunning again.
            server.setSoTimeout(DELAY_TIME);
        } catch (BindException e) {
            String msg = MessageFormat.format(
                    Messages.VoiceLUTODRView_socketBind, String.valueOf(port));
            VoiceArtisanPlugin.getDefault().reportError(
                    Messages.VoiceLUTODRView_socketEception, msg, null);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            String msg = MessageFormat.format(
                    Messages.VoiceLUTODRView_socketOutOfBound, String
                            .valueOf(port));
            VoiceArtisanPlugin.getDefault().reportError(
                    Messages.VoiceLUTODRView_socketEception, msg, null);
        }

        // Any failure above leaves the server null or unbound. No thread is started then.
        if (server == null || !server.isBound()) {
            closeServer();
            return;
        }

        listenThread = new Thread(this);
        // Reset so that a listener stopped earlier can be started again.
        keepRunning = true;
        listenThread.start();

    }

    /**
     * Stops the Viewer listening to the open socket.
     */
    public void stopListening() {

        if (listenThread != null && listenThread.isAlive()) {
            keepRunning = false;

            // wait a few seconds for the thread to be finished, then interrupt it
            int waitTime = 0;

            // The accept timeout should let the thread notice keepRunning within about 500 ms.
            // After ten polls it is interrupted instead.
            while ((waitTime < TERMINATE_TIME) 
                    && (listenThread.getState() != Thread.State.TERMINATED)) {

                waitTime += DELAY_TIME;
                try {
                    Thread.sleep(DELAY_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // waitTime reaches the limit after ten polls even if the thread ended during the last
            // one. Interrupting a terminated thread does nothing.
            if (waitTime >= TERMINATE_TIME) {
                listenThread.interrupt();
            }
        }

        listenThread = null;


        // Closed only after the thread has ended or been interrupted.
        closeServer();

    }

    /**
     * This method closes the server socket and clears the reference to it.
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
     * Accepts connections until stopped.
     */
    public void run() {
        while (keepRunning) {

            Socket socket;
            try {
                // closeServer may already have cleared server, in which case accept is skipped.
                if (server != null) {

                    socket = server.accept();

                    // spawn a thread for each connection
                    new ConnectionHandler(socket, viewer);                    
                }
            } catch (SocketTimeoutException e) {
                // the accept timeout lets the loop check keepRunning again
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

}
