package com.callelor.voiceartisan.voiceconsole.cxf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Response wrapper holding the one TaskPackage returned by createTaskpackage.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "createTaskpackageResponse", propOrder = {
    "_return"
})
public class CreateTaskpackageResponse {

    // The field cannot be called return, a Java keyword, so the annotation restores that element
    // name.
    @XmlElement(name = "return")
    protected TaskPackage _return;

    /**
     * Gets the value of the return property.
     * 
     * @return
     *     possible object is
     *     {@link TaskPackage }
     *     
     */
    public TaskPackage getReturn() {
        return _return;
    }

    /**
     * Sets the value of the return property.
     * 
     * @param value
     *     allowed object is
     *     {@link TaskPackage }
     *     
     */
    public void setReturn(TaskPackage value) {
        this._return = value;
    }

}
