package com.callelor.voiceartisan.preferences;

/**
 * A field of a dialog, as passed to
 * {@link IDialogFieldListener#dialogFieldChanged(DialogField)}. Nothing in
 * the plug-in creates one yet; the listener interface names it only.
 */
public class DialogField {
}
