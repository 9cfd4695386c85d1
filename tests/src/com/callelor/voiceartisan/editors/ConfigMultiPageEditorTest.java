/*
 * Runs the voice configuration editor on a fresh project's default voiceconfig.xml inside the
 * workbench, on the UI thread through ui(...). Each test opens the editor and drives a page's
 * widgets directly or answers the dialogs they open through Dialogs.answer. It then saves and
 * loads the file again with VoiceApplicationConfiguration to check the result, often reopening the
 * editor to see it shown. Private editor members are reached through the reflective call and field
 * helpers, and flush runs pending UI work between steps. A log listener registered in setup and
 * removed in teardown records errors whose stack trace passes through the editors package.
 */
package com.callelor.voiceartisan.editors;

import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.page;
import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.ui;
import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.editors.phonetic.AddPhraseDialog;
import com.callelor.voiceartisan.editors.phonetic.AddSubstitutionDialog;
import com.callelor.voiceartisan.editors.phonetic.PhoneticEditor;
import com.callelor.voiceartisan.editors.xml.XMLEditor;
import com.callelor.voiceartisan.properties.EmbeddedTraining;
import com.callelor.voiceartisan.properties.Phonetic;
import com.callelor.voiceartisan.properties.Property;
import com.callelor.voiceartisan.properties.RecordPlaybackFile;
import com.callelor.voiceartisan.properties.VoiceApplicationConfiguration;
import com.callelor.voiceartisan.properties.VoiceApplicationConfigurationSource;
import com.callelor.voiceartisan.tests.Dialogs;
import com.callelor.voiceartisan.tests.Workspace;
import com.callelor.voiceartisan.wizards.project.WizardDriver;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The voice configuration editor, opened on a project's voiceconfig.xml in
 * the running workbench.
 */
class ConfigMultiPageEditorTest {

    private IProject project;
    private IFile config;
    /**
     * Filled by logListener; several tests assert it is empty after page creation or after the
     * project is closed.
     */
    private final List<IStatus> loggedErrors = new ArrayList<IStatus>();
    /** Errors logged from the editor's own code (other start-up errors are not this job's). */
    private final ILogListener logListener = (status, plugin) -> {
        // Only ERROR statuses that carry an exception count, and only when some stack frame's
        // class lies in the editors package; an error without an exception is ignored.
        if (status.getSeverity() == IStatus.ERROR && status.getException() != null
                && Arrays.stream(status.getException().getStackTrace())
                        .anyMatch(f -> f.getClassName().startsWith("com.callelor.voiceartisan.editors"))) {
            loggedErrors.add(status);
        }
    };

    @BeforeEach
    void createVoiceProject() throws Exception {
        project = Workspace.newProject("VoiceConfigEditorTest");
        Workspace.write(project, VoiceApplicationConfiguration.CONFIG_FILE_NAME,
                VoiceApplicationConfigurationSource.getDefaultConfigurationAsString());
        config = project.getFile(VoiceApplicationConfiguration.CONFIG_FILE_NAME);
        // Registered after the project is written, so errors from creating it are not collected.
        Platform.addLogListener(logListener);
    }

    @AfterEach
    void deleteVoiceProject() throws Exception {
        // Editors are closed without saving before the listener is removed and the project is
        // deleted under them.
        ui(() -> page().closeAllEditors(false));
        Platform.removeLogListener(logListener);
        project.delete(true, true, null);
    }

