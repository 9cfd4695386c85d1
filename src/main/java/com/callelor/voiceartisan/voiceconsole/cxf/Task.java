/*
 * Holds one task record with its sites, moved as XML by JAXB through field access. Unlike
 * TaskData, it carries an imported timestamp and sites but no byte payload. Scalar fields have
 * plain accessors, and the sites list is created lazily by its getter.
 */
package com.callelor.voiceartisan.voiceconsole.cxf;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "task", propOrder = {
    "format",
    "id",
    "importedDate",
    "name",
    "_protected",
    "sites",
    "taskType",
    "taskVersion"
})
public class Task {

    protected String format;
    protected Long id;
    // The adapter turns the Calendar into the string written in the dateTime element and back; a
    // null importedDate leaves the element out.
    @XmlElement(type = String.class)
    @XmlJavaTypeAdapter(Adapter1 .class)
    @XmlSchemaType(name = "dateTime")
    protected Calendar importedDate;
    protected String name;
    // The field carries an underscore because protected is a Java keyword, and this annotation
    // restores the plain protected element name.
    @XmlElement(name = "protected")
    protected Boolean _protected;
    @XmlElement(nillable = true)
    protected List<Site> sites;
    protected String taskType;
    protected String taskVersion;

    public String getFormat() {
        return format;
    }

    public void setFormat(String value) {
        this.format = value;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long value) {
        this.id = value;
    }

    public Calendar getImportedDate() {
        return importedDate;
    }

    public void setImportedDate(Calendar value) {
        this.importedDate = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    // Returns the Boolean wrapper, so the result is null when the element was absent, and unboxing
    // it in a condition then throws NullPointerException.
    public Boolean isProtected() {
        return _protected;
    }

    public void setProtected(Boolean value) {
        this._protected = value;
    }

    // Returns the live list with no setter beside it, so callers add sites to the list this
    // returns.
    public List<Site> getSites() {
        if (sites == null) {
            sites = new ArrayList<Site>();
        }
        return this.sites;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String value) {
        this.taskType = value;
    }

    public String getTaskVersion() {
        return taskVersion;
    }

    public void setTaskVersion(String value) {
        this.taskVersion = value;
    }

}
