/*
 * Holds a voice application configuration as a JDOM document and maps its sections to and from
 * lists of model objects. The document is either parsed from text by buildDocument, which records
 * each element's start and end lines, or filled in lazily by the first setter that runs. Each
 * getter reads one child section of the root (vocabulary, phonetic substitutions, properties,
 * device settings, record and playback files, embedded training) and returns a new list, giving
 * each item the source lines of its element. Each setter empties its section, creating it if
 * absent, and rebuilds it from the given list, skipping entries that have nothing to store. Static
 * helpers build the default document, turn documents into text and list the locales offered for
 * phonetics.
 */
package com.callelor.voiceartisan.properties;

import static com.callelor.voiceartisan.util.StringUtil.isNullOrBlank;
import static com.callelor.voiceartisan.util.StringUtil.isNullOrEmpty;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.preferences.PhoneticsPreferencePage;
import com.callelor.voiceartisan.util.XMLUtil;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.contrib.input.LineNumberElement;
import org.jdom.contrib.input.LineNumberSAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Getters need a document to read from, so buildDocument or a setter must run before any getter.
 * When the document was parsed, each element is a LineNumberElement, and the getters cast to that
 * type to read line numbers.
 */
public class VoiceApplicationConfigurationSource implements IVoiceConfiguration {

    /**
     * Name of the document's root element; every section below is looked up as a direct child of
     * this root.
     */
    public static final String ROOT_ELEMENT = "voiceApplicationConfig";

    /**
     * Section holding the vocab elements read by getVocabularyWords and written by
     * setVocabularyWords.
     */
    public static final String VOCABULARY_ELEMENT_NAME = "vocabulary";

    public static final String VOCAB_ELEMENT_NAME = "vocab";

    public static final String VOCAB_WORD_ATTRIBUTE = "word";

    public static final String VOCAB_FUNCTION_ATTRIBUTE = "function";

    public static final String VOCAB_ENABLED_ATTRIBUTE = "enabled";

    public static final String VOCAB_ECHO_ATTRIBUTE = "echo";

    /**
     * Section holding the phonetic elements read by getPhonetics and written by setPhonetics and
     * addDefaultPhonetics.
     */
    public static final String PHONETICS_ELEMENT_NAME = "phoneticSubstitutions";

    public static final String PHONETIC_ELEMENT_NAME = "phonetic";

    public static final String PHONETIC_PHRASE_ATTRIBUTE = "phrase";

    public static final String PHONETIC_SUBSTITUTION_ATTRIBUTE = "substitution";

    public static final String PHONETIC_DISPLAY_ATTRIBUTE = "display";

    public static final String PHONETIC_LOCALE_ATTRIBUTE = "locale";

    /**
     * Element and attribute names for properties; the property element and its name and value
     * attributes also serve the device settings section.
     */
    public static final String PROPERTIES_ELEMENT_NAME = "properties";

    public static final String PROPERTY_ELEMENT_NAME = "property";

    public static final String PROPERTY_NAME_ATTRIBUTE = "name";

    public static final String PROPERTY_VALUE_ATTRIBUTE = "value";

    public static final String PROPERTY_TYPE_ATTRIBUTE = "type";

    public static final String PROPERTY_EDITABLE_ATTRIBUTE = "editable";
    
    /**
     * Section of property elements without type or editable attributes, read by getDeviceSettings.
     */
    public static final String DEVICE_SETTINGS_ELEMENT_NAME = "deviceSettings";
    
    /**
     * Embedded training is the only section whose data sits in element text (phrase and word
     * children) rather than in attributes.
     */
    public static final String EMB_ELEMENT_NAME = "embeddedTraining";

    public static final String EMB_PHRASE_ELEMENT_NAME = "phrase";

    public static final String EMB_WORD_ELEMENT_NAME = "word";

    /**
     * Section of rnpFile elements, each pairing a phrase with a file name.
     */
    public static final String RNPFILES_ELEMENT_NAME = "rnpFiles";

    public static final String RNPFILE_ELEMENT_NAME = "rnpFile";

    public static final String RNPFILE_PHRASE_ATTRIBUTE = "phrase";

