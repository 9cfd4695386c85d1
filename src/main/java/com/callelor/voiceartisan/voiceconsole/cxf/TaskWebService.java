/*
 * Declares the SOAP contract for tasks: fetching a task's data by id, deleting a task by id,
 * importing a task from uploaded bytes into a site, and listing tasks. fetchAllTasks takes no site
 * id, unlike fetchAllTaskPackages, so it is not scoped to one site. importTask returns a Task,
 * while fetchTaskData returns a TaskData. In importTask the byte array travels in the XML as
 * base64 under JAXB's default mapping, so large files enlarge the message by about a third. Every
 * operation may raise the checked WebServiceException fault, and clients reach it through the
 * proxy returned by TaskWebServiceImplService.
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
 * Shares its namespace with TaskPackageWebService, so both contracts bind against the same schema
 * types in this package.
 */
@WebService(targetNamespace = "http://service.web.voiceconsole.callelor.com/", name = "TaskWebService")
@XmlSeeAlso({
    // Registers ObjectFactory's mappings with JAXB so the Task, TaskData and wrapper types in
    // these operations can be bound.
    ObjectFactory.class
})
public interface TaskWebService {


    /**
     * 
     * @param id
     * @return
     *     returns com.callelor.voiceartisan.voiceconsole.cxf.TaskData
     * @throws WebServiceException
     */
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "fetchTaskData", targetNamespace = "http://service.web.voiceconsole.callelor.com/", className = "com.callelor.voiceartisan.voiceconsole.cxf.FetchTaskData")
    @ResponseWrapper(localName = "fetchTaskDataResponse", targetNamespace = "http://service.web.voiceconsole.callelor.com/", className = "com.callelor.voiceartisan.voiceconsole.cxf.FetchTaskDataResponse")
    public TaskData fetchTaskData(
        @WebParam(name = "id", targetNamespace = "")
        Long id)
        throws WebServiceException
    ;

    /**
     * 
     * @param id
     * @throws WebServiceException
     */
    @WebMethod
    @RequestWrapper(localName = "deleteTask", targetNamespace = "http://service.web.voiceconsole.callelor.com/", className = "com.callelor.voiceartisan.voiceconsole.cxf.DeleteTask")
    @ResponseWrapper(localName = "deleteTaskResponse", targetNamespace = "http://service.web.voiceconsole.callelor.com/", className = "com.callelor.voiceartisan.voiceconsole.cxf.DeleteTaskResponse")
    public void deleteTask(
        @WebParam(name = "id", targetNamespace = "")
        Long id)
        throws WebServiceException
    ;

    /**
     * 
     * @param fileName
     * @param name
     * @param taskData
     * @param siteID
     * @return
     *     returns com.callelor.voiceartisan.voiceconsole.cxf.Task
     * @throws WebServiceException
     */
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "importTask", targetNamespace = "http://service.web.voiceconsole.callelor.com/", className = "com.callelor.voiceartisan.voiceconsole.cxf.ImportTask")
    @ResponseWrapper(localName = "importTaskResponse", targetNamespace = "http://service.web.voiceconsole.callelor.com/", className = "com.callelor.voiceartisan.voiceconsole.cxf.ImportTaskResponse")
    public Task importTask(
        @WebParam(name = "fileName", targetNamespace = "")
        String fileName,
        @WebParam(name = "name", targetNamespace = "")
        String name,
        @WebParam(name = "taskData", targetNamespace = "")
        byte[] taskData,
        @WebParam(name = "siteID", targetNamespace = "")
        Long siteID)
        throws WebServiceException
    ;

    /**
     * 
     * @return
     *     returns java.util.List<com.callelor.voiceartisan.voiceconsole.cxf.Task>
     * @throws WebServiceException
     */
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "fetchAllTasks", targetNamespace = "http://service.web.voiceconsole.callelor.com/", className = "com.callelor.voiceartisan.voiceconsole.cxf.FetchAllTasks")
    @ResponseWrapper(localName = "fetchAllTasksResponse", targetNamespace = "http://service.web.voiceconsole.callelor.com/", className = "com.callelor.voiceartisan.voiceconsole.cxf.FetchAllTasksResponse")
    public List<Task> fetchAllTasks()
        throws WebServiceException
    ;

}
