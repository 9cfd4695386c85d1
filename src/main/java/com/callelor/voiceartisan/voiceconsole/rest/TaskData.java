/*
 * JAXB binds the taskdata XML element to these fields; unlike Task it carries the raw task bytes,
 * which JAXB writes as base64 text.
 */
package com.callelor.voiceartisan.voiceconsole.rest;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The data of a task as the REST services exchange it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "taskdata")
public class TaskData {

    protected byte[] data;
    protected String format;
    protected Long id;
    protected String name;
    /**
     * The underscore avoids the Java keyword, and the annotation keeps the XML element name
     * protected.
     */
    @XmlElement(name = "protected")
    protected Boolean _protected;
    protected String taskType;
    protected String taskVersion;
}
