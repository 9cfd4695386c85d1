package com.callelor.voiceartisan.launch.voiceclient;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanLogger;
import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.deploy.VoiceApplicationArchive;
import com.callelor.voiceartisan.launch.remotecommander.CreateOperatorCommand;
import com.callelor.voiceartisan.launch.remotecommander.ListTemplatesCommand;
import com.callelor.voiceartisan.launch.remotecommander.RemoteCommander;
import com.callelor.voiceartisan.launch.remotecommander.RemoteCommanderCommand;
import com.callelor.voiceartisan.launch.remotecommander.RemoteCommanderException;
import com.callelor.voiceartisan.launch.remotecommander.RetrieveTemplatesCommand;
import com.callelor.voiceartisan.launch.remotecommander.SendTemplatesCommand;
import com.callelor.voiceartisan.ui.views.operview.AddOperatorAction;
import com.callelor.voiceartisan.ui.views.operview.OperatorArchive;
import com.callelor.voiceartisan.ui.views.operview.VoiceTemplate;
import com.callelor.voiceartisan.util.DeployUtil;
import com.callelor.voiceartisan.util.StringUtil;
import com.callelor.voiceartisan.util.XMLUtil;
import com.callelor.voiceartisan.util.ZipUtil;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.ZipOutputStream;

import org.apache.commons.codec.binary.Base64;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.jdom.Document;
import org.jdom.JDOMException;

/**
 * VoiceAppRunner is used to run a voice application on a voice device
 * or PC.  This class is abstract in that the implementing class method 
 * to create the RemoteCommander is abstract.
 *
 */
public abstract class VoiceAppRunner {

    /**
     * The file extension used for zipped task packages.
     */
    public static final String TASK_PACKAGE_FILE_EXTENSION = ".vat";

    /**
     * The file extension used for zipped task packages in upper case.
     */
    public static final String TASK_PACKAGE_FILE_EXTENSION_UPPER = 
        TASK_PACKAGE_FILE_EXTENSION.toUpperCase();

    /**
     * Name of the configuration file inside the archive and the task package.
     */
    private static final String TASK_PACKAGE_CONFIG_FILENAME = "config.xml";

    /**
     * Key under which the parsed modification time is cached in a target template structure.
     */
    private static final String PARSED_MODTIME_KEY = "mtime_parsed";
    
    /**
     * Launches the voice app.
     * @param config - Launch configuration for the app.
     * @param launch - ILaunch for the app.
     * @param monitor - The progress monitor
     * @throws CoreException - on exception
     */
    public void run(ILaunchConfiguration config, ILaunch launch, IProgressMonitor monitor)
    throws CoreException {
        // allow subclass to do any necessary preparation
        prepareForRun(config, launch);
        // Only RemoteCommanderException is logged and wrapped here. A CoreException from
        // prepareForRun or from the steps below passes through unchanged.
        try {
            // This must come after prepareForRun, because the PC runner builds its commander from
            // the ini path that prepareForRun sets.
            RemoteCommander rc = createRemoteCommander(config);
            
            // The response is discarded here. Subclasses that need it act on it inside
            // startApplication.
            startApplication(config, rc);
        } 
        catch (RemoteCommanderException e) {  
            VoiceArtisanLogger.logError(e);
            throw VoiceArtisanPlugin.createCoreException(e, Messages.VoiceAppRunner_0);
        }
    }

    
    /**
     * Allows the subclass to perform any necessary preparation prior to starting
     * the application.
     * @param config - The launch configuration
     * @param launch - The launch
     * @throws CoreException - on exception
     */
    protected abstract void prepareForRun(ILaunchConfiguration config, ILaunch launch)
    throws CoreException;
    
    /**
     * Each subclass returns the necessary remote commander.
     * @param config - The launch config.
     * @return - The created remote commander
     * @throws CoreException - on exception
     */
    protected abstract RemoteCommander createRemoteCommander(ILaunchConfiguration config)
    throws CoreException;

    /**
     * Use the RemoteCommander to actually start the application.
     * @param config - the launch config
     * @param rc - the RemoteCommander
     * @return result of the command
     * @throws RemoteCommanderException - on error
     * @throws CoreException - on error
     */
    protected Map<String, Object> startApplication(ILaunchConfiguration config, RemoteCommander rc) 
    throws RemoteCommanderException, CoreException {
        
        // Java evaluates arguments left to right. So the task package is written before the
        // operator is synchronized, and a synchronization failure leaves that package on disk.
        return rc.startCallelorVoice(makeTaskPackage(config), synchronizeOperator(config, rc), 
                                    getLanguageCode(config));
    }
    
