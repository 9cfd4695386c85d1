package com.callelor.voiceartisan.voiceconsole.rest;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A VoiceConsole site as the REST services exchange it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "site")
public class Site {

    protected Long id;
    protected String name;

    /**
     * @return the site id
     */
    public Long getId() {
        return id;
    }
}
