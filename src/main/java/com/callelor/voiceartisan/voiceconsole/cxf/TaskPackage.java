/*
 * Abstract base of the schema type taskPackage: FIELD access binds id and name straight from the
 * fields, in that order, and XmlSeeAlso puts the two listed classes into the same JAXB context.
 */
package com.callelor.voiceartisan.voiceconsole.cxf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * A task package (abstract schema type taskPackage).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "taskPackage", propOrder = {
    "id",
    "name"
})
@XmlSeeAlso({
    VadPackage.class,
    TaskBuilderTaskPackage.class
})
public abstract class TaskPackage {

    protected Long id;
    protected String name;

    /**
     * @return the task package name
     */
    public String getName() {
        return name;
    }
}
