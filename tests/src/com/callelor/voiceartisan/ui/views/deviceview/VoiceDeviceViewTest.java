/*
 * These tests drive the Voice Device view from the outside. Each one opens a fresh view with every
 * stored filter except the application-log one enabled. It then plays the voice client by writing
 * UTF-8 lines to the view's listen port over loopback, or plays the device by accepting
 * connections on the view's command port. Assertions poll the console text and the Indicator
 * through waitUntil, because the lines arrive asynchronously. Both ports are read from the plugin
 * preference store, so the tests follow whatever ports are configured.
 */
package com.callelor.voiceartisan.ui.views.deviceview;

import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.closeErrorDialogs;
import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.connectLoopback;
import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.consoleText;
import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.field;
import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.hideView;
import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.showView;
import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.storeDeviceViewFilters;
import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.ui;
import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.ui.views.ManageFiltersDialog;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Voice Device view: the log stream of the running voice client (the test acts as
 * the client over loopback), its filters, its LED and its device buttons.
 */
class VoiceDeviceViewTest {

    /**
     * Each line is in the client's log format: time, tickCount, tid, then the payload. The tests
     * expect the enabled filters to show the ## prompt and the ^^ recognition and to hide NOISE.
     */
    private static final String PROMPT = "10:15:02 [tickCount: 1210] [tid: 5] ##Welcome. Say ready.##";
    private static final String RECOGNITION = "10:15:04 [tickCount: 1250] [tid: 5] ^^ready   (score 95)";
    private static final String NOISE = "10:15:04 [tickCount: 1251] [tid: 5] DEBUG audio buffer flushed";

    /**
     * This is the same preference store the view is configured from; the tests read the listen and
     * command port keys from it.
     */
    private final IPreferenceStore store = VoiceArtisanPlugin.getDefault().getPreferenceStore();

    private VoiceDeviceView view;

    @BeforeEach
    void enablePromptAndRecognitionFilters() {
        // a view left open stores its filters when it closes: close it before setting them
        hideView(VoiceDeviceView.ID);
        // The predicate picks which filters are stored as enabled: every filter except the one
        // named APPLICATION_LOG_NAME.
        storeDeviceViewFilters(f -> !f.getName().equals(ManageFiltersDialog.APPLICATION_LOG_NAME));
        // The view is shown only after the filters are stored, so the new view starts from them.
        view = (VoiceDeviceView) showView(VoiceDeviceView.ID);
    }

    @AfterEach
    void closeView() {
        // The view opened in setup is closed after each test, so the next setup's stored filters
        // are not overwritten by this view later.
        hideView(view);
    }

    /** Sends the lines as the voice client does: one connection, UTF-8 lines. */
    private void sendAsVoiceClient(String... lines) throws Exception {
        // The listen port is read at call time, so it always matches the current preference.
        Socket socket = connectLoopback(store.getInt("callelorVoiceDeviceViewListenPort"));
        // Closing the socket's output stream in try-with-resources also closes the socket, which
        // ends the connection the view reads from.
        try (OutputStream out = socket.getOutputStream()) {
            for (String line : lines) {
                // A newline is appended to each line so the view can split the stream into lines.
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            }
        }
        socket.close();
    }

    @Test
    void showsTheVoiceClientsPromptsAndRecognitionsAndLightsTheLed() throws Exception {
        // One connection carries a prompt, a noise line, a recognition and a RED_ON event. The
        // test expects the prompt and the recognition to be shown, the noise to be dropped and the
        // LED to turn red.
        sendAsVoiceClient(PROMPT, NOISE, RECOGNITION, "10:15:08 [tickCount: 1352] [tid: 5] EVENT: RED_ON");

        // The wait targets the recognition, which was sent after the prompt and the noise line.
        // The console is then read once and checked.
        assertTrue(waitUntil(() -> consoleText(view).contains("^^ready")), "recognition shown");
        String shown = consoleText(view);
        assertTrue(shown.contains("##Welcome. Say ready.##"), shown);
        assertFalse(shown.contains("audio buffer"), "filtered out: " + shown);
        // The indicator is a private field, so it is read reflectively.
        Indicator indicator = (Indicator) field(view, "indicator");
        // Red here means a red channel of 255 and a green channel of 0; blue is not checked.
        assertTrue(waitUntil(() -> indicator.getColor().red == 255 && indicator.getColor().green == 0), "LED red");

        // A second connection sends SHUTDOWN, which is expected to return the LED to its base
        // color.
        sendAsVoiceClient("10:15:10 [tickCount: 1400] [tid: 5] SHUTDOWN - Done");
        assertTrue(waitUntil(() -> indicator.getColor().equals(indicator.getBaseColor())), "LED off after shutdown");
    }

