/*
 * JAXB maps the restserviceresponse XML element onto this class by field access, so the status and
 * message fields become its child elements.
 */
package com.callelor.voiceartisan.voiceconsole.rest;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A plain answer of the REST services.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "restserviceresponse")
public class RestServiceResponse {

    protected String status;
    protected String message;
}
