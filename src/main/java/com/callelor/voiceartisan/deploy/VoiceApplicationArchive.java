package com.callelor.voiceartisan.deploy;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanLogger;
import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.preferences.CodeProtectionLevel;
import com.callelor.voiceartisan.properties.NormalizedVoiceConfiguration;
import com.callelor.voiceartisan.properties.Property;
import com.callelor.voiceartisan.properties.RecordPlaybackFile;
import com.callelor.voiceartisan.util.FilenameUtil;
import com.callelor.voiceartisan.util.VCPCHelper;
import com.callelor.voiceartisan.util.ZipUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import javax.xml.bind.ValidationException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class VoiceApplicationArchive {

    /**
     * Defines the name of the meta information text file.
     */
    public static final String META_INFO_FILE_NAME = "VersionInformation.txt";

    /**
     * Valid file extension for voice archives (lower case).
     */
    public static final String ARCHIVE_FILE_EXTENSION = ".vad";

    /**
     * Valid file extension for voice archives (upper case).
     */
    public static final String ARCHIVE_FILE_EXTENSION_UPPER = ARCHIVE_FILE_EXTENSION
        .toUpperCase();

    /**
     * Name of the archive in the TaskPackage.
     */
    public static final String ARCHIVE_NAME_IN_TASK_PACKAGE = "app"
        + ARCHIVE_FILE_EXTENSION;
    
    /**
     * Name of the voice core version in the VersionInformation.txt meta file.
     */
    public static final String TASK_COMPAT_VERSION_ATTRIBUTE = 
        "ArtisanTaskCompatibilityVersions";
    
    /**
     * Name of the voice artisan version in the VersionInformation.txt meta file.
     */
    public static final String IDE_VERSION_ATTRIBUTE = 
        "GeneratedByVoiceArtisanIDEVersion";


    /**
     * This is the folder inside the archive that contains Python files.
     */
    private static final String ARCHIVE_SOURCE_FOLDER = "python/";

    /**
     * Python command line argument to compile python and all sub-modules.
     */
    private static final String COMPILE_ALL = " -mcompileall .";
    
    /**
     * This is the file name inside the VoiceApplicationArchive that contains
     * the encrypted python code
     */
    private static final String ENCRYPTED_PYTHON_FILE_NAME = "python.bin";

    /**
     * Contains the file name of the .vad or .zip file.
     */
    private final String archiveFile;

    /**
     * Field that holds a reference to the project.
     */
    private final IProject project;

    /**
     * Define the code protection level to apply to the Python files.
     */
    private final CodeProtectionLevel codeProtectionLevel;

    /**
     * Constructor that takes the file name to associate with the archive, and
     * take the project, because some of the components need this info.
     * 
     * @param project the project
     * @param archiveFilename the name of the archive file name
     * @param protectionLevel the {@link CodeProtectionLevel} to apply to the
     *            Python files in the archive
     */
    public VoiceApplicationArchive(IProject project, String archiveFilename,
        CodeProtectionLevel protectionLevel) {
        this.project = project;
        archiveFile = archiveFilename;
        this.codeProtectionLevel = protectionLevel;
    }

    /**
     * create the archive file. This does three things, it creates the
     * application.xml file, the config.xml file and packs all of the files.
     * 
     * @throws IOException in case of an IO error.
     * @throws ValidationException thrown by SchemaObject.
     * @throws CoreException thrown by eclipse.
     */
    public void create() throws IOException, ValidationException, CoreException {
        packageApplication();
    }

    /**
     * Create the application.xml file.
     * 
     * @return the document for the application descriptor.
     * @throws IOException in case of an IO error
     * @throws ValidationException thrown by SchemaObject
     * @throws CoreException thrown by eclipse
     */
    private VoiceApplicationDescriptor createApplicationDescriptor()
        throws IOException, ValidationException, CoreException {
        VoiceApplicationDescriptor doc = new VoiceApplicationDescriptor(project);
        doc.createDocument();
        return doc;
    }

    /**
     * Create the config.xml file.
     * 
     * @return the document for the voice configuration descriptor.
     * @throws IOException in case of an IO error
     * @throws ValidationException thrown by SchemaObject
     * @throws CoreException thrown by eclipse
     */
    private VADConfigDescriptor createConfigDescriptor()
        throws IOException, ValidationException, CoreException {
        VADConfigDescriptor doc = new VADConfigDescriptor(project);
        doc.createDocument();
        return doc;
    }

    /**
     * Create the vaf file.
     * 
     * @throws CoreException in case of a core error
     * @param rnpEntries A list of record and playback entries to add to the Vaf
     *            file
     * @throws IOException an error occurred creating the vaf file.
     */
    private void createVafFile(List<RecordPlaybackFile> rnpEntries)
        throws CoreException, IOException {
        // Create an instance of the Vaf document information generator
        VafBuilder doc = new VafBuilder(project);
        doc.createDocument(rnpEntries);
    }

    /**
     * Create the archive.
     * 
     * @throws ValidationException
     * @throws IOException
     * @throws CoreException
     */
    private void packageApplication()
        throws ValidationException, IOException, CoreException {
        // First build the XML config files
        VoiceApplicationDescriptor appDescriptor = createApplicationDescriptor();
        VADConfigDescriptor configDescriptor = createConfigDescriptor();

        // Now start building the archive.
        ZipOutputStream zip = null;
        FileOutputStream archiveStream = null;
        try {
            archiveStream = new FileOutputStream(archiveFile);
            zip = new ZipOutputStream(archiveStream);

            // Mark for compression.
            zip.setMethod(ZipOutputStream.DEFLATED);

            // Add output descriptor files
            ZipUtil.addStreamToZipStream(appDescriptor.getInputStream(), zip,
                "application.xml");
            ZipUtil.addStreamToZipStream(configDescriptor.getInputStream(), zip,
                "config.xml");
            ZipUtil.addStreamToZipStream(getTargetMetaInfoStream(configDescriptor), zip, META_INFO_FILE_NAME);


            Map<String, String> projectPaths = new LinkedHashMap<String, String>();
            FilenameUtil.getAllProjectPaths(project, projectPaths);

            addPython(zip, projectPaths, appDescriptor);

            List<String> manifest = new ArrayList<String>();
            // Paths already added to the archive, to avoid duplicates
            List<String> files = new ArrayList<String>();
            for (String path : projectPaths.keySet()) {
                addResourcesFolder(zip, path, projectPaths.get(path), files, manifest);
            }

            // packaging vaf file from temp folder to .vad file
            if (vafFileCreated()) {
                // Create and add vaf file to zip archive
                File vafFile = new File(project.getLocation()
                    .toPortableString()
                    + File.separator
                    + VafBuilder.TEMP_FOLDER
                    + File.separator
                    + VafBuilder.TEMP_VAF_FILENAME);
                String manifestEntry = "resources/" + VafBuilder.TEMP_VAF_FILENAME;
                manifest.add(manifestEntry + "|" + project.getName());
                ZipUtil.addFileToZipStream(vafFile, zip, manifestEntry);
            }
            addManifest(zip, manifest);
        } finally {
            // Make sure we close the zip, no matter what.
            if (zip != null) {
                zip.close();
            }
            if (archiveStream != null) {
                archiveStream.close();
            }
        }
    }

    /**
     * Add the resources manifest to the archive.
     * @param zip the archive stream
     * @param manifest the manifest entries
     * @throws IOException on IO errors.
     */
    private void addManifest(ZipOutputStream zip, List<String> manifest)
        throws IOException {
        String manifestString = "";
        for (String file : manifest) {
            if (file.startsWith("resources/")) {
                file = file.substring("resources/".length());
            }
            manifestString += file + "\r\n";
        }
        ZipUtil.addStreamToZipStream(
            new ByteArrayInputStream(manifestString.getBytes(
                Charset.forName("UTF-8"))), zip, "resources/manifest.mf");
    }

    /**
     * Add all Python files from given project path top Python folder in resulting zip file
     * depending on project protection code level.
     * @param zip
     * @param projectPaths
     * @param appDescriptor 
     * @throws FileNotFoundException 
     * @throws IOException 
     * @throws CoreException 
     */
    private void addPython(ZipOutputStream zip, Map<String, String> projectPaths, 
        VoiceApplicationDescriptor appDescriptor) 
    throws FileNotFoundException, IOException, CoreException {
        List<String> files = new ArrayList<String>();
        switch (codeProtectionLevel) {
        case Unprotected:
            for (String path : projectPaths.keySet()) {
                addPythonToZip(zip, path,
                    ARCHIVE_SOURCE_FOLDER, files, false);
            }
            break;
        case Encrypted:
            String vceVersion = VCPCHelper.getVersionInfoProperty(project, TASK_COMPAT_VERSION_ATTRIBUTE);
            boolean compilePython = "1.0".equalsIgnoreCase(vceVersion);

            // Gather up all of the python files in a temporary zip file,
            // then encrypt that file and add it to the main zip file
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            ZipOutputStream encryptedZip = new ZipOutputStream(byteStream);
            for (String path : projectPaths.keySet()) {
                addPythonToZip(encryptedZip, path, "", files, compilePython);
            }
            encryptedZip.close();

            // Encrypt the temporary byte array stream
            // and then add it to the main zip file
            PythonEncrypter pe = new PythonEncrypter();
            byte[] zipBytes = byteStream.toByteArray();
            byte[] encryptedZipBytes = pe.encrypt(zipBytes,
                appDescriptor.getDocStringRepBytes());
            ZipUtil.addStreamToZipStream(new ByteArrayInputStream(
                encryptedZipBytes), zip, ENCRYPTED_PYTHON_FILE_NAME);                
            break;
        default:
            throw VoiceArtisanPlugin.createCoreException(Messages.VoiceApplicationArchive_invalidProtectionType
                + codeProtectionLevel);
        }
    }
    
    
    
    /**
     * Build the version information file for the archive.
     * @param configDescriptor the config descriptor of the project
     * @return a stream with the version information contents
     * @throws IOException on IO errors.
     */
    private InputStream getTargetMetaInfoStream(VADConfigDescriptor configDescriptor) throws IOException {
        String metaInfoPathName = VCPCHelper.getInterpreterPath(VCPCHelper.getProjectDefaultInterpreter(project.getName())) 
        + File.separator + META_INFO_FILE_NAME;
        File metaInfoFile = new File(metaInfoPathName);
        List<String> lines = FileUtils.readLines(metaInfoFile);
        
        String outFileContent = "";
        
        String lineSep = System.getProperty("line.separator");
        for(String line : lines) {
            if(!line.startsWith("TaskBuilder")) {
                line = line.replaceAll("=(.*\\,)+", "=");
                outFileContent += line + lineSep;
            }
        }
        outFileContent += IDE_VERSION_ATTRIBUTE + "=" + VoiceArtisanPlugin.getVersionString() + lineSep;
        
        List<Property> properties = configDescriptor.getConfiguration().getProperties();
        for (Property property : properties) {
            if (property.getName().equals("TaskRevision")) {
                outFileContent += "TaskRevision=" + property.getValue() + lineSep;
            }
        }
        return new ByteArrayInputStream(outFileContent.getBytes(Charset.forName("UTF-8")));
    }



    /**
     * Add all of the python files from the project to the zip file.
     * @param zip The zip file
     * @param root The root of the project
     * @param pathInZip python files are stored on the base of the zip file.
     * @param files Stored list of files to avoid name collision
     * @param compilePython if false all the python source files are added,
     *                      if true the sources are compiled and the
     *                      compiled files are added.
     * @throws IOException on IO errors.
     * @throws CoreException on core errors.
     */
    private void addPythonToZip(ZipOutputStream zip, String root,
        String pathInZip, List<String> files, boolean compilePython)
        throws FileNotFoundException, IOException, CoreException {
        // Check if python directory exists        
        String srcPath = root + File.separator + "src";
        File srcDir = new File(srcPath);
        if (srcDir.exists() && srcDir.isDirectory()) {
            // Getting all of the python files from the project.
            IOFileFilter fileFilter = null;
            if(compilePython) {
                compilePythonSource(srcPath, srcDir);
                fileFilter = new PythonDerivedFileFilter();
            } else {
                fileFilter = new PythonOnlyFileFilter();
            }
            Collection<File> pythonFiles = 
                FileUtils.listFiles(new File(srcPath), 
                    fileFilter,
                    TrueFileFilter.INSTANCE);

            for (File file : pythonFiles) {
                String path = pathInZip
                    + file.getPath().substring(srcPath.length() + 1)
                        .replace('\\', '/');
                
                if (!files.contains(path)) {
                    files.add(path);

                    // Add each python file to the archive stream.
                    ZipUtil.addFileToZipStream(file, zip, path);
                }
                
            }
        } 
    }
    
    private void addResourcesFolder(ZipOutputStream zip, String root, String projectName,
        List<String> files, List<String> manifest) throws IOException {
        // Check if resources directory exists        
        String resourcesFolderPathName = root + File.separator + "resources";
        File resourcesFolder = new File(resourcesFolderPathName);
        if (resourcesFolder.exists() && resourcesFolder.isDirectory()) {
            // Getting all of the resource files from the project.
            
            Collection<File> resourceFiles = 
                FileUtils.listFiles(new File(resourcesFolderPathName), 
                    TrueFileFilter.INSTANCE,
                    TrueFileFilter.INSTANCE);

            for (File file : resourceFiles) {
                String path = file.getPath().substring(root.length() + 1)
                        .replace('\\', '/');
                
                if (!files.contains(path)) {
                    files.add(path);
                    
                    manifest.add(path + projectName);

                    // Add each resource file to the archive stream.
                    ZipUtil.addFileToZipStream(file, zip, path);
                }
                
            }
        } 
    }
    

    /**
     * Compile the python scripts, deleting previously compiled files first.
     * @param srcPath The directory path that traverses to find the python
     *            scripts
     * @param srcDir The projects source folder
     * @throws FileNotFoundException on file errors
     * @throws CoreException on core errors
     */
    private void compilePythonSource(String srcPath, File srcDir)
        throws FileNotFoundException, CoreException {
        // Removing *.pyc files for clean pyc compilation
        Collection<File> compiledFiles =
            FileUtils.listFiles(new File(srcPath),
                new PythonDerivedFileFilter(),
                TrueFileFilter.INSTANCE);

        for (File file : compiledFiles) {
            file.delete();
        }
        
        //If the interpreter cannot be run, the archive is not created
        String pyCmd = VoiceArtisanPlugin.getPythonInterpreter(project);
        List<String> compileCmd = new ArrayList<String>();
        compileCmd.add(pyCmd);
        compileCmd.addAll(Arrays.asList(COMPILE_ALL.trim().split(" ")));
        try {
            //Compile
            Process p = Runtime.getRuntime().exec(compileCmd.toArray(new String[compileCmd.size()]), null, srcDir);
    
            BufferedReader in = 
                new BufferedReader(new InputStreamReader(p.getInputStream()));
            
            String line = null;
            while ((line = in.readLine()) != null) {
                //The output must be iterated to get access the whole stream.
            }
            
            //Check for error condition
            int error = p.waitFor();
            if(error != 0) {
                in = new BufferedReader(new InputStreamReader(p.getErrorStream()));

                String output = "";
                while ((line = in.readLine()) != null) {
                    output += line + "\n";
                }
                throw VoiceArtisanPlugin
                    .createCoreException(Messages.VoiceApplicationArchive_compilationError + output);
            }
        } catch (IOException e) {
            //Error executing compile code 
            throw VoiceArtisanPlugin.createCoreException(e,
                Messages.VoiceApplicationArchive_compilationError + e.getMessage());
        } catch (InterruptedException e) {
            throw VoiceArtisanPlugin.createCoreException(e, e.getMessage());
        }
    }

    /**
     * Create the vaf file if the project has record and playback phrases.
     * @return true if the vaf file was created.
     * @throws IOException in case of IO errors.
     */
    private boolean vafFileCreated() throws IOException {
        boolean retValue = false;
        try {
            // Read all RecordNPlayback phrases
            NormalizedVoiceConfiguration config = new NormalizedVoiceConfiguration(
                project);
            List<RecordPlaybackFile> rnpEntries = config
                .getRecordPlaybackFiles();

            if (rnpEntries.size() > 0) {
                VoiceArtisanLogger.logInfo(Integer.toString(rnpEntries.size())
                    + " record and playback phrases exist");

                // Generating .vaf file.
                VoiceArtisanLogger.logInfo("Start creating vaf file");
                createVafFile(rnpEntries);
                VoiceArtisanLogger.logInfo("Finished creating vaf file");
                retValue = true;
            }
        } catch (CoreException e) {
            VoiceArtisanLogger.logError(e);
        }
        return retValue;
    }

}
