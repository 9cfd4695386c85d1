package com.callelor.voiceartisan;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.FrameworkUtil;

/**
 * Writes messages and exceptions to the Eclipse error log, under the
 * VoiceArtisan plug-in id.
 */
public final class VoiceArtisanLogger {

    /**
     * Constructor: Private constructor for util.
     */
    private VoiceArtisanLogger() {
    }

    /**
     * Logs the given status.
     *
     * @param status
     *            the status to log
     */
    public static void log(IStatus status) {
        getLog().log(status);
    }

    /**
     * Logs an error for the given throwable. A CoreException logs its own
     * status; any other throwable is logged with its message.
     *
     * @param throwable
     *            the throwable to log
     */
    public static void logError(Throwable throwable) {
        if (throwable instanceof CoreException) {
            log(((CoreException) throwable).getStatus());
        } else {
            String message = null;
            if (throwable != null) {
                message = throwable.getLocalizedMessage();
            }
            logError(message, throwable);
        }
    }

    /**
     * Logs an error with the given message and throwable.
     *
     * @param message
     *            the message to log; if null, a generic message is used
     * @param throwable
     *            the throwable to log with the message, may be null
     */
    public static void logError(String message, Throwable throwable) {
        log(createStatus(IStatus.ERROR, message, throwable));
    }

    /**
     * Logs a warning with the given message.
     *
     * @param message
     *            the message to log; if null, a generic message is used
     */
    public static void logWarning(String message) {
        log(createStatus(IStatus.WARNING, message, null));
    }

    /**
     * Logs an informational message.
     *
     * @param message
     *            the message to log; if null, a generic message is used
     */
    public static void logInfo(String message) {
        log(createStatus(IStatus.INFO, message, null));
    }

    /**
     * Creates a status for the plug-in.
     *
     * @param severity
     *            the severity of the status
     * @param message
     *            the message, replaced by a generic message if null
     * @param throwable
     *            the throwable, may be null
     * @return the new status
     */
    private static IStatus createStatus(int severity, String message,
        Throwable throwable) {
        if (message == null) {
            message = Messages.VoiceArtisanLogger_unexpectedError;
        }
        return new Status(severity, VoiceArtisanPlugin.PLUGIN_ID, IStatus.OK,
            message, throwable);
    }

    /**
     * Gets the log of the plug-in. If the plug-in is not started, the log of
     * the bundle holding this class is used.
     *
     * @return the log
     */
    private static ILog getLog() {
        VoiceArtisanPlugin plugin = VoiceArtisanPlugin.getDefault();
        if (plugin != null) {
            return plugin.getLog();
        }
        return Platform.getLog(FrameworkUtil.getBundle(VoiceArtisanLogger.class));
    }
}
