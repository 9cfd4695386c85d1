package com.callelor.voiceartisan.voiceconsole.cxf;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.apache.wss4j.common.ext.WSPasswordCallback;

/**
 * Gives WS-Security the password of the VoiceConsole account for the
 * UsernameToken of the SOAP requests. The password is set before the call.
 */
public class ClientPasswordHandler implements CallbackHandler {

    private static String password;

    /**
     * @param pwd the password to answer with
     */
    public static void setPassword(String pwd) {
        password = pwd;
    }

    /**
     * {@inheritDoc}
     */
    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        for (Callback callback : callbacks) {
            if (callback instanceof WSPasswordCallback) {
                ((WSPasswordCallback) callback).setPassword(password);
            } else {
                throw new UnsupportedCallbackException(callback);
            }
        }
    }
}
