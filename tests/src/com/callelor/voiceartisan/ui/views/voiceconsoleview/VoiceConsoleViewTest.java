/*
 * Drives the VoiceConsole view against a VoiceConsoleStandIn that each test starts on this
 * machine; the parameterized tests run once per Mode. setUp points the operator archive at a new
 * temporary folder and opens the view, and tearDown hides it, stops any console still held and
 * clears the settings again. Dialogs the view opens are answered by pickFirst and readAndClose:
 * what a list offers goes into offered and what a message says goes into shown. The tests compare
 * those two lists with the expected texts and check the operators and templates the console holds.
 * Two more tests check the console dialog's site id check and how references are kept in
 * preferences.
 */
package com.callelor.voiceartisan.ui.views.voiceconsoleview;

import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.field;
import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.hideView;
import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.showView;
import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.ui;
import static com.callelor.voiceartisan.voiceconsole.VoiceConsoleTestSupport.answerDialogs;
import static com.callelor.voiceartisan.voiceconsole.VoiceConsoleTestSupport.call;
import static com.callelor.voiceartisan.voiceconsole.VoiceConsoleTestSupport.freshArchive;
import static com.callelor.voiceartisan.voiceconsole.VoiceConsoleTestSupport.reference;
import static com.callelor.voiceartisan.voiceconsole.VoiceConsoleTestSupport.resetSettings;
import static com.callelor.voiceartisan.voiceconsole.VoiceConsoleTestSupport.startConsole;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.stubs.voiceconsole.VoiceConsoleStandIn;
import com.callelor.voiceartisan.stubs.voiceconsole.VoiceConsoleStandIn.Mode;
import com.callelor.voiceartisan.ui.views.operview.OperatorsView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.dialogs.ListDialog;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

/**
 * The VoiceConsole view against a stand-in VoiceConsole on this machine, as a 4.1+
 * console (REST) and as a 4.0 console (SOAP, the REST probe answers 404).
 */
class VoiceConsoleViewTest {

    /**
     * Null when a test starts no console or stops it itself; tearDown then skips stopping it.
     */
    private VoiceConsoleStandIn console;
    private Path archive;
    private VoiceConsoleView view;
    /**
     * JUnit Jupiter creates a new instance for each test method by default, so both lists start
     * empty in every test.
     */
    private final List<String> offered = new ArrayList<String>();
    private final List<String> shown = new ArrayList<String>();

    @BeforeEach
    void setUp() throws Exception {
        // The archive is set before the view opens, and the same call clears saved console
        // references and the default operator.
        archive = freshArchive();
        view = (VoiceConsoleView) showView(VoiceConsoleView.ID);
    }

    @AfterEach
    void tearDown() {
        hideView(view);
        if (console != null) {
            console.stop();
        }
        // Clears the archive, console and default operator settings that freshArchive set.
        resetSettings();
    }

    @ParameterizedTest
    @EnumSource(Mode.class)
    void exportCopiesAServerOperatorsTemplatesIntoTheArchive(Mode mode) throws Exception {
        console = startConsole(mode);
        console.setNextId(1234); // ids of 1000 and more are in the REST paths
        // Site -1 matches the site id that reference() gives the console reference, so bob is
        // offered.
        long bob = console.addOperator("bob", -1);
        console.addTemplate(bob, "Hello", "bt2", new byte[] {1, 2, 3});
        console.addOperator("eve", 5); // on another site: not offered
        ui(() -> {
            // "secret" is the password the console was started with in startConsole.
            VoiceConsoleReference ref = addAndSelect(reference(console, "secret"));
            // One step per dialog in order: the operator list first, where bob is picked, then the
            // result message.
            answerDialogs(this::pickFirst, this::readAndClose);
            view.exportOperatorFromSelectedConsole();
            // After the export the view has learned the console's protocol: TRUE in REST mode,
            // FALSE in SOAP mode; the reference name is the failure message.
            assertEquals(Boolean.valueOf(mode == Mode.REST), view.getSingleSelected().getSupportsRest(), ref.getName());
            return null;
        });
        // Only bob is offered, because eve's site 5 differs from the reference's site -1.
        assertEquals(List.of("bob"), offered);
        assertEquals(List.of(MessageFormat.format(
            Messages.ViewWithVoiceConsoleSupport_importOperAndOneTemplateMsg, "bob")), shown);
        // The template lands at archive/<operator>/<phrase>.<extension>, here bob/Hello.bt2,
        // holding the bytes that were added.
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(archive.resolve("bob/Hello.bt2")));

