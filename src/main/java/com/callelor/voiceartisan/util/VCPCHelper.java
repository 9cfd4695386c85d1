package com.callelor.voiceartisan.util;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanLogger;
import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.extensions.IVCEExtension;
import com.callelor.voiceartisan.launch.voiceclient.VoiceAppOnPCRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Copy;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.types.selectors.FilenameSelector;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.p2.metadata.IArtifactKey;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.dialogs.WorkbenchPreferenceNode;
import org.python.pydev.core.IInterpreterInfo;
import org.python.pydev.core.IPythonNature;
import org.python.pydev.core.MisconfigurationException;
import org.python.pydev.core.PythonNatureWithoutProjectException;
import org.python.pydev.editor.codecompletion.shell.AbstractShell;
import org.python.pydev.plugin.PydevPlugin;
import org.python.pydev.plugin.nature.PythonNature;
import org.python.pydev.runners.SimplePythonRunner;
import org.python.pydev.shared_core.io.FileUtils;
import org.python.pydev.shared_core.structure.Tuple;
import org.python.pydev.ui.interpreters.PythonInterpreterManager;
import org.python.pydev.ui.pythonpathconf.InterpreterInfo;

/**
 * A helper class for setting up interpreters and templates for VC and VCE.
 */
public final class VCPCHelper {

    /**
     * Interpreters named with this prefix are owned by this class and are recreated on every
     * setup.
     */
    private static final String VCE_PREFIX = "VCE";
    public static final String DEFAULT = Messages.VCPCHelper_defaultInterpreterToken;

    private static final String DEFAULT_PYTHON_VERSION = "3.0";

    private static final String MOCKCATALYST_FOLDER = "mockcatalyst";

    private static final String COMMON_FOLDER = "Common";

    private static final String MODULE_FOLDER = "Modules";

    private static final String VOICE_MODULE_PREFIX = "VoiceModule_";

    /**
     * The leading separator lets this be appended straight to a root folder path.
     */
    private static final String MGMT_FILES_RELATIVE_DIR = File.separator
        + COMMON_FOLDER + File.separator + "MgmtFiles";
    
    private static final String ADDONS_PLUGIN_ID = 
        "com.callelor.voiceartisan.addons";

    /**
     * Private constructor.
     */
    private VCPCHelper() {

    }

    /**
     * Executes the Callelor Voice Clients setup script to initialize the
     * msvcr*.dll c++ redist runtime libraries.
     * 
     * @param vcpcExtension
     *            - the VCPC extension object
     * @param monitor
     *            - a progress monitor object for displaying setup progress
     * @throws CoreException
     *             - if the values of the properties are not specified.
     */
    public static void executeVCPCSetup(IVCEExtension vcpcExtension,
        IProgressMonitor monitor) throws CoreException {

        // marker dat file
        String markerFile = "marker.dat";

        // Build the file object
        File executedMarker = new File(vcpcExtension.getInterpreterPath()
            + File.separator + markerFile);

        // If marker file does not exist, run the setup script and
        // create the marker file
        if (!executedMarker.exists()) {

            // Without setup.exe nothing runs and no marker is written, so the check is repeated on
            // every call.
            File msCPPLibFile =
                new File(vcpcExtension.getInterpreterPath() + File.separator
                    + "setup.exe");

            if (msCPPLibFile.exists()) {

                Runtime rt = Runtime.getRuntime();

                try {

                    monitor.subTask(Messages.VCPCHelper_setUpMSVC);

                    // The array form passes the canonical path as one argument even when it
                    // contains spaces.
                    Process process =
                        rt.exec(new String[] { msCPPLibFile.getCanonicalPath(), "/Q" });
                    
                    // Waiting ensures the marker is written only after setup.exe has ended. The
                    // exit value is not read, so the marker is written whatever the result, and
                    // setup then does not run again for this folder while the marker exists.
                    process.waitFor();
                    
                    // create marker file
                    executedMarker.createNewFile();

                } catch (IOException e) {
                    throw VoiceArtisanPlugin.createCoreException(e, e
                        .getMessage());
                } catch (InterruptedException e) {
                    throw VoiceArtisanPlugin.createCoreException(e, e
                        .getMessage());
                } catch (SecurityException e) {
                    throw VoiceArtisanPlugin.createCoreException(e, e
                        .getMessage());
                }

            }
        }

    }

    /**
     * Get the name of the default VC client.
     * 
     * @return default VC client name
     */
    public static String getDefaultVCName() {
        // The first interpreter in PyDev order whose executable folder is a valid voice path wins.
        // "" is returned when there is none.
        IInterpreterInfo[] installedInterpreters =
            PydevPlugin.getPythonInterpreterManager(true)
                .getInterpreterInfos();
        for (IInterpreterInfo interpreter : installedInterpreters) {

            String executable = interpreter.getExecutableOrJar();
            File exeFile = new File(executable);
            File parentDir = exeFile.getParentFile();
            String parentDirString = parentDir.getAbsolutePath();
            if (VoiceAppOnPCRunner.validCallelorVoicePath(parentDirString)) {
                return interpreter.getName();
            }
        }
        return "";
    }

    /**
     * Get the VC client path of the default VC client.
     * 
     * @return default VC client path
     */
    public static String getDefaultVCPath() {
        String defaultVCName = getDefaultVCName();
        return getInterpreterPath(defaultVCName);
    }

