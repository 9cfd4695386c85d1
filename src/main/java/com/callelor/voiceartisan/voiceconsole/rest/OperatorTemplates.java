/*
 * JAXB container holding a list of OperatorTemplate entries under the operatortemplates root.
 */
package com.callelor.voiceartisan.voiceconsole.rest;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "operatortemplates")
public class OperatorTemplates {
    
    /**
     * Entries marshal as repeated operatortemplate elements directly under the root. The list
     * starts empty, so the getter returns a live list that callers may add to.
     */
    @XmlElement(name = "operatortemplate")
    protected List<OperatorTemplate> operatorTemplates = new ArrayList<OperatorTemplate>();

    public List<OperatorTemplate> getOperatorTemplates() {
        return operatorTemplates;
    }
    
    public void setOperatorTemplates(List<OperatorTemplate> ot) {
        this.operatorTemplates = ot;
    }
}
