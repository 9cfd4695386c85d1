/*
 * Builds a JDOM document describing one project's voice configuration: a root element holding a
 * version element, then named group elements filled from a NormalizedVoiceConfiguration created
 * for the project. The base class's createDocument runs buildDocument, formats the tree to a
 * string, and then validateDocument checks that string against the bundled XSD. Each group is
 * written only when its source list is non-empty, in the order properties, phonetic, embedded
 * training, device settings. A FileNotFoundException during loading or writing is logged as a
 * warning, and whatever was already added stays in the document.
 */
package com.callelor.voiceartisan.deploy;

import com.callelor.voiceartisan.VoiceArtisanLogger;
import com.callelor.voiceartisan.properties.EmbeddedTraining;
import com.callelor.voiceartisan.properties.IVoiceConfiguration;
import com.callelor.voiceartisan.properties.NormalizedVoiceConfiguration;
import com.callelor.voiceartisan.properties.Phonetic;
import com.callelor.voiceartisan.properties.Property;
import com.callelor.voiceartisan.properties.PropertyType;
import com.callelor.voiceartisan.properties.VoiceApplicationConfigurationSource;
import com.callelor.voiceartisan.util.LocaleUtil;
import com.callelor.voiceartisan.util.StringUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.xml.bind.ValidationException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.jdom.Element;

/**
 * Descriptor file that defines the application's configuration including
 * properties and phonetics.
 * 
 */
public class VADConfigDescriptor extends AbstractDescriptor {

    public static final String ROOT_ELEMENT = "vad-descriptor";

    public static final String FILENAME = "config.xml";

    public static final String DESCRIPTOR_VERSION = "1.0";

    public static final String DESCRIPTOR_VERSION_ELEMENT_NAME = "descriptor-version";

    public static final String GROUP_ELEMENT_NAME = "group";

    public static final String GROUP_NAME_ATTR = "name";

    public static final String PROPERTY_GROUP_NAME = "properties";
    
    public static final String PHONETIC_GROUP_NAME = "phonetic";

    public static final String DEVICE_GROUP_NAME = "device-settings";
    
    public static final String EMB_GROUP_NAME = "embedded-training";

    public static final String PROPERTY_ELEMENT_NAME = "descriptor-entry";

    public static final String PROPERTY_NAME_ATTR = "name";

    public static final String PROPERTY_TYPE_ELEMENT_NAME = "type";

    public static final String PROPERTY_VALUE_ELEMENT_NAME = "value";

    public static final String PROPERTY_VALIDATION_ELEMENT_NAME = "validation";

    public static final String PROPERTY_REQUIRED_ELEMENT_NAME = "required";

    public static final String PROPERTY_REGEX_ELEMENT_NAME = "regex";

    public static final String PHONETIC_LOCALE_ELEMENT_NAME = "locale";
    
    public static final String PHONETIC_LOCALE_NAME_ATTR = "name";
    
    public static final String PHONETIC_ELEMENT_NAME = "phonetic";

    public static final String PHONETIC_PHRASE_ATTRIBUTE_NAME = "phrase";

    public static final String PHONETIC_SUBSTITUTION_ATTRIBUTE_NAME = "substitution";

    public static final String PHONETIC_DISPLAY_ATTRIBUTE_NAME = "display";
    
    public static final String EMB_PHRASE_ELEMENT_NAME = "phrase";
    
    public static final String EMB_WORD_ELEMENT_NAME = "word";
    
    public static final String FREEFORM_ENTRY_ELEMENT_NAME = "freeform-entry";
    
    /**
     * The leading slash makes Class.getResourceAsStream resolve this path from the classpath root
     * rather than from this class's package.
     */
    public static final String VAD_CONFIG_SCHEMA_LOCATION =
        "/com/callelor/voiceartisan/deploy/VADConfigSchema.xsd";

    
    private IVoiceConfiguration configuration;

    
    /**
     * 
     * @return vocabulary configuration
     */
    public IVoiceConfiguration getConfiguration() {
        // Null until buildDocument has run, and still null if creating the configuration throws
        // FileNotFoundException.
        return configuration;
    }

