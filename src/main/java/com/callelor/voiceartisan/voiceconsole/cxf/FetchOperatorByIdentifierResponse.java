package com.callelor.voiceartisan.voiceconsole.cxf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Wraps the single Operator returned for the identifier.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "fetchOperatorByIdentifierResponse", propOrder = {
    "_return"
})
public class FetchOperatorByIdentifierResponse {

    // Named _return because return is a Java keyword. The annotation restores the "return" element
    // name.
    @XmlElement(name = "return")
    protected Operator _return;

    /**
     * Gets the value of the return property.
     * 
     * @return
     *     possible object is
     *     {@link Operator }
     *     
     */
    public Operator getReturn() {
        return _return;
    }

    /**
     * Sets the value of the return property.
     * 
     * @param value
     *     allowed object is
     *     {@link Operator }
     *     
     */
    public void setReturn(Operator value) {
        this._return = value;
    }

}