    @Test
    void voiceconfigOpensInTheSevenPageEditor() throws Exception {
        ui(() -> {
            // Pages in order: vocabulary, phonetic words, project properties, device settings,
            // embedded training, record and playback, and the raw XML source titled with the
            // config file name.
            Object part = IDE.openEditor(page(), config);
            assertInstanceOf(ConfigMultiPageEditor.class, part);
            assertEquals(7, call(part, "getPageCount"));
            String[] titles = {Messages.ConfigPropertyEditor_vocabulary,
                Messages.ConfigPropertyEditor_phoneticWords, Messages.ConfigPropertyEditor_projectProperty,
                Messages.ConfigPropertyEditor_deviceSettings, Messages.ConfigPropertyEditor_emb,
                Messages.ConfigPropertyEditor_rnp, VoiceApplicationConfiguration.CONFIG_FILE_NAME };
            for (int i = 0; i < titles.length; i++) {
                assertEquals(titles[i], call(part, "getPageText", i));
                // Activating each page and flushing lets any deferred page setup run, so errors it
                // logs reach loggedErrors before the empty check.
                call(part, "setActivePage", i);
                flush();
            }
            assertInstanceOf(XMLEditor.class, call(part, "getEditor", 6));
            assertEquals(List.of(), loggedErrors);
            return null;
        });
    }

    @Test
    void addedVocabularyIsSavedValidAndShownOnReopen() throws Exception {
        ui(() -> {
            ConfigMultiPageEditor editor = open();
            // addVocabulary returns false for a word already present; the successful add marks the
            // editor dirty until doSave.
            assertTrue(editor.addVocabulary("scan"));
            assertFalse(editor.addVocabulary("scan"));
            assertTrue(editor.isDirty());
            editor.doSave(new NullProgressMonitor());
            assertFalse(editor.isDirty());

            // A new configuration reads the saved file from disk, independent of the editor's
            // model.
            VoiceApplicationConfiguration saved = new VoiceApplicationConfiguration(project);
            saved.loadFromFile(); // validates against the schema
            assertTrue(saved.getVocabularyWords().stream().anyMatch(w -> "scan".equals(w.getWord())));

            page().closeEditor(editor, false);
            ConfigMultiPageEditor reopened = open();
            assertEquals("scan", reopened.getVocabularyEditor().findExistingWord("scan"));
            return null;
        });
    }

    @Test
    void vocabularyAddedOnAnotherPageIsKeptWhenTheVocabularyPageIsShownAndSaved() throws Exception {
        ui(() -> {
            ConfigMultiPageEditor editor = open();
            // Page 4 is the embedded training page. The word is added while the vocabulary page is
            // not shown, and it must appear once page 0 is activated.
            call(editor, "setActivePage", 4);
            assertTrue(editor.addVocabulary("bay"));
            call(editor, "setActivePage", 0);
            assertEquals("bay", editor.getVocabularyEditor().findExistingWord("bay"));
            editor.doSave(new NullProgressMonitor());

            VoiceApplicationConfiguration saved = new VoiceApplicationConfiguration(project);
            saved.loadFromFile();
            assertTrue(saved.getVocabularyWords().stream().anyMatch(w -> "bay".equals(w.getWord())));
            return null;
        });
    }

