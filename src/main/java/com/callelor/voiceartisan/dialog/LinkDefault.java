package com.callelor.voiceartisan.dialog;

/**
 * The link a node leaves by when no other link applies.
 */
public interface LinkDefault extends Link {
}
