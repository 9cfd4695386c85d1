/*
 * Checked exception that JAX-WS maps to the service's WebServiceException SOAP fault, carrying the
 * server's message, an optional cause and an optional fault detail string.
 */
package com.callelor.voiceartisan.voiceconsole.cxf;

import javax.xml.ws.WebFault;

@WebFault(name = "WebServiceException", targetNamespace = "http://service.web.voiceconsole.callelor.com/")
public class WebServiceException extends Exception {
	
	/**
	 * A fixed value keeps serialized instances compatible across builds of this class.
	 */
	public static final long serialVersionUID = 20100629115629L;
	
    private String webServiceException;

    public WebServiceException() {
        super();
    }
    
    public WebServiceException(String message) {
        super(message);
    }
    
    public WebServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public WebServiceException(String message, String webServiceException) {
        super(message);
        this.webServiceException = webServiceException;
    }

    public WebServiceException(String message, String webServiceException, Throwable cause) {
        super(message, cause);
        this.webServiceException = webServiceException;
    }

    /**
     * Returns the fault detail string, which is null unless one of the two constructors that take
     * it was used.
     */
    public String getFaultInfo() {
        return this.webServiceException;
    }
}
