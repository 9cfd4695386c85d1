/*
 * These tests run the Operators view against a fresh operator archive directory from freshArchive,
 * and resetSettings restores the settings after each test. Dialogs the view opens are handled
 * through answerDialogs, whose callback drives them reflectively with call and field. Values
 * observed inside the callback are collected in lists and checked after the UI work returns. The
 * tests cover adding an operator, importing one from a zip built here, refreshing, setting a
 * default and deleting folders, and they check both the archive on disk and OperatorArchive's
 * default operator.
 */
package com.callelor.voiceartisan.ui.views.operview;

import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.field;
import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.hideView;
import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.showView;
import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.ui;
import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.waitUntil;
import static com.callelor.voiceartisan.voiceconsole.VoiceConsoleTestSupport.answerDialogs;
import static com.callelor.voiceartisan.voiceconsole.VoiceConsoleTestSupport.call;
import static com.callelor.voiceartisan.voiceconsole.VoiceConsoleTestSupport.freshArchive;
import static com.callelor.voiceartisan.voiceconsole.VoiceConsoleTestSupport.resetSettings;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callelor.voiceartisan.Messages;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Operators view on a throw-away operator archive.
 */
class OperatorsViewTest {

    private Path archive;
    private OperatorsView view;

    @BeforeEach
    void setUp() throws Exception {
        // The archive is prepared before the view is shown.
        archive = freshArchive();
        view = (OperatorsView) showView(OperatorsView.ID);
    }

    @AfterEach
    void tearDown() {
        hideView(view);
        resetSettings();
    }

    @Test
    void addOperatorRefusesABadNameAndCreatesAGoodOneAsDefault() throws Exception {
        // This list collects, in order: the error text, whether OK is enabled for the bad name,
        // and whether OK is enabled for the good name. A reflection failure is stored in place of
        // the error text so the assertion shows it.
        List<Object> seen = new ArrayList<Object>();
        ui(() -> {
            // The callback is registered before the action runs, because the action opens the
            // dialog.
            answerDialogs(dialog -> {
                Text name = (Text) call(dialog, "getText");
                Button ok = (Button) call(dialog, "getOkButton");
                // "bad name" contains a space, while "good_one" does not.
                name.setText("bad name");
                try {
                    seen.add(((Text) field(dialog, "errorMessageText")).getText());
                } catch (ReflectiveOperationException e) {
                    seen.add(e);
                }
                seen.add(ok.isEnabled());
                name.setText("good_one");
                seen.add(ok.isEnabled());
                call(dialog, "buttonPressed", 0); // OK
            });
            ((IAction) field(view, "addOperatorAction")).run();
            return null;
        });
        // The expected values are the invalid-name message, OK disabled, then OK enabled.
        assertEquals(List.of(Messages.AddOperatorAction_invalidOperatorNameError, false, true), seen);
        // The folder is named after the operator and created inside the archive.
        assertTrue(waitUntil(() -> Files.isDirectory(archive.resolve("good_one"))));
        // The test expects the operator added to an empty archive to become the default.
        assertEquals("good_one", OperatorArchive.getDefaultOperator());
    }

    @Test
    void zipImportTakesTheDescriptorsOperatorAndOnlyTheBt2Entries() throws Exception {
        Path zip = zip("<operator><operatorId>zed</operatorId></operator>");
        ui(() -> {
            view.importOperatorFromZip(zip.toString());
            return null;
        });
        // Only Hello.bt2 lands under zed, and the templates/ folder level is dropped.
        // operator.xml, foobt2 (which has no dot) and readme.txt are not copied.
        assertEquals(List.of("Hello.bt2"), names(archive.resolve("zed")));
        // Byte 5 is what zip() wrote into Hello.bt2, so the copied content is checked as well as
        // the name.
        assertArrayEquals(new byte[] {5}, Files.readAllBytes(archive.resolve("zed/Hello.bt2")));
    }

    @Test
    void zipWithoutOperatorIdIsRefused() throws Exception {
        // The descriptor has a name but no operatorId, which the test expects to be refused with a
        // message dialog.
        Path zip = zip("<operator><name>zed</name></operator>");
        List<String> shown = new ArrayList<String>();
        ui(() -> {
            answerDialogs(dialog -> {
                try {
                    shown.add((String) field(dialog, "message"));
                } catch (ReflectiveOperationException e) {
                    shown.add(e.toString());
                }
                // Closing the message dialog lets importOperatorFromZip return.
                dialog.close();
            });
            view.importOperatorFromZip(zip.toString());
            return null;
        });
        assertEquals(List.of(Messages.OperatorsView_invalidOperatorDescriptorError), shown);
        // The archive stays empty, so no operator folder was created.
        assertEquals(List.of(), names(archive));
    }

    @Test
    void refreshShowsNewFoldersAndDeletingTheDefaultPicksAnother() throws Exception {
        // The folders are created directly on disk, so the view only sees them after a refresh.
        Files.createDirectories(archive.resolve("a"));
        Files.createDirectories(archive.resolve("b"));
        TreeViewer tree = (TreeViewer) ui(() -> field(view, "operatorViewer"));
        ui(() -> {
            ((IAction) field(view, "refreshAction")).run();
            return null;
        });
        assertTrue(waitUntil(() -> tree.getTree().getItemCount() == 2));
        ui(() -> {
            // The selection holds a java.io.File for b.
            tree.setSelection(new StructuredSelection(archive.resolve("b").toFile()));
            view.setSelectedAsDefault();
            assertEquals("b", OperatorArchive.getDefaultOperator());
            // Button 0 answers Yes to the delete confirmation.
            answerDialogs(dialog -> call(dialog, "buttonPressed", 0)); // Yes
            view.removeSelectedResources();
            return null;
        });
        assertFalse(Files.exists(archive.resolve("b")));
        // Once the default b is deleted, the remaining folder a becomes the default.
        assertEquals("a", OperatorArchive.getDefaultOperator());
        assertEquals(1, (int) ui(() -> tree.getTree().getItemCount()));
    }

    /** @return a zip with the descriptor, a template, a file ending in bt2 without the dot and a text. */
    private static Path zip(String descriptor) throws Exception {
        Path zip = Files.createTempFile("operator", ".zip");
        // Each putNextEntry closes the previous entry, and closing the ZipOutputStream finishes
        // the archive.
        try (OutputStream file = Files.newOutputStream(zip); ZipOutputStream out = new ZipOutputStream(file)) {
            out.putNextEntry(new ZipEntry("export/operator.xml"));
            out.write(descriptor.getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("export/templates/Hello.bt2"));
            // Each entry holds a distinct single byte (5, 6 or 7), so imported content shows which
            // entry it came from.
            out.write(5);
            out.putNextEntry(new ZipEntry("export/foobt2"));
            out.write(6);
            out.putNextEntry(new ZipEntry("export/readme.txt"));
            out.write(7);
        }
        return zip;
    }

    private static List<String> names(Path dir) throws Exception {
        // The stream from Files.list is closed by try-with-resources. It lists only direct
        // children, and the names are sorted so comparisons are stable.
        try (var files = Files.list(dir)) {
            return files.map(p -> p.getFileName().toString()).sorted().collect(Collectors.toList());
        }
    }
}
