package com.callelor.voiceartisan.properties;

/**
 * Bean class for a Record playback file.
 */
public class RecordPlaybackFile
extends ConfigElement
implements Comparable<RecordPlaybackFile> {
    
    private String filename;
    private String phrase;

    /**
     * Default constructor.
     */
    public RecordPlaybackFile() {
        // A default instance starts with empty strings rather than nulls.
        setFilename("");
        setPhrase("");
    }

    
    /**
     * Creates a new RecordPlaybackFile instance.
     * 
     * @param filename - the path of the file.
     * @param phrase - the phrase associated with the file.
     */
    public RecordPlaybackFile(final String filename, final String phrase) {
        // Assigned directly, so the fields may hold null. The getters still return "" for them.
        this.filename = filename;
        this.phrase = phrase;
    }
    
    /**
     * Return the filename property.
     * @return a String representing the filename property.
     */
    public String getFilename() {
        // Never returns null: a null field reads as "".
        String returnValue = "";
        if (filename != null) {
            returnValue = filename;
        }
        return returnValue;
    }
    
    /**
     * Set the filename property.
     * @param filenameStr - a String representing the filename property.
     */
    public void setFilename(final String filenameStr) {
        if (filenameStr == null) {
            this.filename = "";
        } else {
            this.filename = filenameStr;
        }
    }
    
    /**
     * Return the phrase property.
     * @return a String representing the phrase.
     */
    public String getPhrase() {
        String returnValue = "";
        if (phrase != null) {
            returnValue = phrase;
        }
        return returnValue;
    }
    
    /**
     * Set the phrase property.
     * @param phraseStr - a String representing the phrase property.
     */
    public void setPhrase(final String phraseStr) {
        if (phraseStr == null) {
            this.phrase = "";
        } else {
            this.phrase = phraseStr;
        }
    }
    
    /**
     * {@inheritDoc}.
     */
    public int compareTo(RecordPlaybackFile p) {
        return getPhrase().compareTo(p.getPhrase());
    }

    /**
     * {@inheritDoc}
     */
    public boolean equals(final Object obj) {
        boolean matched = false;
        
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (obj instanceof RecordPlaybackFile) {
            RecordPlaybackFile rp = (RecordPlaybackFile) obj;
            if (getPhrase() == null && rp.getPhrase() != null) {
                return false;
            }
            if (getFilename() == null && rp.getFilename() != null) {
                return false;
            }
            
            // Equal when both phrase and filename match, after the getters map null to "".
            // compareTo looks at the phrase only.
            matched = getPhrase().equals(rp.getPhrase()) 
                && getFilename().equals(rp.getFilename());
        }
        
        return matched;
    }


    /**
     * {@inheritDoc}
     */
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null field hashes to 0, the same as "". This agrees with equals, which treats null and
        // "" alike.
        result = prime * result + ((filename == null) ? 0 : filename.hashCode());
        result = prime * result + ((phrase == null) ? 0 : phrase.hashCode());
        return result;
    }
}
