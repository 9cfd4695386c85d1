package com.callelor.voiceartisan.voiceconsole.cxf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "importOperators", propOrder = {
    "operatorData",
    "siteID"
})
public class ImportOperators {

    // JAXB maps byte[] to base64Binary by default, so the data travels base64-encoded. The setter
    // stores the array itself, so later changes by the caller appear in the request.
    protected byte[] operatorData;
    // When null, the siteID element is left out of the request.
    protected Long siteID;

    /**
     * Gets the value of the operatorData property.
     * 
     * @return
     *     possible object is
     *     byte[]
     */
    public byte[] getOperatorData() {
        return operatorData;
    }

    /**
     * Sets the value of the operatorData property.
     * 
     * @param value
     *     allowed object is
     *     byte[]
     */
    public void setOperatorData(byte[] value) {
        this.operatorData = value;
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
