package com.callelor.voiceartisan.properties;

import com.callelor.voiceartisan.VoiceArtisanPlugin;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * This class represents the normalized configuration for a given project.
 * This is the configuration that would actually be applied any given time
 * for a given project.
 * 
 */
public class NormalizedVoiceConfiguration
    implements IVoiceConfiguration {

    private IProject project;

    private List<VocabularyWord> vocabularyWords;
    private List<EmbeddedTraining> embeddedTraining;
    private List<Phonetic> phonetics;
    private List<Property> deviceSettings;
    private List<Property> properties;
    private List<RecordPlaybackFile> rnpFiles;
    
    private IVoiceConfiguration currentProjectConfig;

    /**
     * Holds each project's depth in the reference tree, the current project being 1. After
     * reArrangeConfigs, iteration runs from lowest precedence to highest, so the current project
     * comes last.
     */
    private Map<IProject, Integer> projectLevels =
        new LinkedHashMap<IProject, Integer>();
    
    /**
     * Create the new NormalizedVoiceConfiguration instance. Loads all NormalizedConfiguration
     * items based on a project.
     * 
     * @param theProject - the project to use.
     * @throws CoreException if an error occurs reading the project's properties.
     */
    public NormalizedVoiceConfiguration(IProject theProject) throws CoreException {
        
        // A null config makes setOrLoadCurrentConfig read the project's own voiceconfig.xml.
        this(theProject, null);
    }
    
    /**
     * Create the new NormalizedVoiceConfiguration instance. Loads all NormalizedConfiguration
     * items based on a configuration.
     * 
     * @param theProject - the project to use.
     * @param projectConfig - a voice configuration to use.
     * @throws CoreException if an error occurs reading the project's properties.
     */
    public NormalizedVoiceConfiguration(IProject theProject, IVoiceConfiguration projectConfig) 
        throws CoreException {
        
        // Must be set first, because loading the config and walking references both start from it.
        project = theProject;
        setOrLoadCurrentConfig(projectConfig);
        // The levels must be gathered and then sorted before createNormalizedProperties, which
        // merges in map order. The other create methods only read currentProjectConfig.
        loadConfigs();
        reArrangeConfigs();
        createNormalizedVocabulary();
        createNormalizedPhonetics();
        createNormalizedProperties();
        createNormalizedDeviceSettings();
        createNormalizedEmbeddedTraining();
        createNormalizedRecordPlaybackFile();
    }
    

    /**
     * Set or load our current configuration (as opposed to the normalized configuration).
     * If no config is provided, load the current config from file and set it as
     * the current.
     * @param projectConfig the voice project config or null for the current config
     * @throws CoreException if an error occurs reading the project's properties.
     */
    protected void setOrLoadCurrentConfig(IVoiceConfiguration projectConfig) throws CoreException {
        if (projectConfig != null) {
            currentProjectConfig = projectConfig;
        } else {
            VoiceApplicationConfiguration loadedConfig = 
                new VoiceApplicationConfiguration(project);
            try {
                // A missing file becomes a CoreException, so this constructor only ever throws
                // CoreException.
                loadedConfig.loadFromFile();
            } catch (FileNotFoundException e) {
                throw VoiceArtisanPlugin.createCoreException(e.getLocalizedMessage());
    
            }
            currentProjectConfig = loadedConfig;
        }

    }
    
    /**
     * {@inheritDoc}
     */
    public List<Property> getDeviceSettings() {
        return deviceSettings;
    }

    /**
     * {@inheritDoc}
     */
    public List<EmbeddedTraining> getEmbeddedTrainingPhrases() {
        return embeddedTraining;
    }

    /**
     * {@inheritDoc}
     */
    public List<VocabularyWord> getVocabularyWords() {
        return vocabularyWords;
    }

    /**
     * {@inheritDoc}
     */
    public List<Phonetic> getPhonetics() {
        return phonetics;
    }
    
    /**
     * {@inheritDoc}
     */
    public List<Property> getProperties() {
        return properties;
    }
    
    /**
     * {@inheritDoc}
     */
    public List<RecordPlaybackFile> getRecordPlaybackFiles() {
        return rnpFiles;
    }

    /**
     * Load all extended (reference) project configurations.
     * @throws CoreException if an error occurs reading the project's properties.
     */
    protected void loadConfigs()
        throws CoreException {
        // Start our recursive descent to gather project configs
        loadRecursive(project, new ArrayList<IProject>(), 1);
    }
    
    /**
     * Re-arrange the configurations in order of lowest precedence to highest.
     * We base this call on the level in the project tree the configuration comes from.
     * The level starts at 1 for the current project.  Lower levels
     * take precedence.
     */
    protected void reArrangeConfigs() {

        // The entries are copied to a list because a map cannot be sorted in place.
        List<Entry<IProject, Integer>> list = new LinkedList<Entry<IProject, Integer>>();
        list.addAll(projectLevels.entrySet());
        
        Collections.sort(list, new Comparator<Entry<IProject,Integer>>() {

            public int compare(Entry<IProject, Integer> e1, Entry<IProject, Integer> e2) {
                
                // Comparing and sorting in reverse order of Integer, so that
                // the highest precedence comes at the end of the collection.
                int result = e2.getValue().compareTo(e1.getValue());
                
                // If the 2 project levels are the same, sort by project name
                if (result == 0) {
                    // Equal levels are ordered by name, descending, so the result does not depend
                    // on the order of discovery. With current project P at 1 and references A and
                    // B at 2, the order is B, A, P: A overrides B and P overrides both.
                    result = e2.getKey().getName().compareTo(e1.getKey().getName());
                }
                
                return result;
            }
            
        });
        
        
        // A LinkedHashMap keeps the sorted order for keySet iteration in
        // createNormalizedProperties.
        Map<IProject, Integer> sortedMap = new LinkedHashMap<IProject, Integer>();
        
        for (Entry<IProject, Integer> entry : list) {
            sortedMap.put(entry.getKey(),  entry.getValue());
        }
        
        projectLevels = sortedMap;
    }

    
    /**
     * Create the normalized properties collection.
     * @throws CoreException if an error occurs reading the project's properties.
     */
    protected void createNormalizedProperties() throws CoreException {
        // This builds a map of properties where properties of higher precedence
        // projects, processed later, replace earlier ones.  Duplicates within
        // the same project are stored in a separate list.
        Map<String, Property> normalizedPropertyMap = 
            new LinkedHashMap<String, Property>();
        Set<IProject> projects = projectLevels.keySet();
        List<Property> dupList = new ArrayList<Property>();
        for (IProject nextProject : projects) {
            try {
                IVoiceConfiguration appConfig;
                // Matching is by name, so the current project uses the config given to the
                // constructor, or the one already loaded, instead of reading its file again.
                if (nextProject.getName().equals(project.getName())) {
                    appConfig = currentProjectConfig;
                } else {
                    VoiceApplicationConfiguration nextConfig = 
                        new VoiceApplicationConfiguration(nextProject);
                    // Each referenced project's file is read fresh. A missing file aborts the
                    // whole merge with a CoreException.
                    nextConfig.loadFromFile();
                    appConfig = nextConfig;
                }
                List<Property> propertyList = appConfig.getProperties();
                for (Property property : propertyList) {
                    Property existingProp = 
                        normalizedPropertyMap.get(property.getName());

                    if (existingProp != null) {
                        // Same project name means two definitions inside one project. The earlier
                        // one is kept aside in dupList, and the later one takes the map slot.
                        if (existingProp.getProjectName().equals(
                            property.getProjectName())) {
                            dupList.add(existingProp);
                        } else {
                            // Across projects, the later, higher-precedence property records the
                            // one it hides.
                            property.setOverriddenProperty(existingProp);
                        }
                    }
                    // Always replaces, so the last project processed wins. A replaced key keeps
                    // its first-seen position in the LinkedHashMap.
                    normalizedPropertyMap.put(property.getName(), property);
                }
            } catch (FileNotFoundException e) {
                throw VoiceArtisanPlugin.createCoreException(e.getLocalizedMessage());
    
            }
        }
        // Winners come first, in first-seen key order, followed by the duplicates displaced within
        // a single project.
        properties = new ArrayList<Property>();
        properties.addAll(normalizedPropertyMap.values());
        properties.addAll(dupList);
    }
    
    /**
     * Retrieve the highest level Embedded Training directly, since
     * it is the only definition provided.
     */
    protected void createNormalizedEmbeddedTraining() {
        // Not merged across projects: only the current project's list is used.
        embeddedTraining = currentProjectConfig.getEmbeddedTrainingPhrases();
    }
    
    /**
     * Retrieve the highest level Device Settings directly, since
     * it is the only definition provided.
     */
    protected void createNormalizedDeviceSettings() {
        deviceSettings = currentProjectConfig.getDeviceSettings();
    }
    
    /**
     * Retrieve the highest Phonetic settings directly, since
     * they are the only definition provided.
     */
    protected void createNormalizedPhonetics() {
        phonetics = currentProjectConfig.getPhonetics();
    }
    
    /**
     * Retrieve the highest level Vocabulary words directly, since
     * they are the only definition provided.
     */
    protected void createNormalizedVocabulary() {
        vocabularyWords = currentProjectConfig.getVocabularyWords();
    }
    
    
    /**
     * Retrieve the highest level Record Playback files directly.
     */
    protected void createNormalizedRecordPlaybackFile() {
        rnpFiles = currentProjectConfig.getRecordPlaybackFiles();
    }

    /**
     * Recursively descend the referenced projects, recording the level
     * of each one in the project tree.
     * @param theProject The project
     * @param visitedProject the list of visited projects.
     * @param level level in the project tree.
     * @throws CoreException CoreException
     */
    private void loadRecursive(IProject theProject, 
        List<IProject> visitedProject, Integer level) throws CoreException {

        //
        // Record our level and, for every accessible project we reference, descend.
        projectLevels.put(theProject, level++);
        // visitedProject holds only the current path. This cuts cycles, but a project reachable by
        // two paths is visited once per path. Its stored level is whatever the last visit wrote.
        // Take P referencing A then B, with A referencing B: B gets 3 via A, then 2 directly, and
        // ends at 2. With P referencing B first, it ends at 3.
        visitedProject.add(theProject);
        for (IProject refProject : theProject.getReferencedProjects()) {
            // Closed or missing projects are skipped together with everything they reference. The
            // level was post-incremented above, so children get the parent's level plus one.
            if (refProject.isAccessible() && visitedProject.indexOf(refProject) < 0) {
                // Skip projects already on the current path.
                loadRecursive(refProject, visitedProject, level);
            }
        }
        // Remove ourselves from the current path so we can be reached again
        // through another reference path.
        visitedProject.remove(theProject);
    }
}
