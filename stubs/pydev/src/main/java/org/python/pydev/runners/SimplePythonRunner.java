/*
 * Stand-in for PyDev's org.python.pydev.runners.SimplePythonRunner (PyDev is not served by
 * any registry). Only the member VoiceArtisan calls: it runs a real process, the given
 * interpreter with a script and its arguments, and returns what it printed.
 */
package org.python.pydev.runners;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.python.pydev.plugin.PydevPlugin;
import org.python.pydev.shared_core.structure.Tuple;

/**
 * Runs a Python script with a given interpreter and collects its output.
 */
public class SimplePythonRunner {

    /**
     * Environment variable given to the child process: the interpreter executable exactly
     * as it was asked for, so that {@code interpreterInfo.py} reports the executable the
     * user configured even when it is a launcher that starts another program.
     */
    public static final String INTERPRETER_ENV = "PYDEV_INTERPRETER_EXECUTABLE";

    /** Creates a runner. */
    public SimplePythonRunner() {
    }

    /**
     * Runs {@code interpreter script args...} and waits for it to end.
     *
     * @param interpreter the interpreter executable
     * @param script the script to run (absolute path)
     * @param args the script's arguments, or null
     * @param workingDir the working folder, or null: then the project's location if a
     *            project is given, else the script's folder
     * @param project the project the run is for, or null
     * @param monitor progress monitor, may be null; cancelling it kills the process
     * @param encoding the encoding of the process's output (also given to Python as
     *            PYTHONIOENCODING), or null for UTF-8
     * @return o1 = standard output, o2 = standard error
     * @throws CoreException if the process cannot be started, is cancelled or interrupted
     */
    public Tuple<String, String> runAndGetOutputWithInterpreter(String interpreter,
        String script, String[] args, File workingDir, IProject project,
        IProgressMonitor monitor, String encoding) throws CoreException {

        IProgressMonitor mon = monitor == null ? new NullProgressMonitor() : monitor;
        Charset charset = encoding == null ? StandardCharsets.UTF_8 : Charset.forName(encoding);

        List<String> cmd = new ArrayList<String>();
        cmd.add(interpreter);
        cmd.add(script);
        if (args != null) {
            for (String a : args) {
                cmd.add(a);
            }
        }

        File dir = workingDir;
        if (dir == null && project != null) {
            IPath location = project.getLocation();
            if (location != null) {
                dir = location.toFile();
            }
        }
        if (dir == null && script != null) {
            dir = new File(script).getAbsoluteFile().getParentFile();
        }

        ProcessBuilder pb = new ProcessBuilder(cmd);
        if (dir != null && dir.isDirectory()) {
            pb.directory(dir);
        }
        Map<String, String> env = pb.environment();
        env.put(INTERPRETER_ENV, interpreter);
        env.put("PYTHONIOENCODING", charset.name());

        mon.beginTask("Running " + script, IProgressMonitor.UNKNOWN);
        Process process;
        try {
            process = pb.start();
        } catch (IOException e) {
            mon.done();
            throw new CoreException(new Status(IStatus.ERROR, PydevPlugin.PLUGIN_ID,
                "Unable to run " + String.join(" ", cmd) + ": " + e.getMessage(), e));
        }
        try {
            process.getOutputStream().close();
        } catch (IOException e) {
            // The process does not read its input; nothing to do.
        }

        StreamGobbler out = new StreamGobbler(process.getInputStream());
        StreamGobbler err = new StreamGobbler(process.getErrorStream());
        out.start();
        err.start();
        try {
            while (!process.waitFor(100, TimeUnit.MILLISECONDS)) {
                if (mon.isCanceled()) {
                    process.destroyForcibly();
                    throw new CoreException(new Status(IStatus.CANCEL, PydevPlugin.PLUGIN_ID,
                        "Cancelled: " + String.join(" ", cmd)));
                }
            }
            out.join();
            err.join();
        } catch (InterruptedException e) {
            process.destroyForcibly();
            Thread.currentThread().interrupt();
            throw new CoreException(new Status(IStatus.ERROR, PydevPlugin.PLUGIN_ID,
                "Interrupted while running " + String.join(" ", cmd), e));
        } finally {
            mon.done();
        }
        return new Tuple<String, String>(out.text(charset), err.text(charset));
    }

    /** Reads a stream to its end in its own thread. */
    private static final class StreamGobbler extends Thread {

        private final InputStream in;

        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        StreamGobbler(InputStream in) {
            super("SimplePythonRunner output reader");
            setDaemon(true);
            this.in = in;
        }

        @Override
        public void run() {
            byte[] buf = new byte[8192];
            try {
                int n;
                while ((n = in.read(buf)) != -1) {
                    synchronized (bytes) {
                        bytes.write(buf, 0, n);
                    }
                }
            } catch (IOException e) {
                // The stream was closed (process killed): keep what was read.
            }
        }

        String text(Charset charset) {
            synchronized (bytes) {
                return new String(bytes.toByteArray(), charset);
            }
        }
    }
}
