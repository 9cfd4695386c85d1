/*
 * Client for the sites endpoint. The constructor roots webResource at sites under baseURI, and
 * fetchAllSites issues a GET on the trailing-slash path, converting the body to responseType.
 */
package com.callelor.voiceartisan.voiceconsole.rest;

import com.sun.jersey.api.client.UniformInterfaceException;

import java.text.MessageFormat;

import javax.ws.rs.core.MediaType;

public class SiteRestService extends RestService {

    public SiteRestService(String username, String password, String baseURI) {
        super(username, password, baseURI);
        webResource = client.resource(baseURI).path("sites");
    }

    public <T> T fetchAllSites(Class<T> responseType, MediaType mediaType) throws UniformInterfaceException {
        return webResource.path((MessageFormat.format("/", new Object[0]))).accept(new MediaType[] { (mediaType) }).get(responseType);
    }
}