    /**
     * Gets a list of VCPC extensions.
     * 
     * @return a list of VCPC extensions
     * @throws CoreException
     *             - if the values of the properties are not specified
     */
    public static List<IVCEExtension> getExtensions() throws CoreException {

        // A mutable list is returned because performInstall and performUninstall add and remove
        // entries.
        List<IVCEExtension> vcpcExtensions = new LinkedList<IVCEExtension>();

        try {

            IExtensionRegistry registry = Platform.getExtensionRegistry();

            IConfigurationElement[] configs =
                registry
                    .getConfigurationElementsFor("com.callelor.vocollectvoice");

            for (IConfigurationElement config : configs) {
                // Contributions that do not implement IVCEExtension are ignored.
                Object createdObject = config.createExecutableExtension("class");
                if (createdObject instanceof IVCEExtension) {
                    vcpcExtensions.add((IVCEExtension) createdObject);
                }
            }
        } catch (Exception ex) {
            // Any single failure aborts the whole lookup.
            throw VoiceArtisanPlugin.createCoreException(ex, ex.getMessage());
        }

        // The versions are compared as text, so "10.0" sorts before "9.0".
        Collections.sort(vcpcExtensions, new Comparator<IVCEExtension>() {
            @Override
            public int compare(IVCEExtension ext1, IVCEExtension ext2) {
                return ext1.getVCPCVersion().compareTo(ext2.getVCPCVersion());
            }
        });

        return vcpcExtensions;
    }

    /**
     * Returns VCE path for an VCE interpreter name.
     * 
     * @param interpreterName
     *            - name of the interpreter
     * @return the path to VCE installation
     */
    public static String getInterpreterPath(String interpreterName) {

        List<IInterpreterInfo> interpreters = getInstalledInterpreters();

        // In case of default interpreter use the default VC path
        if (DEFAULT.equals(interpreterName)) {
            // The DEFAULT token resolves to the folder of the default VC interpreter.
            return getDefaultVCPath();
        } else {

            for (IInterpreterInfo interpreter : interpreters) {
                if (!interpreter.getName().equals(interpreterName)) {
                    continue;
                } else {
                    File exe = new File(interpreter.getExecutableOrJar());
                    // The interpreter path is the folder holding its executable. "" is returned
                    // below when no name matches exactly.
                    return exe.getParent();
                }
            }
        }

        return "";
    }

    /**
     * Returns IInterpreterInfo for an VCE interpreter name.
     * 
     * @param interpreterName
     *            - name of the interpreter
     * @return the interpreter info, or null if not found
     */
    public static IInterpreterInfo getInterpreter(String interpreterName) {

        List<IInterpreterInfo> interpreters = getInstalledInterpreters();

        for (IInterpreterInfo interpreter : interpreters) {
            if (!interpreter.getName().equals(interpreterName)) {
                continue;
            } else {
                return interpreter;
            }
        }

        return null;
    }

    /**
     * Returns the name of the project's default interpreter.
     * 
     * @param projectName
     *            - the name of the project
     * @return the name of the project default interpreter
     */
    public static String getProjectDefaultInterpreter(String projectName) {

        // Empty names, invalid interpreter folders and PyDev configuration errors all fall back to
        // DEFAULT.
        if (projectName == null || projectName.length() == 0) {
            return DEFAULT;
        }

        IProject project =
            ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);

        if (project == null) {
            return DEFAULT;
        }

