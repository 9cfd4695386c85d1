package com.callelor.voiceartisan.preferences;

/**
 * Listener notified of changes to a dialog field.
 */
public interface IDialogFieldListener {
    /**
     * @param dialogField the field that changed
     */
    void dialogFieldChanged(DialogField dialogField);

}
