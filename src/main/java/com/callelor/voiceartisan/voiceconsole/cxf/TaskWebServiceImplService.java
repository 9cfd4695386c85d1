/*
 * JAX-WS service object for the task endpoint, built the same way as the task package client. A
 * default WSDL URL is fixed once in a static block, the constructors choose that default or a WSDL
 * and service name supplied by the caller, and the getters return a TaskWebService proxy bound to
 * the TaskWebServiceImplPort port.
 */
package com.callelor.voiceartisan.voiceconsole.cxf;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "TaskWebServiceImplService", targetNamespace = "http://impl.service.web.voiceconsole.callelor.com/", wsdlLocation = "http://localhost:9090/VoiceConsole/services/TaskService?wsdl")
public class TaskWebServiceImplService
    extends Service
{

    public final static URL WSDL_LOCATION;
    public final static QName SERVICE = new QName("http://impl.service.web.voiceconsole.callelor.com/", "TaskWebServiceImplService");
    /**
     * Port name that the getters pass to getPort; it must match a port in the loaded WSDL.
     */
    public final static QName TaskWebServiceImplPort = new QName("http://impl.service.web.voiceconsole.callelor.com/", "TaskWebServiceImplPort");
    static {
        URL url = null;
        try {
            url = new URL("http://localhost:9090/VoiceConsole/services/TaskService?wsdl");
        } catch (MalformedURLException e) {
            // Only reports the problem; WSDL_LOCATION is left null and still used by the
            // no-argument constructor.
            System.err.println("Can not initialize the default wsdl from http://localhost:9090/VoiceConsole/services/TaskService?wsdl");
        }
        WSDL_LOCATION = url;
    }

    public TaskWebServiceImplService(URL wsdlLocation) {
        super(wsdlLocation, SERVICE);
    }

    /**
     * Use this form when the WSDL names its service differently from SERVICE.
     */
    public TaskWebServiceImplService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public TaskWebServiceImplService() {
        super(WSDL_LOCATION, SERVICE);
    }

    /**
     * 
     * @return
     *     returns TaskWebService
     */
    @WebEndpoint(name = "TaskWebServiceImplPort")
    public TaskWebService getTaskWebServiceImplPort() {
        return super.getPort(TaskWebServiceImplPort, TaskWebService.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns TaskWebService
     */
    @WebEndpoint(name = "TaskWebServiceImplPort")
    public TaskWebService getTaskWebServiceImplPort(WebServiceFeature... features) {
        // The features apply only to the proxy returned by this call.
        return super.getPort(TaskWebServiceImplPort, TaskWebService.class, features);
    }

}