    public static final String RNPFILE_FILE_ATTRIBUTE = "file";

    public static final Locale DEFAULT_LOCALE = Locale.US;
    
    /**
     * Name of the property that getDefaultConfiguration adds with value 1.0, type String and
     * editable false.
     */
    public static final String TASK_REVISION = "TaskRevision";
 
    /**
     * Null until buildDocument succeeds or a setter calls intializeDocument; shared by every
     * getter and setter.
     */
    private Document configuration;
    /**
     * Supplies the project name stamped on each Property read by getProperties and used by
     * setProperties to filter which properties it writes.
     */
    private IProject project;

    /**
     * @param configContent
     *            the configuration contents
     * @param theProject
     *            the parent project
     * @throws CoreException
     *             if there is an error while trying to read the XML
     */
    public VoiceApplicationConfigurationSource(String configContent,
        IProject theProject)
        throws CoreException {
        // The project is stored before parsing, so it is set even if buildDocument throws.
        this.project = theProject;
        // Parses at once; a parse failure surfaces from this constructor as a CoreException.
        buildDocument(new StringReader(configContent));
    }

    /**
     * @param theProject
     *            the parent project
     */
    protected VoiceApplicationConfigurationSource(IProject theProject) {
        // Leaves the configuration null; a caller must then call buildDocument or a setter before
        // any getter.
        this.project = theProject;
    }

    /**
     * @return the configuration
     */
    public Document getConfiguration() {
        return configuration;
    }

    /**
     * Parse out the XML contained in reader, keeping the line numbers.
     * 
     * @param reader
     *            the reader to get XML from
     * @throws CoreException
     *             if there is an exception during parsing.
     */
    public void buildDocument(Reader reader) throws CoreException {
        try {
            // This builder creates LineNumberElement instances, which carry the start and end
            // lines that each getter copies onto its items.
            LineNumberSAXBuilder builder = new LineNumberSAXBuilder();
            // The field is assigned only after build returns, so a failed parse leaves any earlier
            // document in place.
            configuration = builder.build(reader);
        } catch (Exception e) {
            // Any exception from parsing or reading is wrapped in a CoreException with the
            // plugin's read-error message.
            throw VoiceArtisanPlugin.createCoreException(e,
                Messages.VoiceApplicationConfigurationSource_readError);
        }
    }

    @Override
    public List<VocabularyWord> getVocabularyWords() {
        List<VocabularyWord> words = new ArrayList<VocabularyWord>();
        // A missing vocabulary section gives an empty list rather than an error.
        Element globalVocabElement = configuration.getRootElement().getChild(
            VOCABULARY_ELEMENT_NAME);
        if (globalVocabElement != null) {
            List<Element> wordElems = globalVocabElement
                .getChildren(VOCAB_ELEMENT_NAME);
            for (Element wordElem : wordElems) {
                // This cast holds only for documents parsed by buildDocument.
                LineNumberElement wordElement = (LineNumberElement) wordElem;
                // A missing word attribute gives null and a missing function gives an empty
                // string. Boolean.valueOf returns false for null or any text other than true (case
                // ignored), so absent enabled or echo attributes read as false.
                VocabularyWord vocabularyWord = new VocabularyWord(wordElem
                    .getAttributeValue(VOCAB_WORD_ATTRIBUTE), wordElem
                    .getAttributeValue(VOCAB_FUNCTION_ATTRIBUTE, ""),
                    Boolean.valueOf(wordElem
                        .getAttributeValue(VOCAB_ENABLED_ATTRIBUTE)),
                    Boolean.valueOf(wordElem
                        .getAttributeValue(VOCAB_ECHO_ATTRIBUTE)));
                vocabularyWord.setStartLineNumber(wordElement
                    .getStartLine());
                vocabularyWord.setEndLineNumber(wordElement
                    .getEndLine());
                words.add(vocabularyWord);
            }
            return words;
        }
        return words;
    }

