/*
 * A TaskPackage subclass that adds one string of configuration content, marshalled from its fields
 * under its own vadtaskpackage root.
 */
package com.callelor.voiceartisan.voiceconsole.rest;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "vadtaskpackage")
public class VadPackage extends TaskPackage {

    /**
     * Because access is by field, this private field is still written as a configContent element.
     */
    private String configContent;

    /**
     * @param configContent new value for configContent.
     */
    public void setConfigContent(String configContent) {
        this.configContent = configContent;
    }

    /**
     * @return the configuration content.
     */
    public String getConfigContent() {
        return configContent;
    }

}
