package com.callelor.voiceartisan.ui.views.deviceview;

import com.callelor.voiceartisan.VoiceArtisanLogger;
import com.callelor.voiceartisan.util.DeployUtil;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * List of filters that can be stored as an XML string.
 */
public class FilterList implements Serializable {

    private static final long serialVersionUID = -2089749856295513517L;

    /** The only classes that the XML string may create. */
    private static final Set<String> XML_CLASSES = new HashSet<String>(Arrays.asList(
        FilterList.class.getName(), Filter.class.getName()));

    private List<Filter> filters = new ArrayList<Filter>();

    /**
     * 
     * @param xmlString - XML string.
     */
    public FilterList(String xmlString) {      
        byte[] xml = xmlString.getBytes(Charset.forName("UTF-8"));
        if (xmlString.length() > 0 && DeployUtil.isDecodableXML(xml, XML_CLASSES, Collections.singleton("add"))) {
            
            ByteArrayInputStream bais = new ByteArrayInputStream(xml);   
            XMLDecoder xmlDecoder = new XMLDecoder(bais); 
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
        xmlEncoder.writeObject(this);  
        xmlEncoder.close();
        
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
