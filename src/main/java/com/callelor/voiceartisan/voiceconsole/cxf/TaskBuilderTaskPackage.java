/*
 * Extends TaskPackage with three lists of Setting objects (hosts, services and settings), which
 * JAXB writes after the inherited fields. Each list is reached only through a getter that creates
 * an empty list on first call and returns it live, so callers fill it by adding.
 */
package com.callelor.voiceartisan.voiceconsole.cxf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "taskBuilderTaskPackage", propOrder = {
    "hosts",
    "services",
    "settings"
})
public class TaskBuilderTaskPackage
    extends TaskPackage
{

    // nillable keeps null entries as nil elements instead of dropping them.
    @XmlElement(nillable = true)
    protected List<Setting> hosts;
    @XmlElement(nillable = true)
    protected List<Setting> services;
    @XmlElement(nillable = true)
    protected List<Setting> settings;

    public List<Setting> getHosts() {
        if (hosts == null) {
            hosts = new ArrayList<Setting>();
        }
        return this.hosts;
    }

    public List<Setting> getServices() {
        if (services == null) {
            services = new ArrayList<Setting>();
        }
        return this.services;
    }

    public List<Setting> getSettings() {
        if (settings == null) {
            settings = new ArrayList<Setting>();
        }
        return this.settings;
    }

}
