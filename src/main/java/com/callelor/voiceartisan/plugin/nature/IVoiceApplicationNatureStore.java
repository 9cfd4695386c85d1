package com.callelor.voiceartisan.plugin.nature;

import java.util.Properties;

import org.eclipse.core.resources.IResourceChangeEvent;

/**
 * Interface for the low level storage of voice application-wide
 * properties. 
 */
public interface IVoiceApplicationNatureStore {

    
    /** 
     * Check whether the native store has been changed by checking the 
     * delta for changes to the store's file. If it has changed then
     * the store should be reloaded by the caller.
     * 
     * @param event Resource change event.
     * @return Whether the store should be reloaded.
     */
    public boolean storeChanged(IResourceChangeEvent event);
    
    /**
     * Get the value of the named property.
     * 
     * @param name Name of the property whose value to retrieve.
     * @return Value of the property.
     */
    public String getProperty(String name);
    
    /**
     * Set a named property.
     * 
     * @param name Name of the property to set.
     * @param value Property value.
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
     * Remove a named property.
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
}
