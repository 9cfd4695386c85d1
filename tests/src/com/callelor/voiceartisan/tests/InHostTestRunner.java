package com.callelor.voiceartisan.tests;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.engine.JupiterTestEngine;
import org.junit.platform.engine.DiscoverySelector;
import org.junit.platform.engine.TestExecutionResult;
import org.junit.platform.engine.TestSource;
import org.junit.platform.engine.support.descriptor.ClassSource;
import org.junit.platform.engine.support.descriptor.MethodSource;
import org.junit.platform.engine.discovery.DiscoverySelectors;
import org.junit.platform.launcher.Launcher;
import org.junit.platform.launcher.LauncherDiscoveryRequest;
import org.junit.platform.launcher.TestExecutionListener;
import org.junit.platform.launcher.TestIdentifier;
import org.junit.platform.launcher.core.LauncherConfig;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;
import org.junit.platform.launcher.listeners.SummaryGeneratingListener;
import org.junit.platform.launcher.listeners.TestExecutionSummary;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Runs the in-host tests. Contributed to {@code org.eclipse.ui.startup} by this fragment's
 * fragment.xml, so it exists only in the IDE started with the tests configuration
 * (host/target/eclipse/configuration-test). Once the workbench is up it runs every test class
 * of the fragment (classes named *Test or *Tests) through the JUnit Platform, on the UI thread
 * as PDE's and Tycho's UI test harnesses do (tests pump events themselves while they wait;
 * {@code -Dvoiceartisan.tests.thread=background} runs them on a background thread instead),
 * with the workbench window active at the start of each test, prints each test, each failure
 * with its stack trace and a summary to stdout, writes them to the file named by the system
 * property {@code voiceartisan.tests.results}, and ends the process: exit code 0 when every test
 * passed, 1 otherwise (also when no test ran).
 * <p>
 * A watchdog closes modal dialogs that block a test for long (see {@link DialogWatchdog}). After
 * each test, {@link Dialogs#testEnded()} stops the test's dialog answering and closes what it left open.
 * <p>
 * System properties: {@code voiceartisan.tests.include} (a regular expression on the fully
 * qualified class name, to run a subset), {@code voiceartisan.tests.timeout} (JUnit's default
 * timeout of each test, default "300 s").
 */
public class InHostTestRunner implements IStartup {

    public static final String FRAGMENT_ID = "com.callelor.voiceartisan.tests";

    private static final AtomicBoolean STARTED = new AtomicBoolean();

    @Override
    public void earlyStartup() {
        // Only the first call starts a run. Any later call returns at once.
        if (!STARTED.compareAndSet(false, true)) {
            return;
        }
        // Not on this job worker: while a job worker waits in Display.syncExec, the workbench
        // interrupts the UI thread whenever it waits for a lock (to avoid a deadlock), and that
        // cancels the workspace operation a test on the UI thread was waiting to run.
        Thread runner = new Thread(InHostTestRunner::runAndExit, "VoiceArtisan in-host test runner");
        runner.start();
    }

    /** Runs the tests, writes the results and ends the process with the exit code. */
    private static void runAndExit() {
        // Starts as failure, so any way out without a result ends with exit code 1.
        int code = 1;
        StringWriter report = new StringWriter();
        PrintWriter out = new PrintWriter(new TeeWriter(report), true);
        try {
            waitForWorkbench();
            code = runTests(out);
        } catch (Throwable t) {
            out.println("IN-HOST TEST RUN FAILED: " + t);
            t.printStackTrace(out);
            code = 1;
        } finally {
            out.flush();
            writeResults(report.toString());
            System.out.flush();
            System.err.flush();
            // halt runs no shutdown hooks and does not flush, which is why both streams are
            // flushed just before.
            Runtime.getRuntime().halt(code);
        }
    }

    /** Waits (up to 3 minutes) until the workbench has started and shows a window. */
    private static void waitForWorkbench() throws InterruptedException {
        // 180,000 ms is 3 minutes.
        long end = System.currentTimeMillis() + 180_000;
        while (System.currentTimeMillis() < end) {
            if (PlatformUI.isWorkbenchRunning()) {
                IWorkbench workbench = PlatformUI.getWorkbench();
                Display display = workbench.getDisplay();
                boolean[] up = new boolean[1];
                // A display that is still starting or already disposed is not asked. up stays
                // false and the loop tries again after 200 ms.
                if (!workbench.isStarting() && !display.isDisposed()) {
                    display.syncExec(() -> up[0] = workbench.getActiveWorkbenchWindow() != null
                            || workbench.getWorkbenchWindowCount() > 0);
                }
                if (up[0]) {
                    // let the first layout and pending UI jobs settle
                    Thread.sleep(1000);
                    return;
                }
            }
            Thread.sleep(200);
        }
        throw new IllegalStateException("the workbench did not come up within 3 minutes");
    }

    private static int runTests(PrintWriter out) throws Exception {
        Bundle host = FrameworkUtil.getBundle(InHostTestRunner.class);
        Bundle fragment = findFragment(host);
        // matches() needs the whole class name to match. The default ".*" takes every class.
        Pattern include = Pattern.compile(System.getProperty("voiceartisan.tests.include", ".*"));
        List<String> classNames = testClassNames(fragment);
        List<DiscoverySelector> selectors = new ArrayList<>();
        for (String name : classNames) {
            if (include.matcher(name).matches()) {
                // Loaded through the host bundle, whose class loader also serves the fragment's
                // classes.
                selectors.add(DiscoverySelectors.selectClass(host.loadClass(name)));
            }
        }
        out.println("In-host tests: " + selectors.size() + " test classes of " + fragment.getSymbolicName()
                + " " + fragment.getVersion() + " in host " + host.getSymbolicName() + " " + host.getVersion()
                + " (state " + stateName(host.getState()) + ")");

        // The JUnit jars sit on the host bundle's class path (through this fragment): no ServiceLoader
        // look-ups across bundles, the engine is given by hand.
        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        // Set for JUnit's own class look-ups and restored in the finally at the end.
        Thread.currentThread().setContextClassLoader(InHostTestRunner.class.getClassLoader());
        try {
            // With every auto-registration off, only the Jupiter engine and the listeners passed
            // to execute take part.
            LauncherConfig config = LauncherConfig.builder()
                    .enableTestEngineAutoRegistration(false)
                    .enableLauncherSessionListenerAutoRegistration(false)
                    .enableLauncherDiscoveryListenerAutoRegistration(false)
                    .enablePostDiscoveryFilterAutoRegistration(false)
                    .enableTestExecutionListenerAutoRegistration(false)
                    .addTestEngines(new JupiterTestEngine())
                    .build();
            Launcher launcher = LauncherFactory.create(config);
            LauncherDiscoveryRequest request = LauncherDiscoveryRequestBuilder.request()
                    .selectors(selectors)
                    .configurationParameter("junit.jupiter.execution.timeout.default",
                            System.getProperty("voiceartisan.tests.timeout", "300 s"))
                    .configurationParameter("junit.jupiter.extensions.autodetection.enabled", "false")
                    .build();
            SummaryGeneratingListener summaryListener = new SummaryGeneratingListener();
            Printer printer = new Printer(out);
            boolean onUiThread = !"background".equals(System.getProperty("voiceartisan.tests.thread", "ui"));
            Display display = PlatformUI.getWorkbench().getDisplay();
            DialogWatchdog watchdog = new DialogWatchdog(printer, out,
                    onUiThread ? display.getThread() : Thread.currentThread());
            watchdog.start();
            try {
                if (onUiThread) {
                    // As PDE's and Tycho's UI test harnesses do: tests run on the UI thread
                    Throwable[] error = new Throwable[1];
                    display.syncExec(() -> {
                        ClassLoader uiPrevious = Thread.currentThread().getContextClassLoader();
                        // The UI thread has its own context class loader, so it is set here too
                        // and restored after the run.
                        Thread.currentThread().setContextClassLoader(InHostTestRunner.class.getClassLoader());
                        try {
                            launcher.execute(request, summaryListener, printer);
                        } catch (Throwable t) {
                            // Kept and rethrown outside syncExec, so the failure reaches
                            // runAndExit with its cause.
                            error[0] = t;
                        } finally {
                            Thread.currentThread().setContextClassLoader(uiPrevious);
                        }
                    });
                    if (error[0] != null) {
                        throw new IllegalStateException("the test run failed", error[0]);
                    }
                } else {
                    launcher.execute(request, summaryListener, printer);
                }
            } finally {
                // Ends the watchdog's sleep. It is a daemon thread, so it cannot keep the process
                // alive in any case.
                watchdog.interrupt();
            }

            TestExecutionSummary summary = summaryListener.getSummary();
            out.println();
            if (!summary.getFailures().isEmpty()) {
                out.println("FAILURES:");
                summary.printFailuresTo(out, 60);
                out.println();
            }
            summary.printTo(out);
            // a test that passed only after the watchdog closed a dialog it left open counts as failed
            long blocked = printer.passedAfterDialogClosed;
            // For example, 10 succeeded, 1 failed and 2 blocked prints "8 passed, 3 failed".
            long failed = summary.getTotalFailureCount() + blocked;
            long skipped = summary.getTestsSkippedCount() + summary.getTestsAbortedCount();
            if (blocked > 0) {
                out.println(blocked + " test(s) passed only after the runner closed a modal dialog they left open: counted as failed");
            }
            out.println((summary.getTestsSucceededCount() - blocked) + " passed, " + failed + " failed, " + skipped + " skipped");
            // With no tests, failed is 0, but the run still exits with 1.
            if (summary.getTestsFoundCount() == 0) {
                out.println("IN-HOST TEST RUN FAILED: no test found");
                return 1;
            }
            return failed == 0 ? 0 : 1;
        } finally {
            Thread.currentThread().setContextClassLoader(previous);
        }
    }

    /** This fragment, attached to the host. */
    private static Bundle findFragment(Bundle host) {
        for (Bundle b : host.getBundleContext().getBundles()) {
            if (FRAGMENT_ID.equals(b.getSymbolicName())) {
                return b;
            }
        }
        throw new IllegalStateException("fragment " + FRAGMENT_ID + " not installed");
    }

    /** Classes named *Test or *Tests in the fragment's own entries (not in its lib/ jars). */
    private static List<String> testClassNames(Bundle fragment) {
        List<String> names = new ArrayList<>();
        // Searches the fragment's entries under /com recursively. Returns null when there are
        // none.
        Enumeration<URL> entries = fragment.findEntries("/com", "*.class", true);
        if (entries != null) {
            for (URL url : Collections.list(entries)) {
                String path = url.getPath();
                // For example, ".../com/callelor/x/FooTest.class" becomes
                // "com/callelor/x/FooTest".
                path = path.substring(path.indexOf("/com/") + 1, path.length() - ".class".length());
                // Nested and anonymous classes are skipped.
                if (path.contains("$")) {
                    continue;
                }
                String name = path.replace('/', '.');
                if (name.endsWith("Test") || name.endsWith("Tests")) {
                    names.add(name);
                }
            }
        }
        // Sorted so the printed list and the selectors always come in the same order.
        Collections.sort(names);
        return names;
    }

    private static void writeResults(String text) {
        // The default is a file in the working directory.
        String file = System.getProperty("voiceartisan.tests.results",
                new File(System.getProperty("user.dir"), "voiceartisan-test-results.txt").getPath());
        try {
            File f = new File(file);
            if (f.getParentFile() != null) {
                f.getParentFile().mkdirs();
            }
            // Any earlier results file is overwritten.
            Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A write failure is only printed. The exit code stays as it was.
            System.out.println("could not write the test results to " + file + ": " + e);
        }
    }

    private static String stateName(int state) {
        switch (state) {
        case Bundle.ACTIVE: return "ACTIVE";
        case Bundle.STARTING: return "STARTING";
        case Bundle.RESOLVED: return "RESOLVED";
        case Bundle.INSTALLED: return "INSTALLED";
        default: return String.valueOf(state);
        }
    }

    /** Prints each test as it ends; tracks the running test for the watchdog. */
    private static final class Printer implements TestExecutionListener {
        private final PrintWriter out;
        /**
         * running and runningSince are volatile because the watchdog thread reads them.
         */
        volatile TestIdentifier running;
        volatile long runningSince;
        final Set<String> dialogClosedIn = ConcurrentHashMap.newKeySet();
        /**
         * Changed only in executionFinished and read after the run.
         */
        long passedAfterDialogClosed;

        Printer(PrintWriter out) {
            this.out = out;
        }

        @Override
        public void executionStarted(TestIdentifier id) {
            if (id.isTest()) {
                activateWorkbenchWindow();
                // Set before running, so when the watchdog sees the new test it also sees that
                // test's start time.
                runningSince = System.currentTimeMillis();
                running = id;
            }
        }

        /**
         * Each test starts with the workbench window active, as a person would have it: without a
         * window manager (Xvfb) the focus does not come back to it by itself after a dialog closed,
         * and IWorkbench.getActiveWorkbenchWindow() would be null.
         */
        private static void activateWorkbenchWindow() {
            IWorkbench workbench = PlatformUI.getWorkbench();
            Display display = workbench.getDisplay();
            // Tries for up to 3 s, then lets the test start anyway.
            long end = System.currentTimeMillis() + 3000;
            boolean onUiThread = Display.getCurrent() == display;
            while (!display.isDisposed()) {
                boolean[] active = new boolean[1];
                Runnable check = () -> {
                    active[0] = workbench.getActiveWorkbenchWindow() != null;
                    IWorkbenchWindow[] windows = workbench.getWorkbenchWindows();
                    // Only the first workbench window is forced active.
                    if (!active[0] && windows.length > 0 && !windows[0].getShell().isDisposed()) {
                        windows[0].getShell().forceActive();
                    }
                };
                if (onUiThread) {
                    check.run();
                } else {
                    display.syncExec(check);
                }
                if (active[0] || System.currentTimeMillis() > end) {
                    return;
                }
                if (onUiThread) {
                    // On the UI thread no one else dispatches events while this loop waits, so
                    // they are pumped here.
                    while (display.readAndDispatch()) {
                        // let the activation events through
                    }
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and gives up on activating the window.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }

        @Override
        public void executionSkipped(TestIdentifier id, String reason) {
            out.println("[SKIP] " + name(id) + (reason == null ? "" : " (" + reason + ")"));
        }

        @Override
        public void executionFinished(TestIdentifier id, TestExecutionResult result) {
            if (id.isTest()) {
                // Cleared before testEnded, so the watchdog leaves alone any dialog opened after
                // the test is over.
                running = null;
                // what the test left answering dialogs or open must not act in the next tests
                Dialogs.testEnded();
            }
            // Only tests are ever marked. Such a pass is printed and counted as a failure instead
            // of an OK line.
            if (dialogClosedIn.contains(id.getUniqueId()) && result.getStatus() == TestExecutionResult.Status.SUCCESSFUL) {
                passedAfterDialogClosed++;
                out.println("[FAIL] " + name(id) + ": passed only after the runner closed a modal dialog it left open");
                return;
            }
            // Containers are printed only when they did not succeed.
            if (!id.isTest() && result.getStatus() == TestExecutionResult.Status.SUCCESSFUL) {
                return;
            }
            String status;
            switch (result.getStatus()) {
            case SUCCESSFUL: status = "[ OK ] "; break;
            case ABORTED: status = "[ABORT] "; break;
            default: status = "[FAIL] "; break;
            }
            Optional<Throwable> t = result.getThrowable();
            out.println(status + name(id) + (t.isPresent() && result.getStatus() != TestExecutionResult.Status.SUCCESSFUL
                    ? ": " + t.get() : ""));
        }

        private static String name(TestIdentifier id) {
            String cls = null;
            TestSource source = id.getSource().orElse(null);
            if (source instanceof MethodSource m) {
                cls = m.getClassName();
            } else if (source instanceof ClassSource c) {
                cls = c.getClassName();
            }
            String simple = cls == null ? "" : cls.substring(cls.lastIndexOf('.') + 1);
            // For example, class "a.b.FooTest" with display name "bar()" gives "FooTest.bar()".
            // The class container itself, whose display name is "FooTest", gives just "FooTest".
            return simple.isEmpty() || simple.equals(id.getDisplayName()) ? id.getDisplayName()
                    : simple + "." + id.getDisplayName();
        }
    }

    /**
     * Closes modal dialogs that block a test: when one test has run longer than
     * {@code voiceartisan.tests.dialogTimeout} seconds (default 60), it prints the test thread's stack
     * and closes every open modal shell (on the UI thread: a modal dialog's event loop still runs
     * asyncExec), so that the run goes on; such a test counts as failed.
     */
    private static final class DialogWatchdog extends Thread {
        private final Printer printer;
        private final PrintWriter out;
        private final Thread testThread;
        /**
         * In milliseconds. The default 60 s gives 60,000.
         */
        private final long limit = Long.getLong("voiceartisan.tests.dialogTimeout", 60) * 1000;

        DialogWatchdog(Printer printer, PrintWriter out, Thread testThread) {
            super("VoiceArtisan in-host test watchdog");
            setDaemon(true);
            this.printer = printer;
            this.out = out;
            this.testThread = testThread;
        }

        @Override
        public void run() {
            try {
                while (!isInterrupted()) {
                    // Checks every 2 s, so a dialog is closed between limit and limit + 2 s after
                    // the test started.
                    Thread.sleep(2000);
                    TestIdentifier test = printer.running;
                    if (test == null || System.currentTimeMillis() - printer.runningSince < limit) {
                        continue;
                    }
                    long ranFor = (System.currentTimeMillis() - printer.runningSince) / 1000;
                    // where the test waits, taken before a dialog is closed and the test goes on
                    StringBuilder stack = new StringBuilder();
                    for (StackTraceElement e : testThread.getStackTrace()) {
                        stack.append("\n\tat ").append(e);
                    }
                    Display display = PlatformUI.getWorkbench().getDisplay();
                    List<String> closed = new ArrayList<>();
                    // asyncExec, so the watchdog never waits on the UI thread.
                    display.asyncExec(() -> {
                        if (printer.running != test) {
                            return; // that test has ended: leave the next test's dialogs alone
                        }
                        for (Shell shell : display.getShells()) {
                            if (!shell.isDisposed() && shell.isVisible()
                                    && (shell.getStyle() & (SWT.APPLICATION_MODAL | SWT.SYSTEM_MODAL | SWT.PRIMARY_MODAL)) != 0) {
                                // Filled on the UI thread and read by the watchdog, so both sides
                                // lock the list.
                                synchronized (closed) {
                                    closed.add("'" + shell.getText() + "' (" + shell.getData() + ")");
                                }
                                // marked before the test can go on and end
                                printer.dialogClosedIn.add(test.getUniqueId());
                                shell.close();
                            }
                        }
                    });
                    // Gives the UI thread 1 s to close the dialogs. If it has not yet done so, the
                    // report says no modal dialog was open.
                    Thread.sleep(1000);
                    synchronized (closed) {
                        out.println("[WATCHDOG] " + Printer.name(test) + " had run for " + ranFor + " s; "
                                + (closed.isEmpty() ? "no modal dialog open" : "closed modal dialog(s) " + closed)
                                + "; test thread:" + stack);
                    }
                    // look again after another full period
                    if (printer.running == test) {
                        // Restarts the clock so the same test is checked again only after another
                        // full limit.
                        printer.runningSince = System.currentTimeMillis();
                    }
                }
            } catch (InterruptedException e) {
                // the run is over
            } catch (RuntimeException e) {
                // The watchdog ends here, and the tests go on without it.
                out.println("[WATCHDOG] stopped: " + e);
            }
        }
    }

    /** Writes to stdout and to a buffer (for the results file). */
    private static final class TeeWriter extends java.io.Writer {
        private final StringWriter copy;

        TeeWriter(StringWriter copy) {
            this.copy = copy;
        }

        @Override
        public void write(char[] cbuf, int off, int len) {
            // Each chunk goes straight to stdout. The PrintWriter around this writer flushes on
            // each println.
            System.out.print(new String(cbuf, off, len));
            copy.write(cbuf, off, len);
        }

        @Override
        public void flush() {
            System.out.flush();
        }

        @Override
        public void close() {
            flush();
        }
    }
}