    /**
     * @param config - The launch configuration
     * @return - The language code
     */
    private String getLanguageCode(ILaunchConfiguration config) {
        // The same code is used whether the attribute is absent or cannot be read. Read errors are
        // logged, not thrown.
        String strLanguageCode = "en_US_6";
        try {
            strLanguageCode = config.getAttribute(
                    "com.callelor.voiceartisan.ATTR_VC_LOCALE", "en_US_6");
        } catch (CoreException e) {
            VoiceArtisanLogger.logError(e);
        }
        return strLanguageCode;
    }

    /**
     * Get the name of the operator that will be passed to the RemoteCommander.
     * @param config - The launcher configuration
     * @return The operator name
     * @throws CoreException If an error occurs
     */
    private String getOperatorName(ILaunchConfiguration config) 
    throws CoreException {
        
        // Find the specified operator to use
        String name = config.getAttribute("com.callelor.voiceartisan.ATTR_VC_OPER_NAME", (String) null);

        // We will keep a reference to the name that was read so we can check to see
        // if this name is being changed and only save the changed name to the configuration
        // if it does change
        String nameFromConfig = name;
        
        // If there is no name selected
        // then use the default operator
        if (StringUtil.isNullOrBlank(name)) {
            name = OperatorArchive.getDefaultOperator();
        } else if (ConfigBlock.DEFAULT_OPERATOR_LABEL.equals(name)) {
            // If the selected operator is "Default" then assume they want to 
            // get the default name
            name = OperatorArchive.getDefaultOperator();
        } else if (!OperatorArchive.operatorExists(name)) {
            // If the selected operator does not exist
            // then allow the default operator to be selected
            name = OperatorArchive.getDefaultOperator();            
        }

        // If there is still no operator name to use
        // then get the first available operator
        if (StringUtil.isNullOrBlank(name)) {   
            // The first operator becomes the stored default, so later launches without a name pick
            // it directly.
            List<String> operators = OperatorArchive.getOperators();
            if (!operators.isEmpty()) {
                // Select the first operator and set that as the default
                name = operators.get(0);
                OperatorArchive.setDefaultOperator(name);
            }
        }

        // If there is STILL no name specified
        // then prompt the user for one
        if (StringUtil.isNullOrBlank(name)) {
            // This is reached only when the archive has no operators and no usable default.
            name = AddOperatorAction.promptForOperatorName(Messages.VoiceAppRunner_operatorNamePrompt);
        }

        // If the user still did not enter an operator name
        // then throw an exception
        if (StringUtil.isNullOrBlank(name)) {
            throw VoiceArtisanPlugin.createCoreException(Messages.VoiceAppRunner_noOperatorError);
        }

        // Make sure we have an operator with that name
        // if we do not then prompt the user for a name to use, since we need to have an operator to 
        // start the launch process
        try {
            // name may still not exist here, because neither the default read above nor a prompted
            // name has been checked yet.
            if (!OperatorArchive.operatorExists(name)) {
                // If the selected operator does not exist and NO operator name
                // was originally set in the configuration
                // then we can silently create it
                if (StringUtil.isNullOrBlank(nameFromConfig)) {
                    // The operator is created silently only when the configuration named none. An
                    // explicit choice that is missing leads to a prompt instead.
                    OperatorArchive.createOperator(name);
                } else {
                    // Otherwise, ask the user which operator name to use
                    name = AddOperatorAction.promptForOperatorName(Messages.VoiceAppRunner_invalidOperatorError);
                    // If the user still did not enter an operator name
                    // then throw an exception
                    if (StringUtil.isNullOrBlank(name)) {
                        throw VoiceArtisanPlugin.createCoreException(Messages.VoiceAppRunner_noOperatorError);
                    }
                    // Check once more whether this operator exists
                    if (!OperatorArchive.operatorExists(name)) {
                        // We have a new name so we can create that operator in 
                        // the archive
                        OperatorArchive.createOperator(name);
                    }
                }
            }
        } catch (IOException e) {
            // An archive write failure is only logged. The launch continues with the chosen name.
            VoiceArtisanLogger.logError(e);
        }

        // If the operator returned is NOT what we got from the config
        // Save the operator in the config
        if (!name.equals(nameFromConfig) 
                && !ConfigBlock.DEFAULT_OPERATOR_LABEL.equals(nameFromConfig)) {
            // name is non-null here, since blank names threw above. It is saved only when it
            // changed, and never when the configuration held the Default label, so that label
            // keeps resolving to the current default at each launch.
            ILaunchConfigurationWorkingCopy configCopy = config.getWorkingCopy();
            configCopy.setAttribute("com.callelor.voiceartisan.ATTR_VC_OPER_NAME", name);
            configCopy.doSave();
        }
        
        return name;
    }

