/*
 * Tests the LUT/ODR host view by playing the voice application: a response queue XML is loaded
 * into the view, a server is started through one of the view's toggle actions, and requests are
 * sent over loopback to the port held in the preference store. Before each test the match-mode and
 * confirmation-byte preferences are reset. The view is hidden and shown again, so each test gets a
 * new instance. Widgets and actions are read by field name and used on the UI thread through ui().
 */
package com.callelor.voiceartisan.ui.views.odrlutview;

import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.closeErrorDialogs;
import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.connectLoopback;
import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.field;
import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.hideView;
import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.page;
import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.showView;
import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.ui;
import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.tests.Dialogs;
import com.callelor.voiceartisan.tests.Workspace;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ICoreRunnable;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.IWorkbenchPage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The LUT/ODR host view: the test is the voice application that connects to the view's
 * LUT and ODR ports over loopback.
 */
class VoiceLUTODRViewTest {

    /**
     * Three responses in queue order: getAssign with two records ending in \n, getPick with one
     * record ending in \r\n, and labels whose records come from data/labels.txt. endOfRecord holds
     * an escaped two-character text, while the replies below show real line ends.
     */
    private static final String QUEUE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<testData>\n"
        + "    <requestSettings endOfRecordSet=\"&#10;\"/>\n"
        + "    <responseQueue>\n"
        + "        <response name=\"Request: getAssign\" endOfRecord=\"\\n\" expression=\"getAssign.*\">\n"
        + "            <record data=\"1,Region 5,\"/>\n"
        + "            <record data=\"2,Region 6,\"/>\n"
        + "        </response>\n"
        + "        <response name=\"Request: getPick\" endOfRecord=\"\\r\\n\" expression=\"getPick.*\">\n"
        + "            <record data=\"A12,3,Widgets,\"/>\n"
        + "        </response>\n"
        + "        <response name=\"labels\" endOfRecord=\"\\n\">\n"
        + "            <file name=\"data/labels.txt\"/>\n"
        + "        </response>\n"
        + "    </responseQueue>\n"
        + "</testData>\n";

    /**
     * The plug-in's shared preference store; the tests read the LUT and ODR ports from it.
     */
    private final IPreferenceStore store = VoiceArtisanPlugin.getDefault().getPreferenceStore();

    private IProject project;

    private VoiceLUTODRView view;

    @BeforeEach
    void openView() throws Exception {
        store.setValue("callelorVoiceLUTODRViewMatchMode", false);
        store.setValue("callelorVoiceLUTODRViewConfirmationByte", false);
        project = ResourcesPlugin.getWorkspace().getRoot().getProject("LutOdrTest");
        if (!project.exists()) {
            project.create(null);
        }
        project.open(null);
        // Hiding first makes showView create a new view instead of reusing one from an earlier
        // test.
        hideView(VoiceLUTODRView.ID);
        view = (VoiceLUTODRView) showView(VoiceLUTODRView.ID);
    }

    @AfterEach
    void closeView() throws Exception {
        hideView(view);
        project.delete(true, null);
    }

    /** Loads the response queue as the view's Choose File does. */
    private IFile load(String xml) throws Exception {
        Workspace.write(project, "lut.xml", xml);
        // The labels response reads this file; the blank middle line is kept to see how the view
        // sends it.
        Workspace.write(project, "data/labels.txt", "LABEL-0001,Aisle 1\n\nLABEL-0002,Aisle 2\n");
        IFile file = project.getFile("lut.xml");
        // The view's methods touch widgets, so they run on the UI thread, in the same order as
        // Choose File.
        ui(() -> {
            view.setProject(project);
            view.parseXMLFile(file.getLocation().toString());
            view.setFile(file);
            return null;
        });
        return file;
    }

    private void toggle(String action) throws Exception {
        // The action is read from the view's field of that name; running it toggles its server.
        IAction a = (IAction) field(view, action);
        ui(() -> {
            a.run();
            return null;
        });
    }

