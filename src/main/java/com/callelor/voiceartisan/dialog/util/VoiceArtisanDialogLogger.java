package com.callelor.voiceartisan.dialog.util;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;

/**
 * Logger of the dialog (.vid) model: writes to the log that the plug-in hands
 * in at start.
 */
public final class VoiceArtisanDialogLogger {

    private static ILog logger;

    private VoiceArtisanDialogLogger() {
    }

    /**
     * Sets the log to write to.
     *
     * @param log the plug-in's log
     */
    public static void setLogger(ILog log) {
        logger = log;
    }

    /**
     * Logs a status, if a log was set.
     *
     * @param status the status to log
     */
    public static void log(IStatus status) {
        if (logger != null) {
            logger.log(status);
        }
    }
}