    /**
     * Constructor.
     * 
     * @param theProject project to create descriptor for
     */
    public VADConfigDescriptor(IProject theProject) {
        super(theProject);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.callelor.voiceartisan.deploy.AbstractDescriptor
     *      #buildDocument()
     */
    @Override
     protected void buildDocument() throws IOException, CoreException {
        // Create the root element
        Element root = new Element(ROOT_ELEMENT);
        // Initialize the descriptor
        initDescriptor(root);

        // Added before addConfiguration, so the version element is always the root's first child,
        // ahead of any group.
        addDescriptorVersion(root);

        addConfiguration(root);
    }

    private void addConfiguration(Element parent) throws CoreException,
        IOException {
        try {
            // Must be assigned before the add methods below, since each of them reads this field
            // rather than taking the configuration as a parameter.
            configuration = new NormalizedVoiceConfiguration(getProject());
            addProperties(parent);
            addPhonetics(parent);
            addEmbeddedTraining(parent);
            addDeviceSettings(parent);
        } catch (FileNotFoundException e) {
            // Only FileNotFoundException is caught here; any other IOException or CoreException
            // propagates out of buildDocument and createDocument.
            VoiceArtisanLogger.logWarning("Project " + getProject().getName()
                + " has no config file");
        } 
    }

    private void addPhonetics(Element parent) throws IOException {
        List<Phonetic> phonetics = configuration.getPhonetics();
        // Sorts the returned list in place by Phonetic's natural order. Sorting before filtering
        // keeps each locale's entries in that order, because getLocalePhonetics preserves list
        // order.
        Collections.sort(phonetics);

        if (!phonetics.isEmpty()) {
            Element phoneticGroup = addElementWithAttribute(parent,
                GROUP_ELEMENT_NAME, GROUP_NAME_ATTR, PHONETIC_GROUP_NAME);
            
            // Once any phonetic exists, a locale element is written for every available locale,
            // even one with no matching phonetics. Phonetics whose locale matches none of these
            // are left out.
            List<Locale> availableLocales = VoiceApplicationConfigurationSource.getPhoneticLocales();
            
            for (Locale locale : availableLocales) {
                Element elementLocale = addElementWithAttribute(phoneticGroup,
                    PHONETIC_LOCALE_ELEMENT_NAME, PHONETIC_LOCALE_NAME_ATTR, LocaleUtil.fixedLocaleToString(locale));
            
                // Matching uses Locale.toString while the attribute above uses
                // LocaleUtil.fixedLocaleToString; for example, a Locale built from "en" and "US"
                // matches a phonetic whose locale string is "en_US".
                List<Phonetic> localePhonetics = getLocalePhonetics(phonetics, locale.toString());
                for (Phonetic phonetic : localePhonetics) {
                    Element elem = new Element(PHONETIC_ELEMENT_NAME);
                    elem.setAttribute(PHONETIC_PHRASE_ATTRIBUTE_NAME, phonetic
                        .getPhrase());
                    elem.setAttribute(PHONETIC_SUBSTITUTION_ATTRIBUTE_NAME,
                        phonetic.getSubstitution());
                    // When display is null, the phrase is reused, so a phonetic with phrase "Dr"
                    // and no display is written with display="Dr".
                    elem.setAttribute(PHONETIC_DISPLAY_ATTRIBUTE_NAME, phonetic
                        .getDisplay() == null ? phonetic.getPhrase() : phonetic
                        .getDisplay());
                    elementLocale.addContent(elem);
                }
            }        
        }
    }

    
    /**
     * Linear scan with exact, case-sensitive string equality; it returns a new list in the input
     * order and leaves the input list unchanged.
     */
    private List<Phonetic> getLocalePhonetics(List<Phonetic> phonetics, String locale) {
        List<Phonetic> filteredPhonetics = new LinkedList<Phonetic>();
        for (Phonetic phonetic : phonetics) {
            if (phonetic.getLocale().equals(locale)) {
                filteredPhonetics.add(phonetic);
            }
        }
        return filteredPhonetics;
    }

    @SuppressWarnings("unchecked")
    private void addProperties(Element parent) {
        List<Property> properties = configuration.getProperties();
        if (!properties.isEmpty()) {
            Element propertiesGroup = addElementWithAttribute(parent, GROUP_ELEMENT_NAME,
                GROUP_NAME_ATTR, PROPERTY_GROUP_NAME);
            
            for (Property property : properties) {
                Element elem = addElementWithAttribute(propertiesGroup, PROPERTY_ELEMENT_NAME,
                    PROPERTY_NAME_ATTR, property.getName());
                
                // Properties that are not user-editable are written with the NoDisplay type name,
                // but the regex check below still uses the property's real type.
                if (property.isUserEditable()) {
                    addElement(elem, PROPERTY_TYPE_ELEMENT_NAME, property
                    .getType().displayName());
                } else {
                    addElement(elem, PROPERTY_TYPE_ELEMENT_NAME, 
                        PropertyType.NoDisplay.displayName());
                }
                addElement(elem, PROPERTY_VALUE_ELEMENT_NAME, property
                    .getValue());
                
                Element validation = addElement(elem,
                    PROPERTY_VALIDATION_ELEMENT_NAME);
                // Every property is marked required, whatever its type or value.
                addElement(validation, PROPERTY_REQUIRED_ELEMENT_NAME, "true");
                // A regex is written only for types that have a validation pattern, and never for
                // Boolean. Backslashes are doubled, so a pattern \d+ is written as the text \\d+.
                if (property.getType().getValidation() != null
                        && property.getType() != PropertyType.Boolean) {
                    addElement(
                        validation,
                        PROPERTY_REGEX_ELEMENT_NAME,
                        property.getType().getValidation().replace("\\", "\\\\"));
                }
            }
        }
    }
        
    @SuppressWarnings("unchecked")
    private void addDeviceSettings(Element parent) {
        List<Property> settings = configuration.getDeviceSettings();
        if (!settings.isEmpty()) {
            Element deviceGroup = addElementWithAttribute(parent, GROUP_ELEMENT_NAME,
                GROUP_NAME_ATTR, DEVICE_GROUP_NAME);
            
            for (Property property : settings) {
                // Device settings are written as freeform entries that carry only a name and a
                // value, with no type or validation elements.
                Element elem = addElementWithAttribute(deviceGroup, FREEFORM_ENTRY_ELEMENT_NAME,
                    PROPERTY_NAME_ATTR, property.getName());
                addElement(elem, PROPERTY_VALUE_ELEMENT_NAME, property.getValue());
            }
        }
    }
    
    private void addEmbeddedTraining(Element parent) throws IOException {
        List<EmbeddedTraining> embeddedTrainingPhrases = configuration.getEmbeddedTrainingPhrases();
        if (!embeddedTrainingPhrases.isEmpty()) {
            Element embGroup = addElementWithAttribute(parent, GROUP_ELEMENT_NAME,
                GROUP_NAME_ATTR, EMB_GROUP_NAME);
            
            for (EmbeddedTraining embeddedTrainingPhrase : embeddedTrainingPhrases) {
            	Element embPhraseElement = new Element(EMB_PHRASE_ELEMENT_NAME);
            	
            	// Tracks whether any non-empty word was added; for words ["", "hello"], only one
            	// word element is written and the phrase is kept.
            	boolean hasWords = false;
                // The raw iterator's elements are cast to String, so a non-String word would throw
                // ClassCastException.
                Iterator iterator = embeddedTrainingPhrase.getWords().iterator();
                while (iterator.hasNext()) {
                    String word = (String) iterator.next();
                	if (!StringUtil.isNullOrEmpty(word)) {
                		Element embeddedTrainingWordElement = new Element(EMB_WORD_ELEMENT_NAME);
                        embeddedTrainingWordElement.setText(word);
                        hasWords = true;
                        embPhraseElement.addContent(embeddedTrainingWordElement);
                	}
                }
                
                // Only phrases with at least one word are written
                if (hasWords) {
                	embGroup.addContent(embPhraseElement);
                }
            }
        }
    }
    
    
    private void addDescriptorVersion(Element root) {
        addElement(root, DESCRIPTOR_VERSION_ELEMENT_NAME, DESCRIPTOR_VERSION);        
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.callelor.voiceartisan.deploy.AbstractDescriptor#validateDocument()
     */
    @Override
    protected void validateDocument() throws ValidationException {
        // Validates docStringRep, the formatted string, so it depends on createDocument having
        // called formatDocument before this point.
        validateDocument(VAD_CONFIG_SCHEMA_LOCATION);
    }

}
