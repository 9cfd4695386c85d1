/*
 * Checks the Add Vocabulary action contributed to PyDev's Python editor end to end: each test
 * opens main.py of a fresh project that has a default voice configuration, selects part of its one
 * line, and drives a new delegate through setActiveEditor, selectionChanged and run. The word list
 * dialog the action opens is answered by a poller registered beforehand, which records the offered
 * words. Afterwards the opened configuration editor is saved and the file is reloaded to check
 * that the words were stored.
 */
package com.callelor.voiceartisan.pydev.editor.actions;

import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.page;
import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callelor.voiceartisan.editors.ConfigMultiPageEditor;
import com.callelor.voiceartisan.properties.VoiceApplicationConfiguration;
import com.callelor.voiceartisan.properties.VoiceApplicationConfigurationSource;
import com.callelor.voiceartisan.properties.VocabularyWord;
import com.callelor.voiceartisan.tests.Dialogs;
import com.callelor.voiceartisan.tests.Workspace;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.dialogs.ListSelectionDialog;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.python.pydev.editor.PyEdit;

/**
 * Add Vocabulary, the action the plug-in contributes to PyDev's Python editor,
 * run on a selection in a voice project's .py file.
 */
class AddVocabActionTest {

    /**
     * Every selection is located in this line with indexOf, so selected texts must stay substrings
     * of it; the first quote sits at offset 10, after "choices = ".
     */
    private static final String SOURCE = "choices = ['ready', 'no',]\n";

    private IProject project;
    private IFile config;
    private ITextEditor pyEditor;

    @BeforeEach
    void openPythonFile() throws Exception {
        project = Workspace.newProject("AddVocabTest");
        Workspace.write(project, VoiceApplicationConfiguration.CONFIG_FILE_NAME,
                VoiceApplicationConfigurationSource.getDefaultConfigurationAsString());
        config = project.getFile(VoiceApplicationConfiguration.CONFIG_FILE_NAME);
        Workspace.write(project, "main.py", SOURCE);
        IFile py = project.getFile("main.py");
        // Opened under PyDev's editor id, the same id the contribution lookup matches as targetID.
        pyEditor = ui(() -> (ITextEditor) IDE.openEditor(page(), py, PyEdit.EDITOR_ID));
    }

    @AfterEach
    void deleteProject() throws Exception {
        // Editors close unsaved before the project whose files they show is deleted.
        ui(() -> page().closeAllEditors(false));
        project.delete(true, true, null);
    }

    @Test
    void selectedWordsBecomeVocabularyInVoiceconfigOpenedForIt() throws Exception {
        // No editor on the configuration yet, so finding one after the run shows that the action
        // opened it.
        assertEquals(null, ui(() -> page().findEditor(new FileEditorInput(config))));
        // Registered before the run: the dialog opens inside delegate.run, and the poller answers
        // it from a display timer within its modal loop, so offered is filled by the time
        // runOnSelection returns.
        List<String> offered = pressOkInListDialog();
        runOnSelection("'ready', 'no'");
        // Offered words come back sorted, so "no" precedes "ready" whatever order the dialog
        // showed.
        assertEquals(List.of("no", "ready"), offered);

        ConfigMultiPageEditor editor = ui(() -> (ConfigMultiPageEditor) page().findEditor(new FileEditorInput(config)));
        assertNotNull(editor);
        ui(() -> {
            // Saving writes the editor's pending words to disk; the configuration loaded next
            // reads that file, not the editor.
            editor.doSave(new NullProgressMonitor());
            return null;
        });
        VoiceApplicationConfiguration saved = new VoiceApplicationConfiguration(project);
        saved.loadFromFile();
        List<String> words = new ArrayList<String>();
        for (VocabularyWord w : saved.getVocabularyWords()) {
            words.add(w.getWord());
        }
        // containsAll rather than equality, so words already in the default configuration do not
        // fail the check.
        assertTrue(words.containsAll(List.of("ready", "no")), words.toString());
    }

    @Test
    void trailingCommaOffersNoEmptyWord() throws Exception {
        List<String> offered = pressOkInListDialog();
        // This selection is 14 characters from offset 10 and ends in the comma; a comma split
        // would leave an empty last piece, which must not be offered.
        runOnSelection("'ready', 'no',");
        assertEquals(List.of("no", "ready"), offered);
    }

    @Test
    void emptySelectionDisablesTheAction() throws Exception {
        IAction action = new Action() { };
        IEditorActionDelegate delegate = contributedDelegate();
        ui(() -> {
            // Offset 10 with length 0 is a bare caret, an empty text selection.
            pyEditor.selectAndReveal(SOURCE.indexOf('\''), 0);
            delegate.setActiveEditor(action, pyEditor);
            delegate.selectionChanged(action, pyEditor.getSelectionProvider().getSelection());
            return null;
        });
        assertFalse(action.isEnabled());
    }

    /** Selects the text in the Python editor and runs the contributed action on it as the workbench does. */
    private void runOnSelection(String text) throws Exception {
        IAction action = new Action() { };
        IEditorActionDelegate delegate = contributedDelegate();
        ui(() -> {
            // The delegate learns the selection only through selectionChanged, given after
            // setActiveEditor.
            pyEditor.selectAndReveal(SOURCE.indexOf(text), text.length());
            delegate.setActiveEditor(action, pyEditor);
            delegate.selectionChanged(action, pyEditor.getSelectionProvider().getSelection());
            // Checked before run, so a disabled action fails here instead of silently doing
            // nothing.
            assertTrue(action.isEnabled());
            delegate.run(action);
            return null;
        });
    }

    /** @return a new delegate of the action contributed to the Python editor (org.eclipse.ui.editorActions). */
    private static IEditorActionDelegate contributedDelegate() throws Exception {
        // Finds the delegate through the extension registry as the workbench would, so a class
        // missing from the editorActions contribution makes the tests fail; each call builds a new
        // instance.
        for (IConfigurationElement contribution : Platform.getExtensionRegistry()
                .getConfigurationElementsFor("org.eclipse.ui.editorActions")) {
            if (PyEdit.EDITOR_ID.equals(contribution.getAttribute("targetID"))) {
                for (IConfigurationElement action : contribution.getChildren("action")) {
                    if (AddVocabAction.class.getName().equals(action.getAttribute("class"))) {
                        return (IEditorActionDelegate) action.createExecutableExtension("class");
                    }
                }
            }
        }
        throw new AssertionError("Add Vocabulary is not contributed to " + PyEdit.EDITOR_ID);
    }

    /**
     * Presses OK in the next word list dialog.
     * @return the words it offered, filled when it closes
     */
    private static List<String> pressOkInListDialog() {
        // A thread-safe list, since the step fills it on the UI thread's timer while the test may
        // run on another thread.
        List<String> offered = new CopyOnWriteArrayList<String>();
        Dialogs.answer(ListSelectionDialog.class, dialog -> {
            try {
                List<String> words = new ArrayList<String>();
                for (Object o : Dialogs.pressOk(dialog)) {
                    words.add(o.toString());
                }
                words.sort(null);
                offered.addAll(words);
            } catch (ReflectiveOperationException e) {
                // If the viewer or OK cannot be reached, closing the dialog keeps the action from
                // blocking; offered then stays empty and the caller's equality check fails.
                dialog.close();
            }
        });
        return offered;
    }
}
