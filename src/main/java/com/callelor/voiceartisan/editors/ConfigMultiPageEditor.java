/*
 * A multi-page Eclipse form editor for a project's voice configuration XML file. It shows three
 * nested editor pages, three table pages and a source XML page last. The XML editor's document
 * text is the one stored form of the data. Pages are filled by parsing that text into a normalized
 * configuration, and page edits go back by having a configuration object rebuild the whole XML
 * string. Page switches, saves and workspace resource events drive this two-way sync. The dirty
 * state combines each page's modified flag with the nested editors' own dirty state.
 */
package com.callelor.voiceartisan.editors;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanLogger;
import com.callelor.voiceartisan.dialog.util.VidFileUtil;
import com.callelor.voiceartisan.editors.phonetic.PhoneticEditor;
import com.callelor.voiceartisan.editors.xml.XMLEditor;
import com.callelor.voiceartisan.properties.EmbeddedTraining;
import com.callelor.voiceartisan.properties.IVoiceConfiguration;
import com.callelor.voiceartisan.properties.NormalizedVoiceConfiguration;
import com.callelor.voiceartisan.properties.Phonetic;
import com.callelor.voiceartisan.properties.Property;
import com.callelor.voiceartisan.properties.RecordPlaybackFile;
import com.callelor.voiceartisan.properties.VocabularyWord;
import com.callelor.voiceartisan.properties.VoiceApplicationConfiguration;
import com.callelor.voiceartisan.properties.VoiceApplicationConfigurationSource;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.ide.IGotoMarker;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Listens to workspace resource changes from construction until dispose, so it can refresh or
 * close itself when its project or config file changes.
 */
public class ConfigMultiPageEditor extends FormEditor implements IResourceChangeListener {
    private VocabularyEditor vocabularyEditor;
    private PhoneticEditor newPhoneticEditor;
    private PropertyEditor propertyEditor;
    private PropertyTableEditor deviceSettingsEditor;
    private EmbTableEditor embEditor;
    private RecordPlaybackTableEditor rnpEditor;
    private XMLEditor xmlEditor;
    /**
     * These page indices only hold because createPages adds the pages in exactly this order, so
     * addPage returns 0 through 6.
     */
    private static final int GLOBAL_WORD_TABLE_EDITOR = 0;
    private static final int PHONETIC_TABLE_EDITOR = 1;
    private static final int PROPERTY_TABLE_EDITOR = 2;
    private static final int DEVICE_SETTINGS_TABLE_EDITOR = 3;
    private static final int EMB_TABLE_EDITOR = 4;
    private static final int RNP_TABLE_EDITOR = 5;
    private static final int SOURCE_PAGE = 6;

    /**
     * Created with the project when the source page is built; updateXmlEditorFromPages fills it
     * with the page lists and uses it to produce the XML text.
     */
    private VoiceApplicationConfiguration configFromFile;
    /**
     * Taken from the input file's project when the vocabulary page is built, which runs before the
     * phonetic, record-and-playback and source pages that need it.
     */
    private IProject project;

    /**
     * @return the XMLEditor
     */
    public XMLEditor getXMLEditor() {
        return xmlEditor;
    }
    /**
     * Creates a multi-page editor for configuration files.
     */
    public ConfigMultiPageEditor() {
        super();

        // Registered before init has run, so resourceChanged can be called at any point up to
        // dispose.
        ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
    }

    /**
     * Creates the source editor page and sets its title.
     */
    private void createPageSourceView() {

        try {
            xmlEditor = new XMLEditor();

            // Depends on project already being set by createPageVocabEditor; with a null project
            // this would be built with null.
            configFromFile = new VoiceApplicationConfiguration(project);
            // The XML editor gets this editor's own input, so its document is the configuration
            // file's content that every parse reads.
            int index = addPage(xmlEditor, getEditorInput());
            setPageText(index, xmlEditor.getTitle());
        } catch (PartInitException e) {
            ErrorDialog.openError(getSite().getShell(),
                    Messages.ConfigMultiPageEditor_nestedEditorError, null, e
                            .getStatus());
        }
    }

