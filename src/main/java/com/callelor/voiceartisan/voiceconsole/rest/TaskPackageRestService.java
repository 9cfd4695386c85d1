/*
 * Client for the taskpackages endpoint, rooted at baseURI/taskpackages by the constructor. Create
 * and list are scoped to a site through a site query parameter. Delete addresses a package by its
 * ID in the path alone.
 */
package com.callelor.voiceartisan.voiceconsole.rest;

import com.sun.jersey.api.client.UniformInterfaceException;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.text.MessageFormat;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;

public class TaskPackageRestService extends RestService {

    public TaskPackageRestService(String username, String password, String baseURI) {
        super(username, password, baseURI);
        webResource = client.resource(baseURI).path("taskpackages");
    }

    public <T> T createTaskPackage(Class<T> responseType, MediaType mediaType, Object taskPackage, Long siteID) throws UniformInterfaceException {
        MultivaluedMap<String, String> params = new MultivaluedMapImpl();
        params.add("site", siteID + "");
        // The empty MessageFormat pattern targets the root path itself, and a null siteID is sent
        // as the text null.
        return webResource.path((MessageFormat.format("", new Object[0]))).queryParams(params).accept(new MediaType[] { (mediaType) }).type(mediaType).post(responseType, taskPackage);
    }

    public <T> T fetchAllTaskPackages(Class<T> responseType, MediaType mediaType, Long siteID) throws UniformInterfaceException {
        MultivaluedMap<String, String> params = new MultivaluedMapImpl();
        params.add("site", siteID + "");
        // Same root path as create; only the GET verb and the missing body separate listing from
        // creating.
        return webResource.path((MessageFormat.format("", new Object[0]))).queryParams(params).accept(new MediaType[] { (mediaType) }).get(responseType);
    }

    public <T> T deleteTaskPackage(Class<T> responseType, MediaType mediaType, Long taskPackageID) throws UniformInterfaceException {
        // Sends no site parameter and no Accept header; a null ID gives the path /null.
        return webResource.path(("/" + taskPackageID)).type(mediaType).delete(responseType);
    }
}