    @Test
    void phoneticsPropertyAndDeviceSettingAddedOnTheirPagesAreSavedValidAndShownOnReopen() throws Exception {
        ui(() -> {
            ConfigMultiPageEditor editor = open();
            call(editor, "setActivePage", 1);
            PhoneticEditor phonetics = (PhoneticEditor) field(editor, "newPhoneticEditor");
            Composite phoneticPage = phonetics.getManagedForm().getForm().getBody();
            // The phrase dialog creates SQL with substitution sequel and then closes. The answer
            // is registered before the button that opens it is pressed, and the expected rows show
            // it stored under en_US.
            Dialogs.answer(AddPhraseDialog.class, dialog -> {
                dialog.getPhraseTextField().setText("SQL");
                dialog.getSubstitutionField().setText("sequel");
                WizardDriver.button(dialog.getShell(), Messages.AddSubstitutionDialog_buttonCreate)
                        .notifyListeners(SWT.Selection, new Event());
                WizardDriver.button(dialog.getShell(), Messages.AddSubstitutionDialog_buttonClose)
                        .notifyListeners(SWT.Selection, new Event());
            });
            WizardDriver.button(phoneticPage, Messages.PhoneticWordEditor_buttonAddPhrase)
                    .notifyListeners(SWT.Selection, new Event());
            // Selects the SQL row through a new Phonetic with only the phrase set. The
            // substitution dialog then adds a German entry for it, which is saved as de_DE.
            phonetics.getPhraseTableViewer().setSelection(new StructuredSelection(new Phonetic("SQL", "", "", "")));
            Dialogs.answer(AddSubstitutionDialog.class, dialog -> {
                dialog.getLanguageComboViewer().setSelection(new StructuredSelection(Locale.GERMANY));
                dialog.getSubstitutionField().setText("es ku el");
                WizardDriver.button(dialog.getShell(), Messages.AddSubstitutionDialog_buttonCreate)
                        .notifyListeners(SWT.Selection, new Event());
                WizardDriver.button(dialog.getShell(), Messages.AddSubstitutionDialog_buttonClose)
                        .notifyListeners(SWT.Selection, new Event());
            });
            WizardDriver.button(phoneticPage, Messages.PhoneticWordEditor_buttonAddSubstitution)
                    .notifyListeners(SWT.Selection, new Event());

            // Page 2 holds project properties: the InputDialog's private text field takes the name
            // Timeout, and OK adds the property.
            call(editor, "setActivePage", 2);
            PropertyEditor properties = (PropertyEditor) field(editor, "propertyEditor");
            Dialogs.answer(InputDialog.class, dialog -> {
                ((Text) field(dialog, "text")).setText("Timeout");
                WizardDriver.button(dialog.getShell(), IDialogConstants.OK_LABEL).notifyListeners(SWT.Selection, new Event());
            });
            WizardDriver.button(properties.getManagedForm().getForm().getBody(), Messages.GlobalWordTableEditor_addButton)
                    .notifyListeners(SWT.Selection, new Event());
            // The value is typed into the editor's private text field and followed by a KeyUp
            // event, as a key release would be, giving Timeout=30.
            Text value = (Text) field(properties, "textValue");
            value.setText("30");
            value.notifyListeners(SWT.KeyUp, new Event());

            // After Volume is typed into the new row's first cell, a tab traversal moves to the
            // value cell. There 7 is entered and committed with DefaultSelection (Enter).
            TableViewer settings = addDeviceSetting(editor, "Volume");
            Text cell = (Text) settings.getCellEditors()[0].getControl();
            Event tab = new Event();
            tab.detail = SWT.TRAVERSE_TAB_NEXT;
            cell.notifyListeners(SWT.Traverse, tab);
            cell = (Text) settings.getCellEditors()[1].getControl();
            cell.setText("7");
            cell.notifyListeners(SWT.DefaultSelection, new Event());
            editor.doSave(new NullProgressMonitor());

            // containsAll leaves room for any rows the default configuration already has.
            List<String> expected = List.of("SQL|de_DE|es ku el", "SQL|en_US|sequel", "Timeout=30", "Volume=7");
            VoiceApplicationConfiguration saved = new VoiceApplicationConfiguration(project);
            saved.loadFromFile(); // validates against the schema
            List<String> rows = rows(saved.getPhonetics(), saved.getProperties(), saved.getDeviceSettings());
            assertTrue(rows.containsAll(expected), rows.toString());

            page().closeEditor(editor, false);
            ConfigMultiPageEditor reopened = open();
            // The reopened editor must show exactly the saved rows, in the same order.
            assertEquals(rows, rows(((PhoneticEditor) field(reopened, "newPhoneticEditor")).getPhonetics(),
                    ((PropertyEditor) field(reopened, "propertyEditor")).getInput(),
                    ((PropertyTableEditor) field(reopened, "deviceSettingsEditor")).getTableViewer().getInput()));
            return null;
        });
    }

