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
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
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
 * of the fragment (classes named *Test or *Tests) through the JUnit Platform, on this
 * background thread (tests use Display.syncExec for UI work), prints each test, each failure
 * with its stack trace and a summary to stdout, writes them to the file named by the system
 * property {@code voiceartisan.tests.results}, and ends the process: exit code 0 when every test
 * passed, 1 otherwise (also when no test ran).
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
        if (!STARTED.compareAndSet(false, true)) {
            return;
        }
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
            Runtime.getRuntime().halt(code);
        }
    }

    /** Waits (up to 3 minutes) until the workbench has started and shows a window. */
    private static void waitForWorkbench() throws InterruptedException {
        long end = System.currentTimeMillis() + 180_000;
        while (System.currentTimeMillis() < end) {
            if (PlatformUI.isWorkbenchRunning()) {
                IWorkbench workbench = PlatformUI.getWorkbench();
                Display display = workbench.getDisplay();
                boolean[] up = new boolean[1];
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

    private int runTests(PrintWriter out) throws Exception {
        Bundle host = FrameworkUtil.getBundle(InHostTestRunner.class);
        Bundle fragment = findFragment(host);
        Pattern include = Pattern.compile(System.getProperty("voiceartisan.tests.include", ".*"));
        List<String> classNames = testClassNames(fragment);
        List<DiscoverySelector> selectors = new ArrayList<>();
        for (String name : classNames) {
            if (include.matcher(name).matches()) {
                selectors.add(DiscoverySelectors.selectClass(host.loadClass(name)));
            }
        }
        out.println("In-host tests: " + selectors.size() + " test classes of " + fragment.getSymbolicName()
                + " " + fragment.getVersion() + " in host " + host.getSymbolicName() + " " + host.getVersion()
                + " (state " + stateName(host.getState()) + ")");

        // The JUnit jars sit on the host bundle's class path (through this fragment): no ServiceLoader
        // look-ups across bundles, the engine is given by hand.
        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(InHostTestRunner.class.getClassLoader());
        try {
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
            launcher.execute(request, summaryListener, new Printer(out));

            TestExecutionSummary summary = summaryListener.getSummary();
            out.println();
            if (!summary.getFailures().isEmpty()) {
                out.println("FAILURES:");
                summary.printFailuresTo(out, 60);
                out.println();
            }
            summary.printTo(out);
            long failed = summary.getTotalFailureCount();
            long skipped = summary.getTestsSkippedCount() + summary.getTestsAbortedCount();
            out.println(summary.getTestsSucceededCount() + " passed, " + failed + " failed, " + skipped + " skipped");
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
        Enumeration<URL> entries = fragment.findEntries("/com", "*.class", true);
        if (entries != null) {
            for (URL url : Collections.list(entries)) {
                String path = url.getPath();
                path = path.substring(path.indexOf("/com/") + 1, path.length() - ".class".length());
                if (path.contains("$")) {
                    continue;
                }
                String name = path.replace('/', '.');
                if (name.endsWith("Test") || name.endsWith("Tests")) {
                    names.add(name);
                }
            }
        }
        Collections.sort(names);
        return names;
    }

    private static void writeResults(String text) {
        String file = System.getProperty("voiceartisan.tests.results",
                new File(System.getProperty("user.dir"), "voiceartisan-test-results.txt").getPath());
        try {
            File f = new File(file);
            if (f.getParentFile() != null) {
                f.getParentFile().mkdirs();
            }
            Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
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

    /** Prints each test as it ends. */
    private static final class Printer implements TestExecutionListener {
        private final PrintWriter out;

        Printer(PrintWriter out) {
            this.out = out;
        }

        @Override
        public void executionSkipped(TestIdentifier id, String reason) {
            out.println("[SKIP] " + name(id) + (reason == null ? "" : " (" + reason + ")"));
        }

        @Override
        public void executionFinished(TestIdentifier id, TestExecutionResult result) {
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
            return simple.isEmpty() || simple.equals(id.getDisplayName()) ? id.getDisplayName()
                    : simple + "." + id.getDisplayName();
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
