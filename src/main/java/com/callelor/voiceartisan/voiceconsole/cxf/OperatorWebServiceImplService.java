/*
 * Builds JAX-WS client proxies for the operator web service. A static block parses a fixed default
 * WSDL address once, and the no-argument constructor uses it. The other constructors take a WSDL
 * from the caller. The getPort methods return an OperatorWebService proxy bound to the port name
 * declared here.
 */
package com.callelor.voiceartisan.voiceconsole.cxf;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

/**
 * The service and port names live in a different namespace from the OperatorWebService interface,
 * so both QNames must match the WSDL's service element, not its port type.
 */
@WebServiceClient(name = "OperatorWebServiceImplService", targetNamespace = "http://impl.service.web.voiceconsole.callelor.com/", wsdlLocation = "http://localhost:9090/VoiceConsole/services/OperatorService?wsdl")
public class OperatorWebServiceImplService
    extends Service
{

    public final static URL WSDL_LOCATION;

    public final static QName SERVICE = new QName("http://impl.service.web.voiceconsole.callelor.com/", "OperatorWebServiceImplService");
    public final static QName OperatorWebServiceImplPort = new QName("http://impl.service.web.voiceconsole.callelor.com/", "OperatorWebServiceImplPort");
    static {
        // If parsing fails, the error is printed and WSDL_LOCATION stays null; the class still
        // loads.
        URL url = null;
        try {
            url = new URL("http://localhost:9090/VoiceConsole/services/OperatorService?wsdl");
        } catch (MalformedURLException e) {
            System.err.println("Can not initialize the default wsdl from http://localhost:9090/VoiceConsole/services/OperatorService?wsdl");
            e.printStackTrace();
        }
        WSDL_LOCATION = url;
    }

    /**
     * Uses the caller's WSDL but keeps the fixed SERVICE name, so the given WSDL must declare a
     * service with that name.
     */
    public OperatorWebServiceImplService(URL wsdlLocation) {
        super(wsdlLocation, SERVICE);
    }

    public OperatorWebServiceImplService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public OperatorWebServiceImplService() {
        super(WSDL_LOCATION, SERVICE);
    }

    /**
     *
     * @return
     *     returns OperatorWebService
     */
    @WebEndpoint(name = "OperatorWebServiceImplPort")
    public OperatorWebService getOperatorWebServiceImplPort() {
        // Ties the returned proxy to the OperatorWebServiceImplPort name, so the endpoint address
        // is the one given for that port in the WSDL.
        return super.getPort(OperatorWebServiceImplPort, OperatorWebService.class);
    }

    /**
     *
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns OperatorWebService
     */
    @WebEndpoint(name = "OperatorWebServiceImplPort")
    public OperatorWebService getOperatorWebServiceImplPort(WebServiceFeature... features) {
        return super.getPort(OperatorWebServiceImplPort, OperatorWebService.class, features);
    }

}
