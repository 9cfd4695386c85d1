/*
 * Client-side JAX-WS service object that locates the task package endpoint and hands out proxies
 * implementing TaskPackageWebService. A static block resolves a fixed default WSDL URL once when
 * the class loads. The constructors use either that default or a WSDL and service name supplied by
 * the caller, and both getters ask the base Service for a port bound to the
 * TaskPackageWebServiceImplPort name.
 */
package com.callelor.voiceartisan.voiceconsole.cxf;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "TaskPackageWebServiceImplService", targetNamespace = "http://impl.service.web.voiceconsole.callelor.com/", wsdlLocation = "http://localhost:9090/VoiceConsole/services/TaskPackageService?wsdl")
public class TaskPackageWebServiceImplService
    extends Service
{

    public final static URL WSDL_LOCATION;
    /**
     * Must match the service element name in the WSDL that is loaded, or the base Service cannot
     * locate the endpoint definition.
     */
    public final static QName SERVICE = new QName("http://impl.service.web.voiceconsole.callelor.com/", "TaskPackageWebServiceImplService");
    public final static QName TaskPackageWebServiceImplPort = new QName("http://impl.service.web.voiceconsole.callelor.com/", "TaskPackageWebServiceImplPort");
    static {
        URL url = null;
        try {
            url = new URL("http://localhost:9090/VoiceConsole/services/TaskPackageService?wsdl");
        } catch (MalformedURLException e) {
            // On a malformed URL the error is only printed, and WSDL_LOCATION stays null, which
            // the no-argument constructor then passes on to Service.
            System.err.println("Can not initialize the default wsdl from http://localhost:9090/VoiceConsole/services/TaskPackageService?wsdl");
        }
        WSDL_LOCATION = url;
    }

    /**
     * Lets a caller point at a different WSDL, for another host or port, while keeping the default
     * service name.
     */
    public TaskPackageWebServiceImplService(URL wsdlLocation) {
        super(wsdlLocation, SERVICE);
    }

    public TaskPackageWebServiceImplService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public TaskPackageWebServiceImplService() {
        super(WSDL_LOCATION, SERVICE);
    }

    /**
     * 
     * @return
     *     returns TaskPackageWebService
     */
    @WebEndpoint(name = "TaskPackageWebServiceImplPort")
    public TaskPackageWebService getTaskPackageWebServiceImplPort() {
        // The port QName together with the interface class selects which WSDL port the returned
        // proxy sends its calls to.
        return super.getPort(TaskPackageWebServiceImplPort, TaskPackageWebService.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns TaskPackageWebService
     */
    @WebEndpoint(name = "TaskPackageWebServiceImplPort")
    public TaskPackageWebService getTaskPackageWebServiceImplPort(WebServiceFeature... features) {
        return super.getPort(TaskPackageWebServiceImplPort, TaskPackageWebService.class, features);
    }

}
