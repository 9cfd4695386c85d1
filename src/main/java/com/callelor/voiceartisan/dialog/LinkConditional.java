package com.callelor.voiceartisan.dialog;

/**
 * A link taken when its Python method returns true.
 */
public interface LinkConditional extends Link {

    /**
     * @return the dotted name of the Python method deciding the link
     */
    String getMethodName();
}
