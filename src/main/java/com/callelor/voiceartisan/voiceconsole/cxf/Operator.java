/*
 * Carries one operator record between this client and the operator web service, mapped to and from
 * XML by JAXB. Scalar fields use plain getters and setters. The three list fields have only
 * getters, which create an empty list on first use, so callers fill them by adding to the returned
 * list.
 */
package com.callelor.voiceartisan.voiceconsole.cxf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * FIELD access makes JAXB read and write the fields directly, so the lazy list creation in the
 * getters plays no part in marshalling, and a list left null produces no elements. The propOrder
 * names must match the field names exactly or JAXB rejects the class.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "operator", propOrder = {
    "associatedVoice",
    "id",
    "name",
    "notes",
    "operatorID",
    "pin",
    "settings",
    "sites",
    "spokenName",
    "teamIds"
})
public class Operator {

    protected String associatedVoice;
    protected Long id;
    protected String name;
    protected String notes;
    protected String operatorID;
    protected String pin;
    // nillable lets a null entry in the list appear as an element marked nil rather than being
    // dropped.
    @XmlElement(nillable = true)
    protected List<Setting> settings;
    @XmlElement(nillable = true)
    protected List<Site> sites;
    protected String spokenName;
    @XmlElement(nillable = true)
    protected List<Long> teamIds;

    public String getAssociatedVoice() {
        return associatedVoice;
    }

    public void setAssociatedVoice(String value) {
        this.associatedVoice = value;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long value) {
        this.id = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String value) {
        this.notes = value;
    }

    public String getOperatorID() {
        return operatorID;
    }

    public void setOperatorID(String value) {
        this.operatorID = value;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String value) {
        this.pin = value;
    }

    // Returns the live list, not a copy; with no setter, replacing the contents means clearing
    // this list and adding to it.
    public List<Setting> getSettings() {
        if (settings == null) {
            settings = new ArrayList<Setting>();
        }
        return this.settings;
    }

    public List<Site> getSites() {
        if (sites == null) {
            sites = new ArrayList<Site>();
        }
        return this.sites;
    }

    public String getSpokenName() {
        return spokenName;
    }

    public void setSpokenName(String value) {
        this.spokenName = value;
    }

    public List<Long> getTeamIds() {
        if (teamIds == null) {
            teamIds = new ArrayList<Long>();
        }
        return this.teamIds;
    }

}
