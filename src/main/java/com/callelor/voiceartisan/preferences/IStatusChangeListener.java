package com.callelor.voiceartisan.preferences;

import org.eclipse.core.runtime.IStatus;

/**
 * Listener notified of status changes.
 */
public interface IStatusChangeListener {
    /**
     * @param status the status to set
     */
    void statusChanged(IStatus status);

}
