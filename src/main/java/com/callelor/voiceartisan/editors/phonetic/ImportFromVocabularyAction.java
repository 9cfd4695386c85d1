/*
 * Collects vocabulary words from two sources: the configuration XML open in the multi-page editor
 * and the project's dialog diagrams. Each word not yet present is added as a Phonetic whose
 * phrase, substitution and display text are all the word, tagged with the editor's current
 * language. The content provider's list is edited in place, then sorted, its phrase superset
 * rebuilt and observers notified, before both tables are refreshed and a success message is shown.
 * A CoreException raised anywhere in this sequence is shown in an error dialog and logged.
 */
package com.callelor.voiceartisan.editors.phonetic;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanLogger;
import com.callelor.voiceartisan.dialog.Dialog;
import com.callelor.voiceartisan.dialog.util.VidFileUtil;
import com.callelor.voiceartisan.editors.xml.XMLEditor;
import com.callelor.voiceartisan.properties.Phonetic;
import com.callelor.voiceartisan.properties.VocabularyWord;
import com.callelor.voiceartisan.properties.VoiceApplicationConfigurationSource;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Utility action to import phrases from global vocabulary file (configuration
 * xml file and dialog diagram files) to the Phonetic table
 * 
 * 
 */
public class ImportFromVocabularyAction extends Action {

    private PhoneticEditor phoneticEditor;
    /**
     * Passed only to the configuration source; the dialog diagrams are looked up through the
     * editor's own project.
     */
    private IProject project;

    /**
     * Constructor
     * 
     * @param phoneticEditor user interface
     * @param project the project that the xml file belong to
     */
    public ImportFromVocabularyAction(PhoneticEditor phoneticEditor, IProject project) {
        this.phoneticEditor = phoneticEditor;
        this.project = project;
    }

    /**
     * @see org.eclipse.jface.action.Action #run()
     */
    @Override
    public void run() {
        try {
            XMLEditor xmlEditor = phoneticEditor.getConfigMultiPageEditor().getXMLEditor();
            // Reads the text of the XML editor's document rather than the saved file, so unsaved
            // vocabulary edits are included.
            String fileContent = xmlEditor.getDocumentProvider().getDocument(
                xmlEditor.getEditorInput()).get();

            // get vocabulary from configuration xml
            VoiceApplicationConfigurationSource configSource = new VoiceApplicationConfigurationSource(
                fileContent, project);
            List<VocabularyWord> wordsFromConfig = configSource.getVocabularyWords();

            // get vocabulary from dialog diagram files
            Set<String> wordsFromVID = new LinkedHashSet<String>();
            Map<String, Dialog> dialogMap = VidFileUtil.getDialogsForProject(phoneticEditor
                .getProject());
            Collection<Dialog> dialogs = dialogMap.values();
            for (Dialog dialog : dialogs) {
                Set<String> vocabWords = dialog.getAllVocabularyWords();
                wordsFromVID.addAll(vocabWords);
            }

            // combining all words into one list
            List<Object> allWords = new LinkedList<Object>();
            allWords.addAll(wordsFromConfig);
            allWords.addAll(wordsFromVID);

            PhoneticContentProvider contentProvider = phoneticEditor.getPhoneticContentProvider();
            List<Phonetic> phonetics = contentProvider.getPhonetics();

            // get preferred language as the language associated with imported
            // words
            Locale currentLanguage = phoneticEditor.getLanguageContentProvider()
                .getCurrentLanguage();

            // import the words from all sources.
            for (Object word : allWords) {
                Phonetic newPhonetic = null;
                // Any element that is not a String is cast to VocabularyWord.
                if (word instanceof String) {
                    newPhonetic = new Phonetic((String) word, (String) word, (String) word,
                        currentLanguage);
                } else {
                    VocabularyWord gw = (VocabularyWord) word;
                    newPhonetic = new Phonetic(gw.getWord(), gw.getWord(), gw.getWord(),
                        currentLanguage);
                }
                // doesn't import existing phonetic
                boolean wordExist = false;
                for (Phonetic phonetic : phonetics) {
                    if (phonetic.equals(newPhonetic)) {
                        wordExist = true;
                        break;
                    }
                }
                if (!wordExist) {
                    phonetics.add(newPhonetic);
                }
            }

            // Restores the phrase-then-locale order that the tables and the binary search in
            // getPhoneticFor expect.
            contentProvider.sortPhonetics();
            contentProvider.updatePhoneticSuperset();
            contentProvider.notifyChange();
            phoneticEditor.getPhraseTableViewer().refresh();
            phoneticEditor.getSubstitutionTableViewer().refresh();
            MessageDialog.openInformation(phoneticEditor.getSite().getShell(), //
                Messages.PhoneticEditor_title, Messages.PhoneticEditor_globalWordCopySuccessMsg);

        } catch (CoreException e) {
            MessageDialog.openError(phoneticEditor.getSite().getShell(), //
                Messages.PhoneticEditor_title, Messages.PhoneticEditor_wordRetrievalErrorMsg);
            VoiceArtisanLogger.logError("Couldn't retrieve words from dialog diagram files", e); //$NON-NLS-1$
        }
    }
}
