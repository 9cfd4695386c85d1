/*
 * Runs the voice console web services from the command line and prints what they return. main
 * calls fetchOperators, fetchTasks and fetchTaskPackages in that order. Each one gets a proxy from
 * its getter, and every getter passes the proxy through setProperties. That step adds a
 * WS-Security UsernameToken built from the static username, with the password supplied by the
 * ClientPasswordHandler callback. fetchOperators also drives a VoiceConsoleService built from a
 * VoiceConsoleReference, and importFetchDeleteVad imports, reads back and deletes one task.
 */
package com.callelor.voiceartisan.voiceconsole.cxf;

import com.callelor.voiceartisan.ui.views.operview.OperatorArchive;
import com.callelor.voiceartisan.ui.views.operview.VoiceTemplate;
import com.callelor.voiceartisan.ui.views.voiceconsoleview.VoiceConsoleReference;
import com.callelor.voiceartisan.voiceconsole.VoiceConsoleService;
import com.callelor.voiceartisan.voiceconsole.VoiceConsoleService40Impl;
import com.callelor.voiceartisan.voiceconsole.VoiceConsoleServiceException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;

import org.apache.cxf.endpoint.Client;
import org.apache.cxf.endpoint.Endpoint;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;
import org.apache.cxf.ws.security.wss4j.WSS4JOutInterceptor;

public class CXFTest {

    /**
     * The user name setProperties puts into every UsernameToken header; WSS4J gets the matching
     * password by calling ClientPasswordHandler back by class name.
     */
    private static String username = "admin";
    
