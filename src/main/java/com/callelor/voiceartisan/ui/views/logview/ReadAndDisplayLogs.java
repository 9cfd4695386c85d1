package com.callelor.voiceartisan.ui.views.logview;

import com.callelor.voiceartisan.VoiceArtisanLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.eclipse.swt.widgets.Display;

/**
 * Gets log file data and displays on ui thread.
 * 
 * @see com.callelor.voiceartisan.ui.views.logview.VoiceDeviceLogView
 */
public class ReadAndDisplayLogs implements Runnable {

    private VoiceDeviceLogView view;
    private File[] logs;

    /**
     * Create new instance of ReadAndDisplayLogs.class.
     * @param view the UI view
     * @param logs list of log files
     */
    public ReadAndDisplayLogs(VoiceDeviceLogView view, 
                              File[] logs) {
        super();
        
        this.view = view;
        this.logs = logs;
        
        // Building an instance starts reading at once. The fields are set before start(), so run()
        // sees them.
        Thread t = new Thread(this);
        t.start();
    }


    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // The button stays disabled while reading. The re-enable is queued after all the syncExec
        // line updates, so it runs once they are done.
        enableShowLogs(false);
        showLogs();
        enableShowLogs(true);
    }


    /**
     * Read log(s) and get data.
     */
    private void showLogs() {
        
        for (File log : logs) {
            if (log.exists()) {
                BufferedReader br = null;
                try {
                    br = new BufferedReader(new InputStreamReader(
                            new FileInputStream(log), "UTF-8"));
                } catch (Exception e) {
                    VoiceArtisanLogger.logError(
                        "Error retrieving log data", e);
                    // If one log fails to open, the logs after it are not read either.
                    break;
                }
                
                try {
                    String line = br.readLine();
                    while (line != null) {
                        displayLine(line);
        
                        line = br.readLine();
                    }
                // CHECKSTYLE:OFF
                } catch (IOException e) {
                    VoiceArtisanLogger.logError(
                        "Error retrieving log data", e);
                } catch (Exception e) {
                    VoiceArtisanLogger.logError(
                        "Error retrieving log data", e);
                } finally {
                    try {
                        br.close();
                    } catch (IOException e) {
                        VoiceArtisanLogger.logError(
                            "Error closing log file", e);
                    }
                }
                // CHECKSTYLE:ON
            }
        }
    }


    /**
     * Send line to view on the UI thread.
     * @param line the line passed for display
     */
    private void displayLine(final String line) {
        // syncExec makes the reader wait for each line to be shown, which keeps lines in order at
        // the cost of one UI round trip per line.
        Display.getDefault().syncExec(new Runnable() {        
            @Override
            public void run() {
                try {
                    view.appendToBuffer(line);
                } catch (IOException e) {
                    VoiceArtisanLogger.logError(e);
                }
            }
        });
    }


    /**
     * Enable use of 'Show Logs' button.
     * @param enabled true to allow use.
     */
    private void enableShowLogs(final boolean enabled) {
        Display.getDefault().asyncExec(new Runnable() {        
            @Override
            public void run() {
                view.enableShowLogs(enabled);
            }
        });
    }
}
