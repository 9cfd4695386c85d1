package com.callelor.voiceartisan.voiceconsole.cxf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A VoiceConsole site (schema type site).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "site", propOrder = {
    "id",
    "name"
})
public class Site {

    protected Long id;
    protected String name;

    /**
     * @return the site id
     */
    public Long getId() {
        return id;
    }

    /**
     * @return the site name
     */
    public String getName() {
        return name;
    }
}
