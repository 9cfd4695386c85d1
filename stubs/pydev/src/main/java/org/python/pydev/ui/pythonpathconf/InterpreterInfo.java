/*
 * Stand-in for PyDev's org.python.pydev.ui.pythonpathconf.InterpreterInfo (PyDev is not
 * served by any registry). Only the members VoiceArtisan calls, plus the text form the
 * stand-in's own pysrc/interpreterInfo.py prints and the interpreter list is stored in.
 */
package org.python.pydev.ui.pythonpathconf;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.python.pydev.core.IInterpreterInfo;
import org.python.pydev.plugin.PydevPlugin;

/**
 * A configured Python interpreter: name, executable, version, system Python path and the
 * environment variables to run it with.
 *
 * <p>Text form (one {@code key=value} per line; other lines are ignored):
 * <pre>
 * version=3.11
 * executable=/path/to/python
 * lib=/usr/lib/python3.11          (repeated, in path order)
 * name=My interpreter              (optional; defaults to the executable)
 * env=PYTHONHOME=/path             (optional, repeated)
 * </pre>
 * {@code pysrc/interpreterInfo.py} prints the first three keys; {@link #toString()} writes
 * all of them.
 */
public class InterpreterInfo implements IInterpreterInfo {

    private static final String KEY_VERSION = "version";
    private static final String KEY_EXECUTABLE = "executable";
    private static final String KEY_LIB = "lib";
    private static final String KEY_NAME = "name";
    private static final String KEY_ENV = "env";

    /** The system Python path; callers may change it in place. */
    public final List<String> libs = new ArrayList<String>();

    private final String version;

    private final String executable;

    private String name;

    private String[] envVariables;

    /**
     * @param version the Python version, e.g. "3.11"
     * @param exe the absolute path of the executable
     * @param libs the system Python path
     */
    public InterpreterInfo(String version, String exe, Collection<String> libs) {
        this.version = version;
        this.executable = exe;
        if (libs != null) {
            this.libs.addAll(libs);
        }
    }

    /**
     * Reads an interpreter from its text form (see the class comment): the output of
     * {@code interpreterInfo.py}, or a stored {@link #toString()}.
     *
     * @param received the text
     * @param askUserInOutPath whether the user may be asked which path entries to keep;
     *            the stand-in asks nothing and keeps all of them
     * @return the interpreter
     * @throws CoreException if the text names no executable or no version
     */
    public static InterpreterInfo fromString(String received, boolean askUserInOutPath)
        throws CoreException {
        if (received == null) {
            throw error("No interpreter information was received.");
        }
        String version = null;
        String exe = null;
        String name = null;
        List<String> libs = new ArrayList<String>();
        List<String> env = new ArrayList<String>();
        try (BufferedReader reader = new BufferedReader(new StringReader(received))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int eq = line.indexOf('=');
                if (eq <= 0) {
                    continue;
                }
                String key = line.substring(0, eq).trim();
                String value = line.substring(eq + 1);
                switch (key) {
                case KEY_VERSION:
                    version = value.trim();
                    break;
                case KEY_EXECUTABLE:
                    exe = value;
                    break;
                case KEY_LIB:
                    if (!value.isEmpty() && !libs.contains(value)) {
                        libs.add(value);
                    }
                    break;
                case KEY_NAME:
                    name = value;
                    break;
                case KEY_ENV:
                    env.add(value);
                    break;
                default:
                    // Lines of other kinds (e.g. messages of the interpreter) are skipped.
                    break;
                }
            }
        } catch (IOException e) {
            throw error("Unable to read the interpreter information: " + e.getMessage());
        }
        if (exe == null || exe.isEmpty()) {
            throw error("The interpreter information names no executable:\n" + received);
        }
        if (version == null || version.isEmpty()) {
            throw error("The interpreter information names no version:\n" + received);
        }
        InterpreterInfo info = new InterpreterInfo(version, exe, libs);
        info.name = name;
        if (!env.isEmpty()) {
            info.envVariables = env.toArray(new String[env.size()]);
        }
        return info;
    }

    private static CoreException error(String message) {
        return new CoreException(new Status(IStatus.ERROR, PydevPlugin.PLUGIN_ID, message));
    }

    @Override
    public String getName() {
        return name != null ? name : executable;
    }

    /**
     * @param name the name to configure the interpreter under
     */
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getExecutableOrJar() {
        return executable;
    }

    /**
     * @return the Python version the interpreter reported
     */
    public String getVersion() {
        return version;
    }

    @Override
    public List<String> getPythonPath() {
        return Collections.unmodifiableList(new ArrayList<String>(libs));
    }

    /**
     * @param env {@code NAME=value} pairs to run the interpreter with, or null
     */
    public void setEnvVariables(String[] env) {
        this.envVariables = env == null ? null : env.clone();
    }

    /**
     * @return the {@code NAME=value} pairs to run the interpreter with, or null
     */
    public String[] getEnvVariables() {
        return envVariables == null ? null : envVariables.clone();
    }

    /**
     * @return the text form that {@link #fromString(String, boolean)} reads back
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (name != null) {
            sb.append(KEY_NAME).append('=').append(name).append('\n');
        }
        sb.append(KEY_VERSION).append('=').append(version).append('\n');
        sb.append(KEY_EXECUTABLE).append('=').append(executable).append('\n');
        for (String lib : libs) {
            sb.append(KEY_LIB).append('=').append(lib).append('\n');
        }
        if (envVariables != null) {
            for (String e : envVariables) {
                sb.append(KEY_ENV).append('=').append(e).append('\n');
            }
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof InterpreterInfo)) {
            return false;
        }
        return toString().equals(obj.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
