package com.callelor.voiceartisan.voiceconsole.rest;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A list of operators as the REST services exchange it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "operators")
public class Operators {

    @XmlElement(name = "operator")
    protected List<Operator> operators = new ArrayList<Operator>();

    /**
     * @return the operators
     */
    public List<Operator> getOperators() {
        return operators;
    }
}
