/*
 * Data holder serialized by JAXB directly from its fields, with plain getters and setters. It is
 * the element that the operatortemplates list repeats.
 */
package com.callelor.voiceartisan.voiceconsole.rest;

import java.util.GregorianCalendar;

import javax.activation.DataHandler;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlMimeType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "operatortemplate")
public class OperatorTemplate {
    protected Long id;
    protected Long operatorId;
    protected String word;
    protected String version;

    /**
     * Marked as octet-stream so JAXB treats the DataHandler as binary content. It is written
     * inline as base64 unless an attachment marshaller, such as MTOM, moves it out of line.
     */
    @XmlMimeType("application/octet-stream")
    protected DataHandler templateData;
    /**
     * Maps to an xs:dateTime value. timeZone is kept as a separate string, and this class does not
     * apply it to lastTrained.
     */
    protected GregorianCalendar lastTrained;
    protected String timeZone;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
    
    public Long getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(Long operatorId) {
        this.operatorId = operatorId;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
    
    public DataHandler getTemplateData() {
        return templateData;
    }

    public void setTemplateData(DataHandler data) {
        this.templateData = data;
    }

    public GregorianCalendar getLastTrained() {
        return lastTrained;
    }

    public void setLastTrained(GregorianCalendar lastTrained) {
        this.lastTrained = lastTrained;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }
}
