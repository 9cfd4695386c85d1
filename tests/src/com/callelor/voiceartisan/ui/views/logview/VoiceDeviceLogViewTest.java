/*
 * These tests cover the Voice Device Log view and GenerateFiles, using a sample CallelorVoice log
 * written to a JUnit temporary directory. Some tests show logs the way a user does: they type a
 * semicolon-terminated path list into the view's combo and fire MouseUp on its Show Logs button.
 * Others call GenerateFiles on the UI thread and read log_test.py and lut_data_from_log.xml from a
 * workspace project that is created before each test. The generated XML is read back with
 * ResponseQueueXmlParser, which checks that the LUT data loads in the LUT/ODR view's format. After
 * each test, editors are closed and the project is deleted.
 */
package com.callelor.voiceartisan.ui.views.logview;

import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.consoleText;
import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.field;
import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.hideView;
import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.page;
import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.showView;
import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.ui;
import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.ui.views.odrlutview.Record;
import com.callelor.voiceartisan.ui.views.odrlutview.Response;
import com.callelor.voiceartisan.ui.views.odrlutview.ResponseQueueXmlParser;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Voice Device Log view: shows a CallelorVoice log the user picks, and generates
 * log_test.py and lut_data_from_log.xml from it.
 */
class VoiceDeviceLogViewTest {

    /**
     * Thread 5 carries the prompts and recognitions. Thread 7 carries one LUT exchange: connect,
     * getAssign(5) sent, two records received, close. The markers <LF> and <CR><LF> appear as
     * literal text in the log.
     */
    private static final String LOG =
        "10:15:01 [tickCount: 1200] [tid: 5] INFO TaskRunner.VoiceArtisan.Application: Starting\n"
        + "10:15:02 [tickCount: 1210] [tid: 5] ##Welcome. Say ready.##\n"
        + "10:15:04 [tickCount: 1250] [tid: 5] ^^ready   (score 95)\n"
        + "10:15:04 [tickCount: 1255] [tid: 5] ##Region?##\n"
        + "10:15:05 [tickCount: 1260] [tid: 5] ^^five   (score 91)\n"
        + "10:15:05 [tickCount: 1300] [tid: 7] Transient Socket: [LUT 127.0.0.1:15008] Connected\n"
        + "10:15:05 [tickCount: 1301] [tid: 7] Data Sent: getAssign(5)<CR><LF>\n"
        + "10:15:05 [tickCount: 1302] [tid: 7] Data Received: 1,Region 5,<LF>2,Region 6,<LF><LF>\n"
        + "10:15:05 [tickCount: 1303] [tid: 7] Transient Socket: [LUT 127.0.0.1:15008] Connection Closed\n"
        + "10:15:06 [tickCount: 1310] [tid: 5] ##Go to aisle 1.##\n";

    /**
     * JUnit injects a fresh directory for each test, so the logs sit outside the workspace, like a
     * file the user picks.
     */
    @TempDir
    Path dir;

    private IProject project;

    @BeforeEach
    void project() throws Exception {
        // The project is created only if it is absent, for example after a run that failed before
        // its cleanup. It is opened in both cases, because a newly created project is closed.
        project = ResourcesPlugin.getWorkspace().getRoot().getProject("LogViewTest");
        if (!project.exists()) {
            project.create(null);
        }
        project.open(null);
    }

    @AfterEach
    void cleanUp() throws Exception {
        // Editors are closed without saving before the project they may show is deleted.
        ui(() -> page().closeAllEditors(false));
        project.delete(true, null);
    }

    private File writeLog(String name, String text) throws Exception {
        // A log of the same name in the temporary directory is overwritten.
        File log = dir.resolve(name).toFile();
        Files.writeString(log.toPath(), text, StandardCharsets.UTF_8);
        return log;
    }

    /** Writes the log and generates the test script from it, as the view's action does. */
    private String generateScript(String logText) throws Exception {
        File log = writeLog("CallelorVoice.log", logText);
        ui(() -> {
            // The script is generated at the project root under the given name. It is then read
            // back through its file-system location.
            new GenerateFiles().generateScriptFile(project, new File[] {log}, "log_test.py");
            return null;
        });
        return Files.readString(project.getFile("log_test.py").getLocation().toFile().toPath());
    }

    /** Picks the files in the view's combo and presses Show Logs, as the user does. */
    private VoiceDeviceLogView showLogs(String comboText) throws Exception {
        // Both filter preferences are set to empty strings before the view opens, so filter
        // settings left by other tests do not hide the lines the assertions look for.
        VoiceArtisanPlugin.getDefault().getPreferenceStore().setValue("callelorVoiceLogViewFiltersEnabled", "");
        VoiceArtisanPlugin.getDefault().getPreferenceStore().setValue("manage_filters_dialog_key", "");
        VoiceDeviceLogView view = (VoiceDeviceLogView) showView(VoiceDeviceLogView.ID);
        Button show = (Button) field(view, "showLogs");
        ui(() -> {
            // The combo takes a semicolon-separated list of paths, which is why callers end the
            // text with ";".
            view.getVcInstalledCombo().setText(comboText);
            // The button is driven by a MouseUp event rather than a selection, and an empty Event
            // is enough.
            show.notifyListeners(SWT.MouseUp, new Event());
            return null;
        });
        return view;
    }

