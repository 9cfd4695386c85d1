package com.callelor.voiceartisan.ui.views.deviceview;

import com.callelor.voiceartisan.VoiceArtisanLogger;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.SocketException;

import org.eclipse.swt.widgets.Display;

/**
 * Handle the different connections to listen to.
 */
class ConnectionHandler implements Runnable {

    private Socket socket;
    private VoiceDeviceView viewer;

    /**
     * Constructor for ConnectionHandler, listens on a specific socket and
     * displays the output to a specific viewer.
     * 
     * @param socket
     *            the Socket to listen on for this connection.
     * @param viewer
     *            the viewer to display the output to.
     */
    public ConnectionHandler(Socket socket, VoiceDeviceView viewer) {
        this.socket = socket;
        this.viewer = viewer;

        // read the connection on its own thread
        Thread t = new Thread(this);
        // Started only after both fields are set, so run sees them. The handler needs no other
        // reference to keep running.
        t.start();
    }

    /**
     * Reads lines from the socket and passes them to the viewer.
     */
    public void run() {

        String message = ""; //$NON-NLS-1$
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            // Lines are decoded as UTF-8. readLine returns null at end of stream, which ends the
            // loop.
            BufferedReader in2 = new BufferedReader(new InputStreamReader(in, "UTF-8")); //$NON-NLS-1$
            while (socket.isConnected() && ((message = in2.readLine()) != null)) {

                // Lines of zero or one character are dropped.
                if (message.length() > 1) {

                    final String output = message;

                    // Widgets may only be touched on the display thread. asyncExec runs tasks in
                    // queue order, so the indicator is updated before the line is appended.
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            viewer.updateIndicator(output);
                        }
                    });

                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            try {
                                viewer.appendToBuffer(output);
                            } catch (IOException e) {
                                VoiceArtisanLogger.logError(e);
                            }
                        }
                    });
                }

            }
            in.close();
            in2.close();
        } catch (SocketException e) {

            // A peer reset is logged only as info; any other socket error is logged as an error.
            if (e.getMessage().contains("reset")) { //$NON-NLS-1$
                VoiceArtisanLogger
                        .logInfo("VoiceDevice View listener connection reset by peer"); //$NON-NLS-1$
            } else {
                VoiceArtisanLogger.logError(e);
            }

        } catch (Exception e) {
            VoiceArtisanLogger.logError(e);
        }
    }
}
