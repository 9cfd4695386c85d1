/*
 * JAXB container for a list of TaskPackage entries, marshalled as repeated taskpackage elements
 * under a taskpackages root with no wrapper element.
 */
package com.callelor.voiceartisan.voiceconsole.rest;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "taskpackages")
public class TaskPackages {
    
    /**
     * Initialized empty, so an instance with no entries returns an empty list rather than null.
     */
    @XmlElement(name = "taskpackage")
    protected List<TaskPackage> taskPackages = new ArrayList<TaskPackage>();

    public List<TaskPackage> getTaskPackages() {
        return taskPackages;
    }
    
    public void setTaskPackages(List<TaskPackage> taskPackages) {
        this.taskPackages = taskPackages;
    }
}