    /** Sends a request on its own connection and reads until the reply ends with the marker. */
    private static String request(int port, String request, String replyEnd) throws Exception {
        try (Socket s = connectLoopback(port)) {
            // A ten-second timeout makes a missing reply fail the test instead of hanging it.
            s.setSoTimeout(10000);
            s.getOutputStream().write(request.getBytes(StandardCharsets.UTF_8));
            s.getOutputStream().flush();
            InputStream in = s.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            // Reads one byte at a time until the reply ends with the marker or the peer closes, so
            // an early close returns what came so far.
            while (!reply.toString(StandardCharsets.UTF_8).endsWith(replyEnd)) {
                int b = in.read();
                if (b < 0) {
                    break;
                }
                reply.write(b);
            }
            return reply.toString(StandardCharsets.UTF_8);
        }
    }

    private String shown() throws Exception {
        TextViewer viewer = (TextViewer) field(view, "viewData");
        return ui(() -> viewer.getDocument().get());
    }

    @Test
    void answersLutRequestsFromTheLoadedQueueInOrderAndMarksThemUsed() throws Exception {
        load(QUEUE);
        CheckboxTreeViewer tree = (CheckboxTreeViewer) field(view, "fileView");
        assertEquals(3, (int) ui(() -> tree.getTree().getItemCount()));
        toggle("actionStartLUT");
        int port = store.getInt("callelorVoiceLUTODRViewLUTPort");

        // In queue mode the first response answers whatever is asked, so getPick(1) gets the
        // getAssign records, each followed by \n, and then \n for the end of the set.
        assertEquals("1,Region 5,\n2,Region 6,\n\n", request(port, "getPick(1)\n", "\n\n"));
        List<Response> responses = view.getResponsFile().getResponses();
        assertTrue(waitUntil(() -> responses.get(0).isChecked()), "first response used");
        assertTrue(waitUntil(() -> shown().contains("getPick(1)")), "request shown");

        // The next request gets the second response, \r\n-terminated; the third gets the file,
        // whose blank line comes back as a single space.
        assertEquals("A12,3,Widgets,\r\n\r\n", request(port, "getAssign(1)\n", "\r\n\r\n"));
        assertEquals("LABEL-0001,Aisle 1\n \nLABEL-0002,Aisle 2\n\n", request(port, "x\n", "\n\n"));
    }

    @Test
    void inMatchModeTheMatchingResponseAnswersAndIsNotUsedUp() throws Exception {
        store.setValue("callelorVoiceLUTODRViewMatchMode", true);
        load(QUEUE);
        toggle("actionStartLUT");
        int port = store.getInt("callelorVoiceLUTODRViewLUTPort");

        // In match mode getPick(9) and getPick(10) both match getPick.*, and the response stays
        // unchecked, so it can answer again.
        assertEquals("A12,3,Widgets,\r\n\r\n", request(port, "getPick(9)\n", "\r\n\r\n"));
        assertEquals("A12,3,Widgets,\r\n\r\n", request(port, "getPick(10)\n", "\r\n\r\n"));
        assertFalse(view.getResponsFile().getResponses().get(1).isChecked());
        // The labels response has no expression; the test expects the request labels to get its
        // file records.
        assertTrue(request(port, "labels\n", "\n\n").startsWith("LABEL-0001,Aisle 1\n"));
    }

    @Test
    void answersAnOdrWithTheConfirmationByte() throws Exception {
        store.setValue("callelorVoiceLUTODRViewConfirmationByte", true);
        store.setValue("callelorVoiceLUTODRViewByteValue", "Y");
        toggle("actionStartODR");

        // The ODR request has no line end, and the reply is only the byte Y.
        assertEquals("Y", request(store.getInt("callelorVoiceLUTODRViewODRPort"), "ODR,pick done", "Y"));
    }