    @Test
    void showsAPickedLogAndGeneratesTheTestScriptAndLutData() throws Exception {
        File log = writeLog("CallelorVoice.log", LOG);
        VoiceDeviceLogView view = showLogs(log.getPath() + ";");
        try {
            // The wait targets the last prompt in LOG; on failure, the message shows the console
            // text.
            assertTrue(waitUntil(() -> consoleText(view).contains("##Go to aisle 1.##")), consoleText(view));

            File[] logs = {log};
            ui(() -> {
                new GenerateFiles().generateScriptFile(project, logs, "log_test.py");
                new GenerateFiles().generateLutdataFile(project, logs);
                return null;
            });
            String script = Files.readString(project.getFile("log_test.py").getLocation().toFile().toPath());
            assertTrue(script.contains("from callelor_lut_odr_test.mock_server import MockServer, BOTH_SERVERS"), script);
            // The Java text "\\n" is a backslash followed by n, so the script is expected to hold
            // the first received record as the Python escape '1,Region 5,\n'.
            assertTrue(script.contains("ms.set_server_response('1,Region 5,\\n'"), script);
            // With (?s), dots also match newlines. The pattern requires 'ready!' followed by the
            // comment #Welcome. Say ready., and later 'five!' followed by #Region?. Each utterance
            // gets a "!" and is paired with the prompt that came before it.
            assertTrue(script.matches("(?s).*'ready!',\\s+#Welcome\\. Say ready\\..*'five!'\\s+#Region\\?.*"), script);

            // the LUT data is in the format the LUT/ODR view loads
            String xml = project.getFile("lut_data_from_log.xml").getLocation().toOSString();
            // The first getResponses returns the parsed file and the second its list of responses.
            List<Response> responses = new ResponseQueueXmlParser(xml).getResponses().getResponses();
            assertEquals(1, responses.size());
            // The log recorded getAssign(5), so a match for getAssign(7) shows that the response
            // matches other arguments too.
            assertTrue(responses.get(0).matchesRequest("getAssign(7)"));
            List<Record> records = responses.get(0).getRecords();
            // The received text "1,Region 5,<LF>2,Region 6,<LF><LF>" becomes one record per
            // <LF>-terminated item.
            assertEquals("1,Region 5,", records.get(0).getData());
            assertEquals("2,Region 6,", records.get(1).getData());
        } finally {
            // The view is hidden in finally, so a failed assertion does not leave it open for the
            // next test.
            hideView(view);
        }
    }

    @Test
    void showsTheLogsInsideAPickedZip() throws Exception {
        File zip = dir.resolve("logs.zip").toFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The entry is named as a numbered log file inside the zip; the view is expected to
            // show its contents.
            out.putNextEntry(new ZipEntry("CallelorVoice.log.1"));
            out.write(LOG.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        VoiceDeviceLogView view = showLogs(zip.getPath() + ";");
        try {
            // ##Region?## comes from the middle of LOG, inside the zipped entry.
            assertTrue(waitUntil(() -> consoleText(view).contains("##Region?##")), consoleText(view));
        } finally {
            hideView(view);
        }
    }

    @Test
    void utterancesWithoutAScoreGapOrCaretsDoNotStopTheScript() throws Exception {
        // These lines have no tid. "^^twelve" has no score part, and the "yes" line has no carets.
        // The test expects generation to continue past both.
        String script = generateScript("10:00:00 [tickCount: 1] ##Quantity?##\n"
            + "10:00:01 [tickCount: 2] ^^twelve\n"
            + "10:00:02 [tickCount: 3] yes ACCEPTED DUE TO HINT\n"
            + "10:00:03 [tickCount: 4] ##Next.##\n");
        assertTrue(script.contains("'twelve!'"), script);
    }

    @Test
    void anUtteranceWithAnApostropheAfterTheLastPromptIsEscapedInTheScript() throws Exception {
        // The last utterance comes after the last prompt and contains an apostrophe.
        String script = generateScript("10:00:00 [tickCount: 1] ##Quantity?##\n"
            + "10:00:01 [tickCount: 2] ^^twelve   (score 95)\n"
            + "10:00:02 [tickCount: 3] ##Item?##\n"
            + "10:00:03 [tickCount: 4] ^^don't know   (score 90)\n");
        // In Java source "\\\\'" becomes the regex \\', which matches a backslash followed by an
        // apostrophe. So the script must contain 'don\'t know!' after #Item?, following 'twelve!'
        // after #Quantity?.
        assertTrue(script.matches("(?s).*'twelve!',\\s+#Quantity\\?.*'don\\\\'t know!'\\s+#Item\\?.*"), script);
    }
}
