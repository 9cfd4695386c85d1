/*
 * JAXB binds the task XML element straight to these fields; each nested site element becomes a
 * Site in the sites list.
 */
package com.callelor.voiceartisan.voiceconsole.rest;

import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A task as the REST services exchange it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "task")
public class Task {

    protected String format;
    protected Long id;
    protected GregorianCalendar importedDate;
    protected String name;
    /**
     * protected is a Java keyword, so the field takes an underscore and this annotation restores
     * the element name.
     */
    @XmlElement(name = "protected")
    protected Boolean _protected;
    protected List<Site> sites;
    protected String taskType;
    protected String taskVersion;
}