    /**
     * Get the target template time from its template structure.
     * @param targetTemplate the template structure from the 
     *        target
     * @return the date of the template on the target
     * @throws ParseException
     */
    private Date getTargetTemplateTime(Map<String, Object> targetTemplate) throws ParseException {
        // cache the parsed date in the template structure so it is parsed only once
        Date parsedTargetTime = (Date) targetTemplate.get(PARSED_MODTIME_KEY);
        // The parsed Date is stored in the caller's map. When parsing succeeds, the outgoing and
        // incoming passes of synchronizeTemplates then parse each target time once.
        if (parsedTargetTime == null) {
            String targetTimeString = (String) targetTemplate.get("mtime_d");
            // The target sends fourteen digits, year through second, with no zone. They are read
            // as GMT.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            // A parse failure caches nothing, so the next call for the same template tries again.
            Date targetTime = format.parse(targetTimeString);
            targetTemplate.put(PARSED_MODTIME_KEY, targetTime);
            return targetTime;
        } else {
            return parsedTargetTime;
        }
    }

    /**
     * Makes a task package from the original archive specified in the configuration and returns
     * the name of the task package.  The task package is written next to the archive, replacing
     * any existing one.
     * @param config - launch configuration
     * @return file name of the task package
     * @throws CoreException - on error
     */
    protected String makeTaskPackage(ILaunchConfiguration config) 
    throws CoreException {
        String vatFileName = null;
        
        // The archive path comes from the external-tools location attribute; the PC console title
        // uses the same attribute.
        String vadFileName = config.getAttribute("org.eclipse.ui.externaltools.ATTR_LOCATION", (String) null);
        if (vadFileName == null) {
            throw VoiceArtisanPlugin.createCoreException(
                    MessageFormat.format(Messages.VoiceAppRunner_noVAD, 
                            new Object[] {vadFileName}));
        }
        
        ZipOutputStream zip = null;
        try {
            // endsWith is case-sensitive, so the upper-case extension and ".vad" are tested as
            // separate spellings.
            if (vadFileName.endsWith(VoiceApplicationArchive.ARCHIVE_FILE_EXTENSION_UPPER)) {
                vatFileName = 
                    vadFileName.replace(VoiceApplicationArchive.ARCHIVE_FILE_EXTENSION_UPPER,
                                        TASK_PACKAGE_FILE_EXTENSION_UPPER);
            } else if (vadFileName.endsWith(".vad")) {
                // For example, "demo.vad" becomes "demo.vat".
                vatFileName = 
                    vadFileName.replace(".vad",
                                        TASK_PACKAGE_FILE_EXTENSION);
            }
            // false opens the file for overwrite, so an existing task package is replaced, not
            // appended to.
            zip = new ZipOutputStream(new FileOutputStream(vatFileName, false));

            // Add the vad file
            ZipUtil.addFileToZipStream(vadFileName, zip, 
                                       "app.vad");

            // get the original contents of config.xml from the archive
            String configContents = ZipUtil.getZipEntryContents(vadFileName, TASK_PACKAGE_CONFIG_FILENAME, "UTF-8");

            // package as a stream
            ByteArrayInputStream baisVADConfig = 
                new ByteArrayInputStream(configContents.getBytes(Charset.forName("UTF-8")));
            
            // parse the stream
            Document descriptor = XMLUtil.createXMLDocument(baisVADConfig);

            //  permute original contents using config info that is in the descriptor
            //  and the user's choices for config info
            ByteArrayInputStream baisVATConfig = DeployUtil.createVATConfig(descriptor, config);
            // The rewritten config.xml, built from the archive's descriptor and the launch
            // choices, is stored as its own entry next to app.vad.
            ZipUtil.addStreamToZipStream(baisVATConfig, zip, TASK_PACKAGE_CONFIG_FILENAME);
            
        } catch (IOException e) {
            throw VoiceArtisanPlugin.createCoreException(e, Messages.VoiceAppRunner_taskPackageError);
        } catch (JDOMException e) {
            throw VoiceArtisanPlugin.createCoreException(e, Messages.VoiceAppRunner_taskPackageError);
        } finally {
            // Closing writes the zip's central directory. A close failure is ignored and the file
            // name is still returned.
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    // do nothing at this point
                }
            }
        }
            
        return vatFileName;
    }
    
    /**
     * Retrieves the specified templates from the target and adds them to the operator archive.
     * 
     * @param operName name of the operator to retrieve templates for
     * @param toGet specified names of templates to retrieve from device
     * @param rc the RemoteCommander object to use to retrieve
     * @throws RemoteCommanderException if the RemoteCommander returns and error or if an error
     *  occurs writing the results to the OperatorArchive
     */
    @SuppressWarnings("unchecked")
    private void retrieveTemplates(String operName, List<String> toGet, RemoteCommander rc) 
     throws RemoteCommanderException {
        
        // An empty list sends no command.
        if (!toGet.isEmpty()) {
            RetrieveTemplatesCommand cmd = new RetrieveTemplatesCommand(operName, toGet);
            Map<String, Object> response = rc.sendCommand(cmd);
            // The result maps each phrase to its template data as a Base64 string.
            Map<String, Object> phraseMap = (Map<String, Object>) response.get("result");
            List<VoiceTemplate> archiveTemplates = new ArrayList<VoiceTemplate>();
            String phrase;
            String base64data;
            VoiceTemplate archiveTemplate;
            for (String key : phraseMap.keySet()) {
                phrase = key;
                base64data = (String) phraseMap.get(key);
                archiveTemplate = new VoiceTemplate();
                archiveTemplate.setPhrase(phrase);
                // Base64 text is ASCII, so the platform charset used by getBytes does not change
                // the decoded bytes.
                archiveTemplate.setData(Base64.decodeBase64(base64data.getBytes()));
                archiveTemplates.add(archiveTemplate);
            }
            try {
                // All retrieved templates are written in one call, after every entry has been
                // decoded.
                OperatorArchive.addTemplates(operName, archiveTemplates);
            }
            catch (IOException e) {
                // An archive write failure surfaces as a RemoteCommanderException, which run logs
                // and turns into a CoreException.
                throw new RemoteCommanderException("Unable to archive templates", e);
            }
        }
    }
    
    /**
     * Send templates from the OperatorArchive up to device.
     * 
     * @param operName name of the operator in archive whose templates should be sent to 
     *        the device
     * @param toSend list of VoiceTemplate objects to send.  If all templates should be sent
     *        from the archive, obtain the list via OperatorArchive.getTemplates
     * @param rc the RemoteCommander client to use to send the templates with
     * @throws RemoteCommanderException if there is an error sending the templates to the device
     */
    private void sendTemplates(String operName, List<VoiceTemplate> toSend, RemoteCommander rc) 
     throws RemoteCommanderException {
                
        // Nothing is sent for an empty list, and the send response is not inspected.
        if (!toSend.isEmpty()) {
            SendTemplatesCommand cmd = new SendTemplatesCommand(operName, toSend);
            rc.sendCommand(cmd);
        }        
    }
    
    /**
     * Given a target operator template structure from the Remote Commander and template archive
     * data, reconcile the two sets of templates such that both the device and the archive contain
     * the newer version of each template.  Templates whose MD5sums match are left alone.
     * 
     * @param operName name of the operator whom needs synchronizing
     * @param targetTemplates target template list structure obtained from remote host
     * @param templates VoiceTemplate list obtained from OperatorArchive
     * @param rc the remote commander connection to use
     * @throws RemoteCommanderException if an error occurs fetching templates
     */
    @SuppressWarnings("unchecked")
    private void synchronizeTemplates(String operName, Map<String, Object> targetTemplates, 
                                      Map<String, VoiceTemplate> templates, RemoteCommander rc) 
    throws RemoteCommanderException {
        // iterate through templates, building up list of templates to put up on device
        List<VoiceTemplate> toSend = new ArrayList<VoiceTemplate>();
        // Both sides are keyed by phrase. A phrase present on only one side moves only toward the
        // other.
        List<String> toGet = new ArrayList<String>();
        // first find all templates on PC that need to be sent up to the device
        for (String archivePhrase : templates.keySet()) {
            VoiceTemplate archiveTemplate = templates.get(archivePhrase);
            Map<String, Object> targetTemplate = (Map<String, Object>) targetTemplates.get(archivePhrase);
            if (templateNeeded(archiveTemplate, targetTemplate, true)) {
                toSend.add(archiveTemplate);
            }
        }            
        // then find all the templates on device that need to be put into PC db
        for (String targetPhrase : targetTemplates.keySet()) {
            Map<String, Object> targetTemplate = (Map<String, Object>) targetTemplates.get(targetPhrase);
            VoiceTemplate archiveTemplate = templates.get(targetPhrase);
            if (templateNeeded(archiveTemplate, targetTemplate, false)) {
                toGet.add(targetPhrase);
            }
        } 
        // Retrieval runs first, but toSend was fixed above from the archive as it was before
        // retrieval, so freshly retrieved templates are not sent back.
        retrieveTemplates(operName, toGet, rc);
        sendTemplates(operName, toSend, rc);
    }

    /**
     * Compares information from a configuration archive with information from a configuration
     * structure on the target (device or PC).
     * @param archiveTemplate the archive template to use (may be null)
     * @param targetTemplate the target template to use (may be null)
     * @param outgoing this is true if we need to check for outgoing synch, false
     *        if we wish to check for incoming synchronization.
     * @return true if the template archive needs to be sent up to the RemoteCommander, 
     *  or for incoming, if the RemoteCommander needs to send its archive to the PC
     */
    private boolean templateNeeded(VoiceTemplate archiveTemplate, Map<String, Object> targetTemplate, 
                                    boolean outgoing) {
        boolean incoming = !outgoing;
        // For a phrase on one side only: send it when only the archive has it, fetch it when only
        // the target has it, otherwise do nothing.
        if (archiveTemplate == null || targetTemplate == null) {
            if (archiveTemplate != null && outgoing) {
                return true;
            } else if (targetTemplate != null && incoming) {
                return true;
            } else {
                return false;
            }
        }

        Object targetMD5 = targetTemplate.get("md5");
        String archiveMD5;
        try {
            archiveMD5 = archiveTemplate.getMD5();
            // Equal checksums mean the data is the same, so the times are not consulted.
            if (archiveMD5.equals(targetMD5)) {
                return false;
            }

            // the newer template wins
            Date targetTime = getTargetTemplateTime(targetTemplate);
            // Equal times with different checksums match neither branch, so such a template moves
            // in neither direction.
            if (outgoing && targetTime.before(archiveTemplate.getModTime())) {
                return true; //send archive
            } else if (incoming && targetTime.after(archiveTemplate.getModTime())) {
                return true; //retrieve target
            } 
        } catch (ParseException e) {
            // if there's a parsing exception, just move the template
            VoiceArtisanLogger.logWarning("Unable to parse template time from target: " 
                                    + (String) targetTemplate.get("mtime_d"));
            // This returns true in both directions, so an unparseable time puts the phrase in both
            // lists: it is fetched from the target and also sent up.
            return true;
        } catch (IOException e) {
            // if there's an IOException, let's try to move the template anyway
            VoiceArtisanLogger.logError("Unable to read template data from archive", e);
            // The same applies when the archive template cannot be read.
            return true;
        }
        return false;
    }

    /**
     * Compares the list of templates on a the RemoteCommander host (device or PC) and 
     * compares it to the templates in the archive for a certain operator.  If there are 
     * duplicate phrases, the template that we keep is the template which has been most 
     * recently changed.  After it is done, both the PC database and the host database
     * will contain the same set of templates.
     * @param config - The launch configuration
     * @param rc - The RemoteCommander connection to use.
     * @return Name of the operator.
     * @exception CoreException If an exception occurs
     * @throws RemoteCommanderException If an error occurs in the commanding of the RemoteCommander
     */
    @SuppressWarnings("unchecked")
    private String synchronizeOperator(ILaunchConfiguration config, RemoteCommander rc) 
    throws CoreException, RemoteCommanderException {
        
        // Resolving the name may prompt the user and save the configuration before any command is
        // sent.
        String operName = getOperatorName(config);
        // The operator is created first so the list command refers to an operator the target
        // knows. The create response is not checked.
        RemoteCommanderCommand cmd = new CreateOperatorCommand(operName);
        // make sure the operator exists on the target
        rc.sendCommand(cmd);
        
        // First, get the list of templates from device
        cmd = new ListTemplatesCommand(operName);
        Map<String, Object> response = rc.sendCommand(cmd);
        Map<String, Object> listTemplatesResult;
        // Anything other than a map, including a missing result, counts as an empty device list,
        // so every archive template is then sent.
        if (response.get("result") instanceof Map) {
            listTemplatesResult = (Map<String, Object>) response.get("result");
        } else {
            // no result, create a dummy map
            listTemplatesResult = new HashMap<String, Object>();
        }
        // Next, get the list of templates from PC
        
        synchronizeTemplates(operName, listTemplatesResult, OperatorArchive.getTemplates(operName), rc);

        // startApplication passes this name to startCallelorVoice.
        return operName;
    }


}
