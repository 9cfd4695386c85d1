package com.callelor.voiceartisan.ui.views.operview;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanLogger;
import com.callelor.voiceartisan.preferences.SettingsDelegate;
import com.callelor.voiceartisan.util.FilenameUtil;
import com.callelor.voiceartisan.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.eclipse.swt.widgets.Listener;

/**
 * All access to templates in the operator archive goes through here. The
 * operator archive directory structure looks like this:
 *
 * root ./Operators/OperName1/Hello.bt2 ./Operators/OperName1/1.bt2
 * ./Operators/OperName2/Hello.bt2 ./Operators/OperName2/SB5.bt2
 */
public final class OperatorArchive {

    /** The root location on local drive of the operator archive. */
    public static final String OPERATOR_ARCHIVE_DEFAULT_ROOT = 
            System.getProperty("user.home") + File.separator + "VoiceArtisan" + File.separator //$NON-NLS-1$ //$NON-NLS-2$
            + "Operators"; //$NON-NLS-1$
    
    /** Listener for archive changes. */
    private static Listener archiveListener = null;
    
    /**
     * Constructor.
     */
    private OperatorArchive() {
    }

    /**
     * Add set of templates to specified operator. If operator does not exist, it is
     * automatically created.
     * @param operIdent name of operator
     * @param templates templates to add
     * @throws IOException an error occurred creating the operator on disk
     */
    public static void addTemplates(String operIdent, List<VoiceTemplate> templates) throws IOException {

        // Writing needs the operator directory, so it is created first. Creating it may also make
        // it the default operator.
        if (!operatorExists(operIdent)) {
            // Create operator automatically
            createOperator(operIdent);
        }

        File operDir = findOperatorDir(operIdent);
        for (VoiceTemplate template : templates) {
            // A template whose file name already exists overwrites that file.
            File templateFile = new File(operDir.getAbsolutePath() + File.separator + template.toFileName());
            
            FileUtils.writeByteArrayToFile(templateFile, template.getData());
        }
        
        // There is one notification for the whole batch. If a write throws, files already written
        // stay and no notification is sent here.
        changeNotification();
    }
    
    /**
     * Add set of templates to specified operator. If operator does not exist, it is
     * automatically created. All templates (i.e. all files with the .bt2 
     * extension) in the specified zip are added to the operator.
     * @param operIdent name of operator
     * @param zipFile the zip file to add
     * @throws IOException an error occurred creating the operator on disk
     */
    public static void addTemplates(String operIdent, ZipFile zipFile) throws IOException {
        if (!operatorExists(operIdent)) {
            // Create operator automatically
            createOperator(operIdent);
        }

        File operDir = findOperatorDir(operIdent);
        
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            
            // Operate only on bt2 template files
            if (entry.getName().endsWith("." + VoiceTemplate.TemplateType.bt2.name())) {
                // Get filename without any path from zip entry name.
                String entryName = entry.getName();
                // The path is stripped at either separator, so "a/b\Hello.bt2" becomes
                // "Hello.bt2". All templates land flat in the operator directory, and later
                // entries with the same name overwrite earlier ones.
                int lastSlash = Math.max(entryName.lastIndexOf('/'), entryName.lastIndexOf('\\'));
                if (lastSlash != -1) {
                    entryName = entryName.substring(lastSlash + 1);
                } else {
                    int lastBackSlash = entryName.lastIndexOf('\\');
                    if (lastBackSlash != -1) {
                        entryName = entryName.substring(lastBackSlash + 1);
                    }
                }
                
                File templateFile = new File(operDir.getAbsolutePath() + File.separator + entryName);
                
                // Both streams are closed even if the copy fails. An existing file of the same
                // name is overwritten.
                try (InputStream entryStream = zipFile.getInputStream(entry);
                        FileOutputStream out = new FileOutputStream(templateFile)) {
                    IOUtils.copy(entryStream, out);
                }
            }
        }
        