    /**
     * Creates the vocabulary editor page and sets its project.
     */
    private void createPageVocabEditor() {
        String id = "com.callelor.voiceartisan"; //$NON-NLS-1$
        vocabularyEditor = new VocabularyEditor(this,
                id, Messages.ConfigPropertyEditor_vocabulary);
        // Cast is safe here only because init rejects inputs that are not IFileEditorInput.
        project = ((FileEditorInput) getEditorInput()).getFile().getProject();
        vocabularyEditor.setProject(project);

        try {
            addPage(vocabularyEditor);
        } catch (PartInitException e) {
            VoiceArtisanLogger.logError(e);
        }
    }

    /**
     * Creates the phonetic editor page.
     */
    private void createPagePhoneticEditor() {
        String id = "com.callelor.voiceartisan"; //$NON-NLS-1$
        newPhoneticEditor = new PhoneticEditor(project, this,
                id, Messages.ConfigPropertyEditor_phoneticWords);

        try {
            addPage(newPhoneticEditor);
        } catch (PartInitException e) {
            VoiceArtisanLogger.logError(e);
        }
    }

    /**
     * Creates the property editor page and sets its project.
     */
    private void createPagePropertyEditor() {
        String id = "com.callelor.voiceartisan"; //$NON-NLS-1$
        propertyEditor = new PropertyEditor(this,
                id, Messages.ConfigPropertyEditor_projectProperty);
        // Sets project to the same value createPageVocabEditor already assigned.
        project = ((FileEditorInput) getEditorInput()).getFile().getProject();
        propertyEditor.setProject(project);

        try {
            addPage(propertyEditor);
        } catch (PartInitException e) {
            VoiceArtisanLogger.logError(e);
        }
    }

    /**
     * Creates a table based editor for device settings.
     */
    private void createPageDeviceSettingsTable() {

        this.deviceSettingsEditor = new PropertyTableEditor(false);
        Control control = this.deviceSettingsEditor.createContents(getContainer());
        // Plain controls are added as pages; with the creation order in createPages this becomes
        // index 3.
        int index = addPage(control);
        setPageText(index, Messages.ConfigPropertyEditor_deviceSettings);
    }

    /**
     * Creates a table based editor for embedded training.
     */
    private void createPageEmbTable() {

        this.embEditor = new EmbTableEditor();
        Control control = this.embEditor.createContents(getContainer());
        int index = addPage(control);
        setPageText(index, Messages.ConfigPropertyEditor_emb);
    }

    /**
     * Creates a table based editor for Record n Playback files.
     */
    private void createPageRnpTable() {

        // Uses the project set by createPageVocabEditor earlier in createPages.
        this.rnpEditor = new RecordPlaybackTableEditor(project);
        Control control = this.rnpEditor.createContents(getContainer());
        int index = addPage(control);
        setPageText(index, Messages.ConfigPropertyEditor_rnp);
    }

    @Override
    protected void createPages() {

        // Order matters twice: it fixes the page indices behind the constants, and it sets project
        // before the pages that need it are built.
        createPageVocabEditor();
        createPagePhoneticEditor();
        createPagePropertyEditor();
        createPageDeviceSettingsTable();
        createPageEmbTable();
        createPageRnpTable();
        createPageSourceView();

        // Each nested page's property change runs a dirty check, which only fires PROP_DIRTY when
        // some page reports a change.
        this.vocabularyEditor.addPropertyListener(new IPropertyListener() {
            public void propertyChanged(Object source, int propId) {
                firePropertyChange();
            }
        });
        this.newPhoneticEditor.addPropertyListener(new IPropertyListener() {
            public void propertyChanged(Object source, int propId) {
                firePropertyChange();
            }
        });
        this.propertyEditor.addPropertyListener(new IPropertyListener() {
            public void propertyChanged(Object source, int propId) {
                firePropertyChange();
            }
        });
        // The table pages have no property listeners, so mouse and paint events on their tables
        // trigger the dirty check instead.
        addListeners(this.deviceSettingsEditor.getTableViewer().getTable());
        addListeners(this.embEditor.getTableViewer().getTable());
        addListeners(this.rnpEditor.getTableViewer().getTable());

        try {
            // Initial fill: the XML text is parsed once and pushed into all six data pages; on a
            // parse failure the pages stay empty and an error dialog shows.
            IVoiceConfiguration configSource = parseNormalizedConfigFromXMLEditor();
            updatePagesFromConfig(configSource);
        } catch (CoreException e) {
            String error = Messages.ConfigMultiPageEditor_parseError;
            VoiceArtisanLogger.logError(error, e);
            MessageDialog.openError(getContainer().getShell(),
                    Messages.ConfigMultiPageEditor_errorTitle,
                    error);
        }
    }