    @Test
    void deviceSettingAddedBeforeAnotherProjectFileChangesIsKeptAndSaved() throws Exception {
        ui(() -> {
            ConfigMultiPageEditor editor = open();
            TableViewer settings = addDeviceSetting(editor, "Volume");
            Text cell = (Text) settings.getCellEditors()[0].getControl();
            // Enter in the name cell commits Volume with no value typed.
            cell.notifyListeners(SWT.DefaultSelection, new Event());
            // Kept to compare by identity: writing an unrelated file should make the editor swap
            // in a new input, and the setting added before must still be saved afterwards.
            Object shown = settings.getInput();
            Workspace.write(project, "notes.txt", "todo");
            assertTrue(waitUntil(() -> settings.getInput() != shown)); // the editor reloaded its pages
            editor.doSave(new NullProgressMonitor());

            VoiceApplicationConfiguration saved = new VoiceApplicationConfiguration(project);
            saved.loadFromFile();
            assertTrue(saved.getDeviceSettings().stream().anyMatch(p -> "Volume".equals(p.getName())));
            return null;
        });
    }

    @Test
    void sourceEditsSurviveLeavingTheSourcePageAndSaving() throws Exception {
        ui(() -> {
            ConfigMultiPageEditor editor = open();
            // Edits the source page's document directly; \s* lets the regexes match the empty
            // elements with or without a space before />.
            call(editor, "setActivePage", 6);
            IDocument document = editor.getXMLEditor().getDocumentProvider()
                    .getDocument(editor.getXMLEditor().getEditorInput());
            document.set(document.get()
                    .replaceFirst("<deviceSettings\\s*/>",
                            "<deviceSettings><property name=\"Volume\" value=\"7\" /></deviceSettings>")
                    .replaceFirst("<vocabulary\\s*/>",
                            "<vocabulary><vocab word=\"ready\" enabled=\"true\" echo=\"false\" /></vocabulary>"));
            // Leaving the source page and flushing must not overwrite the document from the form
            // pages' model: Volume has to remain in the text afterwards.
            call(editor, "setActivePage", 0);
            flush();
            assertTrue(document.get().contains("Volume"), document.get());
            editor.doSave(new NullProgressMonitor());

            VoiceApplicationConfiguration saved = new VoiceApplicationConfiguration(project);
            saved.loadFromFile();
            // get(0) works because the default configuration's vocabulary and device settings are
            // empty elements, so the inserted entries are the only ones.
            assertEquals("ready", saved.getVocabularyWords().get(0).getWord());
            assertEquals("Volume", saved.getDeviceSettings().get(0).getName());
            assertEquals("7", saved.getDeviceSettings().get(0).getValue());
            return null;
        });
    }

    @Test
    void embImportAddsEachNewPhraseOnceAndSavesIt() throws Exception {
        Path file = Files.createTempFile("training", ".emb");
        // The file starts with a byte order mark and repeats go<TAB>left, and two rows are
        // expected: go left and stop. If the mark were kept, the first line would differ from the
        // third, and three rows would result.
        Files.writeString(file, "\uFEFFgo\tleft\nstop\ngo\tleft\n");
        ui(() -> {
            ConfigMultiPageEditor editor = open();
            EmbTableEditor emb = (EmbTableEditor) field(editor, "embEditor");
            call(emb, "importEmbeddedTrainingFile", file.toString());
            assertEquals(2, ((List<?>) emb.getTableViewer().getInput()).size());
            assertTrue(emb.isTableModified());
            editor.doSave(new NullProgressMonitor());

            VoiceApplicationConfiguration saved = new VoiceApplicationConfiguration(project);
            saved.loadFromFile();
            List<EmbeddedTraining> phrases = saved.getEmbeddedTrainingPhrases();
            assertEquals(2, phrases.size());
            assertTrue(phrases.stream().anyMatch(p -> p.getWords().subList(0, 2).equals(List.of("go", "left"))));
            return null;
        });
    }

