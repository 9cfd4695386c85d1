/*
 * Declares the SOAP contract a client uses to list the task packages of a site, create a task
 * package under a site, and delete one by id. Each operation is sent inside the request wrapper
 * element and answered in the response wrapper element named in its annotations, and any of the
 * three can fail with the checked WebServiceException fault. A client does not implement this
 * interface; it obtains a proxy for it from TaskPackageWebServiceImplService.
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
 * The namespace and name must match the portType in the service's WSDL, because together they
 * identify the SOAP operations the proxy invokes; the wrapper annotations below use the same
 * namespace.
 */
@WebService(targetNamespace = "http://service.web.voiceconsole.callelor.com/", name = "TaskPackageWebService")
@XmlSeeAlso({
    // Listing ObjectFactory adds its registered element and type mappings to the JAXB context, so
    // the wrapper classes and TaskPackage values can be marshalled and unmarshalled.
    ObjectFactory.class
})
public interface TaskPackageWebService {


    /**
     * 
     * @param siteID
     * @return
     *     returns java.util.List<com.callelor.voiceartisan.voiceconsole.cxf.TaskPackage>
     * @throws WebServiceException
     */
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "fetchAllTaskPackages", targetNamespace = "http://service.web.voiceconsole.callelor.com/", className = "com.callelor.voiceartisan.voiceconsole.cxf.FetchAllTaskPackages")
    @ResponseWrapper(localName = "fetchAllTaskPackagesResponse", targetNamespace = "http://service.web.voiceconsole.callelor.com/", className = "com.callelor.voiceartisan.voiceconsole.cxf.FetchAllTaskPackagesResponse")
    public List<TaskPackage> fetchAllTaskPackages(
        @WebParam(name = "siteID", targetNamespace = "")
        Long siteID)
        throws WebServiceException
    ;

    /**
     * 
     * @param taskPackage
     * @param siteID
     * @return
     *     returns com.callelor.voiceartisan.voiceconsole.cxf.TaskPackage
     * @throws WebServiceException
     */
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "createTaskpackage", targetNamespace = "http://service.web.voiceconsole.callelor.com/", className = "com.callelor.voiceartisan.voiceconsole.cxf.CreateTaskpackage")
    @ResponseWrapper(localName = "createTaskpackageResponse", targetNamespace = "http://service.web.voiceconsole.callelor.com/", className = "com.callelor.voiceartisan.voiceconsole.cxf.CreateTaskpackageResponse")
    public TaskPackage createTaskpackage(
        @WebParam(name = "taskPackage", targetNamespace = "")
        TaskPackage taskPackage,
        @WebParam(name = "siteID", targetNamespace = "")
        Long siteID)
        throws WebServiceException
    ;

    /**
     * 
     * @param id
     * @throws WebServiceException
     */
    @WebMethod
    @RequestWrapper(localName = "deleteTaskPackage", targetNamespace = "http://service.web.voiceconsole.callelor.com/", className = "com.callelor.voiceartisan.voiceconsole.cxf.DeleteTaskPackage")
    @ResponseWrapper(localName = "deleteTaskPackageResponse", targetNamespace = "http://service.web.voiceconsole.callelor.com/", className = "com.callelor.voiceartisan.voiceconsole.cxf.DeleteTaskPackageResponse")
    public void deleteTaskPackage(
        @WebParam(name = "id", targetNamespace = "")
        Long id)
        throws WebServiceException
    ;

}
