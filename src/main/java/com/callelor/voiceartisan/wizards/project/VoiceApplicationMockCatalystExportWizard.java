/*
 * Packages a project into a zip run package that pairs its exported VAD with a mock Catalyst
 * runtime. addPages adds a location page, plus a project page when no project is known yet.
 * performFinish checks the destination and the project's build folder, exports the VAD unprotected
 * as "run" into that build folder, then calls buildZipFile. buildZipFile writes that file,
 * interpreter files, the mock script and two generated texts into one zip. The properties text
 * joins the project's configured properties with environment variable names found by scanning the
 * project's Python sources.
 */
package com.callelor.voiceartisan.wizards.project;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.preferences.CodeProtectionLevel;
import com.callelor.voiceartisan.properties.Property;
import com.callelor.voiceartisan.properties.VoiceApplicationConfiguration;
import com.callelor.voiceartisan.util.FilenameUtil;
import com.callelor.voiceartisan.util.VCPCHelper;
import com.callelor.voiceartisan.util.ZipUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.zip.ZipOutputStream;

import javax.xml.bind.ValidationException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;

/**
* Wizard to export a mock Catalyst run package (zip) from an existing Voice 
* Artisan project.
*
*
*/
public class VoiceApplicationMockCatalystExportWizard extends VoiceApplicationExportWizard       {

    /**
     * 
     * Create the project selection page and the destination location page.
     */
    @Override
    public void addPages() {      
        // When validate() fails no pages are added at all.
        if (validate()) {
            // The selection page appears only when the wizard has no project yet; its listener
            // later pushes the chosen project to the main page.
            if (getProject() == null) {
                setProjectPage(new VoiceApplicationExportWizardSelectProjectPage(Messages.VoiceApplicationExportWizard_labelChooseProject,
                        Messages.VoiceApplicationExportWizardLocationPage_title));
                addPage(getProjectPage());
            }
            // The location page gets getProject() as it is now, which is null whenever the
            // selection page was just added.
            setMainPage(new VoiceApplicationExportWizardLocationPage(getProject(), ExportType.CommandLine, Messages.VoiceApplicationExportWizard_labelChooseLocation, 
                    Messages.VoiceApplicationExportMockWizard_title));
            addPage(getMainPage());
        }

    }
    
    /**
     * 
     * Initialize the wizard and set the window title.
     * @param inWorkbench IWorkbench
     * @param inSelection IStructuredSelection
     */
    @Override
    public void init(IWorkbench inWorkbench, IStructuredSelection inSelection) {
        // The title is set after the superclass init so it replaces any title set there.
        super.init(inWorkbench, inSelection);
        setWindowTitle(Messages.VoiceApplicationExportMockWizard_title);
    }
 
    
    /**
     * Finish the wizard, and export the run package.
     * @return True if the export was completed successfully, false otherwise.
     */
    @Override
    public boolean performFinish() {
        // Stays false unless every step up to the workspace refresh completes without throwing.
        boolean result = false;
        ProgressMonitorDialog monitor = new ProgressMonitorDialog(getShell());
    
        try  {
            File dest = new File(getMainPage().getDestinationPathFieldValue());
   
            //check validity, this may throw an exception
            if (ensureTargetIsValid(dest) && ensureTargetIsValid(new File(getProject().getFolder("/build").getRawLocation().toString()))) {
                //export the voiceapp, copy vce, and vad
                String destinationFolder = getProject().getFolder("/build").getRawLocation().toString();
                // The VAD is exported under the base name "run" into the build folder, and
                // createFilePath(destinationFolder, "run") later locates it for the zip.
                String destinationFile = "run";
                monitor.open();     

                // The task label shows the final zip path, built from the destination folder, the
                // destination name and ".zip".
                monitor.getProgressMonitor().beginTask(
                        MessageFormat.format(Messages.VoiceApplicationMockCatalystExportWizard_creating_task_package,
                        createFilePath(getMainPage().getDestinationPathFieldValue(), 
                                getMainPage().getDestinationValue(), ".zip")), 4);
                // Progress is reported in steps before the VAD export, the zip build and
                // completion.
                monitor.getProgressMonitor().worked(1);

                monitor.getProgressMonitor().subTask(Messages.VoiceApplicationMockCatalystExportWizard_buildvad);
       
                //export the vad file
                exportVAD(destinationFolder, destinationFile, CodeProtectionLevel.Unprotected);
                monitor.getProgressMonitor().worked(2);
                monitor.getProgressMonitor().subTask(Messages.VoiceApplicationMockCatalystExportWizard_buildpackage);
              
                // drop deployed file into a zip
                buildZipFile(createFilePath(destinationFolder, destinationFile));
                monitor.getProgressMonitor().worked(3);
  
                //done with the monitor
                monitor.close();

                //create success dialog
                displaySuccessDialog();

                //refresh the build area
                getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
                
                // Only reached after the zip is written and the build folder refreshed to all
                // depths.
                result = true;
            }
        }  catch (Throwable t) {
            //display error dialog
            displayErrorDialog(
                    Messages.VoiceApplicationExportWizardLocationPage_errorCreationException, t);
        } finally {
            // Closing again in finally makes sure the progress dialog goes away when any step
            // throws.
            monitor.close();
        }
            return result;
    }