    public static void main(String[] args) {
        try {
            // All three calls share one try block, so an exception from any of them skips the
            // calls after it.
            fetchOperators();
            fetchTasks();
            fetchTaskPackages();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private static void fetchOperators() throws WebServiceException {
        System.out.println("FetchOperators");
        OperatorWebService ows = getOperatorWebServiceProxy();
        List<Operator> operators = ows.fetchAllOperators();
        System.out.println("    Operators:");
        // Each operator's first site is read with get(0); an operator with no sites throws
        // IndexOutOfBoundsException, which main catches, ending the whole run.
        for (Operator operator : operators) {
            System.out.println(
                "        " + operator.getName() 
                + ", Site: " + operator.getSites().get(0).getName());
            
            // Get Operator by Identifier
            ows.fetchOperatorByIdentifier(operator.getOperatorID());
            
            // Get Templates by Operator
            List<OperatorTemplate> fetchTemplatesByOperator = ows.fetchTemplatesByOperator(operator.getId());
            // Templates are looked up with getId, while the identifier lookup just above is given
            // getOperatorID; the two accessors feed different service calls.
            for (OperatorTemplate operatorTemplate : fetchTemplatesByOperator) {
                System.out.println(
                  "         Template: " + operatorTemplate.getWord());
            }
            
            
        }
        System.out.println();
        
        VoiceConsoleService service;
        VoiceConsoleReference consoleReference = new VoiceConsoleReference();
        consoleReference.setUrl("http://10.60.0.201:9080/VoiceConsole");
        consoleReference.setSiteId(Long.valueOf(-24L));
        consoleReference.setAuthName("admin");
        consoleReference.setPassword("admin");
        // This service is built from the reference's URL, site id and credentials and does not go
        // through setProperties like the proxies above.
        service = new VoiceConsoleService40Impl(consoleReference);
        String operatorName = "sampleoperator";
        try {
            List<VoiceTemplate> templates;
            // If the operator is not yet in OperatorArchive it is created there first; the
            // template fetch then takes the operator's name, not an Operator object.
            if (!OperatorArchive.operatorExists(operatorName)) {
                OperatorArchive.createOperator(operatorName);
            }
            templates = service.fetchTemplatesForOperator(operatorName);
            // The list's text and its size are joined with no separator, so an empty list prints
            // "Templates: []0".
            System.out.println("Templates: " + templates + templates.size());
            if (templates.isEmpty()) {
            }
        }
        catch (VoiceConsoleServiceException e) {
            // These two exceptions are handled here, so only WebServiceException leaves
            // fetchOperators.
            e.printStackTrace();
            System.out.println("Exception message: " + e.getMessage());
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        
    }
    
    private static void fetchTaskPackages() throws WebServiceException {
        System.out.println("FetchTaskPackages");
        TaskPackageWebService tpws = getTaskPackageWebServiceProxy();
        // null is passed as the only argument to fetchAllTaskPackages.
        List<TaskPackage> taskPackages = tpws.fetchAllTaskPackages(null);
        for (TaskPackage taskPackage : taskPackages) {
            // The runtime type picks the output: a VadPackage prints its config content, a
            // TaskBuilderTaskPackage prints its first host's name (get(0) throws if it has none),
            // and any other type prints only its name.
            if (taskPackage instanceof VadPackage) {
                System.out.println(
                               "    VadPackage:\n"
                             + "        " + taskPackage.getName() + "\n"
                             + "        " + ((VadPackage) taskPackage).getConfigContent());
            }
            else if (taskPackage instanceof TaskBuilderTaskPackage) {
                System.out.println(
                               "    TBPackage:\n"
                             + "        " + taskPackage.getName() + "\n"
                             + "        " + ((TaskBuilderTaskPackage) taskPackage).getHosts().get(0).getName());
            }
            else {
                System.out.println(
                       "    Unknown Package Type:\n"
                     + "    " + taskPackage.getName());
            }
        }
        System.out.println();
    }
    
    private static void fetchTasks() throws WebServiceException {
        System.out.println("FetchTasks");
        TaskWebService tws = getTaskWebServiceProxy();
        List<Task> tasks = tws.fetchAllTasks();
        for (Task task : tasks) {
            System.out.println("    " + task.getName());
        }
        System.out.println();
    }
    
    @SuppressWarnings("unused")
    private static void importFetchDeleteVad() throws WebServiceException {
        System.out.println("ImportFetchDeleteVad");
        TaskWebService tws = getTaskWebServiceProxy();
        // The relative path is resolved against the working directory; dhToBytes reads the whole
        // file into memory for importTask.
        File taskFile = new File("valid_vad.vad");
        FileDataSource tds = new FileDataSource(taskFile);
        DataHandler taskData = new DataHandler(tds);
        // The id returned by the import is used to fetch the task data and then delete it, so the
        // task stays on the server only if an exception stops the method first.
        Task importedTask = tws.importTask("valid_vad.vad", "testcxfvadimport",
                dhToBytes(taskData), null);
        System.out.println("    VAD ID: " + importedTask.getId());
        TaskData task = tws.fetchTaskData(importedTask.getId());
        System.out.println("    Task: " + task.getName());
        tws.deleteTask(importedTask.getId());
        System.out.println("    Task deleted" + "\n");
    }
    /**
     * @return OperatorWebService proxy
     */
    public static OperatorWebService getOperatorWebServiceProxy() {
        
        OperatorWebServiceImplService ser;
        try {
            // Only the operator service takes an explicit WSDL URL; if the URL is malformed, the
            // stack trace is printed and null is passed to the caller unchanged.
            ser = new OperatorWebServiceImplService(
                new URL("http://10.60.0.201:9080/VoiceConsole/services/OperatorService?wsdl"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        OperatorWebService ws = ser.getOperatorWebServiceImplPort();
        setProperties(ws, false);
        return ws;
    }
 /**
  * @return TaskWebService proxy
  */
 public static TaskWebService getTaskWebServiceProxy() {

     // The no-argument constructor is used, so the WSDL location is whatever this class defaults
     // to, not one given here.
     TaskWebServiceImplService ser = new TaskWebServiceImplService();
     TaskWebService 
         ws = ser.getTaskWebServiceImplPort();
     setProperties(ws, false);
     return ws;
 }

 /**
  * @return TaskPackageWebService proxy
  */
 public static TaskPackageWebService getTaskPackageWebServiceProxy() {

     TaskPackageWebServiceImplService 
         ser = new TaskPackageWebServiceImplService();
     
     TaskPackageWebService ws = ser.getTaskPackageWebServiceImplPort();
     setProperties(ws, false);
     return ws;
 }
   
 @SuppressWarnings("deprecation")
 private static void setProperties(Object ws, boolean setTimeOut) {
        // ClientProxy.getClient recovers the CXF Client behind a JAX-WS proxy, so ws must be such
        // a proxy.
        Client client = ClientProxy.getClient(ws);

        // Every caller shown passes false; when true, zero connection and receive timeouts mean no
        // timeout in CXF's HTTP client policy.
        if (setTimeOut) {
            HTTPConduit http = (HTTPConduit) client.getConduit();
            HTTPClientPolicy httpClientPolicy = new HTTPClientPolicy();

            httpClientPolicy.setConnectionTimeout(0);
            httpClientPolicy.setReceiveTimeout(0);
            http.setClient(httpClientPolicy);
        }

        Endpoint cxfEndpoint = client.getEndpoint();

        // create properties for wss4j
        Map<String, Object> outProps = new HashMap<String, Object>();
        // UsernameToken adds a username token to each outgoing SOAP header, and PasswordText sends
        // the password as plain text rather than as a digest.
        outProps.put("action", "UsernameToken");
        outProps.put("user", username);
        outProps.put("passwordType", "PasswordText");
        outProps.put("passwordCallbackClass", 
                ClientPasswordHandler.class.getName());
        WSS4JOutInterceptor wssOut = new WSS4JOutInterceptor(outProps);
        // The interceptor joins the endpoint's outbound chain and applies to every later request
        // through this proxy; calling this twice on one proxy adds a second one.
        cxfEndpoint.getOutInterceptors().add(wssOut);
    }

 /*
  * Convert DataHandler to byte[].
  * 
  * @param dh DataHandler object
  * 
  * @return byte[] byte[] object
  */
 private static byte[] dhToBytes(DataHandler dh) {
     ByteArrayOutputStream buffOS = new ByteArrayOutputStream();
     byte[] buff = null;

     try {
         // writeTo copies the whole content into the buffer; on an IOException the trace is
         // printed and the bytes written so far are returned, possibly an empty array.
         dh.writeTo(buffOS);
     } catch (IOException e) {
         e.printStackTrace();
     }
     buff = buffOS.toByteArray();
     return buff;
 }
   
}
