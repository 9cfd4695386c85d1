/*
 * JAXB adapter between text and Long: null or empty text reads as null, a null Long writes as
 * null, and any other text goes through Long.parseLong, which throws on non-numeric input.
 */
package com.callelor.voiceartisan.voiceconsole.rest;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.apache.cxf.common.util.StringUtils;

public class EmptyStringAdapter extends XmlAdapter<String, Long> {

    @Override
    public Long unmarshal(String arg0) throws Exception {
        if (StringUtils.isEmpty(arg0)) {
            return null;
        } else {
            return Long.parseLong(arg0);
        }
    }

    @Override
    public String marshal(Long arg0) throws Exception {
        return arg0 == null ? null : arg0.toString();
    }
}
