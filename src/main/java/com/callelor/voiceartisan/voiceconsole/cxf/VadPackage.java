package com.callelor.voiceartisan.voiceconsole.cxf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for vadPackage complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="vadPackage">
 *   &lt;complexContent>
 *     &lt;extension base="{http://service.web.voiceconsole.callelor.com/}taskPackage">
 *       &lt;sequence>
 *         &lt;element name="configContent" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "vadPackage", propOrder = {
    "configContent"
})
public class VadPackage
    extends TaskPackage
{

    // In the schema this type extends taskPackage, so inherited elements are written first and
    // configContent last. When sent where a TaskPackage is expected, xsi:type marks it as a
    // vadPackage.
    protected String configContent;

    /**
     * Gets the value of the configContent property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getConfigContent() {
        return configContent;
    }

    /**
     * Sets the value of the configContent property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setConfigContent(String value) {
        this.configContent = value;
    }

}
