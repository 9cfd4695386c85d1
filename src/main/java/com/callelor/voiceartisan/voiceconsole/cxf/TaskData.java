/*
 * Carries a task together with its raw content as a byte array, mapped to XML by JAXB through
 * field access. It mirrors the scalar fields of Task but has no sites or timestamp. All members
 * are plain accessors with no checks.
 */
package com.callelor.voiceartisan.voiceconsole.cxf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "taskData", propOrder = {
    "data",
    "format",
    "id",
    "name",
    "_protected",
    "taskType",
    "taskVersion"
})
public class TaskData {

    // Written inline as base64. The getter and setter hand over the array itself, so later edits
    // made on either side are shared.
    protected byte[] data;
    protected String format;
    protected Long id;
    protected String name;
    @XmlElement(name = "protected")
    protected Boolean _protected;
    protected String taskType;
    protected String taskVersion;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] value) {
        this.data = value;
    }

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

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    // Returns the Boolean wrapper, so the result may be null when the protected element was
    // absent; check for null before unboxing.
    public Boolean isProtected() {
        return _protected;
    }

    public void setProtected(Boolean value) {
        this._protected = value;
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
