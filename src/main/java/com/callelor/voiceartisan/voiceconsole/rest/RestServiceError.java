/*
 * JAXB maps the restserviceerror XML element onto this class by field access; its one field
 * carries the error text.
 */
package com.callelor.voiceartisan.voiceconsole.rest;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * An error answer of the REST services.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "restserviceerror")
public class RestServiceError {

    protected String message;
}
