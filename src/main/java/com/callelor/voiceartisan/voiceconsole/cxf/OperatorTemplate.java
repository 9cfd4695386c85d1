/*
 * Holds one template record for an operator, including its binary payload, moved as XML by JAXB
 * through field access. Every member is a plain getter or setter with no checks, so null is
 * accepted and returned anywhere.
 */
package com.callelor.voiceartisan.voiceconsole.cxf;

import java.util.Calendar;

import javax.activation.DataHandler;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlMimeType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "operatorTemplate", propOrder = {
    "templateData",
    "data",
    "id",
    "lastTrained",
    "operatorId",
    "timeZone",
    "version",
    "word"
})
public class OperatorTemplate {

    // The MIME type marks this handler as raw binary content, which the JAX-WS runtime may send as
    // an attachment when MTOM is on; the data field below carries its bytes inline as base64
    // instead.
    @XmlMimeType("application/octet-stream")
    protected DataHandler templateData;
    protected byte[] data;
    protected Long id;
    // The adapter converts between Calendar and the string written in the dateTime element; type =
    // String.class tells JAXB that the adapted form is a string.
    @XmlElement(type = String.class)
    @XmlJavaTypeAdapter(Adapter1 .class)
    @XmlSchemaType(name = "dateTime")
    protected Calendar lastTrained;
    protected Long operatorId;
    protected String timeZone;
    protected String version;
    protected String word;

    public DataHandler getTemplateData() {
        return templateData;
    }

    public void setTemplateData(DataHandler value) {
        this.templateData = value;
    }

    // Returns the array itself, so changes made by the caller show up in this object.
    public byte[] getData() {
        return data;
    }

    public void setData(byte[] value) {
        this.data = value;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long value) {
        this.id = value;
    }

    public Calendar getLastTrained() {
        return lastTrained;
    }

    public void setLastTrained(Calendar value) {
        this.lastTrained = value;
    }

    public Long getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(Long value) {
        this.operatorId = value;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String value) {
        this.timeZone = value;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String value) {
        this.version = value;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String value) {
        this.word = value;
    }

}
