package com.callelor.voiceartisan.voiceconsole.cxf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Wraps the TaskData returned for one task id.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "fetchTaskDataResponse", propOrder = {
    "_return"
})
public class FetchTaskDataResponse {

    // The underscore avoids the Java keyword, and the annotation keeps the element name "return".
    @XmlElement(name = "return")
    protected TaskData _return;

    /**
     * Gets the value of the return property.
     * 
     * @return
     *     possible object is
     *     {@link TaskData }
     *     
     */
    public TaskData getReturn() {
        return _return;
    }

    /**
     * Sets the value of the return property.
     * 
     * @param value
     *     allowed object is
     *     {@link TaskData }
     *     
     */
    public void setReturn(TaskData value) {
        this._return = value;
    }

}
