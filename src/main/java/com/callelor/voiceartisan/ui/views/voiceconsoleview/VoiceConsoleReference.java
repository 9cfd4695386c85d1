package com.callelor.voiceartisan.ui.views.voiceconsoleview;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;

/**
 * A saved reference to a VoiceConsole server: its base URL, the account to log
 * in with and the site to work on. Kept in preferences by
 * {@link VoiceConsoleStore} through {@code java.beans.XMLEncoder}, so this is a
 * JavaBean. References are equal when their names are.
 */
public class VoiceConsoleReference {

    static {
        // whether the console supports REST is only cached, never stored
        try {
            BeanInfo info = Introspector.getBeanInfo(VoiceConsoleReference.class);
            for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
                if ("supportsRest".equals(pd.getName())) { //$NON-NLS-1$
                    pd.setValue("transient", Boolean.TRUE); //$NON-NLS-1$
                }
            }
        } catch (IntrospectionException e) {
            // the property is then stored too
        }
    }

    private String name;

    private String url;

    private String authName;

    private String password;

    private Long siteId;

    /** Null while unknown. */
    private Boolean supportsRest;

    /**
     * Default constructor.
     */
    public VoiceConsoleReference() {
    }

    /**
     * @return the name of the reference
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name of the reference
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the base URL of the console, e.g. http://host:8080/VoiceConsole
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param url the base URL of the console
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return the login name
     */
    public String getAuthName() {
        return authName;
    }

    /**
     * @param authName the login name
     */
    public void setAuthName(String authName) {
        this.authName = authName;
    }

    /**
     * @return the password
     */
    public String getPassword() {
        return password;
    }

    /**
     * @param password the password
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * @return the site id
     */
    public Long getSiteId() {
        return siteId;
    }

    /**
     * @param siteId the site id
     */
    public void setSiteId(Long siteId) {
        this.siteId = siteId;
    }

    /**
     * @return whether the console supports the REST services, null if unknown
     */
    public Boolean getSupportsRest() {
        return supportsRest;
    }

    /**
     * @param supportsRest whether the console supports the REST services
     */
    public void setSupportsRest(Boolean supportsRest) {
        this.supportsRest = supportsRest;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof VoiceConsoleReference)) {
            return false;
        }
        String otherName = ((VoiceConsoleReference) obj).name;
        return name == null ? otherName == null : name.equals(otherName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
