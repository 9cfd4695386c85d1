/*
 * Client calls for the operator endpoints, built on the Jersey 1 client inherited from
 * RestService. The constructor roots webResource at services/operators under baseURI. Each method
 * appends a sub-path, adds query parameters, sets Accept and/or Content-Type to the caller's media
 * type, and runs one HTTP verb whose response body is converted to responseType. Nothing changes
 * after construction, so calls may come in any order. Jersey throws UniformInterfaceException when
 * the status is 300 or more and responseType is not ClientResponse.
 */
package com.callelor.voiceartisan.voiceconsole.rest;

import com.sun.jersey.api.client.UniformInterfaceException;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.text.MessageFormat;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;

public class OperatorRestService extends RestService {

    public OperatorRestService(String username, String password, String baseURI) {
        super(username, password, baseURI);
        // Assigned after super returns so that the inherited client is available. Every method
        // below builds on this root.
        webResource = client.resource(baseURI).path("services/operators");
    }

    public <T> T createOperator(Class<T> responseType, MediaType mediaType, Object operator, Long siteID) throws UniformInterfaceException {
        MultivaluedMap<String, String> params = new MultivaluedMapImpl();
        // A null siteID is concatenated as the text "null", so the server receives site=null
        // rather than no parameter at all.
        params.add("site", siteID + "");
        // MessageFormat with an empty pattern gives an empty path, so this posts to the root
        // itself. The operator body is serialized according to mediaType.
        return webResource.path((MessageFormat.format("", new Object[0]))).queryParams(params).accept(new MediaType[] { (mediaType) }).type(mediaType).post(responseType, operator);
    }

    public <T> T importTemplate(Class<T> responseType, MediaType mediaType, Object operatorTemplate, Long siteID) throws UniformInterfaceException {

        MultivaluedMap<String, String> params = new MultivaluedMapImpl();
        params.add("site", siteID + "");
        return webResource.path((MessageFormat.format("/template", new Object[0]))).queryParams(params).accept(new MediaType[]{(mediaType)}).type(mediaType).post(responseType, operatorTemplate);
    }

    public <T> T fetchOperatorByIdentifier(Class<T> responseType, MediaType mediaType, String operID, Long siteID) throws UniformInterfaceException {
        MultivaluedMap<String, String> params = new MultivaluedMapImpl();
        params.add("site", siteID + "");
        // Here operatorID is a query parameter holding the caller's string identifier, unlike the
        // numeric IDs placed in the path by other methods.
        params.add("operatorID", operID);
        return webResource.path((MessageFormat.format("/identifier", new Object[0]))).queryParams(params).accept(new MediaType[] { (mediaType) }).get(responseType);
    }

    public <T> T fetchAllOperators(Class<T> responseType, MediaType mediaType) throws UniformInterfaceException {
        return webResource.path((MessageFormat.format("/", new Object[0]))).accept(new MediaType[] { (mediaType) }).get(responseType);
    }

    public <T> T updateOperator(Class<T> responseType, MediaType mediaType, Object operator) throws UniformInterfaceException {
        // Unlike create, no site parameter is sent; only the body goes with the PUT.
        return webResource.path((MessageFormat.format("/", new Object[0]))).accept(new MediaType[] { (mediaType) }).type(mediaType).put(responseType, operator);
    }

    public <T> T fetchTemplatesByOperatorId(Class<T> responseType, MediaType mediaType, Long operID) throws UniformInterfaceException {
        // No leading slash is added here, and a null operID becomes the path null/templates.
        return webResource.path((String.valueOf(operID) + "/templates")).accept(new MediaType[] { (mediaType) }).get(responseType);
    }

    public <T> T sendMessageToOperators(Class<T> responseType, MediaType mediaType, String operatorIds, String message, int expiration) throws UniformInterfaceException {
        MultivaluedMap<String, String> params = new MultivaluedMapImpl();
        params.add("operatorIDs", operatorIds);
        params.add("message", message);
        params.add("expiration", expiration + "");
        // Posts with no body and sets Content-Type but no Accept header. All data goes in the
        // query string, with operatorIds passed as one string that the caller formats.
        return webResource.path((MessageFormat.format("/message", new Object[0]))).queryParams(params).type(mediaType).post(responseType);
    }

    public <T> T deleteOperator(Class<T> responseType, MediaType mediaType, Long operatorID, Long siteID) throws UniformInterfaceException  {
        MultivaluedMap<String, String> params = new MultivaluedMapImpl();
        params.add("site", siteID + "");
        // Uses the same /{id} path as sendMessageToOperator; only the DELETE verb tells the two
        // apart.
        return webResource.path(("/" + operatorID)).queryParams(params).type(mediaType).delete(responseType);
    }

    public <T> T importOperators(Class<T> responseType, MediaType mediaType, byte[] dataHandler, Long siteID) throws UniformInterfaceException {
        MultivaluedMap<String, String> params = new MultivaluedMapImpl();
        params.add("site", siteID + "");
        // The raw byte array is sent as the request body, with Content-Type taken from mediaType.
        return webResource.path((MessageFormat.format("/import", new Object[0]))).queryParams(params).accept(new MediaType[] { (mediaType) }).type(mediaType).post(responseType, dataHandler);
    }

    public <T> T deleteTemplate(Class<T> responseType, MediaType mediaType, Long templateID) throws UniformInterfaceException  {
        return webResource.path(("/template/" + templateID)).type(mediaType).delete(responseType);
    }

    public <T> T sendMessageToOperator(Class<T> responseType, MediaType mediaType, Long operatorID, String message, int expiration) throws UniformInterfaceException {
        MultivaluedMap<String, String> params = new MultivaluedMapImpl();
        params.add("message", message);
        params.add("expiration", expiration + "");
        return webResource.path(("/" + operatorID)).queryParams(params).type(mediaType).post(responseType);
    }

    public <T> T associateVoiceToOperator(Class<T> responseType, MediaType mediaType, Long operatorID, String voiceName) throws UniformInterfaceException {
        MultivaluedMap<String, String> params = new MultivaluedMapImpl();
        params.add("operatorID", operatorID + "");
        params.add("voice", voiceName);
        // PUT with no body; the operator and the voice go only as query parameters.
        return webResource.path((MessageFormat.format("/voice", new Object[0]))).queryParams(params).accept(new MediaType[] { (mediaType) }).type(mediaType).put(responseType);
    }

    public <T> T loadOperatorToDevice(Class<T> responseType, MediaType mediaType, String operatorID, String serialNumber, boolean loadUncradled, String siteName) throws UniformInterfaceException {
        MultivaluedMap<String, String> params = new MultivaluedMapImpl();
        params.add("serial", serialNumber);
        // MessageFormat fills the four placeholders in order. For operatorID 7, serial AB1, true
        // and site North, the path is operatorID/7/device/AB1/loaduncradled/true/site/North. The
        // serial number is also repeated as a serial query parameter.
        return webResource.path((MessageFormat.format("operatorID/{0}/device/{1}/loaduncradled/{2}/site/{3}", new Object[] { (operatorID), (serialNumber), (loadUncradled), (siteName) }))).queryParams(params).accept(new MediaType[] { (mediaType) }).type(mediaType).put(responseType);
    }
}
