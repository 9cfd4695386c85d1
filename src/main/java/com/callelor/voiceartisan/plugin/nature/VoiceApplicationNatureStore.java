package com.callelor.voiceartisan.plugin.nature;

import com.callelor.voiceartisan.VoiceArtisanLogger;
import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.util.DeployUtil;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.internal.resources.ResourceException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;

/**
 * Implementation class for the Voice Application nature store.
 */
public class VoiceApplicationNatureStore 
    implements IVoiceApplicationNatureStore {

    /** Name of the file that holds the project properties on disk. */
    public static final String STORE_FILE_NAME = ".voiceproject";

    /** The only class that the store file may create. */
    private static final Set<String> STORE_CLASSES =
        Collections.singleton(VoiceApplicationNatureStore.class.getName());

    private volatile IFile xmlFile = null;
    
    private boolean saveInProgress = false;
    
    private transient boolean isDirty = false;

    private Properties properties = new Properties();
    
    /**
     * Getter for the properties member.
     * @return the properties
     */
    public Properties getProperties() {
        return properties;
    }


    /*
     * (non-Javadoc)
     * @see com.callelor.voiceartisan.plugin.nature
     *                           .IVoiceApplicationNatureStore#getProperty(
     *                                               java.lang.String)
     */
    @Override
    public String getProperty(String name) {
        return properties.getProperty(name);
    }

    /*
     * (non-Javadoc)
     * @see com.callelor.voiceartisan.plugin.nature
     *                 .IVoiceApplicationNatureStore
     *                 #setProperty(java.lang.String, java.lang.String)
     */
    @Override
    public void setProperty(String name, String value) {
        if (value == null) {
            properties.remove(name);
        } else {
            properties.setProperty(name, value); 
        }
        isDirty = true;
        doStore();
    }
    
    /*
     * (non-Javadoc)
     * @see com.callelor.voiceartisan.plugin.nature
     *                                .IVoiceApplicationNatureStore
     *                                #setProperties(java.util.Properties)
     */
    @Override
    public void setProperties(Properties map) {
        for (String key : map.stringPropertyNames()) {
            properties.setProperty(key, map.getProperty(key));
        }
        isDirty = true;
        doStore();
    }
    
    /*
     * (non-Javadoc)
     * @see com.callelor.voiceartisan.plugin.nature
     *            .IVoiceApplicationNatureStore#removeProperties(java.lang.String[])
     */
    @Override
    public void removeProperties(String[] keys) {
        for (String key : keys) {
            properties.remove(key); 
        }
        isDirty = true;
        doStore();
    }

    /*
     * (non-Javadoc)
     * @see com.callelor.voiceartisan.plugin.nature.
     *                         IVoiceApplicationNatureStore
     *                         #removeProperty(java.lang.String)
     */
    @Override
    public void removeProperty(String key) {
        this.properties.remove(key);
        isDirty = true;
        doStore();
    }

    /**
     * Loads the store from a file, creating the file if it doesn't already
     * exist.
     * @param project the project containing the store file
     * @return a newly loaded store
     */
    public static VoiceApplicationNatureStore loadFromFile(IProject project) {
        VoiceApplicationNatureStore store = null;
        InputStream storeInputStream = null;
        try {
            File file = new File(project.getFile(STORE_FILE_NAME)
                .getLocation().toOSString());
            if (file.exists()) {
                byte[] xml = Files.readAllBytes(file.toPath());
                if (!DeployUtil.isDecodableXML(xml, STORE_CLASSES,
                    Collections.singleton("put"))) {
                    throw new NoSuchElementException(STORE_FILE_NAME);
                }
                storeInputStream = new BufferedInputStream(
                    new ByteArrayInputStream(xml));
                XMLDecoder decoder = new XMLDecoder(storeInputStream);
                store = (VoiceApplicationNatureStore) decoder.readObject();
                store.xmlFile = project.getFile(STORE_FILE_NAME);
                decoder.close();                
            } else {            
                store = VoiceApplicationNatureStore.createNewStoreFile(project);
            }
        } catch (IOException ioe) {
            VoiceArtisanLogger.logError(ioe);
        } catch (NoSuchElementException | IndexOutOfBoundsException e) {
            //  Catch XML parse error or refused content and recreate the file.
            VoiceArtisanLogger
                .logWarning("Couldn't parse properties file, recreating: " 
                            + STORE_FILE_NAME);
            store = VoiceApplicationNatureStore.createNewStoreFile(project);
        } finally {
            if (storeInputStream != null) {
                try {
                    storeInputStream.close();
                } catch (IOException ignore) {
                    //nothing to do 
                }
            }
        }
        return store;
    }

    /**
     * 
     * Creates a new store and writes it to the store file of the project.
     * @param project the project containing the store file
     * @return a newly created store
     */
    private static VoiceApplicationNatureStore createNewStoreFile(
                                                                 IProject project) {
        VoiceApplicationNatureStore store = new VoiceApplicationNatureStore();
        store.xmlFile = project.getFile(STORE_FILE_NAME);            
        store.isDirty = true;
        store.doStore();
        return store;
    }

    /**
     * Writes the .xml file holding the store's properties. If it
     * cannot write the .xml file, then logs an exception.
     * @return IStatus
     */
    private synchronized IStatus doStore() {
        saveInProgress = true;
        try {
            if (!isDirty) {
                return Status.OK_STATUS;
            }
            // make sure we have permission to write to this file
            if (xmlFile.exists() && xmlFile.isReadOnly()) {
                IStatus result = xmlFile.getWorkspace()
                    .validateEdit(
                                  new IFile[]{ xmlFile }, 
                                  Display.getDefault().getActiveShell());
                if (!result.isOK()) {
                    // this will end up getting logged below,
                    //  and we need to return something.
                    throw new ResourceException(result);
                }
            }

            XMLEncoder e = new XMLEncoder(
                new BufferedOutputStream(
                    new FileOutputStream(xmlFile.getLocation().toOSString())));
            e.writeObject(this);
            e.close();
            isDirty = false;
        } catch (Exception e) {
            VoiceArtisanLogger.logError(
                                        "Unable to write contents of file: " 
                                            + xmlFile.getName(), e);
            return VoiceArtisanPlugin.makeStatus(
                IStatus.ERROR, 
                "Unable to write contents of file: " + xmlFile.getName(), 
                e);
        } finally {
            saveInProgress = false;
        }
        return Status.OK_STATUS;
    }


    /* (non-Javadoc)
     * @see com.callelor.voiceartisan.plugin.nature
     *                                .IVoiceApplicationNatureStore#storeChanged(
     *                                org.eclipse.core.resources.IResourceChangeEvent)
     */
    @Override
    public synchronized boolean storeChanged(IResourceChangeEvent event) {
        // if this was our own save, then ignore it 
        if (saveInProgress) {
            return false;
        }
        
        IResourceDelta eventDelta = event.getDelta();
        if (eventDelta == null) {
            // some events carry no delta
            return false;
        }

        final IResourceDelta delta = eventDelta.findMember(xmlFile.getFullPath());
        if (delta != null) {            
            return true;
        }
        return false;
    }
}
