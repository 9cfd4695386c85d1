package com.callelor.voiceartisan.voiceconsole.rest;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A named setting as the REST services exchange it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "setting")
public class Setting {

    protected String name;
    protected String value;
}