    @Test
    void embImportStopsWithAnErrorAtALineOfSixWords() throws Exception {
        Path file = Files.createTempFile("training", ".emb");
        Files.writeString(file, "a\tb\n1\t2\t3\t4\t5\t6\nlast\n");
        ui(() -> {
            ConfigMultiPageEditor editor = open();
            EmbTableEditor emb = (EmbTableEditor) field(editor, "embEditor");
            AtomicReference<String> shown = new AtomicReference<String>();
            // The MessageDialog's private message is captured and the dialog closed, so the test
            // does not wait on it.
            Dialogs.answer(MessageDialog.class, dialog -> {
                shown.set((String) field(dialog, "message"));
                dialog.close();
            });
            call(emb, "importEmbeddedTrainingFile", file.toString());
            assertEquals(MessageFormat.format(Messages.EmbTableEditor_tooManyWordsError, 6, 2), shown.get());
            List<?> rows = (List<?>) emb.getTableViewer().getInput();
            assertEquals(1, rows.size());
            assertEquals("a", ((EmbeddedTraining) rows.get(0)).getWords().get(0));
            return null;
        });
    }

    @Test
    void clearingAnEmbCellStoresAnEmptyWord() throws Exception {
        ui(() -> {
            ConfigMultiPageEditor editor = open();
            EmbTableEditor emb = (EmbTableEditor) field(editor, "embEditor");
            // Modifying the first word column with a null value must leave an empty string in the
            // row, not null.
            EmbeddedTraining row = new EmbeddedTraining(Arrays.asList("a", "b"));
            emb.getTableViewer().setInput(new ArrayList<EmbeddedTraining>(List.of(row)));
            emb.getTableViewer().getCellModifier().modify(emb.getTableViewer().getTable().getItem(0),
                    Messages.EmbTableEditor_word1Label, null);
            assertEquals("", row.getWords().get(0));
            return null;
        });
    }

    @Test
    void extractAddsTheRecordAndPlaybackPhrasesOfTheChosenResources() throws Exception {
        // Only greeting wraps text in <RP> tags; plain has none and adds no row.
        Workspace.write(project, "resources/translations/app.properties",
                "greeting=<RP>Hello there</RP> and more\nplain=No tags\n");
        ui(() -> {
            ConfigMultiPageEditor editor = open();
            call(editor, "setActivePage", 5);
            RecordPlaybackTableEditor rnp = (RecordPlaybackTableEditor) field(editor, "rnpEditor");
            // first the resource files, then the phrases: tick everything, press OK
            Dialogs.answer(ResourceSelectionDialog.class, ConfigMultiPageEditorTest::tickAllAndOk,
                ConfigMultiPageEditorTest::tickAllAndOk);
            // Extract asks first for resource files and then for phrases. Both answers tick
            // everything and press OK, which leaves the one row Hello there.
            WizardDriver.button(rnp.getTableViewer().getTable().getParent(), Messages.RecordPlaybackTableEditor_Extract)
                    .notifyListeners(SWT.Selection, new Event());
            List<?> rows = (List<?>) rnp.getTableViewer().getInput();
            assertEquals(1, rows.size());
            assertEquals("Hello there", ((RecordPlaybackFile) rows.get(0)).getPhrase());
            assertTrue(rnp.isTableModified());
            editor.doSave(new NullProgressMonitor());

            VoiceApplicationConfiguration saved = new VoiceApplicationConfiguration(project);
            saved.loadFromFile();
            assertEquals("Hello there", saved.getRecordPlaybackFiles().get(0).getPhrase());
            return null;
        });
    }

    @Test
    void closingTheProjectClosesItsEditor() throws Exception {
        ui(() -> open());
        // Called outside ui(...), so the project is closed off the UI thread.
        project.close(null);
        ui(() -> {
            // Polls up to 50 times, 100 ms apart (about 5 seconds), flushing UI work each round,
            // until no editor reference remains.
            for (int i = 0; i < 50 && page().getEditorReferences().length > 0; i++) {
                flush();
                Thread.sleep(100);
            }
            assertEquals(0, page().getEditorReferences().length);
            assertEquals(List.of(), loggedErrors);
            return null;
        });
    }