    /**
     * 
     * Copy the template for the deployed voice application to a
     * new zip file for easy copying to the device.
     * @param vadFile the name of the vad file to copy
     * @return true if the copy was successful
     * @throws IOException on io error
     * @throws ValidationException on xml validation
     * @throws CoreException core exception
     */
    protected boolean buildZipFile(String vadFile) throws IOException, ValidationException, CoreException {
        //create file
        String filePath = createFilePath(getMainPage().getDestinationPathFieldValue(), 
                getMainPage().getDestinationValue(), ".zip");
        
        //copy
        //open outputstream
        ZipOutputStream zip = null;
        // The zip is written to the destination folder as name plus ".zip"; FileOutputStream
        // replaces any file already at that path.
        try {
            zip = new ZipOutputStream(new FileOutputStream(filePath));
            //set to deflated
            zip.setMethod(ZipOutputStream.DEFLATED);

            //add vad file
            ZipUtil.addToZipStream(vadFile, zip);

            // The trailing separator lets the interpreter file names below be appended directly.
            String vcePath = VCPCHelper.getInterpreterPath(VCPCHelper.getProjectDefaultInterpreter(getProject().getName())) + File.separator;
            
            // This default stays if the interpreter folder is not a directory, cannot be listed or
            // holds no matching file.
            String pythonFileName = "python36.dll";
            try {
                File inter = new File(VCPCHelper.getInterpreterPath(VCPCHelper.getProjectDefaultInterpreter(getProject()
                        .getName())));
                if (inter.isDirectory()) {
                    // If listFiles returns null the loop throws, and the catch below keeps the
                    // default name.
                    File[] files = inter.listFiles();
                    for (File f : files) {
                        // Any non-directory file named python*.dll is taken; with several matches
                        // the last one listed wins.
                        if (!f.isDirectory() && f.getName().startsWith("python") && f.getName().endsWith(".dll")) {
                            pythonFileName = f.getName();
                        }
                    }
                }
            } catch (Exception e) {
                //ignore any failure
            }

            //add python and callelor folders
            ZipUtil.addToZipStream(vcePath + "python.exe", zip);
            ZipUtil.addToZipStream(vcePath + pythonFileName, zip);
            ZipUtil.addToZipStream(vcePath + "lib", zip);
            ZipUtil.addToZipStream(vcePath + "setup.exe", zip);
            // The mock script is stored under the "lib\mock_catalyst.py" entry name.
            ZipUtil.addFileToZipStream(new File(VCPCHelper.getMockCatalyst(getProject()) + File.separator + "mock_catalyst.py"), zip, "lib\\mock_catalyst.py");
            ZipUtil.addStreamToZipStream(getRunVadScript(), zip, "run_vad.py");
            // Both generated texts go in as in-memory streams, so no temporary files are made.
            ZipUtil.addStreamToZipStream(getProtertiesText(), zip, "properties.ini");
       
        } finally {
            if (zip != null) {
                zip.close();
            }
        }
        return true;
    }