    @Test
    void aLutRequestBeforeAnyQueueIsLoadedIsShownAndNotAnswered() throws Exception {
        toggle("actionStartLUT");
        int port = store.getInt("callelorVoiceLUTODRViewLUTPort");
        // A raw socket is used because no reply is expected; with no queue loaded nothing may be
        // waiting on input once the request appears in the view.
        try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
            s.getOutputStream().write("getAssign(2)\n".getBytes(StandardCharsets.UTF_8));
            assertTrue(waitUntil(() -> shown().contains("getAssign(2)")), shown());
            assertEquals(0, s.getInputStream().available());
        }
    }

    @Test
    void settingsRefuseEqualLutAndOdrPorts() throws Exception {
        int lutPort = store.getInt("callelorVoiceLUTODRViewLUTPort");
        List<String> errors = closeErrorDialogs();
        // The dialog needs the UI thread and uses the view's shell.
        SettingsDialog dialog = ui(() -> new SettingsDialog(view.getSite().getShell()));
        ui(() -> {
            // Opening without blocking lets ui() return; closeWhenTestEnds closes it if an
            // assertion fails first.
            dialog.setBlockOnOpen(false);
            dialog.open();
            Dialogs.closeWhenTestEnds(dialog);
            ((Spinner) field(dialog, "odrPortField")).setSelection(lutPort);
            ((Spinner) field(dialog, "lutPortField")).setSelection(lutPort);
            dialog.okPressed();
            return null;
        });
        assertTrue(waitUntil(() -> !errors.isEmpty()), "error reported");
        assertEquals("The LUT port and the ODR port must be different.", errors.get(0));
        assertFalse(ui(() -> dialog.getShell().isDisposed()), "dialog stays open");
        ui(() -> dialog.close());
        // The refused settings must leave the ODR port preference as it was.
        assertFalse(store.getInt("callelorVoiceLUTODRViewODRPort") == lutPort);
    }

    @Test
    void aQueueChangedOutsideTheUiThreadIsCheckedOnTheUiThread() throws Exception {
        load(QUEUE);
        // minimized, the view asks nothing; the check of its state needs the UI thread
        ui(() -> {
            // Minimized, the view asks nothing, so the check of its state happens in the resource
            // change handler itself.
            page().setPartState(page().findViewReference(VoiceLUTODRView.ID), IWorkbenchPage.STATE_MINIMIZED);
            return null;
        });
        List<IStatus> errors = new CopyOnWriteArrayList<IStatus>();
        // Exceptions thrown in resource change listeners are logged under the resources plug-in,
        // so only those statuses are kept.
        ILogListener listener = (status, plugin) -> {
            // what a resource change listener throws is logged for the resources plug-in
            if (ResourcesPlugin.PI_RESOURCES.equals(status.getPlugin())) {
                errors.add(status);
            }
        };
        Platform.addLogListener(listener);
        try {
            // Changes the loaded queue from a job thread, so the view's resource change handler
            // runs outside the UI thread.
            Job job = Job.create("Change the queue", (ICoreRunnable)
                monitor -> Workspace.write(project, "lut.xml", QUEUE.replace("Region 5", "Region 7")));
            job.schedule();
            job.join();
            waitUntil(() -> true);
        } finally {
            Platform.removeLogListener(listener);
            ui(() -> {
                page().setPartState(page().findViewReference(VoiceLUTODRView.ID), IWorkbenchPage.STATE_RESTORED);
                return null;
            });
        }
        // An empty list means the handler reached the view's state without throwing.
        assertEquals(List.of(), errors);
    }

    @Test
    void aMalformedQueueReportsItsLine() throws Exception {
        List<String> errors = closeErrorDialogs();
        load("<testData>\n<responseQueue>\n<response name=\"x\">\n</testData>\n");
        assertTrue(waitUntil(() -> !errors.isEmpty()), "error reported");
        assertTrue(errors.get(0).contains("line 4"), errors.get(0));
    }
}
