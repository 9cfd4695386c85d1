package com.callelor.voiceartisan.voiceconsole.rest;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A VoiceConsole operator as the REST services exchange it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "operator")
public class Operator {

    protected String associatedVoice;
    protected Long id;
    protected String name;
    protected String notes;
    protected String operatorID;
    protected String pin;
    protected List<Setting> settings;
    protected List<Site> sites;
    protected String spokenName;
    protected List<Long> teamIds;

    /**
     * Default constructor.
     */
    public Operator() {
    }

    /**
     * @return the surrogate id of the operator
     */
    public Long getId() {
        return id;
    }

    /**
     * @param value the name
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * @return the operator identifier
     */
    public String getOperatorID() {
        return operatorID;
    }

    /**
     * @param value the operator identifier
     */
    public void setOperatorID(String value) {
        this.operatorID = value;
    }

    /**
     * @return the sites of the operator
     */
    public List<Site> getSites() {
        if (sites == null) {
            sites = new ArrayList<Site>();
        }
        return this.sites;
    }

    /**
     * @param value the spoken name
     */
    public void setSpokenName(String value) {
        this.spokenName = value;
    }
}
