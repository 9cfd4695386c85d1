/*
 * Acts as a JAXB XmlAdapter: unmarshal parses xs:dateTime text into a Calendar, and marshal prints
 * a Calendar back as xs:dateTime text, both through DatatypeConverter.
 */
package com.callelor.voiceartisan.voiceconsole.cxf;

import java.util.Calendar;

import javax.xml.bind.DatatypeConverter;
import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Maps xs:dateTime text to {@link Calendar} and back.
 */
public class Adapter1 extends XmlAdapter<String, Calendar> {

    /**
     * {@inheritDoc}
     */
    public Calendar unmarshal(String value) {
        return DatatypeConverter.parseDateTime(value);
    }

    /**
     * {@inheritDoc}
     */
    public String marshal(Calendar value) {
        // A null Calendar gives null text and never reaches printDateTime.
        if (value == null) {
            return null;
        }
        return DatatypeConverter.printDateTime(value);
    }
}
