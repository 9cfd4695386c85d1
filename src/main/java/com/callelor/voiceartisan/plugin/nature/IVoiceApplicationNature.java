package com.callelor.voiceartisan.plugin.nature;

import java.util.Properties;

import org.eclipse.core.resources.IProjectNature;

/**
 * Project nature of a voice application, giving access to its properties.
 */
public interface IVoiceApplicationNature extends IProjectNature {
    
    /**
     * Set a named property within the project.
     * 
     * @param name Name of the property to set.
     * @param value Value to set the property to.
     */
    public void setProperty(String name, String value);
    
    /**
     * Set multiple set of properties. These properties will be added to any
     * existing properties.
     * 
     * @param props Properties to set.
     */
    public void setProperties(Properties props);
    
    /**
     * Remove a named property from the project.
     * 
     * @param name Name of the property to remove.
     */
    public void removeProperty(String name);
    
    /**
     * Remove properties from the project's internal set.
     * 
     * @param keys Keys of the properties to remove.
     */
    public void removeProperties(String[] keys);
    
    /**
     * Get the value of the named property.
     * 
     * @param name Name of the property whose value to retrieve.
     * @return Value of the property.
     */
    public String getStringProperty(String name);

}