    @Test
    void errorLinesAndTheirStackTraceAreShownWhateverTheFilters() throws Exception {
        // The error line is followed by two traceback lines that have no tickCount prefix, then
        // NOISE and PROMPT, which do have one.
        sendAsVoiceClient("10:15:06 [tickCount: 1300] [tid: 5] ERROR TaskRunner.VoiceArtisan.Application: failed",
                "Traceback (most recent call last):",
                "    raise ValueError()",
                NOISE,
                PROMPT);

        // The prompt is the last line sent, so waiting for it covers the lines before it.
        assertTrue(waitUntil(() -> consoleText(view).contains("##Welcome")), "prompt shown");
        String shown = consoleText(view);
        assertTrue(shown.contains("raise ValueError()"), "stack trace line kept: " + shown);
        // NOISE carries a tickCount prefix, so it ends the error block and the filters apply to it
        // again.
        assertFalse(shown.contains("audio buffer"), "a tickCount line ends the error: " + shown);
    }

    @Test
    void eachDeviceButtonSendsItsCharacterToTheCommandPort() throws Exception {
        // Each pair holds the name of an action field and the single character the device is
        // expected to receive when that action runs.
        String[][] buttons = {{"actionPlayPause", "y"}, {"actionPlus", "p"}, {"actionMinus", "m"},
            {"actionOperator", "o"}, {"actionShutDown", "r"}};
        // The test plays the device, listening on the command port on loopback with a backlog of
        // 5.
        try (ServerSocket client = new ServerSocket(store.getInt("callelorVoiceDeviceViewCommandPort"), 5,
                InetAddress.getLoopbackAddress())) {
            // With a 10-second accept timeout, a button that never connects fails the test with
            // SocketTimeoutException instead of hanging it.
            client.setSoTimeout(10000);
            for (String[] button : buttons) {
                IAction action = (IAction) field(view, button[0]);
                // Actions run on the UI thread through ui, which takes a callable that returns a
                // value, hence the null.
                ui(() -> {
                    action.run();
                    return null;
                });
                // Each button gets its own connection. readAllBytes reads until the view closes
                // it, so the whole payload must be exactly that one character.
                try (Socket s = client.accept()) {
                    byte[] sent = s.getInputStream().readAllBytes();
                    assertEquals(button[1], new String(sent, StandardCharsets.US_ASCII), button[0]);
                }
            }
        }
    }

    @Test
    void aListenPortInUseIsReportedAndTheListenerStaysStopped() throws Exception {
        // The view's own listener is stopped first; otherwise the port would be busy before the
        // test claims it.
        ui(() -> {
            view.stopListenSocket();
            return null;
        });
        int port = store.getInt("callelorVoiceDeviceViewListenPort");
        // The test holds the port itself, so the new listener's bind is expected to fail.
        try (ServerSocket taken = new ServerSocket(port)) {
            // Error dialogs are captured and closed from here on, so the failure report does not
            // block the test.
            List<String> errors = closeErrorDialogs();
            DeviceListener listener = new DeviceListener(view, port);
            listener.startListening();

            assertTrue(waitUntil(() -> !errors.isEmpty()), "error reported");
            // The error text is expected to name the busy port.
            assertTrue(errors.get(0).contains(String.valueOf(port)), errors.get(0));
            // A listener whose bind failed is expected to leave listenThread null.
            assertEquals(null, field(listener, "listenThread"), "no listen thread spinning without a socket");
        }
    }
}
