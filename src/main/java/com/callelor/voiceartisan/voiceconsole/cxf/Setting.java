package com.callelor.voiceartisan.voiceconsole.cxf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A named setting (schema type setting).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "setting", propOrder = {
    "name",
    "value"
})
public class Setting {

    protected String name;
    protected String value;

    /**
     * @return the setting name
     */
    public String getName() {
        return name;
    }
}