    /**
     * Replace the vocabulary section with the given words.
     * 
     * @param words the vocabulary words to store
     */
    public void setVocabularyWords(List<VocabularyWord> words) {
        // Makes sure a document exists, so this setter can run before anything has been parsed.
        intializeDocument();
        Element vocabElement = configuration.getRootElement().getChild(
            VOCABULARY_ELEMENT_NAME);
        if (vocabElement == null) {
            vocabElement = new Element(VOCABULARY_ELEMENT_NAME);
            configuration.getRootElement().addContent(vocabElement);
        }

        // Drops every existing child, including comments and text, so the section ends up holding
        // only the given words.
        vocabElement.removeContent();

        for (VocabularyWord word : words) {
            Element wordElement = new Element(VOCAB_ELEMENT_NAME);
            boolean hasAttribute = false;
            // Blank words and functions are left out rather than written as empty attributes.
            if (!isNullOrBlank(word.getWord())) {
                wordElement
                    .setAttribute(VOCAB_WORD_ATTRIBUTE, word.getWord());
                hasAttribute = true;
            }
            if (!isNullOrBlank(word.getFunction())) {
                wordElement.setAttribute(VOCAB_FUNCTION_ATTRIBUTE, word
                    .getFunction());
                hasAttribute = true;
            }
            // Enabled and echo are always written, but they do not count toward keeping the
            // element.
            wordElement.setAttribute(VOCAB_ENABLED_ATTRIBUTE, String
                .valueOf(word.isEnable()));
            wordElement.setAttribute(VOCAB_ECHO_ATTRIBUTE, String
                .valueOf(word.isEcho()));

            // An entry is kept only when it has a non-blank word or function. For example, word "
            // " with function null is dropped even if enabled is true.
            if (hasAttribute) {
                vocabElement.addContent(wordElement);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.callelor.voiceartisan.properties.IVoiceConfiguration#getPhonetics()
     */
    @Override
    public List<Phonetic> getPhonetics() {
        List<Phonetic> phonetics = new ArrayList<Phonetic>();
        // A missing phonetic substitutions section gives an empty list.
        Element phoneticsSection = configuration.getRootElement().getChild(
            PHONETICS_ELEMENT_NAME);
        if (phoneticsSection != null) {
            List<Element> phoneticElems = phoneticsSection
                .getChildren(PHONETIC_ELEMENT_NAME);
            for (Element phoneticElem : phoneticElems) {
                LineNumberElement phoneticElement = (LineNumberElement) phoneticElem;
                // Phrase and substitution come back null when absent; display and locale are also
                // read with a null default.
                Phonetic phonetic = new Phonetic(phoneticElem
                    .getAttributeValue(PHONETIC_PHRASE_ATTRIBUTE),
                    phoneticElem
                        .getAttributeValue(PHONETIC_SUBSTITUTION_ATTRIBUTE),
                    phoneticElem.getAttributeValue(
                        PHONETIC_DISPLAY_ATTRIBUTE, (String) null), phoneticElem
                        .getAttributeValue(PHONETIC_LOCALE_ATTRIBUTE, (String) null));
                phonetic.setStartLineNumber(phoneticElement
                    .getStartLine());
                phonetic.setEndLineNumber(phoneticElement
                    .getEndLine());
                phonetics.add(phonetic);
            }
            return phonetics;
        }
        return phonetics;
    }

    /**
     * Replace the phonetic substitutions section with the given phonetics.
     * 
     * @param phonetics the phonetics to store
     */
    public void setPhonetics(List<Phonetic> phonetics) {
        // Creates the document if needed so the section below can be found or added.
        intializeDocument();
        Element phoneticsSection = configuration.getRootElement().getChild(
            PHONETICS_ELEMENT_NAME);
        if (phoneticsSection == null) {
            phoneticsSection = new Element(PHONETICS_ELEMENT_NAME);
            configuration.getRootElement().addContent(phoneticsSection);
        }

        // Clears the section so the result mirrors the given list exactly.
        phoneticsSection.removeContent();

        for (Phonetic phonetic : phonetics) {
            Element phoneticElement = new Element(PHONETIC_ELEMENT_NAME);
            boolean hasAttribute = false;
            // The phrase is checked with isNullOrEmpty while the other fields use isNullOrBlank,
            // so a whitespace-only phrase is still written.
            if (!isNullOrEmpty(phonetic.getPhrase())) {
                phoneticElement.setAttribute(PHONETIC_PHRASE_ATTRIBUTE,
                    phonetic.getPhrase());
                hasAttribute = true;
            }
            if (!isNullOrBlank(phonetic.getSubstitution())) {
                phoneticElement.setAttribute(PHONETIC_SUBSTITUTION_ATTRIBUTE,
                    phonetic.getSubstitution());
                hasAttribute = true;
            }

            if (!isNullOrBlank(phonetic.getDisplay())) {
                phoneticElement.setAttribute(PHONETIC_DISPLAY_ATTRIBUTE,
                    phonetic.getDisplay());
                hasAttribute = true;
            }

            // The test is on getLocale, but the value written is getFixedLocale.
            if (!isNullOrBlank(phonetic.getLocale())) {
                phoneticElement.setAttribute(PHONETIC_LOCALE_ATTRIBUTE,
                    phonetic.getFixedLocale());
                hasAttribute = true;
            }

            // A phonetic with none of the four values set produces no element.
            if (hasAttribute) {
                phoneticsSection.addContent(phoneticElement);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.callelor.voiceartisan.properties.IVoiceConfiguration#getProperties()
     */
    @Override
    public List<Property> getProperties() {
        List<Property> props = new ArrayList<Property>();
        // The section is cast as a LineNumberElement even though only its children's lines are
        // used, so this also needs a parsed document.
        LineNumberElement propertiesElement = (LineNumberElement) configuration
            .getRootElement().getChild(PROPERTIES_ELEMENT_NAME);
        if (propertiesElement != null) {
            List<Element> propElems = propertiesElement
                .getChildren(PROPERTY_ELEMENT_NAME);
            for (Element propElem : propElems) {
                LineNumberElement propertyElement = (LineNumberElement) propElem;
                // A missing value reads as an empty string and a missing type as String.
                // PropertyType.valueOf throws IllegalArgumentException when the type text matches
                // no constant name. Every property is tagged with this source's project name.
                Property property = new Property(propElem
                    .getAttributeValue(PROPERTY_NAME_ATTRIBUTE), propElem
                    .getAttributeValue(PROPERTY_VALUE_ATTRIBUTE, ""),
                    PropertyType.valueOf(propElem.getAttributeValue(
                        PROPERTY_TYPE_ATTRIBUTE, PropertyType.String.name())),
                    project.getName());
                String editableAttr = propElem
                    .getAttributeValue(PROPERTY_EDITABLE_ATTRIBUTE);
                // Without an editable attribute, setUserEditable is not called and the Property
                // keeps whatever default its constructor gives.
                if (editableAttr != null) {
                    property.setUserEditable(Boolean.valueOf(editableAttr));
                }
                property.setEndLineNumber(propertyElement
                    .getEndLine());
                property.setStartLineNumber(propertyElement
                    .getStartLine());
                props.add(property);
            }
            return props;
        }
        return props;
    }

    /**
     * Set the properties. Properties that are not associated with this project are not written.
     * 
     * @param properties the properties to store
     */
    public void setProperties(List<Property> properties) {
        // Creates the document if needed before finding or adding the properties section.
        intializeDocument();
        Element propertiesSection = configuration.getRootElement().getChild(
            PROPERTIES_ELEMENT_NAME);
        if (propertiesSection == null) {
            propertiesSection = new Element(PROPERTIES_ELEMENT_NAME);
            configuration.getRootElement().addContent(propertiesSection);
        }

        // Clears the section first, so properties from other projects that were in it are lost as
        // well as replaced.
        propertiesSection.removeContent();

        for (Property property : properties) {
            // Only properties whose project name equals this project's name are written; a
            // property with a null project name is skipped, because equals returns false for null.
            if (project.getName().equals(property.getProjectName())) {

                Element propertyElement = new Element(PROPERTY_ELEMENT_NAME);

                // A blank value is left out, which getProperties later reads back as an empty
                // string.
                if (!isNullOrBlank(property.getName())) {
                    propertyElement.setAttribute(PROPERTY_NAME_ATTRIBUTE,
                        property.getName());
                }

                if (!isNullOrBlank(property.getValue())) {
                    propertyElement.setAttribute(PROPERTY_VALUE_ATTRIBUTE,
                        property.getValue());
                }

                if (property.getType() != null) {
                    propertyElement.setAttribute(PROPERTY_TYPE_ATTRIBUTE,
                        property.getType().name());
                }

                // Editable is always written, and the element is always added even with no name,
                // so this section never drops entries the way the other setters do.
                propertyElement.setAttribute(PROPERTY_EDITABLE_ATTRIBUTE,
                    Boolean.toString(property.isUserEditable()));

                propertiesSection.addContent(propertyElement);
            }
        }
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.callelor.voiceartisan.properties.IVoiceConfiguration#getDeviceSettings()
     */
    @Override
    public List<Property> getDeviceSettings() {
        List<Property> settings = new ArrayList<Property>();
        // The section is cast as a LineNumberElement, so this getter also needs a parsed document.
        LineNumberElement settingsElement = (LineNumberElement) configuration
            .getRootElement().getChild(DEVICE_SETTINGS_ELEMENT_NAME);
        if (settingsElement != null) {
            List<Element> propElems = settingsElement
                .getChildren(PROPERTY_ELEMENT_NAME);
            for (Element propElem : propElems) {
                LineNumberElement propertyElement = (LineNumberElement) propElem;
                // Uses the two-argument Property constructor: no type, project or editable flag is
                // read for device settings.
                Property property = new Property(propElem
                    .getAttributeValue(PROPERTY_NAME_ATTRIBUTE), propElem
                    .getAttributeValue(PROPERTY_VALUE_ATTRIBUTE, ""));
                property.setEndLineNumber(propertyElement
                    .getEndLine());
                property.setStartLineNumber(propertyElement
                    .getStartLine());
                settings.add(property);
            }
            return settings;
        }
        return settings;
    }
    
    /**
     * Replace the device settings section with the given settings.
     * 
     * @param settings the device settings to store
     */
    public void setDeviceSettings(List<Property> settings) {
        // Creates the document if needed before finding or adding the device settings section.
        intializeDocument();
        Element settingsSection = configuration.getRootElement().getChild(
            DEVICE_SETTINGS_ELEMENT_NAME);
        if (settingsSection == null) {
            settingsSection = new Element(DEVICE_SETTINGS_ELEMENT_NAME);
            configuration.getRootElement().addContent(settingsSection);
        }

        // Clears the section so it holds only the given settings.
        settingsSection.removeContent();

        for (Property setting : settings) {
            Element propertyElement = new Element(
                PROPERTY_ELEMENT_NAME);
            boolean hasAttribute = false;
            if (!isNullOrBlank(setting.getName())) {
                propertyElement.setAttribute(PROPERTY_NAME_ATTRIBUTE,
                    setting.getName());
                hasAttribute = true;
            }
            if (!isNullOrBlank(setting.getValue())) {
                propertyElement.setAttribute(PROPERTY_VALUE_ATTRIBUTE,
                    setting.getValue());
                hasAttribute = true;
            }
            // A setting is kept when either its name or its value is non-blank; one with both
            // blank produces no element.
            if (hasAttribute) {
                settingsSection.addContent(propertyElement);
            }
        }
    }

    @Override
    public List<RecordPlaybackFile> getRecordPlaybackFiles() {

        List<RecordPlaybackFile> rnpFiles = new ArrayList<RecordPlaybackFile>();
        // A missing rnpFiles section gives an empty list.
        Element rnpsSection = configuration.getRootElement().getChild(
            RNPFILES_ELEMENT_NAME);
        if (rnpsSection != null) {
            List<Element> rnpElems = rnpsSection
                .getChildren(RNPFILE_ELEMENT_NAME);
            for (Element rnpElem : rnpElems) {
                LineNumberElement rnpElement = (LineNumberElement) rnpElem;
                // The file attribute is passed first and the phrase second; either is null when
                // absent.
                RecordPlaybackFile rnpFile = new RecordPlaybackFile(rnpElem
                    .getAttributeValue(RNPFILE_FILE_ATTRIBUTE), rnpElem
                    .getAttributeValue(RNPFILE_PHRASE_ATTRIBUTE));
                rnpFile.setStartLineNumber(rnpElement
                    .getStartLine());
                rnpFile.setEndLineNumber(rnpElement.getEndLine());
                rnpFiles.add(rnpFile);
            }
            return rnpFiles;
        }
        return rnpFiles;
    }

    /**
     * Replace the record and playback files section with the given files.
     * 
     * @param recordPlaybackFiles the record and playback files to store
     */
    public void setRecordPlaybackFiles(
            List<RecordPlaybackFile> recordPlaybackFiles) {
        // Creates the document if needed before finding or adding the rnpFiles section.
        intializeDocument();
        Element rnpFilesSection = configuration.getRootElement().getChild(
            RNPFILES_ELEMENT_NAME);
        if (rnpFilesSection == null) {
            rnpFilesSection = new Element(RNPFILES_ELEMENT_NAME);
            configuration.getRootElement().addContent(rnpFilesSection);
        }

        // Clears the section so it matches the given list.
        rnpFilesSection.removeContent();

        for (RecordPlaybackFile rnpFile : recordPlaybackFiles) {
            Element rnpElement = new Element(RNPFILE_ELEMENT_NAME);
            boolean hasAttribute = false;
            // As in setPhonetics, the phrase uses isNullOrEmpty, so a whitespace-only phrase is
            // kept while a blank file name is not.
            if (!isNullOrEmpty(rnpFile.getPhrase())) {
                rnpElement
                    .setAttribute(RNPFILE_PHRASE_ATTRIBUTE, rnpFile.getPhrase());
                hasAttribute = true;
            }

            if (!isNullOrBlank(rnpFile.getFilename())) {
                rnpElement.setAttribute(RNPFILE_FILE_ATTRIBUTE, rnpFile
                    .getFilename());
                hasAttribute = true;
            }

            // An entry with neither phrase nor file name is dropped.
            if (hasAttribute) {
                rnpFilesSection.addContent(rnpElement);
            }
        }
    }

    @Override
    public List<EmbeddedTraining> getEmbeddedTrainingPhrases() {
        List<EmbeddedTraining> phrases = new ArrayList<EmbeddedTraining>();
        // The section is cast as a LineNumberElement, so this getter also needs a parsed document.
        LineNumberElement embeddedTrainingElement = (LineNumberElement) configuration
            .getRootElement().getChild(EMB_ELEMENT_NAME);
        if (embeddedTrainingElement != null) {
            List<Element> phraseElems = embeddedTrainingElement
                .getChildren(EMB_PHRASE_ELEMENT_NAME);
            for (Element phraseElem : phraseElems) {
                // A new word list for each phrase, so phrases never share words.
                List<String> words = new ArrayList<String>();
                LineNumberElement phraseElement = (LineNumberElement) phraseElem;
                List<Element> wordElements = phraseElem
                    .getChildren(EMB_WORD_ELEMENT_NAME);
                for (Element wordElem : wordElements) {
                    // getValue returns the element's full text content, so text inside any nested
                    // elements is included.
                    words.add(wordElem.getValue());
                }
                // A phrase with no word children still gives an EmbeddedTraining with an empty
                // word list.
                EmbeddedTraining emb = new EmbeddedTraining(words);
                emb.setEndLineNumber(phraseElement
                    .getEndLine());
                emb.setStartLineNumber(phraseElement
                    .getStartLine());

                phrases.add(emb);
            }
            return phrases;
        }
        return phrases;
    }

    /**
     * Replace the embedded training section with the given phrases.
     * 
     * @param embeddedTrainingPhrases the embedded training phrases to store
     */
    public void setEmbeddedTrainingPhrases(
            List<EmbeddedTraining> embeddedTrainingPhrases) {
        // Creates the document if needed before finding or adding the embedded training section.
        intializeDocument();
        Element embeddedTrainingSection = configuration.getRootElement()
            .getChild(EMB_ELEMENT_NAME);
        if (embeddedTrainingSection == null) {
            embeddedTrainingSection = new Element(EMB_ELEMENT_NAME);
            configuration.getRootElement().addContent(embeddedTrainingSection);
        }

        // Clears all existing phrases before rebuilding them.
        embeddedTrainingSection.removeContent();

        for (EmbeddedTraining embeddedTrainingPhrase : embeddedTrainingPhrases) {
            Element embeddedTrainingPhraseElement = new Element(
                EMB_PHRASE_ELEMENT_NAME);
            // Set when at least one word element has been added to this phrase.
            boolean hasAttribute = false;
            for (String word : embeddedTrainingPhrase.getWords()) {
                // Blank words are skipped. For example, the words "go", " " and "home" produce a
                // phrase with two word elements.
                if (!isNullOrBlank(word)) {
                    Element embeddedTrainingWordElement = new Element(
                        EMB_WORD_ELEMENT_NAME);
                    embeddedTrainingWordElement.setText(word);
                    hasAttribute = true;
                    embeddedTrainingPhraseElement
                        .addContent(embeddedTrainingWordElement);
                }
            }
            // A phrase whose words are all blank, or that has no words, is not written.
            if (hasAttribute) {
                embeddedTrainingSection
                    .addContent(embeddedTrainingPhraseElement);
            }
        }
    }

    /**
     * Initialize the document to the default values if it is uninitialized.
     */
    private void intializeDocument() {
        // Does nothing once a document exists, so calling it from every setter keeps any earlier
        // parsed or default content.
        if (this.configuration == null) {
            // The default comes from VoiceApplicationConfiguration, not from this class's own
            // getDefaultConfiguration.
            this.configuration = VoiceApplicationConfiguration
                .getDefaultConfiguration();
        }
    }

    /**
     * @return default voice configuration file as a string
     * @throws IOException
     *             if there is an error during conversion
     */
    public static String getDefaultConfigurationAsString() throws IOException {
        // Builds a fresh default document on each call and converts it with XMLUtil.
        return XMLUtil.convertDocumentString(getDefaultConfiguration());
    }

    public String getConfigurationAsString() throws IOException {
        // Pretty format indents the output, so the text can differ in whitespace from what was
        // parsed.
        XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
        // Serializes the current document; line numbers recorded earlier no longer match this text
        // once setters have changed it.
        return outputter.outputString(this.configuration);
    }

    /**
     * Generate the default voice application configuration XML document.
     * 
     * @return the default configuration source documetn
     */
    public static Document getDefaultConfiguration() {
        // Elements made here are plain JDOM elements without line numbers.
        Document defaultConfig = new Document();

        // Create the sections
        Element root = new Element(ROOT_ELEMENT);
        // The six sections are created empty and added in a fixed order, so the default always has
        // every section the getters and setters look for.
        Element embSection = new Element(EMB_ELEMENT_NAME);
        Element vocabSection = new Element(VOCABULARY_ELEMENT_NAME);
        Element phoneticSection = new Element(PHONETICS_ELEMENT_NAME);
        Element propertySection = new Element(PROPERTIES_ELEMENT_NAME);
        Element settingsSection = new Element(DEVICE_SETTINGS_ELEMENT_NAME);
        Element rnpSection = new Element(RNPFILES_ELEMENT_NAME);

        // add the sections to the document
        root.addContent(embSection);
        root.addContent(vocabSection);
        root.addContent(phoneticSection);
        root.addContent(propertySection);
        root.addContent(settingsSection);
        root.addContent(rnpSection);
        defaultConfig.setRootElement(root);

        // Fills the phonetic substitutions section from the default phonetics kept by the
        // phonetics preference page.
        addDefaultPhonetics(defaultConfig);
        
        // Add task revision property
        Element taskRevision = new Element(PROPERTY_ELEMENT_NAME);
        taskRevision.setAttribute(PROPERTY_NAME_ATTRIBUTE, TASK_REVISION);
        taskRevision.setAttribute(PROPERTY_VALUE_ATTRIBUTE, 
                "1.0");
        taskRevision.setAttribute(PROPERTY_TYPE_ATTRIBUTE, PropertyType.String.name());
        taskRevision.setAttribute(PROPERTY_EDITABLE_ATTRIBUTE, 
                Boolean.FALSE.toString());
        
        // The TaskRevision property is the only entry added to the properties section of the
        // default.
        propertySection.addContent(taskRevision);
        return defaultConfig;
    }

    /**
     * Add the default list of pronunciations to the document.
     * @param defaultConfig the document to add phonetics to.
     */
    private static void addDefaultPhonetics(Document defaultConfig) {
        List<Phonetic> phonetics = null;
        // Add the default phonetics
        phonetics = PhoneticsPreferencePage
            .getDefaultPhonetics();
        // With no default phonetics the section created by getDefaultConfiguration stays empty.
        if (phonetics.size() == 0) {
            return;
        }

        // When called from getDefaultConfiguration the section already exists, so the creation
        // branch below only runs for documents lacking it.
        Element phoneticsSection = defaultConfig.getRootElement().getChild(
            PHONETICS_ELEMENT_NAME);
        if (phoneticsSection == null) {
            phoneticsSection = new Element(PHONETICS_ELEMENT_NAME);
            defaultConfig.getRootElement().addContent(phoneticsSection);
        }

        // Clears the section before adding the defaults.
        phoneticsSection.removeContent();

        // Uses the same attribute rules as setPhonetics: the phrase is tested with isNullOrEmpty,
        // the rest with isNullOrBlank, and a phonetic with nothing set is skipped.
        for (Phonetic phonetic : phonetics) {
            Element phoneticElement = new Element(PHONETIC_ELEMENT_NAME);
            boolean hasAttribute = false;
            if (!isNullOrEmpty(phonetic.getPhrase())) {
                phoneticElement.setAttribute(PHONETIC_PHRASE_ATTRIBUTE,
                    phonetic.getPhrase());
                hasAttribute = true;
            }
            if (!isNullOrBlank(phonetic.getSubstitution())) {
                phoneticElement.setAttribute(PHONETIC_SUBSTITUTION_ATTRIBUTE,
                    phonetic.getSubstitution());
                hasAttribute = true;
            }

            if (!isNullOrBlank(phonetic.getDisplay())) {
                phoneticElement.setAttribute(PHONETIC_DISPLAY_ATTRIBUTE,
                    phonetic.getDisplay());
                hasAttribute = true;
            }

            if (!isNullOrBlank(phonetic.getLocale())) {
                phoneticElement.setAttribute(PHONETIC_LOCALE_ATTRIBUTE,
                    phonetic.getFixedLocale());
                hasAttribute = true;
            }

            if (hasAttribute) {
                phoneticsSection.addContent(phoneticElement);
            }
        }
    }

    /**
     * Return a List of locales supported by the phonetic dialog.
     * 
     * @return a List of locales supported by the phonetic dialog.
     */
    public static List<Locale> getPhoneticLocales() {
        // A new list is built on each call, so callers may change it freely; entries keep the
        // order of the array below.
        LinkedList<Locale> locales = new LinkedList<Locale>();

        // Every entry has the form language_country with a single underscore; there are 38 of
        // them.
        String[] strLocales = {"ar_WW",
                               "cs_CZ",
                               "da_DK",
                               "de_DE",
                               "el_GR",
                               "en_AU",
                               "en_GB",
                               "en_IN",
                               "en_US",
                               "es_ES",
                               "es_MX",
                               "fi_FI",
                               "fr_CA", 
                               "fr_FR",
                               "hi_IN",
                               "hr_HR", 
                               "hu_HU",
                               "id_ID",
                               "it_IT", 
                               "ja_JP", 
                               "ko_KR",
                               "nl_BE", 
                               "nl_NL", 
                               "no_NO",
                               "pl_PL", 
                               "pt_BR",
                               "pt_PT",
                               "ro_RO",
                               "ru_RU",
                               "sl_SI",
                               "sk_SK",
                               "sr_RS",
                               "sv_SE",
                               "th_TH",
                               "tr_TR",
                               "zh_CN", 
                               "zh_HK", 
                               "zh_TW"};

        for (String strLocale : strLocales) {
            // Splitting on underscore gives a language and a country part. For example, "en_GB"
            // becomes language "en" and country "GB", giving new Locale("en", "GB").
            String[] strLocaleFragment = strLocale.split("_");
            Locale locale = new Locale(strLocaleFragment[0],
                strLocaleFragment[1]);
            locales.add(locale);
        }

        return locales;
    }

}
