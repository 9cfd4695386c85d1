package com.callelor.voiceartisan.voiceconsole.cxf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access binds templateInfo and siteID directly, and propOrder keeps templateInfo first in
 * the XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "importTemplate", propOrder = {
    "templateInfo",
    "siteID"
})
public class ImportTemplate {

    // The whole OperatorTemplate is marshalled as a nested element.
    protected OperatorTemplate templateInfo;
    // A null siteID is omitted from the request.
    protected Long siteID;

    /**
     * Gets the value of the templateInfo property.
     * 
     * @return
     *     possible object is
     *     {@link OperatorTemplate }
     *     
     */
    public OperatorTemplate getTemplateInfo() {
        return templateInfo;
    }

    /**
     * Sets the value of the templateInfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link OperatorTemplate }
     *     
     */
    public void setTemplateInfo(OperatorTemplate value) {
        this.templateInfo = value;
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