	/**
	 * Builds a Python runner with CRLF line endings that imports mock_catalyst as mc, calls main()
	 * and prints "Application ended" when mc.EndOfApplication is raised.
	 */
	private InputStream getRunVadScript() {
		// create the runner script
		String script = "";
		script += "import mock_catalyst as mc #@UnusedImport\r\n";
		script += "from main import main #@UnresolvedImport\r\n";
		script += "\r\n";

		script += "try:\r\n";

		script += "    main()\r\n";

		script += "except mc.EndOfApplication as err:\r\n";
		script += "    print('Application ended')\r\n";

		script += "\r\n";

		return new ByteArrayInputStream(script.getBytes(Charset
				.forName("UTF-8")));
	}

	/**
	 * Reloads the project configuration from file on every call, so a missing or invalid file
	 * raises here and aborts the zip build.
	 */
	private InputStream getProtertiesText() throws ValidationException, IOException, CoreException {
		// create the properites script
		String properties = "";
		VoiceApplicationConfiguration doc = new VoiceApplicationConfiguration(
				getProject());
		doc.loadFromFile();
		properties += "[Application]\r\n";
		properties += "properties:\r\n";

		for (Property property : doc.getProperties()) {
			// A property named timeout with value 30 becomes the line "    timeout,30" under
			// [Application].
			properties += "    " + property.getName() + ","
					+ property.getValue() + "\r\n";
		}

		properties += "\r\n";
		properties += "[Environment]\r\n";
		properties += "properties:\r\n";

		List<String> env = getEnvironmentProperties();
		for (String e : env) {
			// Environment entries use the variable name as both key and value, for example "
			// HOME,HOME".
			properties += "    " + e + "," + e + "\r\n";
		}

		return new ByteArrayInputStream(properties.getBytes(Charset
				.forName("UTF-8")));
	}

	/**
	 * Returns each distinct argument name found after "getenv(" in .py files under each project
	 * path's src folder, in first-seen order.
	 */
	private List<String> getEnvironmentProperties() throws CoreException {
		List<String> envProperties = new ArrayList<String>();

        List<String> projectPaths = new ArrayList<String>();
        // getAllProjectPaths fills the passed list rather than returning one.
        FilenameUtil.getAllProjectPaths(getProject(), projectPaths);

		for (String path : projectPaths) {
			// TrueFileFilter as the directory filter makes the listing recurse into every
			// subfolder of src.
			Collection<File> pythonFiles = FileUtils.listFiles(new File(path + File.separator + "src"), new IOFileFilter() {

				@Override
				public boolean accept(File directory, String filename) {
					return filename.endsWith(".py");
				}

				@Override
				public boolean accept(File file) {
					// Delegates to the name check so only the file name's ".py" suffix decides.
					return this.accept(file.getParentFile(), file.getName());
				}

			}, TrueFileFilter.INSTANCE);

			for (File file : pythonFiles) {
				BufferedReader in = null;
				try {
					String inputLine;
					in = new BufferedReader(new InputStreamReader(
							new FileInputStream(file), "UTF-8"));
					while ((inputLine = in.readLine()) != null) {
						// collect the names passed to getenv( on this line
						int start = 0;
						int end = 0;
						// Each pass moves start past the current "getenv(", so every call on one
						// line is found and the loop ends when indexOf returns -1.
						while (start >= 0) {
							start = inputLine.indexOf("getenv(", start);
							if (start >= 0) {
								start = start + "getenv(".length();
								int comma = inputLine.indexOf(",", start);
								int paren = inputLine.indexOf(")", start);
								// The name ends at whichever comes first of a comma or a closing
								// parenthesis; for os.getenv("HOME", "x") the text between is
								// "HOME", which becomes HOME once quotes are stripped and it is
								// trimmed.
								end = (comma >= 0 && (paren < 0 || comma < paren)) ? comma : paren;
								// When neither a comma nor a parenthesis follows, end is -1 and
								// the match is skipped.
								if (end > start) {
									String temp = inputLine.substring(start,
											end).replaceAll("\"", "").replaceAll("'", "").trim();
									// Duplicates across lines and files are dropped, keeping the
									// first occurrence.
									if (!envProperties.contains(temp)) {
										envProperties.add(temp);
									}
								}
							}
						}
					}
				} catch (Exception e) {
					// skip files that cannot be read
				} finally {
					// A read or decode failure skips the rest of that file but keeps names already
					// collected from it.
					try {
						if (in != null) {
							in.close();
						}
					} catch (Exception e) {
					}
				}
			}
		}

		return envProperties;
	}

}