    /**
     * Adds listeners to the table viewers to detect changes.
     * @param control the control to listen to
     */
    private void addListeners(Control control) {
        control.addMouseListener(new MouseListener() {
            public void mouseDoubleClick(MouseEvent e) {
                firePropertyChange();
            }
            public void mouseDown(MouseEvent e) {
                firePropertyChange();
            }
            public void mouseUp(MouseEvent e) {
                firePropertyChange();
            }
        });
        // Repaints also run the check, so a change made by an in-cell edit is picked up the next
        // time the table paints.
        control.addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e) {
                firePropertyChange();
            }
        });
    }

    /**
     * Fire a current state of property dirty and saveable(for toolbar buttons).
     */
    private void firePropertyChange() {
    	// Only announces becoming dirty; when every flag is false nothing is fired here.
    	if (vocabularyEditor.isModified() || newPhoneticEditor.isModified() || propertyEditor.isModified()
                || deviceSettingsEditor.isTableModified() || embEditor.isTableModified()
                || rnpEditor.isTableModified()) {
            firePropertyChange(IEditorPart.PROP_DIRTY);
        }
    }

    @Override
    public void dispose() {
        // Unregisters before the superclass tears down the pages, so later workspace events no
        // longer reach this editor.
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
        super.dispose();
    }

    /**
     * Saves the multi-page editor's document.
     * @param monitor the progress monitor
     */
    @Override
    public void doSave(IProgressMonitor monitor) {

        // True only when the active page is none of indices 0 to 5, which means the source page.
        // Then the XML text wins and only the vocabulary page is refreshed from it; otherwise the
        // pages are serialized into the XML document. Either way the XML editor then writes the
        // file.
        if (!(getActivePage() == GLOBAL_WORD_TABLE_EDITOR
                || getActivePage() == PHONETIC_TABLE_EDITOR
                || getActivePage() == PROPERTY_TABLE_EDITOR
                || getActivePage() == DEVICE_SETTINGS_TABLE_EDITOR
                || getActivePage() == EMB_TABLE_EDITOR
                || getActivePage() == RNP_TABLE_EDITOR)) {
            try {
                updateVocabEditorFromConfig(parseNormalizedConfigFromXMLEditor());
            } catch (CoreException e) {
                VoiceArtisanLogger.logError("Unable to parse config from XML editor", e); //$NON-NLS-1$
                MessageDialog.openError(getContainer().getShell(),
                        Messages.ConfigMultiPageEditor_errorTitle,
                        Messages.ConfigMultiPageEditor_parseError);
            }
        } else {
            updateXmlEditorFromPages();
        }
        // Flags are cleared before the write, so afterwards isDirty depends only on the nested
        // editors.
        this.setPagesModified(false);
        // The actual write to disk is done by the nested XML editor.
        xmlEditor.doSave(monitor);
    }

    /**
     * Saves the multi-page editor's document as another file and updates this
     * multi-page editor's input to correspond to the nested editor's.
     */
    @Override
    public void doSaveAs() {
        // Serializing first puts the current page contents into the document that Save As writes.
        updateXmlEditorFromPages();
        xmlEditor.doSaveAs();
        this.setPagesModified(false);
        // Takes over the XML editor's new input so this editor follows the newly saved file.
        setInput(xmlEditor.getEditorInput());
    }

    private void setPagesModified(boolean state) {
    	this.vocabularyEditor.setModified(state);
        this.newPhoneticEditor.setModified(state);
        this.propertyEditor.setModified(state);
        this.deviceSettingsEditor.setTableModified(state);
        this.embEditor.setTableModified(state);
        this.rnpEditor.setTableModified(state);
    }
    /**
     * Update xmlEditor from pages.
     */
    private void updateXmlEditorFromPages() {
        // The vocabulary page input mixes configuration words with the project's vid vocabulary;
        // only VocabularyWord instances are kept for the config.
        List<Object> objVocabulary = vocabularyEditor.getInput();
        List<VocabularyWord> vocabList = new LinkedList<VocabularyWord>();
        for (Object word : objVocabulary) {
            if (word instanceof VocabularyWord) {
                vocabList.add((VocabularyWord) word);
            }
        }
        List<Phonetic> phoneticList = newPhoneticEditor.getPhonetics();
        List<Property> propertyList = propertyEditor.getInput();
        // The table viewer inputs are cast unchecked; they hold the lists that the update methods
        // set from the parsed configuration.
        @SuppressWarnings("unchecked")
        List<Property> deviceSettings = (List<Property>) this.deviceSettingsEditor.getTableViewer().getInput();
        @SuppressWarnings("unchecked")
        List<EmbeddedTraining> embeddedTraining = (List<EmbeddedTraining>) this.embEditor.getTableViewer()
            .getInput();
        @SuppressWarnings("unchecked")
        List<RecordPlaybackFile> rnpFiles = (List<RecordPlaybackFile>) this.rnpEditor.getTableViewer().getInput();

        // Every section of the config object is overwritten from the pages before it is turned
        // into a string.
        this.configFromFile.setVocabularyWords(vocabList);
        this.configFromFile.setPhonetics(phoneticList);
        this.configFromFile.setProperties(propertyList);
        this.configFromFile.setDeviceSettings(deviceSettings);
        this.configFromFile.setEmbeddedTrainingPhrases(embeddedTraining);
        this.configFromFile.setRecordPlaybackFiles(rnpFiles);

        try {
            String output = this.configFromFile
                .getConfigurationAsString();
            // Replaces the whole document text; on an IOException the document is left as it was
            // and the error is only logged.
            xmlEditor.getDocumentProvider()
                .getDocument(xmlEditor.getEditorInput()).set(output);
        } catch (IOException e) {
            VoiceArtisanLogger.logError(e);
        }
    }

    private void updateVocabEditorFromConfig(IVoiceConfiguration configSource) {
        // The page shows the configuration's words first, followed by every vid vocabulary entry
        // found for the project.
        List<Object> allWords = new LinkedList<Object>();
        allWords.addAll(configSource.getVocabularyWords());
        allWords.addAll(VidFileUtil.getAllVidVocabularyForProject(project));

        this.vocabularyEditor.setInput(allWords);
    }

    private void updatePhoneticsTableFromConfig(IVoiceConfiguration configSource) {
          this.newPhoneticEditor.setPhonetics(configSource.getPhonetics());
    }

    private void updatePropertiesPageFromConfig(IVoiceConfiguration configSource) {

        this.propertyEditor.updateFromConfig(configSource);
    }

    @SuppressWarnings("unchecked")
    private void updateDeviceSettingsTableFromConfig(IVoiceConfiguration configSource) {

        TableViewer tableViewer = this.deviceSettingsEditor.getTableViewer();
        tableViewer.setInput(configSource.getDeviceSettings());
    }

    @SuppressWarnings("unchecked")
    private void updateEmbTableFromConfig(IVoiceConfiguration configSource) {

        TableViewer tableViewer = this.embEditor.getTableViewer();
        tableViewer.setInput(configSource.getEmbeddedTrainingPhrases());
    }

    @SuppressWarnings("unchecked")
    private void updateRnpTableFromConfig(IVoiceConfiguration configSource) {

        TableViewer tableViewer = this.rnpEditor.getTableViewer();
        tableViewer.setInput(configSource.getRecordPlaybackFiles());
    }

    /**
     * Updates the controls from the parsed config data.
     * @param config the config object
     */
    private void updatePagesFromConfig(IVoiceConfiguration config) {
    	// Every data page is refilled from the same parsed configuration; the source page is not
    	// touched.
    	updateVocabEditorFromConfig(config);
        updatePhoneticsTableFromConfig(config);
        updatePropertiesPageFromConfig(config);
        updateDeviceSettingsTableFromConfig(config);
        updateEmbTableFromConfig(config);
        updateRnpTableFromConfig(config);
    }

    /**
     * Activates the phonetic page and goes to the given marker.
     * @param marker the marker to go to
     */
    public void gotoMarker(IMarker marker) {
        // Switches to the phonetic page before asking this editor's adapter to go to the marker.
        setActivePage(PHONETIC_TABLE_EDITOR);
        IGotoMarker gotoMarker = getAdapter(IGotoMarker.class);
        gotoMarker.gotoMarker(marker);
    }

    /**
     * Checks that the input is an instance of <code>IFileEditorInput</code>.
     * @param site the site for this editor
     * @param editorInput the input to this editor
     * @throws PartInitException if the init fails
     */
    @Override
    public void init(IEditorSite site, IEditorInput editorInput)
        throws PartInitException {
        // Rejecting other inputs before super.init is what makes the later FileEditorInput casts
        // on getEditorInput work.
        if (!(editorInput instanceof IFileEditorInput)) {
            throw new PartInitException("Invalid Input: Must be IFileEditorInput"); //$NON-NLS-1$
        }
        super.init(site, editorInput);
    }

    /**
     * @return true, save as is always allowed
     */
    @Override
    public boolean isSaveAsAllowed() {
        return true;
    }

    /**
     * Updates the editors with data that may have been edited in another
     * editor.
     * @param newPageIndex the new page index
     */
    @Override
    protected void pageChange(int newPageIndex) {
        // Pending page edits go into the XML first, so the parse below sees them. If the page
        // being left is the source page, all pages are refreshed, then the target page is
        // refreshed. Example: moving from source (6) to properties (2) refreshes all six pages,
        // then the property page again.
        try {
          //update page from table if modified to prevent loss of changes
            updateTableOnDirty();
            IVoiceConfiguration configSource = parseNormalizedConfigFromXMLEditor();
            if (getCurrentPage() == SOURCE_PAGE) {
                updatePagesFromConfig(configSource);
            }
            switch (newPageIndex) {
              case GLOBAL_WORD_TABLE_EDITOR:
                  updateVocabEditorFromConfig(configSource);
                  break;

              case PHONETIC_TABLE_EDITOR:
                  updatePhoneticsTableFromConfig(configSource);
                  break;

              case PROPERTY_TABLE_EDITOR:
                  updatePropertiesPageFromConfig(configSource);
                  break;

              case DEVICE_SETTINGS_TABLE_EDITOR:
                  updateDeviceSettingsTableFromConfig(configSource);
                  break;

              case EMB_TABLE_EDITOR:
                  updateEmbTableFromConfig(configSource);
                  break;

              case RNP_TABLE_EDITOR:
                  updateRnpTableFromConfig(configSource);
                  break;

              default:
                  break;
              }
          } catch (Exception e) {
              VoiceArtisanLogger.logError("Unable to parse config from XML editor", e); //$NON-NLS-1$
              MessageDialog.openError(getContainer().getShell(),
                      Messages.ConfigMultiPageEditor_errorTitle,
                      Messages.ConfigMultiPageEditor_parseError);
          }
          // Called last, so getCurrentPage above still returned the page being left.
          super.pageChange(newPageIndex);

          }

	/**
	 * Clearing the flags after serializing keeps the same edits from being written into the XML
	 * again on the next call.
	 */
	private void updateTableOnDirty() {
    	if (vocabularyEditor.isModified() || newPhoneticEditor.isModified() || propertyEditor.isModified()
                || deviceSettingsEditor.isTableModified() || embEditor.isTableModified() || rnpEditor.isTableModified()) {
    		updateXmlEditorFromPages();
    		this.setPagesModified(false);
    	}
	}

	@Override
	public boolean isDirty() {
		// super.isDirty adds the nested editors' own dirty state, so unsaved typing in the source
		// page also counts.
		if (this.vocabularyEditor.isModified() || newPhoneticEditor.isModified() || propertyEditor.isModified()
	                || deviceSettingsEditor.isTableModified() || embEditor.isTableModified()
	                || rnpEditor.isTableModified() || super.isDirty()) {
            return true;
        }
        return false;
	}

    /**
     * Closes the editor if the document to which this editor was open is closed
     * from the workspace.
     * @param event the resource change notification
     */
    public void resourceChanged(final IResourceChangeEvent event) {
        // Events whose delta is null or has no direct child equal to this project are ignored.
        if (!containsProjectChange(event)) { // Only when Project Changed.
            return;
        }
        // The work runs later on the UI thread because it touches widgets and editor pages.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {

                // On project close, each workbench page holding an editor for this input closes
                // it, with a save prompt allowed.
                if (event.getType() == IResourceChangeEvent.PRE_CLOSE) {
                    IWorkbenchPage[] workbenchPages = getSite().getWorkbenchWindow().getPages();
                    for (int i = 0; i < workbenchPages.length; i++) {
                        if (((FileEditorInput) xmlEditor.getEditorInput())
                                .getFile().getProject().equals(event.getResource())) {
                            IEditorPart editorPart = workbenchPages[i].findEditor(xmlEditor.getEditorInput());
                          workbenchPages[i].closeEditor(editorPart, true);
                      }
                    }
                }
                //If the project's config file no longer exists then close the editor.

                    if (event.getDelta().getKind() == IResourceDelta.CHANGED) {
                    // If the fixed-name config file is gone from the project, the editor closes
                    // without saving.
                    if (project.getFile("voiceconfig.xml").exists()) { //$NON-NLS-1$
                        boolean readOnly = ((FileEditorInput) getEditorInput())
                            .getFile().isReadOnly();
                        // Read-only inputs are not refreshed.
                        if (!readOnly) {
                        try {
                            if (xmlEditor.getDocumentProvider() != null) {
                                // Page edits are written into the XML before the reparse, so they
                                // survive the refresh of all pages.
                                updateTableOnDirty();
                                updatePagesFromConfig(parseNormalizedConfigFromXMLEditor());
                            }
                        } catch (Exception e) {
                            VoiceArtisanLogger.logError(
                                    "Unable to load or parse config file " //$NON-NLS-1$
                                            + configFromFile.getFilePath(), e);
                        }
                        }
                    } else {
                        close(false);
                    }
                }

            }
        });

    }

    /**
     * Parses the current document text, including unsaved edits, not the file on disk, then wraps
     * the result in a normalized configuration for the project.
     */
    private IVoiceConfiguration parseNormalizedConfigFromXMLEditor()
            throws CoreException {
        String fileContent = xmlEditor.getDocumentProvider()
                .getDocument(xmlEditor.getEditorInput()).get();
        IVoiceConfiguration parsedConfig = new VoiceApplicationConfigurationSource(
                fileContent, project);
        return new NormalizedVoiceConfiguration(project, parsedConfig);
    }

    /**
     * checks for project change.
     * @param event the event
     *
     * @return if change is for this Project.
     */
    private boolean containsProjectChange(
            IResourceChangeEvent event) {
    // Only direct children of the root delta are examined; the loop stops at the first one that is
    // this project.
    boolean process = false;
    IResourceDelta delta = event.getDelta();
    if (event.getDelta() != null) {
       IResourceDelta[] affectedResources = delta.getAffectedChildren();
       for (int i = 0; i < affectedResources.length; i++) {
           IResource r = affectedResources[i].getResource();
           if (r instanceof IProject && r.equals(project)) {
               process = true;
               break;
           }
       }
    }
    return process;
    }


    /**
     * Left empty because all pages are built in the overridden createPages.
     */
    @Override
    protected void addPages() {

    }

	/**
	 * Returns the vocabulary editor for this.
	 * @return VocabularyEditor
	 */
	public VocabularyEditor getVocabularyEditor() {
		return vocabularyEditor;
	}

	/**
	 * Adds a single vocabulary into the vocabulary table.
	 * @param theWord word to be added.
	 * @return true if the word was added, false otherwise.
	 */
	public boolean addVocabulary(String theWord) {
		// The word is created only when findExistingWord returns null; for a word already in the
		// table the method returns false and changes nothing.
		boolean ret = false;
		String existingWord = vocabularyEditor.findExistingWord(theWord);
		if (existingWord == null) {
			vocabularyEditor.createNewVocabularyWord(theWord);
			ret = true;
		}
		return ret;
	}
}