    /** Phonetics as phrase|locale|substitution, then properties and device settings as name=value. */
    private static List<String> rows(List<Phonetic> phonetics, List<Property> properties, Object settings) {
        // Flattens the three lists in order; each element of settings is cast to Property, so any
        // other element type throws.
        List<String> rows = new ArrayList<String>();
        phonetics.forEach(p -> rows.add(p.getPhrase() + "|" + p.getLocale() + "|" + p.getSubstitution()));
        properties.forEach(p -> rows.add(p.getName() + "=" + p.getValue()));
        ((List<?>) settings).forEach(p -> rows.add(((Property) p).getName() + "=" + ((Property) p).getValue()));
        return rows;
    }

    /**
     * Expands the tree first so every node has an item for setAllChecked to tick, then calls
     * okPressed directly. Reflection exceptions are rethrown as AssertionError because this method
     * declares no checked exceptions.
     */
    private static void tickAllAndOk(Window dialog) {
        try {
            CheckboxTreeViewer viewer = (CheckboxTreeViewer) call(dialog, "getTreeViewer");
            viewer.expandAll();
            viewer.setAllChecked(true);
            call(dialog, "okPressed");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private ConfigMultiPageEditor open() throws Exception {
        // Flushing right after opening runs the editor's pending UI work before the test uses the
        // editor.
        ConfigMultiPageEditor editor = (ConfigMultiPageEditor) IDE.openEditor(page(), config);
        flush();
        return editor;
    }

    private static void flush() {
        // readAndDispatch returns false once nothing is queued. Display.getCurrent is null off the
        // UI thread, so this must run inside ui(...).
        while (Display.getCurrent().readAndDispatch()) {
            // run pending async work
        }
    }

    /** Shows the device settings page, presses Add and types the name into the new row's first cell. */
    private static TableViewer addDeviceSetting(ConfigMultiPageEditor editor, String name) throws Exception {
        // Page 3 holds the device settings table. After Add is pressed, the first cell editor's
        // Text receives the name for the new row.
        call(editor, "setActivePage", 3);
        TableViewer settings = ((PropertyTableEditor) field(editor, "deviceSettingsEditor")).getTableViewer();
        WizardDriver.button(settings.getTable().getParent(), Messages.PropertyTableEditor_addButton)
                .notifyListeners(SWT.Selection, new Event());
        ((Text) settings.getCellEditors()[0].getControl()).setText(name);
        return settings;
    }

    /** Calls a (possibly non-public, inherited) method by name and argument types. */
    private static Object call(Object target, String name, Object... args) throws Exception {
        // Searches the class and then its superclasses, taking the first declared method whose
        // name and arguments fit. The order of getDeclaredMethods is unspecified, so two overloads
        // that both fit could be picked either way. For call(part, "getPageText", 0), the Integer
        // 0 fits the int parameter.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && fits(m.getParameterTypes(), args)) {
                    m.setAccessible(true);
                    try {
                        return m.invoke(target, args);
                    } catch (InvocationTargetException e) {
                        // Unwraps the invoked method's exception: Errors such as assertion
                        // failures are rethrown as they are, and anything else as Exception.
                        if (e.getCause() instanceof Error) {
                            throw (Error) e.getCause();
                        }
                        throw (Exception) e.getCause();
                    }
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static boolean fits(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            // Only int and boolean are boxed for matching, so a parameter of another primitive
            // type never matches a non-null argument; a null argument fits any parameter.
            Class<?> type = types[i] == int.class ? Integer.class
                    : types[i] == boolean.class ? Boolean.class : types[i];
            if (args[i] != null && !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Object field(Object target, String name) {
        // Takes the nearest declaration of the name, so a subclass field hides one of the same
        // name in a superclass; if no class declares it, the test fails.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }
}
