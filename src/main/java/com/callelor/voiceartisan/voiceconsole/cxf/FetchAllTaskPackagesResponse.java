package com.callelor.voiceartisan.voiceconsole.cxf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "fetchAllTaskPackagesResponse", propOrder = {
    "_return"
})
public class FetchAllTaskPackagesResponse {

    // Named _return because return is a Java keyword. The annotation keeps the XML element name
    // "return".
    @XmlElement(name = "return")
    protected List<TaskPackage> _return;

    /**
     * Gets the value of the return property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the return property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getReturn().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link TaskPackage }
     * 
     * 
     */
    public List<TaskPackage> getReturn() {
        // The list is created on first access, so this never returns null. An absent element and
        // an empty result look the same to callers.
        if (_return == null) {
            _return = new ArrayList<TaskPackage>();
        }
        return this._return;
    }

}
