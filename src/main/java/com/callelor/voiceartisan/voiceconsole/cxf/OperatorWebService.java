/*
 * Declares the client-side contract of the operator web service as a JAX-WS service endpoint
 * interface, used as the proxy type returned by OperatorWebServiceImplService. Each method sends a
 * wrapped document request named by its RequestWrapper and reads the reply named by its
 * ResponseWrapper, with parameters and results as unqualified elements. Operators travel as
 * Operator objects and templates as OperatorTemplate objects, and any method can fail with this
 * package's WebServiceException. The interface declares operations only and enforces no call
 * order.
 */
package com.callelor.voiceartisan.voiceconsole.cxf;

import java.util.List;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * The targetNamespace must match the namespace of the service's WSDL port type; the wrapper
 * elements use the same namespace, while the parameters below sit in no namespace.
 */
@WebService(targetNamespace = "http://service.web.voiceconsole.callelor.com/", name = "OperatorWebService")
@XmlSeeAlso({
    // Listing ObjectFactory lets the JAXB context also learn the element declarations it holds,
    // such as the WebServiceException element.
    ObjectFactory.class
})
public interface OperatorWebService {

    // The id goes out as an unqualified id element, and the templates come back as repeated return
    // elements collected into the list.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "fetchTemplatesByOperator", targetNamespace = "http://service.web.voiceconsole.callelor.com/", className = "com.callelor.voiceartisan.voiceconsole.cxf.FetchTemplatesByOperator")
    @ResponseWrapper(localName = "fetchTemplatesByOperatorResponse", targetNamespace = "http://service.web.voiceconsole.callelor.com/", className = "com.callelor.voiceartisan.voiceconsole.cxf.FetchTemplatesByOperatorResponse")
    @WebMethod
    public List<OperatorTemplate> fetchTemplatesByOperator(
        @WebParam(name = "id", targetNamespace = "")
        Long id)
        throws WebServiceException;

    // Parameters keep the wire names arg0, arg1 and arg2, so renaming the Java parameters is
    // harmless but changing the WebParam names alters the request the server receives. The int
    // cannot be null, unlike the Long.
    @RequestWrapper(localName = "sendMessageToOperator", targetNamespace = "http://service.web.voiceconsole.callelor.com/", className = "com.callelor.voiceartisan.voiceconsole.cxf.SendMessageToOperator")
    @ResponseWrapper(localName = "sendMessageToOperatorResponse", targetNamespace = "http://service.web.voiceconsole.callelor.com/", className = "com.callelor.voiceartisan.voiceconsole.cxf.SendMessageToOperatorResponse")
    @WebMethod
    public void sendMessageToOperator(
        @WebParam(name = "arg0", targetNamespace = "")
        String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        Long arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        int arg2)
        throws WebServiceException;

    // The byte array is sent inline as base64 in operatorData, so the whole payload is held in
    // memory within the request.
    @RequestWrapper(localName = "importOperators", targetNamespace = "http://service.web.voiceconsole.callelor.com/", className = "com.callelor.voiceartisan.voiceconsole.cxf.ImportOperators")
    @ResponseWrapper(localName = "importOperatorsResponse", targetNamespace = "http://service.web.voiceconsole.callelor.com/", className = "com.callelor.voiceartisan.voiceconsole.cxf.ImportOperatorsResponse")
    @WebMethod
    public void importOperators(
        @WebParam(name = "operatorData", targetNamespace = "")
        byte[] operatorData,
        @WebParam(name = "siteID", targetNamespace = "")
        Long siteID)
        throws WebServiceException;

    // Takes no arguments, so the request wrapper is empty, and the result list is built from the
    // return elements of the reply.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "fetchAllOperators", targetNamespace = "http://service.web.voiceconsole.callelor.com/", className = "com.callelor.voiceartisan.voiceconsole.cxf.FetchAllOperators")
    @ResponseWrapper(localName = "fetchAllOperatorsResponse", targetNamespace = "http://service.web.voiceconsole.callelor.com/", className = "com.callelor.voiceartisan.voiceconsole.cxf.FetchAllOperatorsResponse")
    @WebMethod
    public List<Operator> fetchAllOperators()
        throws WebServiceException;

    // The whole OperatorTemplate is serialized into templateInfo, including both its DataHandler
    // and its byte array fields, alongside the siteID.
    @RequestWrapper(localName = "importTemplate", targetNamespace = "http://service.web.voiceconsole.callelor.com/", className = "com.callelor.voiceartisan.voiceconsole.cxf.ImportTemplate")
    @ResponseWrapper(localName = "importTemplateResponse", targetNamespace = "http://service.web.voiceconsole.callelor.com/", className = "com.callelor.voiceartisan.voiceconsole.cxf.ImportTemplateResponse")
    @WebMethod
    public void importTemplate(
        @WebParam(name = "templateInfo", targetNamespace = "")
        OperatorTemplate templateInfo,
        @WebParam(name = "siteID", targetNamespace = "")
        Long siteID)
        throws WebServiceException;

