package com.callelor.voiceartisan.voiceconsole.rest;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.filter.HTTPBasicAuthFilter;

import javax.ws.rs.core.MediaType;

/**
 * Base of the VoiceConsole REST service clients: a Jersey client that logs in
 * to the console with HTTP Basic authentication. Subclasses set
 * {@link #webResource} to their resource under the base URI.
 */
public abstract class RestService {

    /** The media type of requests and responses. */
    public static final MediaType XML_TYPE = MediaType.APPLICATION_XML_TYPE;

    /** The Jersey client. */
    protected Client client;

    /** The resource of the service. */
    protected WebResource webResource;

    /**
     * Constructor.
     * @param username the login name
     * @param password the password
     * @param baseURI the base URI of the console
     */
    public RestService(String username, String password, String baseURI) {
        client = Client.create();
        client.addFilter(new HTTPBasicAuthFilter(username, password));
    }
}
