package com.callelor.voiceartisan.ui.views.voiceconsoleview;

import com.callelor.voiceartisan.VoiceArtisanLogger;
import com.callelor.voiceartisan.preferences.SettingsDelegate;
import com.callelor.voiceartisan.util.DeployUtil;
import com.callelor.voiceartisan.util.StringUtil;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Collects and stores voice console references in workspace preferences as a
 * single entry of XML.
 * 
 * 
 */
public class VoiceConsoleStore {

    /** The only classes that the stored XML may create. */
    private static final Set<String> STORE_CLASSES = new HashSet<String>(Arrays.asList(
        VoiceConsoleStore.class.getName(), VoiceConsoleReference.class.getName()));

    private Set<VoiceConsoleReference> references = new HashSet<VoiceConsoleReference>();

    private transient boolean isDirty = false;
    
    /**
     * Add a voice console reference to the store.
     * 
     * @param ref A voice console reference.
     */
    public void addReference(VoiceConsoleReference ref) {
       this.references.remove(ref);
       this.references.add(ref);
       isDirty = true;
       doStore();
    }
    
    /**
     * Remove the reference with the given name.
     * 
     * @param refName The name of the reference to match.
     */
    public void removeReference(String refName) {
        VoiceConsoleReference ref = new VoiceConsoleReference();
        ref.setName(refName);
        this.references.remove(ref);
        isDirty = true;
        doStore();
    }
    
    /**
     * Returns true if the reference with the given name is in the store.
     * 
     * @param refName The name of the reference.
     * @return True if there a reference with the given name in the store.
     */
    public boolean referenceExists(String refName) {
        Iterator<VoiceConsoleReference> iter = this.references.iterator();
        while (iter.hasNext()) {
            VoiceConsoleReference ref = iter.next();
            if (ref.getName().equals(refName)) {
                return true;
            }   
        }
        return false;
    }
    
    /**
     * Update the set of references held by this instance.
     * 
     * @param references The set of references.
     */
    public void setReferences(Set<VoiceConsoleReference> references) {
        this.references = references;
    }

    /**
     * 
     * @return The set of references held by this instance.
     */
    public Set<VoiceConsoleReference> getReferences() {
        return this.references;
    }

    /**
     * 
     * @return The references held by this instance as an iterator.
     */
    public Iterator<VoiceConsoleReference> getReferencesIterator() {
        return this.references.iterator();
    }
    
    /**
     * Return the reference with the given name.
     * 
     * @param refName The name to match.
     * @return The reference if it was found, null otherwise.
     */
    public VoiceConsoleReference getReference(String refName) {
        Iterator<VoiceConsoleReference> iter = this.references.iterator();
        while (iter.hasNext()) {
            VoiceConsoleReference ref = iter.next();
            if (ref.getName().equals(refName)) {
                return ref;
            }   
        }
        return null;
    }
    
    /**
     * Load the VoiceConsole references from workspace preferences.  
     * 
     * @return A VoiceConsoleStore instance with the stored references.  If
     * there's some kind of exception, return an empty instance.
     */
    public static VoiceConsoleStore loadFromPreference() {
        VoiceConsoleStore store = new VoiceConsoleStore();
        InputStream refsInputStream = null;
        
        SettingsDelegate settings = new SettingsDelegate();
        String refs = 
            settings.getStringProperty(
                "com.callelor.voiceartisan.voiceConsoleRefs"); //$NON-NLS-1$
        try {

            if (!StringUtil.isNullOrBlank(refs)) {
                byte[] xml = refs.getBytes(Charset.forName("UTF-8")); //$NON-NLS-1$
                if (!DeployUtil.isDecodableXML(xml, STORE_CLASSES, Collections.singleton("add"))) { //$NON-NLS-1$
                    throw new IOException("Refused content"); //$NON-NLS-1$
                }
                refsInputStream = 
                    new ByteArrayInputStream(xml);
                XMLDecoder decoder = new XMLDecoder(refsInputStream);
                store = (VoiceConsoleStore) decoder.readObject();
                decoder.close();
            }
            
        } catch (Exception e) {
            VoiceArtisanLogger.logError(
                "Failed to read VoiceConsole preference store", e);
        } finally {
            if (refsInputStream != null) {
                try {
                    refsInputStream.close();
                } catch (IOException ioe2) {
                    // No handling required.
                }
            }
        }
        
        return store;
    }

    /**
     * Store the instance in workspace preferences.
     * 
     * @return ok/error
     */
    private IStatus doStore() {
        if (!isDirty) {
            return Status.OK_STATUS;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLEncoder encoder = new XMLEncoder(out);
        encoder.writeObject(this);
        encoder.close();
        
        SettingsDelegate settings = new SettingsDelegate();
        try {
            settings.setProperty("com.callelor.voiceartisan.voiceConsoleRefs", //$NON-NLS-1$
                              out.toString("UTF-8")); //$NON-NLS-1$ 
        } catch (UnsupportedEncodingException except) {
            // Log the error, but otherwise just continue.
            VoiceArtisanLogger.logError(except);
        }
        isDirty = false;
        return Status.OK_STATUS;
    }
}
