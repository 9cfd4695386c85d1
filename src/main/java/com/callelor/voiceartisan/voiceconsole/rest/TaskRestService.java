/*
 * Client for the tasks endpoint, rooted at baseURI/tasks. Import posts a task body, with the file
 * name, name and site as query parameters. The other calls list all tasks, fetch one task's data,
 * or delete a task within a site.
 */
package com.callelor.voiceartisan.voiceconsole.rest;

import com.sun.jersey.api.client.UniformInterfaceException;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.text.MessageFormat;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;

public class TaskRestService extends RestService {

    public TaskRestService(String username, String password, String baseURI) {
        super(username, password, baseURI);
        webResource = client.resource(baseURI).path("tasks");
    }

    public <T> T importTask(Class<T> responseType, MediaType mediaType, String name, String fileName, Object task, Long siteID) throws UniformInterfaceException {
        MultivaluedMap<String, String> params = new MultivaluedMapImpl();
        params.add("filename", fileName);
        params.add("name", name);
        params.add("site", siteID + "");
        // Sets Content-Type but no Accept header, so the server chooses the response
        // representation. A null siteID becomes the text null.
        return webResource.path((MessageFormat.format("", new Object[0]))).queryParams(params).type(mediaType).post(responseType, task);
    }

    public <T> T fetchAllTasks(Class<T> responseType, MediaType mediaType) throws UniformInterfaceException {
        return webResource.path((MessageFormat.format("/", new Object[0]))).accept(new MediaType[] { (mediaType) }).get(responseType);
    }

    public <T> T fetchTaskData(Class<T> responseType, MediaType mediaType, Long taskID) throws UniformInterfaceException {
        // The path is /{taskID}, and a null ID becomes /null.
        return webResource.path(("/" + taskID)).accept(new MediaType[] { (mediaType) }).get(responseType);
    }

    public <T> T deleteTask(Class<T> responseType, MediaType mediaType, String taskID, String siteID) throws UniformInterfaceException  {
        MultivaluedMap<String, String> params = new MultivaluedMapImpl();
        params.add("site", siteID);
        // Both IDs arrive as strings. siteID goes into the query map unchanged, and taskID is
        // substituted into /{0}, so task 42 gives the path /42.
        return webResource.path((MessageFormat.format("/{0}", new Object[] {(taskID) }))).queryParams(params).type(mediaType).delete(responseType);
    }
}