    // Sends the full Operator and returns the Operator read from the reply, which is a new object
    // rather than the one passed in, so values set by the server are only on the returned one.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "updateOperator", targetNamespace = "http://service.web.voiceconsole.callelor.com/", className = "com.callelor.voiceartisan.voiceconsole.cxf.UpdateOperator")
    @ResponseWrapper(localName = "updateOperatorResponse", targetNamespace = "http://service.web.voiceconsole.callelor.com/", className = "com.callelor.voiceartisan.voiceconsole.cxf.UpdateOperatorResponse")
    @WebMethod
    public Operator updateOperator(
        @WebParam(name = "operator", targetNamespace = "")
        Operator operator)
        throws WebServiceException;

    // Void methods like this declare no WebResult, but the response wrapper is still read, so the
    // call waits until the server replies or a WebServiceException is thrown.
    @WebMethod
    @RequestWrapper(localName = "associateVoiceToOperator", targetNamespace = "http://service.web.voiceconsole.callelor.com/", className = "com.callelor.voiceartisan.voiceconsole.cxf.AssociateVoiceToOperator")
    @ResponseWrapper(localName = "associateVoiceToOperatorResponse", targetNamespace = "http://service.web.voiceconsole.callelor.com/", className = "com.callelor.voiceartisan.voiceconsole.cxf.AssociateVoiceToOperatorResponse")
    public void associateVoiceToOperator(
        @WebParam(name = "voiceName", targetNamespace = "")
        String voiceName,
        @WebParam(name = "operatorID", targetNamespace = "")
        Long operatorID)
        throws WebServiceException;

    // Looks up by a string identifier, unlike the Long ids taken by the delete calls and
    // fetchTemplatesByOperator; the result comes back in the return element.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "fetchOperatorByIdentifier", targetNamespace = "http://service.web.voiceconsole.callelor.com/", className = "com.callelor.voiceartisan.voiceconsole.cxf.FetchOperatorByIdentifier")
    @ResponseWrapper(localName = "fetchOperatorByIdentifierResponse", targetNamespace = "http://service.web.voiceconsole.callelor.com/", className = "com.callelor.voiceartisan.voiceconsole.cxf.FetchOperatorByIdentifierResponse")
    @WebMethod
    public Operator fetchOperatorByIdentifier(
        @WebParam(name = "operatorIdentifier", targetNamespace = "")
        String operatorIdentifier)
        throws WebServiceException;

    // Carries the id list as repeated operatorIds elements, so an empty list sends none of them.
    // Because expiration is a primitive int, it always has a value.
    @WebMethod
    @RequestWrapper(localName = "sendMessageToOperators", targetNamespace = "http://service.web.voiceconsole.callelor.com/", className = "com.callelor.voiceartisan.voiceconsole.cxf.SendMessageToOperators")
    @ResponseWrapper(localName = "sendMessageToOperatorsResponse", targetNamespace = "http://service.web.voiceconsole.callelor.com/", className = "com.callelor.voiceartisan.voiceconsole.cxf.SendMessageToOperatorsResponse")
    public void sendMessageToOperators(
        @WebParam(name = "message", targetNamespace = "")
        String message,
        @WebParam(name = "operatorIds", targetNamespace = "")
        List<Long> operatorIds,
        @WebParam(name = "expiration", targetNamespace = "")
        int expiration)
        throws WebServiceException;

    // Sends the Operator together with a separate siteID; the returned Operator is read from the
    // reply and is a different object from the argument.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "createOperator", targetNamespace = "http://service.web.voiceconsole.callelor.com/", className = "com.callelor.voiceartisan.voiceconsole.cxf.CreateOperator")
    @ResponseWrapper(localName = "createOperatorResponse", targetNamespace = "http://service.web.voiceconsole.callelor.com/", className = "com.callelor.voiceartisan.voiceconsole.cxf.CreateOperatorResponse")
    @WebMethod
    public Operator createOperator(
        @WebParam(name = "operator", targetNamespace = "")
        Operator operator,
        @WebParam(name = "siteID", targetNamespace = "")
        Long siteID)
        throws WebServiceException;

    // Takes only the id and declares no result element, so success is known only by the absence of
    // a WebServiceException.
    @WebMethod
    @RequestWrapper(localName = "deleteOperator", targetNamespace = "http://service.web.voiceconsole.callelor.com/", className = "com.callelor.voiceartisan.voiceconsole.cxf.DeleteOperator")
    @ResponseWrapper(localName = "deleteOperatorResponse", targetNamespace = "http://service.web.voiceconsole.callelor.com/", className = "com.callelor.voiceartisan.voiceconsole.cxf.DeleteOperatorResponse")
    public void deleteOperator(
        @WebParam(name = "id", targetNamespace = "")
        Long id)
        throws WebServiceException;

    // Same shape as deleteOperator; only the wrapper names differ, and those names select the
    // server operation.
    @WebMethod
    @RequestWrapper(localName = "deleteTemplate", targetNamespace = "http://service.web.voiceconsole.callelor.com/", className = "com.callelor.voiceartisan.voiceconsole.cxf.DeleteTemplate")
    @ResponseWrapper(localName = "deleteTemplateResponse", targetNamespace = "http://service.web.voiceconsole.callelor.com/", className = "com.callelor.voiceartisan.voiceconsole.cxf.DeleteTemplateResponse")
    public void deleteTemplate(
        @WebParam(name = "id", targetNamespace = "")
        Long id)
        throws WebServiceException;

}
