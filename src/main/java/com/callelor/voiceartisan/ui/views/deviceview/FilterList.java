package com.callelor.voiceartisan.ui.views.deviceview;

import com.callelor.voiceartisan.VoiceArtisanLogger;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * List of filters that can be stored as an XML string.
 */
public class FilterList implements Serializable {

    private static final long serialVersionUID = -2089749856295513517L;

    /**
     * Empty by default, so both the no-argument constructor and an empty string give an empty
     * list.
     */
    private List<Filter> filters = new ArrayList<Filter>();

    /**
     * 
     * @param xmlString - XML string.
     */
    public FilterList(String xmlString) {      
        // An empty string, meaning nothing has been stored yet, gives no filters.
        if (xmlString.length() > 0) {
            
            // UTF-8 matches the encoding used in toXMLString.
            ByteArrayInputStream bais = new ByteArrayInputStream(xmlString.getBytes(Charset.forName("UTF-8")));   
            XMLDecoder xmlDecoder = new XMLDecoder(bais); 
            // The stored document holds a whole FilterList written by toXMLString; only its list
            // is kept.
            filters = ((FilterList) xmlDecoder.readObject()).getFilters();
            xmlDecoder.close(); 
        }
    }
    
    public FilterList() {
        
    }
    
    /**
     * 
     * @return the xml encoded string value
     */
    public String toXMLString() {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();  
        XMLEncoder xmlEncoder = new XMLEncoder(baos); 
        // XMLEncoder writes bean properties, so the public no-argument constructor and
        // getFilters/setFilters are needed for the round trip. close flushes the document before
        // the bytes are read.
        xmlEncoder.writeObject(this);  
        xmlEncoder.close();
        
        // Stays empty if the conversion fails, which the constructor reads back as no filters.
        String value = ""; //$NON-NLS-1$
        try {
            value = baos.toString("UTF-8"); //$NON-NLS-1$
        } catch (UnsupportedEncodingException e) {
            VoiceArtisanLogger.logError("Error occurred converting to UTF-8", e); //$NON-NLS-1$
        }
        
        return value;
    }    

    /**
     * Getter for the filters property.
     * @return List of Filter - the filters property.
     */
    public List<Filter> getFilters() {
        return filters;
    }

    /**
     * Setter for the filters property.
     * @param filters the new filters value.
     */
    public void setFilters(List<Filter> filters) {
        this.filters = filters;
    }

}
