package com.callelor.voiceartisan.properties;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.deploy.XMLSchemaValidator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

import javax.xml.bind.ValidationException;
import javax.xml.transform.stream.StreamSource;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Voice application configuration stored in the project's voiceconfig.xml file.
 * 
 */
public class VoiceApplicationConfiguration extends VoiceApplicationConfigurationSource {
    
    public static final String VOICE_APPLICATION_CONFIG_SCHEMA_LOCATION = 
        "/com/callelor/voiceartisan/properties/VoiceApplicationConfigurationSchema.xsd";
    
    public static final String CONFIG_FILE_NAME = "voiceconfig.xml";
    
    private String filePath;

    /**
     * Create a new voice application configuration.
     * 
     * @param theProject the project
     */
    public VoiceApplicationConfiguration(IProject theProject) {
        super(theProject);
        // The file sits directly in the project's root folder on disk.
        filePath = theProject.getLocation().toPortableString() 
        + File.separatorChar + CONFIG_FILE_NAME;
    }

    /**
     * @return the file path
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * Validate the configuration file against the schema and load it.
     * @throws CoreException if the file is invalid or cannot be read.
     * @throws FileNotFoundException if the file does not exist.
     */
    public void loadFromFile() throws CoreException, FileNotFoundException {
        Reader fileReader = null;
        try {
            // Validation opens and reads the file on its own first. An invalid document fails
            // before anything is built, and a missing file shows up here as FileNotFoundException.
            validateDocument();
    
            fileReader = new InputStreamReader(new FileInputStream(filePath), "UTF-8");
            buildDocument(fileReader);
        
        } catch (FileNotFoundException e) {
            // Rethrown unchanged so callers can tell a missing file from an unreadable or invalid
            // one.
            throw e;
        } catch (UnsupportedEncodingException e) {
            throw VoiceArtisanPlugin.createCoreException(e, "Unsupported encoding: UTF-8");
        } catch (ValidationException e) {
            throw VoiceArtisanPlugin.createCoreException(e, Messages.VoiceApplicationConfiguration_validationError);
        } catch (IOException e) {
            throw VoiceArtisanPlugin.createCoreException(e, Messages.VoiceApplicationConfiguration_readError);
        } finally {
            if (fileReader != null) {
                // Close failures are ignored so they do not hide the load result or the exception
                // already thrown.
                try { fileReader.close(); } catch (IOException e) { }
            }
        }
    
    }
    
    /**
     * Save the current properties to the XML file.
     * @throws IOException on error.
     */
    public void saveToFile() throws IOException {
        XMLOutputter output = new XMLOutputter(Format.getPrettyFormat());
        // Written as UTF-8 to match the encoding loadFromFile reads with. An existing file is
        // overwritten.
        OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(filePath), "UTF-8");
        output.output(getConfiguration(), writer);
        writer.close();
    }

    /**
     * Validate that the configuration file conforms to the
     * requirements of the schema.
     * @throws ValidationException on error
     * @throws IOException on error
     */
    public void validateDocument() throws ValidationException, IOException {
        XMLSchemaValidator validator = new XMLSchemaValidator();
        Reader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(filePath), "UTF-8");
            // The schema is read from the classpath; the leading slash makes the path absolute
            // rather than relative to this package.
            validator.validate(new StreamSource(getClass().getResourceAsStream(VOICE_APPLICATION_CONFIG_SCHEMA_LOCATION)),
                    new StreamSource(reader));
            // The reader is closed again in finally when validation throws. A second close of an
            // already closed reader has no effect.
            reader.close();
        } finally {
            if (reader != null) {
                try { reader.close(); } catch (IOException e) { }
            }
        }
    }

}