        try {
            String interpreterName =
                PythonNature.getPythonNature(project).getProjectInterpreter()
                    .getName();
            String interpreterPath = getInterpreterPath(interpreterName);
            // Only an interpreter whose folder is a valid voice path is accepted.
            if (VoiceAppOnPCRunner.validCallelorVoicePath(interpreterPath)) {
                return interpreterName;
            }
            VoiceArtisanLogger
                .logInfo("The interpreter configured in project property is not a valid VCPC, so switching to default value");
            return DEFAULT;
        } catch (MisconfigurationException e) {
            VoiceArtisanLogger.logInfo(e.getMessage());
        } catch (PythonNatureWithoutProjectException e) {
            VoiceArtisanLogger.logInfo(e.getMessage());
        }
        return DEFAULT;
    }

    /**
     * @param artifactKey
     *            the install artifact
     * @throws CoreException
     *             if unable to perform install
     */
    public static void performInstall(IArtifactKey artifactKey)
            throws CoreException {

        // Get the plugin Id.
        String pluginId = artifactKey.getId();

        // Convert the plugin Id to extension object.
        IVCEExtension mockedExtension = new InstalledVCEExtension(artifactKey, pluginId);

        // After virtual extension has been created obtain a list of all the
        // existing extensions.
        List<IVCEExtension> extensions = getExtensions();

        // Initialize the target that needs to be uninstalled to nil.
        IVCEExtension targetExtension = null;

        // Iterate over all the extensions to determine which one to uninstall.
        for (IVCEExtension extension : extensions) {

            // Get the extension version.
            String extensionVersion = extension.getVCPCVersion();

            // If the plugin id contains the extension version then stage it
            // for removal.
            if (pluginId.contains(extensionVersion)) {
                // Save a reference to the target.
                targetExtension = extension;
            }
        }

        // If a target was found then remove it from the extensions list.
        if (targetExtension != null) {

            // The last sorted extension whose version text appears anywhere in the plugin id is
            // replaced. A version "4.1" also matches an id containing "4.1.0".
            extensions.remove(targetExtension);
        }
        // The new extension goes after the sorted ones. The null manual path below keeps any
        // existing VoiceCatalyst interpreter, and the interpreters are rebuilt before the C++
        // runtime setup runs.
        extensions.add(mockedExtension);

        // Setup interpreter info.
        setupInterpreters(extensions, null, new NullProgressMonitor());

        // Execute pre-requisite setup (ms c++ dlls) for VC
        executeVCPCSetup(mockedExtension, new NullProgressMonitor());
    }

    /**
     * @param artifactKey
     *            the uninstall artifact
     * @throws CoreException
     *             if unable to perform uninstallation
     */
    public static void performUninstall(IArtifactKey artifactKey)
            throws CoreException {

        // Get the plugin Id.
        String pluginId = artifactKey.getId();

        // Initialize the target that needs to be uninstalled to nil.
        IVCEExtension targetExtension = null;

        // Obtain a list of all the existing extensions.
        List<IVCEExtension> extensions = getExtensions();

        // Iterate over all the extensions to determine which one to uninstall.
        for (IVCEExtension extension : extensions) {

            // Get the extension version.
            String extensionVersion = extension.getVCPCVersion();

            // If the plugin id contains the extension version then stage it
            // for removal.
            if (pluginId.contains(extensionVersion)) {
                // Save a reference to the target.
                targetExtension = extension;

            }
        }

        // If nothing matched, removing null leaves the list unchanged, and the interpreters are
        // still rebuilt.
        extensions.remove(targetExtension);

        // Setup the interpreter list.
        setupInterpreters(extensions, null, new NullProgressMonitor());
    }

    /**
     * Method set up the Voice interpreters.
     * 
     * @param vcpcExtensions
     *            list of eclipse extension IDs
     * @param manualVCPath
     *            path to manual VC
     * @param monitor
     *            - progress monitor object to display the progress
     * @throws CoreException
     *             - if the extensions are not specified
     */
    public static void setupInterpreters(List<IVCEExtension> vcpcExtensions,
        String manualVCPath, IProgressMonitor monitor) throws CoreException {
        // Get the currently installed VCPC's
        List<IInterpreterInfo> oldInterpreters = null;
        try {
            oldInterpreters = getInstalledInterpreters();

        } catch (Exception ex) {
            throw VoiceArtisanPlugin.createCoreException(ex,
                Messages.VCPCHelper_interpreterListError);
        }

        // Initialize the new list of interpreters.
        List<IInterpreterInfo> newInterpreters =
            new LinkedList<IInterpreterInfo>();

        // Iterate over the list of old interpreters.
        for (IInterpreterInfo validInterpreter : oldInterpreters) {

            // By default we will add all interpreters that were installed from
            // eclipse.
            boolean addInfo = true;

            // Skip VCE interpreters, and the manual VC interpreter when a
            // manual path is given; they are recreated below.
            if ((validInterpreter.getName().startsWith(VCE_PREFIX))
                || ((validInterpreter.getName()
                    .startsWith("VoiceCatalyst") && (manualVCPath != null)))) {
                // VCE-prefixed interpreters are always dropped and recreated from the extension
                // list. VoiceCatalyst ones are dropped only when a manual path is given, because a
                // new one is created from that path below.
                addInfo = false;
            }

            if (addInfo) {
                newInterpreters.add(validInterpreter);
            }
        }

        // Create a Python interpreter info for external voice client
        try {
        // A failure here is only logged, so the extension interpreters are still set up.
        if (VoiceAppOnPCRunner.validCallelorVoicePath(manualVCPath)) {

            newInterpreters.add(createInterpreter(
                "VoiceCatalyst", manualVCPath, null));
        } }
        catch (Exception ex) {
            VoiceArtisanLogger.logError(
                "Interpreter creation for manually installed voice client failed", ex);
        }

        // Now add interpreters from the contributed extensions.
        for (IVCEExtension vcpcExtension : vcpcExtensions) {
            // Each extension is created on its own, so one failure is logged and the rest still
            // get interpreters. The "VCE <version>" name must match what areInterpretersConfigured
            // looks for.
            try {

                IInterpreterInfo interpreterInfo =
                    createInterpreter(VCE_PREFIX + " "
                        + vcpcExtension.getVCPCVersion(),
                        vcpcExtension.getInterpreterPath(),
                        vcpcExtension.getVCPCVersion());

                newInterpreters.add(interpreterInfo);

            } catch (Exception ex) {
                VoiceArtisanLogger
                    .logError("Interpreter creation for VCPC "
                        + vcpcExtension.getVCPCVersion() + " failed", ex);
            }
        }

        // The code treats index 0 as the default interpreter. If the old list starts with "VCE
        // 4.0" and the rebuilt list is [Py3, VCE 4.0], the entry is moved back to index 0 so the
        // default is kept. The index stays -1 when the old default was not rebuilt, and the order
        // is left alone.
        int index = -1;

        // Only of there are original interpreters.
        if (oldInterpreters.size() > 0) {
            // Iterate over the list of interpreters.
            for (IInterpreterInfo validInterpreter : newInterpreters) {

                // If the original default interpreter exists in the newly
                // created
                // interpreter list then remember the index of the default
                // interpreter
                if (oldInterpreters.get(0).getName()
                    .equals(validInterpreter.getName())) {
                    // If several entries share the name, the last one found wins.
                    index = newInterpreters.indexOf(validInterpreter);
                }
            }

            // As long as the index of the default interpreter was memorized
            if (index != -1) {

                // Get the default interpreter info obtained during the rebuild
                IInterpreterInfo defaultInterpreter =
                    newInterpreters.get(index);

                // Remove it from its current position in the list.
                newInterpreters.remove(index);

                // Make it default interpreter once again.
                newInterpreters.add(0, defaultInterpreter);
            }
        }

        // Now update the PyDev interpreters.
        try {
        setInterpreters(newInterpreters, monitor);
        }
        catch (Exception ex) {
            throw VoiceArtisanPlugin
                .createCoreException(ex, Messages.VCPCHelper_interpreterSetupError);
        }
    }

    /**
     * Method set up the Voice templates.
     * 
     * @param vcpcExtensions
     *            list of eclipse extension IDs
     * @param sourceVCPath
     *            - the VC path to copy the templates from
     * @throws CoreException
     *             - if the value of the property is not set
     */
    public static void
            setupTemplates(List<IVCEExtension> vcpcExtensions, String sourceVCPath)
                    throws CoreException {

        // No valid voice source path specified
        if (!VoiceAppOnPCRunner.validCallelorVoicePath(sourceVCPath)) {
            // An invalid source path only logs a warning. Nothing is thrown and no template is
            // copied.
            VoiceArtisanLogger
                .logWarning("Template copy failed, No valid Callelor Voice source path specified");
            return;
        }

        for (IVCEExtension vcpcExtension : vcpcExtensions) {
            setupTemplate(sourceVCPath, vcpcExtension);
        }

    }

    /**
     * Copies templates from one location to the template directory.
     * 
     * @param vcManualMgmtDir
     *            - the vc directory that contains the templates.
     * @param vcPluginMgmtDir
     *            - the template directory to copy the templates to.
     */
    private static void copyTemplates(String vcManualMgmtDir,
        String vcPluginMgmtDir) {
        // Assemble a list of file name
        // selectors
        FilenameSelector[] fsTemplates =
            new FilenameSelector[] { new FilenameSelector(),
                new FilenameSelector(), new FilenameSelector() };

        // An Ant task needs an owning Project before execute can run outside a build file.
        Project project = new Project();
        project.setName("CopyTemplates");

        Copy copy = new Copy();
        copy.setProject(project);

        copy.setTodir(new File(vcPluginMgmtDir));

        // Overwrite existing files.
        copy.setOverwrite(true);

        // "*.*" matches only names that contain a dot, so files without an extension are not
        // copied. The oper and team trees keep their relative layout under the target.
        fsTemplates[0].setName("oper/**/*.*");
        fsTemplates[1].setName("team/**/*.*");

        FileSet fileSet = new FileSet();
        fileSet.setDir(new File(vcManualMgmtDir));
        fileSet.add(fsTemplates[0]);
        copy.add(fileSet);

        fileSet = new FileSet();
        fileSet.setDir(new File(vcManualMgmtDir));
        fileSet.add(fsTemplates[1]);
        copy.add(fileSet);

        copy.execute();
    }

    /**
     * Create the interpreter with the specified name and specified paths using
     * VCPC version.
     * 
     * @param name
     *            the name of the interpreter
     * @param path
     *            the paths to use for python path
     * @param pluginVersion
     *            - version number of the plugin
     * @return IInterpreterInfo corresponding to the paths passed.
     * @throws CoreException
     *             - if the interpreter cannot be created
     */
    private static IInterpreterInfo
            createInterpreter(String name, String path, String pluginVersion)
                    throws CoreException {

        File interpreterLocation = new File(path);
        
        // Get the the python path.
        String[] pythonInterpreter =
            interpreterLocation.list(new FilenameFilter() {

                // The match ignores case, and File.list gives no defined order, so with several
                // python*.exe files the one used is not fixed. The folder must hold at least one,
                // because the first result is indexed below.
                @Override
                public boolean accept(File dir, String fileName) {

                    // If the file matches python*.exe then return it
                    if (fileName.toLowerCase().startsWith("python")
                        && fileName.toLowerCase().endsWith(".exe")) {
                        return true;
                    } else {
                        return false;
                    }
                }

            });

        // Python path order is the Lib folder, then the matching mock client, then the addon
        // python subfolders.
        List<String> libs = new ArrayList<String>();

        // Add the base library path.
        libs.add(interpreterLocation.getAbsolutePath() + File.separator + "Lib");

        // If a plug in version number is specified obtain mock client
        // path for that version number (from the addons)
        // and add it with the other libs
        if (pluginVersion != null && pluginVersion.length() > 0) {
            String mockClientLib = getMockClient(getAddonsPath(), pluginVersion);
            if (mockClientLib.length() > 0) {
                libs.add(mockClientLib);
            }
        }
        
        // append additional library from the addons folder
        libs.addAll(appendAddtionalLibs(getAddonsPath()));

        // Generate the python executable path.
        String exePath =
            interpreterLocation.getAbsolutePath() + File.separator
                + pythonInterpreter[0];

        InterpreterInfo interpreterInfo = null;

        try {
            File script = null;

            // PyDev's interpreterInfo.py is run with the chosen executable to learn the
            // interpreter details.
            script = PydevPlugin.getScriptWithinPySrc("interpreterInfo.py");

            SimplePythonRunner runner = new SimplePythonRunner();
            Tuple<String, String> outTup =
                runner.runAndGetOutputWithInterpreter(exePath, FileUtils
                    .getFileAbsolutePath(script), null, null, null,
                    new NullProgressMonitor(), "UTF-8");

            if (outTup.o1 == null || outTup.o1.trim().length() == 0) {

                // runAndGetOutputWithInterpreter throws exceptions in error
                // scenario.
            }

            interpreterInfo = InterpreterInfo.fromString(outTup.o1, false);

        } catch (CoreException ex) {

            // If the script fails, a bare info with version "3.0" is built from the computed
            // libraries, so an interpreter is still returned.
            VoiceArtisanPlugin.getDefault().reportError(
                VCPCHelper.class.getName(), ex.getMessage(), ex);

            // The text below will be internal so no externalization needed.
            interpreterInfo =
                new InterpreterInfo("3.0", exePath, libs);
        }

        // Trouble seems to be happening with the add all of the
        // InterpreterInfo
        // Unable to add all of the libraries necessary in a single sweep
        // We will remove all existing libs then add the compiled list
        interpreterInfo.libs.removeAll(interpreterInfo.libs);
        // On both paths the libraries end up exactly equal to the computed list, whatever the
        // script reported.
        interpreterInfo.libs.addAll(libs);

        // Set the PYTHONHOME environment variable for the interpreter
        String[] env = new String[1];
        // PYTHONHOME is the only environment variable set and points at the interpreter folder.
        env[0] = "PYTHONHOME=" + interpreterLocation.getAbsolutePath();

        // return the interpreter set.
        interpreterInfo.setEnvVariables(env);
        // The name is set last, so it replaces any name parsed from the script output.
        interpreterInfo.setName(name);
        return interpreterInfo;
    }

    /**
     * Obtains the recognized interpreter list from the preference manager that
     * pydev keeps.
     * 
     * @return The list of valid interpreter infos that are installed using
     *         eclipse.
     */
    private static List<IInterpreterInfo> getInstalledInterpreters() {

        // A fresh list is returned, so callers may change it without affecting PyDev's array.
        List<IInterpreterInfo> interpreters = new ArrayList<IInterpreterInfo>();

        IInterpreterInfo[] installedInterpreters =
            PydevPlugin.getPythonInterpreterManager(true)
                .getInterpreterInfos();

        interpreters.addAll(Arrays.asList(installedInterpreters));

        return interpreters;
    }

    /**
     * Add additional libraries to the python path spec.
     * 
     * @param path
     *            - path to addons folder
     * @return additional libraries to add to python path
     */
    public static List<String> appendAddtionalLibs(String path) {

        List<String> returnList = new ArrayList<String>();

        File mockClientBase = new File(path + File.separator + "python");

        // Create a file filter to obtain the sub folders.
        File[] subFolders = mockClientBase.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });

        // Iterate over the folders in reverse order.
        for (int index = subFolders.length - 1; index >= 0; index--) {
            try {
                // Folders come back in reverse of listFiles order, and a folder whose canonical
                // path fails is left out.
                returnList.add(subFolders[index].getCanonicalPath());
            } catch (IOException ioe) {
                // Skip folders whose path cannot be resolved
            }
        }   
            
        return returnList;
    }

    /**
     * Get mock client that is not higher than the current plugin version.
     * 
     * @param path
     *            - path to addons folder
     * @param pluginVersion
     *            - version for the plugin that is being installed.
     * @return path to the highest mock client not greater than the plugin
     *         version, or an empty string if none is found
     */
    public static String getMockClient(String path, String pluginVersion) {

        File mockClientBase =
            new File(path + File.separator + MOCKCATALYST_FOLDER);

        // Create a file filter to obtain the version folders.
        File[] subFolders = mockClientBase.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });

        Integer intPluginVersion = -1;

        try {

            // Dots are stripped and the remaining digits are read as one integer, so "4.1.0"
            // becomes 410. A version that does not parse returns "", and no mock client is added.
            intPluginVersion =
                Integer.parseInt(pluginVersion.replace(".", ""));
        } catch (Exception e) {
            return "";
        }

        // Initialize the folder to have an integer version of -1
        Integer intFolder = -1;

        // Sort the sub folders, if they don't match the appropriate format
        // them will be sorted to the top of the list and ignored in the
        // comparison.
        Arrays.sort(subFolders);

        // Iterate over the folders from highest to lowest value.
        for (int index = (subFolders.length - 1); index >= 0; index--) {

            // Get a reference to the current folder.
            File subFolder = subFolders[index];

            // File sorts by path text, so walking from the end visits the lexicographically
            // greatest names first, and the first parsed value not above the plugin version is
            // returned. With folders 3.0.0, 4.0.2 and 4.2.0 and plugin 4.1.0 (410), 4.2.0 (420) is
            // passed over and 4.0.2 (402) is returned.
            String subFolderName = subFolder.getName();

            // Only names of this dotted form are parsed. Any other folder is skipped, as is one
            // whose number or canonical path cannot be obtained.
            if (subFolderName.matches("[0-9]*\\.[0-9*]\\.[0-9]*")) {

                try {

                    // Try to parse an integer from a string that formatted like
                    // so: 4.0.0 (and it really should).
                    intFolder =
                        Integer.parseInt(subFolder.getName().replace(".", ""));

                    // As long as the integer parsed properly and is not greater
                    // than the plugin version being installed return the
                    // highest version having that criteria that exists in
                    // the addons folder.
                    if (intFolder <= intPluginVersion) {

                        return subFolder.getCanonicalPath();
                    }
                } catch (Exception e) {
                    // Skip folders that cannot be parsed or resolved
                }
            }
        }

        return "";

    }

    /**
     * @param validInterpreters
     *            - Setup the interpreters list in the Pydev preferences
     * @param monitor
     *            - progress monitor object to display progress
     */
    private static void setInterpreters(
        List<IInterpreterInfo> validInterpreters, IProgressMonitor monitor) {

        // Shells of the interpreters installed now are stopped before their entries are replaced.
        List<IInterpreterInfo> interpreterList = getInstalledInterpreters();

        for (IInterpreterInfo interpreter : interpreterList) {
            AbstractShell.stopServerShell(interpreter, AbstractShell
                .getShellId());
        }

        PythonInterpreterManager manager =
            (PythonInterpreterManager) PydevPlugin
                .getPythonInterpreterManager(true);
        // setInfos replaces the whole PyDev list and keeps the given order, so index 0 stays the
        // default.
        manager.setInfos(validInterpreters
            .toArray(new IInterpreterInfo[validInterpreters.size()]),
            new HashSet<String>(), monitor);

        PreferenceManager pm = PlatformUI.getWorkbench().getPreferenceManager();

        IPreferenceNode node =
            pm
                .find("org.python.pydev.prefs/org.python.pydev.ui.pythonpathconf.interpreterPreferencesPageGeneral/org.python.pydev.ui.pythonpathconf.interpreterPreferencesPagePython");
        // Dropping the cached page makes the preference page show the new list the next time it is
        // opened.
        WorkbenchPreferenceNode wpNode = (WorkbenchPreferenceNode) node;
        // Clear the node's page so that it is recreated from scratch
        // the next time it is shown.
        wpNode.setPage(null);

    }

    /**
     * @param sourceVCPath
     *            - the VC path to copy the templates from
     * @param vcpcExtension
     *            - the extension for VCPC
     * @throws CoreException
     *             - if a valid VC source path was not specified.
     */
    private static void setupTemplate(String sourceVCPath,
        IVCEExtension vcpcExtension) throws CoreException {

        // No valid Callelor Voice source path specified
        if (!VoiceAppOnPCRunner.validCallelorVoicePath(sourceVCPath)) {
            VoiceArtisanLogger
                .logWarning("Template copy failed. No valid Callelor Voice source path specified");

            return;
        }

        if (sourceVCPath != null && sourceVCPath.length() > 0) {
            String status;
            // The source path gets the MgmtFiles suffix directly, because the constant already
            // starts with a separator.
            String vcManualMgmtDir =
                sourceVCPath + MGMT_FILES_RELATIVE_DIR;
            String vcPluginMgmtDir;

            try {
                vcPluginMgmtDir =
                    vcpcExtension.getInterpreterPath() + MGMT_FILES_RELATIVE_DIR;
            } catch (CoreException e) {
                throw VoiceArtisanPlugin.createCoreException(e, e.getMessage());
            }

            //Copy templates from VC into VCE directory
            copyTemplates(vcManualMgmtDir, vcPluginMgmtDir);

            status =
                MessageFormat.format(Messages.VCPCHelper_templateCopySuccess,
                    sourceVCPath, vcpcExtension.getInterpreterPath());

            IStatus s =
                new Status(Status.OK,
                    "com.callelor.voiceartisan", status);
            VoiceArtisanLogger.log(s);

        } else {
            throw VoiceArtisanPlugin
                .createWarningException(Messages.VCPCHelper_templateCopyError);
        }
    }

    /**
     * Gets the mockCatalyst path for a given project.
     * 
     * @param project
     *            - the project that we are looking for mockcatalyst info
     * @return - path to mockCatalyst
     */
    public static String getMockCatalyst(IProject project) {

        // project must not be null. The name may be the DEFAULT token, and the first mockcatalyst
        // entry on the matching interpreter's path is returned, or null if there is none.
        String name = getProjectDefaultInterpreter(project.getName());
        List<IInterpreterInfo> interpreters = getInstalledInterpreters();

        for (IInterpreterInfo interpreter : interpreters) {
            if (interpreter.getName().equals(name)) {

                List<String> paths = interpreter.getPythonPath();
                for (String path : paths) {
                    if (path.contains(MOCKCATALYST_FOLDER)) {
                        return path;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Reads the version info property value specific to the given property.
     * 
     * @param project
     *            - the project for which the version info property is reqd.
     * @param property
     *            - the name of the property
     * @return property value
     * @throws CoreException
     *             - MisconfigurationException and PythonNatureWithoutProject
     *             exceptions are embedded in this exceptions
     */
    public static String getVersionInfoProperty(IProject project,
        String property) throws CoreException {

        String propertyValue = null;
        IPythonNature projectNature =
            (IPythonNature) project
                .getNature("org.python.pydev.pythonNature");

        try {
            String projectInterpreter =
                projectNature.getProjectInterpreter().getName();

            String interpreterPath = getInterpreterPath(projectInterpreter);

            if (VoiceAppOnPCRunner.validCallelorVoicePath(interpreterPath)) {

                String metaInfoPathName =
                    interpreterPath + File.separator
                        + "VersionInformation.txt";

                Properties properties = new Properties();
                // Properties.load from a byte stream reads the file as ISO 8859-1.
                properties.load(new FileInputStream(metaInfoPathName));

                propertyValue = properties.getProperty(property);
            }

            // The result is null when the interpreter folder is not a valid voice path or the key
            // is absent.
            return propertyValue;
        } catch (MisconfigurationException e) {

            // wrap this into VoiceArtisanPlugin failure exception and send the
            // original message
            throw VoiceArtisanPlugin.createCoreException(e
                .getLocalizedMessage());
        } catch (PythonNatureWithoutProjectException e) {

            // wrap this into VoiceArtisanPlugin failure exception and send the
            // original message
            throw VoiceArtisanPlugin.createCoreException(e
                .getLocalizedMessage());
        } catch (FileNotFoundException e) {

            // wrap this into VoiceArtisanPlugin failure exception and send the
            // original message
            throw VoiceArtisanPlugin.createCoreException(e
                .getLocalizedMessage());
        } catch (IOException e) {

            // wrap this into VoiceArtisanPlugin failure exception and send the
            // original message
            throw VoiceArtisanPlugin.createCoreException(e
                .getLocalizedMessage());
        }
    }

    /**
     * Determines if a project is a valid VCE project from its interpreter.
     * 
     * @param project
     *            - the Voice Test project to be checked
     * @return - result of the test
     * @throws CoreException
     *             - CoreExceptions for Misconfiguration and Nature
     */
    public static boolean isValidVCE(IProject project) throws CoreException {

        // Closed or missing projects return false before their nature is read.
        if (!project.isAccessible()) {
            return false;
        }
        boolean validVCE = true;

        IPythonNature projectNature =
            (IPythonNature) project
                .getNature("org.python.pydev.pythonNature");

        try {
            String projectInterpreter =
                projectNature.getProjectInterpreter().getName();

            String interpreterPath = getInterpreterPath(projectInterpreter);

            validVCE = VoiceAppOnPCRunner.validCallelorVoicePath(interpreterPath);

        } catch (MisconfigurationException e) {

            // wrap this into VoiceArtisanPlugin failure exception and send the
            // original message
            throw VoiceArtisanPlugin.createCoreException(e
                .getLocalizedMessage());
        } catch (PythonNatureWithoutProjectException e) {

            // wrap this into VoiceArtisanPlugin failure exception and send the
            // original message
            throw VoiceArtisanPlugin.createCoreException(e
                .getLocalizedMessage());
        }
        return validVCE;
    }

    /**
     * Checks compatibility of the build VCE version in the target project with
     * the list of supported versions as specified in the
     * VersionInformation.txt file in the base project
     * 
     * @param baseProject
     *            - the reference base project
     * @param targetProject
     *            - the plugin project to be tested
     * @return result of the compatibility test
     * @throws CoreException
     *             - if value of property is not found
     */
    public static boolean checkCompatibility(IProject baseProject,
        IProject targetProject) throws CoreException {

        // Entries are split on commas but not trimmed, so " 2.1" and "2.1" do not match.
        String[] baseProjSupportedVer =
            getVersionInfoProperty(baseProject,
                "VoiceApiVersions").split(",");

        String[] targetProjSupportedVer =
            getVersionInfoProperty(targetProject,
                "VoiceApiVersions").split(",");

        // binarySearch below needs the base array sorted by the same String order.
        Arrays.sort(baseProjSupportedVer);
        Arrays.sort(targetProjSupportedVer);

        // After the text sort, the greatest entry is taken as the target's build version. Target
        // "1.0,2.1" gives "2.1", which passes against base "2.0,2.1".
        String targetProjBuildVer =
            targetProjSupportedVer[targetProjSupportedVer.length - 1];

        // Does the current build version of target project exist in the supported
        // version list of base project
        if (Arrays.binarySearch(baseProjSupportedVer, targetProjBuildVer) >= 0) {
            return true;
        }

        return false;
    }

    /**
     * Convert an operator name to its version independent hashcode.
     * 
     * @param operatorName
     *            - A string containing the name of the operator.
     * @return The hashcode of the operator.
     */
    public static String convertOperatorToHashcode(String operatorName) {

        // This is a polynomial string hash with multiplier 53. It is reduced modulo r = 2^32 after
        // every step, so 53 * h always stays far below Long.MAX_VALUE. For "ab", 'a' (97) gives h
        // = 97, then 97 * 53 + 98 = 5239, so the result is "5239". An empty name gives "0".
        // deleteFromVCE finds operator folders by this value, so it must stay stable.
        long r = 4294967296L;
        long h = 0;

        for (int i = 0; i < operatorName.length(); ++i) {
            h = 53 * h;
            if (h >= r) {
                h %= r;
            }
            h += operatorName.charAt(i);
            if (h >= r) {
                h %= r;
            }
        }

        return Long.toString(h);
    }

    /**
     * @param resources
     *            - List of files to be deleted from all VCEs
     * @param deleteOperator
     *            - Delete the complete operator or just the team file
     */
    public static void deleteFromVCE(List<String> resources,
        boolean deleteOperator) {

        List<IVCEExtension> vcpcExtensions = null;
        String operName = null;

        try {
            vcpcExtensions = getExtensions();
        } catch (CoreException e) {
            // Log the error
            VoiceArtisanLogger.logError(e);

            // Initialize an empty list
            vcpcExtensions = Collections.emptyList();
        }

        List<String> vcePaths = new ArrayList<String>();

        for (IVCEExtension vcpcExtension : vcpcExtensions) {

            try {
                vcePaths.add(vcpcExtension.getInterpreterPath());
            } catch (CoreException ex) {

                // Log the error and continue.
                VoiceArtisanLogger.logError(ex);
            }
        }

        for (String templatePath : resources) {

            // Pattern.quote is needed because File.separator is a backslash on Windows, which
            // split would otherwise read as a regex escape.
            String[] parts =
                templatePath.split(Pattern.quote(File.separator));

            // When deleting a whole operator, the last path part is the operator name. Otherwise
            // the operator is the parent folder and the last part is the team file. For
            // "ops\OpA\t1.xml" the operator hashed is "OpA" and the file is "t1.xml".
            if (deleteOperator) {
                operName =
                    convertOperatorToHashcode(parts[parts.length - 1]);
            } else {
                operName =
                    convertOperatorToHashcode(parts[parts.length - 2]);
            }

            for (String vceRoot : vcePaths) {

                String vceFilename =
                    vceRoot + File.separator + MGMT_FILES_RELATIVE_DIR
                        + File.separator + "oper" + File.separator + operName;

                if (!deleteOperator) {
                    vceFilename =
                        vceFilename + File.separator + operName + "_"
                            + parts[parts.length - 1];
                }

                File file = new File(vceFilename);

                if (file.exists()) {
                    // deleteQuietly removes a directory with its contents and reports failure as
                    // false instead of throwing, so one failure does not stop the other VCEs.
                    if (!org.apache.commons.io.FileUtils.deleteQuietly(file)) {
                        VoiceArtisanLogger
                            .logWarning("Unable to delete VCE Template: "
                                + vceFilename);
                    }
                }
            }
        }

    }

    /**
     * Method to get all possible locales for all VCE instances on machine.
     * 
     * @return List of all locales possible for all VCEs installed.
     */
    public static List<String> getAllLocales() {

        List<String> strLocales = new ArrayList<String>();

        try {
            List<IVCEExtension> extensions = getExtensions();

            for (IVCEExtension extension : extensions) {

                String path = extension.getInterpreterPath();

                File folder =
                    new File(path + File.separator + COMMON_FOLDER
                        + File.separator + MODULE_FOLDER);

                if (folder.exists()) {

                    File[] fList = folder.listFiles();
                    for (File file : fList) {

                        if (file.isDirectory()) {

                            if (file.getName().startsWith(VOICE_MODULE_PREFIX)) {
                                // "VoiceModule_en_US" yields the code "en_US".
                                String lanCode =
                                    file.getName().substring(
                                        VOICE_MODULE_PREFIX.length());

                                // The same locale in several VCEs is listed once.
                                if (!strLocales.contains(lanCode)) {
                                    strLocales.add(lanCode);
                                }
                            }
                        }
                    }
                }

            }

        } catch (Exception e) {

            // On error, the codes collected so far are still sorted and returned.
            VoiceArtisanLogger.logError(e);
        }

        Collections.sort(strLocales);

        return strLocales;

    }

    /**
     * Method to return File object for the given locale and project.
     * 
     * @param project
     *            for which locale is to be searched
     * @param locale
     *            to find the module for
     * @return file object for selected locale's module
     */
    public static File getModuleForLocale(IProject project, String locale) {

        String interpreterName = null;

        try {
            interpreterName =
                PythonNature.getPythonNature(project)
                    .getProjectInterpreter().getName();

            String path = getInterpreterPath(interpreterName);

            File folder =
                new File(path + File.separator + COMMON_FOLDER
                    + File.separator + MODULE_FOLDER);

            if (folder.exists()) {

                File[] fList = folder.listFiles();

                for (File file : fList) {

                    String fName = file.getName().toLowerCase();
                    String findName =
                        (VOICE_MODULE_PREFIX + locale).toLowerCase();

                    // This is a prefix match that ignores case, so locale "en" also matches
                    // "VoiceModule_en_US". The first hit in listFiles order is used.
                    if (file.isDirectory() && fName.startsWith(findName)) {

                        // Found selected locale folder..
                        // Now find the module file in it and return that...
                        File[] mods = file.listFiles();
                        for (File fileMod : mods) {

                            // The first .module file is returned. null is returned when nothing
                            // matches or an error occurs.
                            if (fileMod.getName().endsWith(".module")) {
                                return fileMod;
                            }

                        }

                    }

                }

            }

        } catch (Exception e) {
            VoiceArtisanLogger.logError(e);

        }
        return null;

    }

    /**
     * Method to get system strings for given locale.
     * 
     * @param project
     *            - project to find module files for locale
     * @param locale
     *            - locale to get syststrings for
     * @return - List of string containing sysstrings for given locale. Empty
     *         list is return on error.
     */
    public static List<String> getSysStringForLocale(IProject project,
        String locale) {

        // Initialize.
        List<String> sysStrings = new ArrayList<String>();
        String vtxFile;

        // Find the mod file...
        File module = getModuleForLocale(project, locale);

        try {

            vtxFile = "";

            // iterate files in the module and find the systring one...
            FileInputStream fis = new FileInputStream(module);
            ZipInputStream zis = new ZipInputStream(fis);

            ZipEntry ze = null;

            while ((ze = zis.getNextEntry()) != null) {

                String name = ze.getName();

                // The first matching entry is used. If none matches, vtxFile stays "".
                if (name.contains("systring_") && name.endsWith(".vtx")) {

                    vtxFile = name;
                    break;
                }
            }

            // Close the stream
            zis.close();
            fis.close();

            // Read the systring vtx file
            sysStrings = readSysStrings(module, vtxFile);

        }

        catch (Exception e) {

            // Any failure, including a null module when no locale folder was found, is logged and
            // gives an empty list.
            VoiceArtisanLogger.logError(e);

        }

        return sysStrings;
    }

    /**
     * Method to read only sysstring text from the given systring vtx file from a module.
     * 
     * @param module
     *            - module file to read systring from
     * @param vtxFile
     *            - systring vtx file fullpath name
     * @return - List of string containing sysstrings for given vtx.
     * @throws IOException
     *             on error to read the file or not found.
     */
    private static List<String> readSysStrings(File module, String vtxFile)
        throws IOException {

        List<String> sysStrings = new ArrayList<String>();
        ZipFile mod = null;

        mod = new ZipFile(module);

        // Set up a file entry object for
        // the Zip file.
        ZipEntry fileEntry = mod.getEntry(vtxFile);

        // Create a buffered reader to read the
        // lines of the file in the Zip package.
        BufferedReader reader =
            new BufferedReader(new InputStreamReader(mod
                .getInputStream(fileEntry), "UTF-8"));

        String line;

        while ((line = reader.readLine()) != null) {

            // The Java literal is two backslashes, which mark comment lines. Blank lines are
            // skipped as well.
            if (!line.startsWith("\\\\") && !line.trim().equals("")) {

                // read the parts...
                String[] parts = line.split(",", 2);
                // Only the text after the first comma is kept, so "12,Ready, go" yields "Ready,
                // go". Every other line must contain a comma.
                sysStrings.add(parts[1]);

            }
        }

        // Close the mod reader.
        reader.close();
        mod.close();

        return sysStrings;
    }

    /**
     * Checks that every VCE extension has an interpreter whose mockcatalyst
     * paths all lie within the addons folder.
     * 
     * @return true if all interpreters are configured
     * @throws CoreException
     *             if the extensions or interpreters cannot be obtained
     */
    public static boolean areInterpretersConfigured() throws CoreException {

        // Get the currently installed VCPC's
        List<IVCEExtension> vcpcExtensions = getExtensions();

        String addonPath = getAddonsPath();

        List<IInterpreterInfo> oldInterpreters = null;
        try {
            oldInterpreters = getInstalledInterpreters();

        } catch (Exception ex) {
            throw VoiceArtisanPlugin.createCoreException(ex,
                Messages.VCPCHelper_interpreterListError);
        }

        for (IVCEExtension extension : vcpcExtensions) {

            // This name must match the one built in setupInterpreters.
            String name = VCE_PREFIX + " " + extension.getVCPCVersion();

            boolean found = false;

            for (IInterpreterInfo interpreter : oldInterpreters) {

                if (name.equals(interpreter.getName())) {
                    found = true;
                } else {
                    continue;
                }

                List<String> paths = interpreter.getPythonPath();

                for (String path : paths) {

                    // Only mockcatalyst entries are checked, and each must lie under the current
                    // addons path. One outside it makes the whole check fail.
                    if (!path.contains(MOCKCATALYST_FOLDER)) {
                        continue;
                    } else if (!path.contains(addonPath)) {
                        return false;
                    }
                }
            }

            // An extension with no "VCE <version>" interpreter fails the check. An empty extension
            // list passes.
            if (!found) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Get the path to where the add-ons are installed.
     * 
     * @return the path to installation
     * @throws CoreException
     *             if the plugin is not installed
     */
    public static String getAddonsPath() throws CoreException {
        return FilenameUtil.getPluginPath(ADDONS_PLUGIN_ID);
    }

}
