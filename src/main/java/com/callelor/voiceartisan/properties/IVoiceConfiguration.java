package com.callelor.voiceartisan.properties;

import java.util.List;

/**
 * Interface for basic voice configuration support.
 * 
 */
public interface IVoiceConfiguration {
    /**
     * Obtains a list of all the device settings.
     * @return the device settings.
     */
    List<Property> getDeviceSettings();

    /**
     * Obtains a list of all the embedded training phrases.
     * @return the embedded training phrases.
     */
    List<EmbeddedTraining> getEmbeddedTrainingPhrases();

    /**
     * Obtains a list of all the vocabulary words.
     * @return the vocabulary.
     */
    List<VocabularyWord> getVocabularyWords();

    /**
     * Obtains a list of all the phonetics.
     * @return the phonetics.
     */
    List<Phonetic> getPhonetics();

    /**
     * Obtains a list of all the properties.
     * @return the properties.
     */
    List<Property> getProperties();
    
    /**
     * Obtains a list of all the RNP files.
     * @return List
     */
    List<RecordPlaybackFile> getRecordPlaybackFiles();
    
}
