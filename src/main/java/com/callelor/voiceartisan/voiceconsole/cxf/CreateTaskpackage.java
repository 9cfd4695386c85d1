package com.callelor.voiceartisan.voiceconsole.cxf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access binds the fields directly, so JAXB does not use the accessors. propOrder keeps
 * taskPackage ahead of siteID in the XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "createTaskpackage", propOrder = {
    "taskPackage",
    "siteID"
})
public class CreateTaskpackage {

    protected TaskPackage taskPackage;
    // When this is null, no siteID element is written into the request.
    protected Long siteID;

    /**
     * Gets the value of the taskPackage property.
     * 
     * @return
     *     possible object is
     *     {@link TaskPackage }
     *     
     */
    public TaskPackage getTaskPackage() {
        return taskPackage;
    }

    /**
     * Sets the value of the taskPackage property.
     * 
     * @param value
     *     allowed object is
     *     {@link TaskPackage }
     *     
     */
    public void setTaskPackage(TaskPackage value) {
        this.taskPackage = value;
    }

    /**
     * Gets the value of the siteID property.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
    public Long getSiteID() {
        return siteID;
    }

    /**
     * Sets the value of the siteID property.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setSiteID(Long value) {
        this.siteID = value;
    }

}