        changeNotification();
    }

    /**
     * Determine if operator with given name can be created.
     * @param operIdent operator name to test
     * @return {@code true} if operator can be created, {@code false} if not
     */
    public static boolean canCreate(String operIdent) {
        return FilenameUtil.isCreatable(getRoot(), operIdent);
    }
    
    /**
     * Notify any interested parties of change to the archive.
     */
    public static void changeNotification() {
        if (archiveListener != null) {
            // The single listener gets a null event and runs on the calling thread.
            archiveListener.handleEvent(null);
        }
    }

    /**
     * Create named operator.
     * @param operIdent name of operator to create
     * @throws IOException if there is a problem creating the operator
     */
    public static void createOperator(String operIdent) throws IOException {
        // mkdir creates only this last level, and getRoot has already ensured the root. An
        // existing directory is reused without error.
        File operDir = new File(getRoot(), operIdent);
        if (!operDir.exists()) {
            boolean madeIt = operDir.mkdir();
            if (!madeIt) {
                throw new IOException(MessageFormat.format(Messages.OperatorArchive_directoryCreationError, operDir.getAbsolutePath()));
            }
        }
        
        // The new operator becomes the default when none is set or the stored one no longer exists
        // on disk.
        String defaultOper = getDefaultOperator();
        if (defaultOper == null || !operatorExists(defaultOper)) {
            SettingsDelegate settings = new SettingsDelegate();
            settings.setProperty("com.callelor.voiceartisan.defaultOperatorName", operIdent); //$NON-NLS-1$
        }
        
        changeNotification();
    }
    
    /**
     * Delete indicated operator.
     * @param operDir the operator directory to delete
     */
    public static void deleteOperator(File operDir) {
        // The name is read before deleting. deleteQuietly never throws, so a failed delete is not
        // reported.
        String operName = operDir.getName();
        FileUtils.deleteQuietly(operDir);
        // If the default operator is deleted, pick another one if any remain.
        if (operName.equals(getDefaultOperator())) {
            // The first entry follows directory-listing order, which is not guaranteed sorted. If
            // none remain, the stored default still names the deleted operator until
            // createOperator replaces it.
            List<String> currentOpers = OperatorArchive.getOperators();
            if (!currentOpers.isEmpty()) {
                OperatorArchive.setDefaultOperator(currentOpers.get(0));
            }
        }
        changeNotification();
    }
    
    /**
     * @return Returns the default operator. Will return {@code null} if there is
     * not currently a default operator.
     */
    public static String getDefaultOperator() {
        SettingsDelegate settings = new SettingsDelegate();
        String operName = settings.getStringProperty("com.callelor.voiceartisan.defaultOperatorName"); //$NON-NLS-1$
        // Blank values become null, so callers only test for null.
        if (StringUtil.isNullOrBlank(operName)) {
            operName = null;
        }
        return operName;
    }

    /**
     * Get set of all operator directories in the archive.
     * @return List of File objects for operator directories
     */
    public static List<File> getOperatorDirectories() {
        // Only directories count as operators; plain files in the root are ignored. The disk is
        // rescanned on every call, and the returned list is fixed-size.
        return Arrays.asList(getRoot().listFiles((java.io.FileFilter) DirectoryFileFilter.DIRECTORY));
    }

    /**
     * Get set of all operator names in the archive.
     * @return List of operator names
     */
    public static List<String> getOperators() {
        List<String> operNames = new ArrayList<String>();
        Collection<File> dirs = getOperatorDirectories();
        for (File file : dirs) {
            operNames.add(file.getName());
        }
        
        return operNames;
    }

    /**
     * Get set of all templates for given operator.
     * @param operIdent name of operator to get templates for
     * @return Map of templates for given operator, keyed by phrase
     */
    public static Map<String, VoiceTemplate> getTemplates(String operIdent) {
        // Files with the same phrase collide, and the later one in listing order wins. An unknown
        // operator yields an empty map.
        Map<String, VoiceTemplate> templates = new HashMap<String, VoiceTemplate>();
        File operDir = findOperatorDir(operIdent);
        if (operDir != null) {
            Collection<File> templateFiles = getTemplateFiles(operDir);
            for (File file : templateFiles) {
                VoiceTemplate template = new VoiceTemplate(file);
                templates.put(template.getPhrase(), template);            
            }
        }
        
        return templates;
    }

    /**
     * Check if named operator currently exists in the archive.
     * 
     * @param operIdent operator name to check for
     * @return {@code true} if operator exists
     */
    public static boolean operatorExists(String operIdent) {
        // The match is exact and case-sensitive against directory names, and the disk is rescanned
        // each call.
        return getOperators().contains(operIdent);
    }
    
    /**
     * Set the named operator to be the default.
     * @param operIdent name of operator to set as default
     */
    public static void setDefaultOperator(String operIdent) {
        SettingsDelegate settings = new SettingsDelegate();
        // The name is stored without checking that the operator exists.
        settings.setProperty("com.callelor.voiceartisan.defaultOperatorName", operIdent); //$NON-NLS-1$
        changeNotification();
    }
    
    /**
     * set listener to be notified when changes are made to the archive.
     * @param listener the listener to notify
     */
    public static void setListener(Listener listener) {
        // Replaces any earlier listener; passing null stops notifications.
        archiveListener = listener;
    }
    
    /**
     * Get count of templates present for given operator.
     * @param operIdent operator name to count templates for
     * @return the number of templates present for this operator
     */
    
    public static int templateCount(String operIdent) {
        File operDir = findOperatorDir(operIdent);
        if (operDir != null) {
            return getTemplateFiles(operDir).size();
        }
        
        // An unknown operator counts as zero templates.
        return 0;
    }

    /**
     * Find directory associated with named operator.
     * @param operIdent the operator name to find
     * @return directory associated with named operator, or {@code null}
     *      if operator name is unknown
     */
    private static File findOperatorDir(String operIdent) {
        List<File> operDirs = getOperatorDirectories();
        File operDir = null;
        for (File file : operDirs) {
            if (file.getName().equals(operIdent)) {
                operDir = file;
                break;
            }
        }
        
        return operDir;
    }

    /**
     * Get root directory of archive, which may be overridden by a user
     * preference. The directory is created if it does not exist.
     * 
     * @return the operator template archive root directory.
     */
    private static File getRoot() {
        // A non-blank preference overrides the default. It is read on every call, so a change
        // takes effect at once.
        String rootPath = OPERATOR_ARCHIVE_DEFAULT_ROOT;
        SettingsDelegate settings = new SettingsDelegate();
        String archiveProperty = settings
                .getStringProperty("com.callelor.voiceartisan.defaultOperatorArchive"); //$NON-NLS-1$
        if (!StringUtil.isNullOrBlank(archiveProperty)) {
            rootPath = archiveProperty;
        }

        File rootDir = new File(rootPath);
        if (!rootDir.exists()) {
            try {
                // This creates missing parents too. On failure the error is only logged and the
                // File is still returned.
                FileUtils.forceMkdir(rootDir);
            } catch (IOException e) {
                VoiceArtisanLogger
                        .logError("Unable to create template archive directory", e); //$NON-NLS-1$
            }
        }

        return rootDir;
    }

    /**
     * Get list of template files from a given directory.
     * @param operDir Directory to search for templates
     * @return Collection of File objects
     */
    private static Collection<File> getTemplateFiles(File operDir) {
        // The search is not recursive, and the "bt2" extension is matched case-sensitively.
        Collection <File> templateFiles =
            FileUtils.listFiles(operDir, new String[] {VoiceTemplate.TemplateType.bt2.name()}, false);
        return templateFiles;
    }
}
