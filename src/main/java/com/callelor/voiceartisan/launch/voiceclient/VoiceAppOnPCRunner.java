package com.callelor.voiceartisan.launch.voiceclient;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.launch.remotecommander.RemoteCommander;
import com.callelor.voiceartisan.util.VCPCHelper;

import java.io.File;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IProcess;

/**
 * VoiceAppOnPCRunner is used to run a voice application on a PC.
 *
 */
public class VoiceAppOnPCRunner extends VoiceAppRunner {

    /**
     * Constant for the name of the rc default initialization file.
     */
    private static final String RC_DEFAULT_INI_FILE = "rc.txt"; 
    
    /**
     * Constant for the .exe name of the Callelor Voice client application.
     */
    public static final String VV_EXE_FILENAME = "CallelorVoice.exe"; 
    /**
     * Constant for executable name.
     */
    public static final String RC_EXE_FILENAME = "RemoteCommander.exe";
    
    private String exePath;
    private String iniFile;
    
    /**
     * Checks to see if the specified path is a valid path for Callelor Voice.
     * If the path does not point to the Callelor Voice client location then
     * this will return false.
     * @param path - the path to check
     * @return true if Callelor Voice client is found in this path
     */
    public static boolean validCallelorVoicePath(String path) {

        boolean result = true;
        // Only the presence of the executable is tested. For path "X" the file checked is X, a
        // separator, then CallelorVoice.exe.
        File file = new File(path + File.separator + VV_EXE_FILENAME);
        boolean fileExists = file.exists();
        if (!fileExists) {
            result = false;
        }
        return result;
    }
    
    /**
     * This checks to see if the CallelorVoice module containing the specified
     * language code is found in the specified Callelor Voice location.
     * @param path - the path the check - should be the location of CallelorVoice.exe
     * @param language - the language code to check
     * @return true if the code is located in this path
     */
    public static boolean validLanguageForPath(String path, String language) {
        boolean result = true;
        
        // For language "en_US_6" this checks path/Common/Modules/VoiceModule_en_US_6. Since only
        // existence is tested, a file or a directory both count.
        File file = new File(path + File.separator + "Common" + File.separator
                             + "Modules" + File.separator
                             + "VoiceModule_" + language);
        boolean fileExists = file.exists();
        if (!fileExists) {
            result = false;
        }
        
        return result;
    }


    /**
     * Cause the process to get monitor by Eclipse and therefore show output on console.
     * @param label - name of executable to launch
     * @param launch - launch info, needed internally
     * @param p - process created outside of Java(s) knowledge
     * @return new process that is recognized by Java, but whose output is specified by
     * 'p'
     */
    private IProcess registerWithDebugPlugin(String label, ILaunch launch, Process p) {
        Map<String, String> processAttributes = new HashMap<String, String>();
        processAttributes.put(IProcess.ATTR_PROCESS_LABEL, label);
        // Without output capture the console for this process stays empty.
        processAttributes.put("org.eclipse.debug.core.capture_output", "true"); //$NON-NLS-1$
        return DebugPlugin.newProcess(launch, p, label, processAttributes);
    }
    

    /**
     * {@inheritDoc}
     */
    @Override
    protected RemoteCommander createRemoteCommander(ILaunchConfiguration config) {
        // iniFile is set only by prepareForRun, so this relies on run calling prepareForRun first.
        return new RemoteCommander(iniFile);
    }

    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void prepareForRun(ILaunchConfiguration config, ILaunch launch) 
    throws CoreException {
        // start the RemoteCommander executable with the default ini file
        exePath = VCPCHelper.getInterpreterPath(config.getAttribute("com.callelor.voiceartisan.ATTR_VC_NAME", (String) null));
        // The RemoteCommander executable and its ini file are both expected directly in the
        // interpreter directory.
        iniFile = exePath + File.separator + RC_DEFAULT_INI_FILE;

        String cmd = exePath + File.separator + RC_EXE_FILENAME;
        String[] cmdLine = new String[]{cmd, "-c", iniFile};
        // With a null working directory the child inherits the working directory of the Eclipse
        // process.
        Process p = DebugPlugin.exec(cmdLine, null);
        // Registering attaches the process to the launch, so its output reaches the console under
        // this title.
        registerWithDebugPlugin(makeProcessTitle(config), launch, p);
        
    }
    
    /**
     * Creates the desired console window title.
     * @param config the launch configuration
     * @return the console title
     * 
     */
    private String makeProcessTitle(ILaunchConfiguration config) throws CoreException {
        // The archive location fills the single placeholder of the title message. A missing
        // attribute is formatted as "null".
        return MessageFormat.format(
                Messages.VoiceAppOnPCRunner_consoleTitle, 
                    new Object[] {
                        config.getAttribute("org.eclipse.ui.externaltools.ATTR_LOCATION", 
                                        (String) null)});
        
    }
}