        OperatorsView operators = (OperatorsView) showView(OperatorsView.ID);
        try {
            List<String> labels = ui(() -> {
                TreeViewer tree = ((ViewWithVoiceConsoleSupport) operators).getViewer();
                // Expanding creates the child items, so operators and their templates can both be
                // read.
                tree.expandAll();
                List<String> texts = new ArrayList<String>();
                for (TreeItem item : tree.getTree().getItems()) {
                    texts.add(item.getText());
                    // Templates are the children of an operator item; the operator label only has
                    // to start with "bob".
                    Arrays.stream(item.getItems()).forEach(child -> texts.add(child.getText()));
                }
                return texts;
            });
            assertTrue(labels.stream().anyMatch(l -> l.startsWith("bob")), labels.toString());
            assertTrue(labels.contains("Hello"), labels.toString());
        } finally {
            // Hidden in finally so a failed check does not leave the view open.
            hideView(operators);
        }
    }

    @ParameterizedTest
    @EnumSource(Mode.class)
    void importUploadsALocalOperatorCreatingItOnTheServer(Mode mode) throws Exception {
        console = startConsole(mode);
        console.setNextId(1234);
        Files.createDirectories(archive.resolve("alice"));
        // A local operator is a folder in the archive with one file per template, the same layout
        // that export writes.
        Files.write(archive.resolve("alice/Bye.bt2"), new byte[] {9, 8});
        ui(() -> {
            addAndSelect(reference(console, "secret"));
            // pickFirst also copes with a non-list dialog by reading and closing it, so the same
            // steps serve whatever the import opens first.
            answerDialogs(this::pickFirst, this::readAndClose);
            view.importOperatorToSelectedConsole();
            return null;
        });
        // The message names the operator and the reference, which reference() always calls
        // "Local".
        assertEquals(List.of(MessageFormat.format(
            Messages.ViewWithVoiceConsoleSupport_uploadedOperAndSingleTemplateMsg, "alice", "Local")), shown);
        // The operator is created on the reference's site, -1.
        assertEquals(List.of(-1L), console.getSites("alice"));
        Map<String, byte[]> sent = console.getTemplates("alice");
        // The template is sent under its phrase without the .bt2 extension, with the file's bytes.
        assertEquals(List.of("Bye"), new ArrayList<String>(sent.keySet()));
        assertArrayEquals(new byte[] {9, 8}, sent.get("Bye"));
    }

    @ParameterizedTest
    @EnumSource(Mode.class)
    void aWrongPasswordIsShownAsAConsoleErrorAndSendsNothing(Mode mode) throws Exception {
        console = startConsole(mode);
        Files.createDirectories(archive.resolve("alice"));
        Files.write(archive.resolve("alice/Bye.bt2"), new byte[] {9});
        ui(() -> {
            // "wrong" differs from "secret", the password the console accepts.
            addAndSelect(reference(console, "wrong"));
            answerDialogs(this::pickFirst, this::readAndClose);
            view.importOperatorToSelectedConsole();
            return null;
        });
        // Exactly one message, the login error; no success message follows it.
        assertEquals(1, shown.size());
        // REST reports the HTTP status 401, while SOAP reports the fault text.
        assertTrue(shown.get(0).contains(mode == Mode.REST ? "401" : "security token could not be authenticated"),
            shown.get(0));
        // Null means the console never received an operator named alice.
        assertNull(console.getTemplates("alice"));
    }

    @Test
    void aConsoleThatIsDownIsAnErrorNotTakenForA40Console() throws Exception {
        console = startConsole(Mode.REST);
        VoiceConsoleReference ref = reference(console, "secret");
        // The reference already holds the URL; stopping the console makes that URL refuse
        // connections.
        console.stop();
        // Cleared so tearDown does not stop the console a second time.
        console = null;
        ui(() -> {
            addAndSelect(ref);
            // Only one step, as no operator list is expected once the console cannot be reached.
            answerDialogs(this::readAndClose);
            view.exportOperatorFromSelectedConsole();
            // The flag stays unknown: a refused connection is not read as the 404 that marks a 4.0
            // console.
            assertNull(view.getSingleSelected().getSupportsRest());
            return null;
        });
        assertEquals(1, shown.size());
        assertTrue(shown.get(0).contains("Connection refused"), shown.get(0));
    }

    @Test
    void consoleDialogRefusesASiteIdThatIsNotANumber() {
        ui(() -> {
            // Opened over an empty store, so no existing name can clash with "Lab".
            VoiceConsoleDialog dialog = new VoiceConsoleDialog(view.getSite().getShell(), new VoiceConsoleStore());
            // Without blocking, open returns at once and the test can fill the fields itself.
            dialog.setBlockOnOpen(false);
            dialog.open();
            try {
                ((Text) field(dialog, "name")).setText("Lab");
                Text siteId = (Text) field(dialog, "siteId");
                Button ok = (Button) call(dialog, "getButton", IDialogConstants.OK_ID);
                siteId.setText("twelve");
                // keyReleased is called directly so the dialog checks its fields as after a key
                // release.
                dialog.keyReleased(null);
                assertFalse(ok.isEnabled());
                // "twelve" is not a number, so OK is disabled and the site id error is shown.
                assertEquals(Messages.VoiceConsoleDialog_siteIdInvalid, dialog.getErrorMessage());
                siteId.setText("12");
                dialog.keyReleased(null);
                assertTrue(ok.isEnabled());
                // okPressed is protected, so it is called by name; it builds the result, whose
                // site id is parsed from "12" to 12.
                call(dialog, "okPressed");
                assertEquals(Long.valueOf(12), dialog.getResult().getSiteId());
            } finally {
                // Closed in finally so a failed check does not leave the dialog open.
                dialog.close();
            }
            return null;
        });
    }

    @Test
    void referencesAreKeptInPreferencesByNameWithoutTheRestFlag() {
        ui(() -> {
            VoiceConsoleReference ref = new VoiceConsoleReference();
            ref.setName("Lab");
            ref.setUrl("http://127.0.0.1:1/VoiceConsole");
            ref.setAuthName("admin");
            ref.setPassword("pw");
            ref.setSiteId(3L);
            // Set to TRUE only to show below that this flag is not stored.
            ref.setSupportsRest(Boolean.TRUE);
            view.addConsoleReference(ref);
            VoiceConsoleReference edited = new VoiceConsoleReference();
            edited.setName("Lab");
            edited.setUrl("http://127.0.0.1:2/VoiceConsole");
            edited.setSiteId(7L);
            // Edits are matched by name, so "Lab" is replaced rather than added: one stored
            // reference, now with site 7.
            view.editedConsoleReference(ref, edited);
            assertEquals(1, VoiceConsoleStore.loadFromPreference().getReferences().size());
            assertEquals(Long.valueOf(7), VoiceConsoleStore.loadFromPreference().getReference("Lab").getSiteId());

            // Editing back to the first reference restores its URL and password, but the REST flag
            // comes back null because it is not persisted.
            view.editedConsoleReference(edited, ref);
            VoiceConsoleReference kept = VoiceConsoleStore.loadFromPreference().getReference("Lab");
            assertEquals("http://127.0.0.1:1/VoiceConsole", kept.getUrl());
            assertEquals("pw", kept.getPassword());
            assertNull(kept.getSupportsRest());
            return null;
        });
    }

    /** Saves the reference through the view and selects it in the view's tree. */
    private VoiceConsoleReference addAndSelect(VoiceConsoleReference ref) {
        view.addConsoleReference(ref);
        // The selection is set with the reference object itself, and the view has to report that
        // same object.
        view.getViewer().setSelection(new StructuredSelection(ref));
        assertEquals(ref, view.getSingleSelected());
        return ref;
    }

    /** Notes what a list dialog offers and picks the first entry. */
    private void pickFirst(org.eclipse.jface.dialogs.Dialog dialog) {
        // Any other dialog in this position is read and closed so the action is not left waiting.
        if (!(dialog instanceof ListDialog)) {
            readAndClose(dialog);
            return;
        }
        ListDialog list = (ListDialog) dialog;
        for (int i = 0; i < list.getTableViewer().getTable().getItemCount(); i++) {
            offered.add(list.getTableViewer().getTable().getItem(i).getText());
        }
        // Selects row 0 and presses OK through its protected okPressed, so the dialog returns that
        // choice just as if the user had picked it.
        list.getTableViewer().setSelection(new StructuredSelection(list.getTableViewer().getElementAt(0)));
        call(list, "okPressed");
    }

    /** Notes the text of a message dialog and closes it. */
    private void readAndClose(org.eclipse.jface.dialogs.Dialog dialog) {
        try {
            // The message member is read through field; other dialogs are recorded by their
            // toString.
            shown.add(dialog instanceof MessageDialog ? (String) field(dialog, "message") : dialog.toString());
        } catch (ReflectiveOperationException e) {
            shown.add(e.toString());
        }
        // Closed even after a reflection failure, so the dialog's modal loop always ends.
        dialog.close();
    }
}
