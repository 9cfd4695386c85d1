/*
 * Validates an Eclipse voice project and the projects linked to it whenever a workspace resource
 * changes, and reports each problem as a typed workspace marker on the project, its
 * voiceconfig.xml, its Python files or its .vid dialog diagrams. A caller sets the project with
 * setProject, which resets the once-only state, and then passes each changed resource to
 * buildResource, which picks checks by resource kind and name. Checks clear their own marker type
 * before they add fresh markers. Boolean flags and the list of validated dialog paths make the
 * project, configuration and dialog checks run at most once until the next setProject. The
 * configuration and dialog checks walk referencing projects, and the VCE check walks referenced
 * projects, with name sets or lists that stop cycles. Dialog diagrams are loaded through EMF and
 * validated on the SWT display thread.
 */
package com.callelor.voiceartisan.builder;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanLogger;
import com.callelor.voiceartisan.dialog.diagram.part.ValidateAction;
import com.callelor.voiceartisan.dialog.util.MethodNameUtil;
import com.callelor.voiceartisan.dialog.util.VidFileUtil;
import com.callelor.voiceartisan.properties.EmbeddedTraining;
import com.callelor.voiceartisan.properties.NormalizedVoiceConfiguration;
import com.callelor.voiceartisan.properties.Phonetic;
import com.callelor.voiceartisan.properties.Property;
import com.callelor.voiceartisan.properties.PropertyType;
import com.callelor.voiceartisan.properties.RecordPlaybackFile;
import com.callelor.voiceartisan.properties.VocabularyWord;
import com.callelor.voiceartisan.properties.VoiceApplicationConfiguration;
import com.callelor.voiceartisan.properties.VoiceApplicationConfigurationSource;
import com.callelor.voiceartisan.util.FilenameUtil;
import com.callelor.voiceartisan.util.StringUtil;
import com.callelor.voiceartisan.util.VCPCHelper;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.ValidationException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FalseFileFilter;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.swt.widgets.Display;
import org.xml.sax.SAXParseException;

public class VoiceApplicationBuilder {

    /**
     * Marker types keep the results of different checks apart, so a check can delete only its own
     * type before it adds new markers. VOICEARTISAN_MARKER_ID is shared by the project check, the
     * VCE check and the configuration syntax check.
     */
    public static final String         VOICEARTISAN_MARKER_ID             = "com.callelor.voiceartisan.diagnostic";
    public static final String         PY_FILENAME_MARKER_ID              = "com.callelor.voiceartisan.pyfilename";
    public static final String         VOICEARTISAN_STARTFUNCTION_MARKER_ID  = "com.callelor.voiceartisan.startfunction";
    public static final String         VOICEARTISAN_CONFIG_EDITOR_MARKER_ID  = "com.callelor.voiceartisan.configEditor";
    public static final String         VAF_MARKER_ID  = "com.callelor.voiceartisan.vaffile";
    

    public static final String         DIAGRAM_MARKER_ID            = "com.callelor.voiceartisan.dialog.diagram.diagnostic";

    // maximum number of record/playback entries before a warning is shown
    private static final int           RNP_LIMIT                = 2000;

    /**
     * Portable full paths of the .vid files already handed to diagram validation since the last
     * setProject. A path is added before validation runs, so a file whose markers fail to clear is
     * not retried until the project is set again.
     */
    private List<String>   validatedVids            = new ArrayList<String>();

    private IProject                   project;

    /**
     * Once-only flags for the current project, reset only by setProject. Each one is set after the
     * check it guards, and checkedAllDialogs also makes checkDialogResources skip single files
     * once every dialog has been validated.
     */
    private boolean checkedAllDialogs = false;
    private boolean checkedConfigFile = false;
    /**
     * Getter for the project property.
     * @return Property value of type IProject
     */
    public IProject getProject() {
        return project;
    }

    /**
     * Setter for the project property.
     * @param theProject the new project value
     */
    public void setProject(IProject theProject) {

        // Changing the project clears every once-only flag and the validated-dialog list, so the
        // next buildResource calls repeat all checks against the new project.
        this.project = theProject;
        validatedVids.clear();
        projectChecked= false;
        checkedAllDialogs = false;
        checkedConfigFile = false;
    }

    /**
     * Removes all six marker types from the project and from every resource below it. A failure,
     * including a NullPointerException when no project is set, is logged and not thrown, and the
     * remaining deletions are skipped after the first failure.
     */
    public void deleteAuditMarkers() {
        // Remove existing markers on this project
        try {

            this.getProject().deleteMarkers(VOICEARTISAN_MARKER_ID, false,
                                            IResource.DEPTH_INFINITE);
            this.getProject().deleteMarkers(VOICEARTISAN_STARTFUNCTION_MARKER_ID, false,
                                            IResource.DEPTH_INFINITE);
            this.getProject().deleteMarkers(PY_FILENAME_MARKER_ID, false,
                                            IResource.DEPTH_INFINITE);
            this.getProject().deleteMarkers(VOICEARTISAN_CONFIG_EDITOR_MARKER_ID, false,
                                            IResource.DEPTH_INFINITE);
            this.getProject().deleteMarkers(DIAGRAM_MARKER_ID, false,
                                            IResource.DEPTH_INFINITE);
            this.getProject().deleteMarkers(VAF_MARKER_ID, false,
                                            IResource.DEPTH_INFINITE);
            
            
            
        } catch (Exception e) {
        	VoiceArtisanLogger.logError(Messages.VoiceApplicationValidator_errorDeletingDiagramMarkers, e);
        }
    }

    protected void cleanResource(IResource resource) throws CoreException {

    }

    /**
     * The project itself, or a resource named .voiceproject, triggers only the project check.
     * Files are matched by name in a fixed order, so the first rule that matches wins. For
     * example, a .vid file sitting directly in the recordings folder only revalidates the
     * configuration, because the recordings test comes before the .vid test. The .vaf test
     * lowercases the name before comparing the extension. Since each check runs once per
     * setProject, later calls for many changed files do little work.
     */
    protected void buildResource(IResource resource) throws CoreException {
        //Every changed resource passes through here so the checks that apply to its type
        //can be selected.
        if (resource instanceof IProject || resource.getName().equals(".voiceproject")) {
        	if(resource instanceof IProject){
                checkProject(resource);
            }
            else {
                checkProject(getProject());
            }
        } else if (resource instanceof IFile) {
        	if (resource.getName().endsWith("voiceconfig.xml")) {
        		checkProject(this.getProject());
        		// The project check runs before the syntax check on this file. Then the content of
        		// the configuration of every related project is validated.
        		checkConfigFileValid(resource);
        		validateConfigFileStart(getProject());
        	} else if (resource.getName().endsWith(".py")) {
        		// Python changes can alter which method names resolve, and both the vocabulary
        		// functions in the configuration and the main.main start function depend on that.
        		// All dialogs are revalidated as well.
        		checkPyFilenameRules(resource);
        		validateConfigFileStart(getProject());
        		checkProject(this.getProject());
        		checkProjectStartFunction();
        		checkAllDialogs(this.getProject());
        	} else if (resource.getName().toLowerCase().endsWith(FilenameUtil.VAFFER_EXTENSION)) {
        		checkProject(this.getProject());
        	} else if (resource.getParent().getProjectRelativePath().toString().equals("recordings")) {
        		validateConfigFileStart(getProject());
        	} else if (resource.getName().endsWith(".vid")) {
        		// The dialog is checked first, then the configuration, whose embedded-training
        		// check adds the words from getAllVidVocabularyForProject.
        		checkDialogResources(resource);
        		validateConfigFileStart(getProject());
        	} else {
        		checkProject(this.getProject());        		
        	}
        } else {
        	checkProject(this.getProject());        	
        }
        
    }

    /**
     * Validates every dialog in the project and in all projects that reference it, transitively.
     * The flag is set only after the walk, because checkDialogResources returns early when the
     * flag is set and must still run for each file during the walk.
     */
    protected void checkAllDialogs(IProject theProject) throws CoreException {
        if (checkedAllDialogs) {
            return;
        }
        checkAllDialogs(theProject, new HashSet<String>());
        checkedAllDialogs = true;
    }
    /**
     * The name set stops cycles and repeat visits. If B and C both reference A and C also
     * references B, starting at A visits A, then B, then C. Back in A's loop, C is skipped because
     * its name was recorded before recursing.
     */
    private void checkAllDialogs(IProject theProject, Set<String> checkedProjectNames) throws CoreException {
        if (checkedProjectNames.contains(theProject.getName())) {
            return;
        } else {
            checkedProjectNames.add(theProject.getName());
        }
        List<IResource> resources = getAllDiagramResources(theProject);
        for (IResource dialog : resources) {
            checkDialogResources(dialog);
        }

        IProject[] projects = theProject.getReferencingProjects();
        if (projects.length > 0) {
            for (IProject refProject : projects) {
                checkAllDialogs(refProject, checkedProjectNames);
            }
        }
    }

    /**
     * Validates a single .vid file at most once per setProject, keyed by its portable full path.
     * The resource must be an IFile, and callers pass only .vid files. Diagram markers are cleared
     * on the file alone, and a failure there skips validation. Display.syncExec blocks the calling
     * thread until the display thread finishes, and any exception from validation is logged inside
     * the runnable, so it never reaches the caller.
     */
    private void checkDialogResources(IResource resource) {
        if (checkedAllDialogs) {
            return; //We have already checked all dialogs, so no need
        }
        if (validatedVids.contains(resource.getFullPath().toPortableString())) {
            return;
        }
        validatedVids.add(resource.getFullPath().toPortableString());
        final IFile file = (IFile) resource;
        // A deleted file keeps its path in validatedVids but is not validated.
        if (file.exists()) {
            try {
                file.deleteMarkers(DIAGRAM_MARKER_ID, false,
                                   IResource.DEPTH_ZERO);
            } catch (CoreException e1) {
            	VoiceArtisanLogger.logError(e1);
                return;
            }
            
            Display display = Display.getDefault();
            display.syncExec(new Runnable() { public void run() {
                try {
                    validateDiagramFile(file);
                } catch (Exception e) {
                    VoiceArtisanLogger.logError(Messages.VoiceApplicationValidator_errorValidatingDiagram, e);
                } } });
        }
    }

    /**
     * Depth-first walk that collects every .vid file under a project or folder. Other files and
     * other resource kinds add nothing. A CoreException from members(), for example on a closed
     * project, propagates to checkAllDialogs.
     */
    private List<IResource> getAllDiagramResources(IResource resource) throws CoreException {
        List<IResource> resources = new ArrayList<IResource>();

        if (resource instanceof IProject) {
            IResource[] members = ((IProject)resource).members();
            for (int i=0; i<members.length; i++)
                resources.addAll(getAllDiagramResources(members[i]));
        } else if (resource instanceof IFolder) {
            IResource[] members = ((IFolder)resource).members();
            for (int i=0; i<members.length; i++)
                resources.addAll(getAllDiagramResources(members[i]));
        } else if (resource instanceof IFile) {
            if (resource.getName().endsWith(".vid")) {
                resources.add(resource);
            }
        }
        return resources;
    }

    /**
     * Reports at most one of its own problems per call as a DIAGRAM_MARKER_ID marker. These are a
     * bad file name (error), a file outside the dialogs folder (warning), or a load failure or
     * empty contents (error). Only when all of these pass is each root Diagram handed to
     * ValidateAction. If the workspace no longer holds the file, only a warning is logged. Old
     * diagram markers are not deleted here, so callers clear them first.
     */
    public static final void validateDiagramFile(IFile diagramFile) throws IOException, CoreException{
        if (!VidFileUtil.validVidFilename(diagramFile.getName())) {
            IMarker marker = diagramFile.createMarker(DIAGRAM_MARKER_ID);
            marker.setAttribute(IMarker.MESSAGE, Messages.VoiceApplicationValidator_dialogFilenameContainsPeriod);
            marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
        } else {
            IPath dialogPath = diagramFile.getFullPath();

            if (!VidFileUtil.vidUnderDialogsFolder(dialogPath)){
                IMarker marker = diagramFile.createMarker(DIAGRAM_MARKER_ID);
                marker.setAttribute(IMarker.MESSAGE, MessageFormat.format(Messages.VoiceApplicationValidator_dialogMustResideUnderDialogsFolder,diagramFile.getFullPath().toPortableString()));
                marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_WARNING);
            } else {
                IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(dialogPath);
                if (resource == null) {
                	VoiceArtisanLogger.logWarning(Messages.VoiceApplicationValidator_errorLoadingDiagram + diagramFile.getFullPath().toPortableString());
                } else {
                    // A fresh ResourceSet per call loads the diagram from its workspace file and
                    // not from any model already loaded elsewhere.
                    ResourceSet resourceSet = new ResourceSetImpl();

                    // Get the URI of the model file.
                    //
                    URI dialogURI = URI.createURI("platform:/resource"+diagramFile.getFullPath().toPortableString());

                    Resource resDialogDiag = null;
                    // With loadOnDemand set to true, getResource parses the file immediately. Any
                    // failure, such as malformed XML, becomes an invalid-format marker and ends
                    // the check.
                    try {
                        // Demand load resource for this file.
                        //
                        resDialogDiag = resourceSet.getResource(dialogURI, true);
                    } catch (Exception e) {
                        IMarker marker = diagramFile.createMarker(DIAGRAM_MARKER_ID);
                        marker.setAttribute(IMarker.MESSAGE, Messages.VoiceApplicationValidator_invalidDiagramFormat);
                        marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
                        return;
                    }

                    Collection<EObject> selectedEObjects = resDialogDiag.getContents();
                    // A resource that loads but holds no objects also counts as invalid format.
                    if (selectedEObjects.isEmpty()) {
                        IMarker marker = diagramFile.createMarker(DIAGRAM_MARKER_ID);
                        marker.setAttribute(IMarker.MESSAGE, Messages.VoiceApplicationValidator_invalidDiagramFormat);
                        marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
                        return;

                    } else {
                        for (EObject eobj : selectedEObjects) {
                            if (eobj instanceof Diagram) {
                                Diagram diagram = (Diagram)eobj;
                                // An editing domain is created over this resource set before each
                                // Diagram is validated; the returned domain is not kept.
                                TransactionalEditingDomain.Factory.INSTANCE.createEditingDomain(resDialogDiag.getResourceSet());
                                ValidateAction.runNonUIValidation(diagram);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Checks that main.main resolves as the start function, but only when src/main.py exists;
     * without that file no marker is cleared or created. The old start-function marker on main.py
     * is removed first, so a corrected function clears the error. The location attribute holds the
     * file's project-relative path.
     */
    private void checkProjectStartFunction() {
        try {
            IFile file = this.getProject().getFile("src/main.py");
            if (file.exists()) {
                file.deleteMarkers(VOICEARTISAN_STARTFUNCTION_MARKER_ID, false, IResource.DEPTH_ZERO);
                boolean valid = MethodNameUtil.validMethodName("main.main", project, false);
                if (!valid) {
                    IMarker m = file.createMarker(VOICEARTISAN_STARTFUNCTION_MARKER_ID);
                    m.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
                    m.setAttribute("location", "src/main.py");
                    m.setAttribute(IMarker.MESSAGE, MessageFormat.format(Messages.VoiceApplicationValidator_startFunctionNotFound, "main.main"));
                }
            }
        } catch (CoreException e) {
        	VoiceArtisanLogger.logError(Messages.VoiceApplicationValidator_errorValidatingStartMode, e);
        }        
    }

    /**
     * Set before the checks run, so a closed project, or a check that fails partway, still counts
     * as checked until setProject clears the flag.
     */
    private boolean projectChecked = false;
    /**
     * Checks the project name, the accessibility of referenced projects, the presence of
     * voiceconfig.xml, VAF conflicts and VCE validity. The argument must be an IProject because of
     * the cast. Problems become VOICEARTISAN_MARKER_ID markers on the project, except VAF
     * conflicts, which go on the resources folder and voiceconfig.xml.
     */
    private void checkProject(IResource resource) {
        if (projectChecked) {
            return; //We have already checked the project, so no need
        } 
        projectChecked = true;
        IProject theProject = (IProject)resource;
        
        // A closed or missing project gets no checks at all, although projectChecked stays set.
        if (resource.isAccessible()) {
        	//delete markers already created... 
        	//if we decide to do more actions, this should be moved in scope to catch results of them as well.
        	try {
                // Project markers are cleared only on the project itself, because syntax markers
                // of the same type on voiceconfig.xml belong to checkConfigFileValid. VAF markers
                // are cleared at every depth because they sit on child resources.
                theProject.deleteMarkers(VOICEARTISAN_MARKER_ID, false,
                		IResource.DEPTH_ZERO);
        		theProject.deleteMarkers(VAF_MARKER_ID, false,
                		IResource.DEPTH_INFINITE);
        	} catch (CoreException e) {
        		VoiceArtisanLogger.logError(e);
        	}

        	if (!FilenameUtil.isValidVadFilename(theProject.getName())) {
        		try {
        			IMarker m = theProject.createMarker(VOICEARTISAN_MARKER_ID);
        			m.setAttribute(IMarker.MESSAGE, Messages.VoiceApplicationValidator_unsupportedProjectname);
        			m.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
        		} catch (CoreException e) {
        			VoiceArtisanLogger.logError(Messages.VoiceApplicationValidator_unsupportedProjectname, e);
        		}
        	}

        	try {
        		IProject[] referencedProjects = theProject.getReferencedProjects();
        		for (IProject refProject : referencedProjects) {
        			// Each closed or missing referenced project gets its own error marker.
        			if (!refProject.isAccessible()) {
        				IMarker m = theProject.createMarker(VOICEARTISAN_MARKER_ID);
        				m.setAttribute(IMarker.MESSAGE, MessageFormat.format(Messages.VoiceApplicationBuilder_badReferencedProject, refProject.getName()));
        				m.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
        			}
        		}
        	} catch (CoreException e) {
        		VoiceArtisanLogger.logError(Messages.VoiceApplicationValidator_unsupportedProjectname, e);
        	}
        	
        	IFile file = theProject.getFile("voiceconfig.xml");
        	if (!file.exists()) {
        		try {
        			IMarker marker = theProject.createMarker(VOICEARTISAN_MARKER_ID);
        			marker.setAttribute(IMarker.MESSAGE, MessageFormat.format(Messages.VoiceApplicationValidator_missingFile, "voiceconfig.xml"));
        			marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_WARNING);
        		} catch (CoreException e) {
        			VoiceArtisanLogger.logWarning(MessageFormat.format(Messages.VoiceApplicationValidator_missingFile, "voiceconfig.xml"));
        		}
        	}
        	// If there's more than one VAF, or VAF and Recordings at project levels, show error in resources folder (and voiceconfig.xml)
        	try {
        		// The resources folder comes from the builder's project field, not from the
        		// argument. If the folder or voiceconfig.xml does not exist, createMarker throws a
        		// CoreException. The catch then logs the missing-file warning, and the remaining
        		// VAF markers are skipped.
        		IFolder resourceFolder = this.project.getFolder("resources");
        		NormalizedVoiceConfiguration config = new NormalizedVoiceConfiguration(theProject);
                List<RecordPlaybackFile> recordPlaybackFiles = config.getRecordPlaybackFiles();
                Set<String> vafs = getVafs();
                // VAF file names are gathered into a set, so more than one distinct name is an
                // error. For example, a.vaf and b.vaf give a size of two, while a.vaf found in two
                // paths gives one.
                if(vafs.size() > 1){
                	IMarker marker = resourceFolder.createMarker(VAF_MARKER_ID);
            		marker.setAttribute(IMarker.MESSAGE, 
            				Messages.VoiceApplicationValidator_vafFileCount);
            		marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
                }
        		// A VAF file and any record/playback entry cannot coexist. The error goes on both
        		// the resources folder and voiceconfig.xml, so it shows from either place.
        		if(vafs.size() > 0 && recordPlaybackFiles.size() > 0){
        			IMarker marker = resourceFolder.createMarker(VAF_MARKER_ID);
                	marker.setAttribute(IMarker.MESSAGE, 
                			Messages.VoiceApplicationValidator_vafFileAndRPExist);
                	marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
                	
            		
                	IMarker marker2 = file.createMarker(VAF_MARKER_ID);
                	marker2.setAttribute(IMarker.MESSAGE, 
                			Messages.VoiceApplicationValidator_vafFileAndRPExist);
                	marker2.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
            	} 	
        		
        	} catch (CoreException e) {
        		VoiceArtisanLogger.logWarning(MessageFormat.format(Messages.VoiceApplicationValidator_missingFile, "voiceconfig.xml"));
        	}
        	// check the voice compatibility of this project and its referenced projects
        	try {
				// Passing null starts the VCE walk at the builder's project.
				checkVCE(null, new ArrayList<IProject>());
			} catch (CoreException e) {
        		VoiceArtisanLogger.logWarning(MessageFormat.format(Messages.VoiceApplicationValidator_missingFile, "voiceconfig.xml"));
			}
        }
    }

    /**
     * Checks voiceconfig.xml with VoiceApplicationConfiguration.validateDocument and turns a
     * failure into one marker on the file. The configuration is built from the builder's project,
     * so the resource is used only for its markers. Nothing happens if the file is gone, and an
     * IOException leaves only the cleared markers.
     */
    private void checkConfigFileValid(IResource resource) {
        final IFile file = (IFile) resource;
        if (!file.exists()) {
            return;
        }
        try {
            file.deleteMarkers(VOICEARTISAN_MARKER_ID, false,
                               IResource.DEPTH_ZERO);
        } catch (CoreException e1) {
        	VoiceArtisanLogger.logError(e1);
            return;
        }

        VoiceApplicationConfiguration config = new VoiceApplicationConfiguration(getProject());
        try {
        	config.validateDocument();
        } catch (ValidationException e) {
        	try {
        		// A SAX parse error carries a position, so its marker can point at a line. Any
        		// other linked cause gets a generic invalid-format error with no line.
        		if (e.getLinkedException() != null && e.getLinkedException() instanceof SAXParseException) {
        			SAXParseException spe = (SAXParseException) e.getLinkedException();
                
        			IMarker lineMarker = file.createMarker(VOICEARTISAN_MARKER_ID);
        			String message = e.getMessage();
        			// Splitting into at most three parts drops the fixed prefix and the next
        			// colon-separated field. For example, "XML Document has Error: abc: missing
        			// tag" becomes "missing tag". A message with fewer than two colons is kept
        			// whole.
        			if ( message.startsWith("XML Document has Error:")) {
        				String[] split = message.split(":",3);
                    
        				if (split.length == 3) {
        					message = split[2].trim();
        				}
        			}
                
        			lineMarker.setAttribute(IMarker.MESSAGE, message);
        			lineMarker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
        			// SAX reports -1 when the line is unknown, so the line attribute is set only
        			// for real line numbers.
        			if (spe.getLineNumber() >= 0) {
        				lineMarker.setAttribute(IMarker.LINE_NUMBER, spe.getLineNumber());
        			}
        		} else {
				   // only expecting the linked exception to be SAXParseException
				   IMarker m = file.createMarker(VOICEARTISAN_MARKER_ID);
				   m.setAttribute(IMarker.MESSAGE, MessageFormat.format(Messages.VoiceApplicationValidator_invalidFileFormat, "voiceconfig.xml"));
				   m.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
        		}
        	} catch (CoreException ce) {
        		VoiceArtisanLogger.logError(
        				MessageFormat.format(Messages.VoiceApplicationValidator_invalidFileFormat, "voiceconfig.xml"), ce);
        	}
        } catch (IOException ioe) {
        	//does not matter what happens, it won't validate.
        }   
    }

    /**
    * This file checks all the dependencies for all the referencing projects. It may "double check",
    * but that is ok because there are short circuits to ensure not checking expensive parts twice
    *
    */
    private void validateConfigFileStart(IProject theProject) {
        // The walk always starts at getProject(), whatever project is passed, and runs once per
        // setProject.
        if (!checkedConfigFile) {
            validateConfigFile(this.getProject(), new HashSet<String>());
            checkedConfigFile = true;
        }
    }

    /**
     * Validates one project's voiceconfig.xml content, then recurses into the projects that
     * reference it. Names already in the set are skipped, which stops cycles. The recursion sits
     * inside the file-exists branch, so projects that reference a project without voiceconfig.xml
     * are not reached through it. A CoreException while loading this project's configuration also
     * skips its referencing projects.
     */
    private void validateConfigFile(IProject theProject, Set<String> checkedProjectNames) {
        if (checkedProjectNames.contains(theProject.getName())) {
            return;
        } else {
            checkedProjectNames.add(theProject.getName());
        }
        IFile file = theProject.getFile("voiceconfig.xml");
        if (file.exists()) {
            try {
                // Only config-editor markers are cleared here, so syntax markers from
                // checkConfigFileValid stay in place.
                file.deleteMarkers(VOICEARTISAN_CONFIG_EDITOR_MARKER_ID, false,
                                   IResource.DEPTH_ZERO);

                NormalizedVoiceConfiguration config = new NormalizedVoiceConfiguration(theProject);
                List<VocabularyWord> vocabularyWords = config.getVocabularyWords();
                List<com.callelor.voiceartisan.properties.Phonetic> phonetics = config.getPhonetics();
                List<Property> properties = config.getProperties();               
                List<Property> settings = config.getDeviceSettings();
                List<EmbeddedTraining> embeddedTraining = config.getEmbeddedTrainingPhrases();
                List<RecordPlaybackFile> recordPlaybackFiles = config.getRecordPlaybackFiles();
                
                // Order matters here. validateVocabWords returns the configuration's words, and
                // validateEMB appends the dialog vocabulary to that same list before checking
                // training phrases against it.
                ArrayList<String> allVocabularyWords = validateVocabWords (theProject, file,
                        vocabularyWords);
                
                validatePhonetics(file, phonetics);
                validateAppProperties(file, properties);
                validateDeviceSettings(file, settings);
                validateEMB(theProject, file, embeddedTraining, allVocabularyWords);
                validateRecordPlaybackFiles(theProject, file, recordPlaybackFiles);

                IProject[] projects = theProject.getReferencingProjects();
                if (projects.length > 0) {
                    for (IProject refProject : projects) {
                        validateConfigFile(refProject, checkedProjectNames);
                    }
                }
            } catch (CoreException e) {
            	VoiceArtisanLogger.logError("voiceconfig.xml", e); //$NON-NLS-1$
            }
        }      
    }

    /**
     * Warns about embedded-training words missing from the combined vocabulary and about repeated
     * phrases, each at the entry's start line. The membership test is case-sensitive, unlike the
     * duplicate-word check in validateVocabWords, and blank words are skipped. getWords must
     * return an ArrayList because of the cast.
     */
    private void validateEMB(IProject theProject, IFile file,
            List<EmbeddedTraining> embeddedTraining,
            ArrayList<String> allVocabularyWords) {
                
        allVocabularyWords.addAll(VidFileUtil.getAllVidVocabularyForProject(theProject));
        
        for (EmbeddedTraining emb : embeddedTraining) {
            ArrayList<String> embWords = (ArrayList<String>)emb.getWords();
            //check if any of the words are not in the vocab list
            for (String embWord : embWords) {
                if ((!StringUtil.isNullOrBlank(embWord)) && (!allVocabularyWords.contains(embWord))) {
                    String message = MessageFormat.format(Messages.VoiceApplicationValidator_missingVocabularyWord, embWord);
                    createMarkerForConfigFile(file, message, emb.getStartLineNumber(), IMarker.SEVERITY_WARNING );
                } 
            }
            
            //compare every pair of EMB, make sure there are no duplicates
            for (EmbeddedTraining dupEmb: embeddedTraining) {
                // Every ordered pair is compared, so both copies of a duplicate phrase get a
                // warning. Two phrases match only if they have the same length and the same words
                // in the same positions: [go, left] matches [go, left] but not [left, go]. The
                // break limits each entry to one warning.
                if (dupEmb != emb) {
                    if (emb.getWords().size() ==  dupEmb.getWords().size()) {
                        //both embs have the same number of words.
                        boolean match = true;
                        for (int i = 0; i < emb.getWords().size(); i++) {
                            if (!emb.getWords().get(i).equals(dupEmb.getWords().get(i))) {
                                match=false;
                                break;
                            }
                        }
                        if (match) {
                            //we know that two of the same EMB phrases were found. 
                            String message = Messages.VoiceApplicationValidator_duplicateSequenceOfWords;
                            createMarkerForConfigFile(file, message, emb.getStartLineNumber(), IMarker.SEVERITY_WARNING );
                            break;  //break out of the for loop
                        }
                    }
                }
            }
        }
        
    }

    /**
     * Checks record/playback entries. First comes the over-limit warning, then for each entry: a
     * blank filename or phrase, which ends that entry's checks; a missing file under recordings;
     * and duplicate phrases.
     */
    private void validateRecordPlaybackFiles(IProject theProject, IFile file,
            List<RecordPlaybackFile> rpFiles) {
        
        // The warning goes at the first entry beyond the limit. With 2,001 entries that is index
        // 2000, the last entry; exactly 2,000 entries give no warning.
        if (rpFiles.size() > RNP_LIMIT) {
            String message = Messages.VoiceApplicationValidator_maxRecordingsLimit;
            createMarkerForConfigFile(file, message, rpFiles.get(RNP_LIMIT).getStartLineNumber(), IMarker.SEVERITY_WARNING );
        }

        for (RecordPlaybackFile rpFile : rpFiles) {
            if (StringUtil.isNullOrBlank(rpFile.getFilename()) || rpFile.getFilename().length() == 0) {
                String message = Messages.VoiceApplicationValidator_fileBlank;
                createMarkerForConfigFile(file, message, rpFile.getStartLineNumber(), IMarker.SEVERITY_ERROR );
                continue; // no need to check remaining errors, if the file is blank
            }
            if (StringUtil.isNullOrBlank(rpFile.getPhrase()) || rpFile.getPhrase().length() == 0) {
                String message = Messages.VoiceApplicationValidator_phraseBlank;
                createMarkerForConfigFile(file, message, rpFile.getStartLineNumber(), IMarker.SEVERITY_ERROR);
                continue; // no need to check remaining errors, if the phrase is blank
            }
            
        // check if the file exists
        IFile checkFile = theProject.getFile("recordings//"+rpFile.getFilename());
        // The filename is resolved inside the project's recordings folder, and a missing file is
        // an error at the entry's line. The duplicate check below still runs for that entry.
        if (!checkFile.exists()){
            String message = MessageFormat.format(Messages.VoiceApplicationValidator_recordingFileDoesNotExist, rpFile.getFilename());
            createMarkerForConfigFile(file, message, rpFile.getStartLineNumber(), IMarker.SEVERITY_ERROR);
        }                

        //check for duplicate phrase.  Only literal duplicates count
        for (RecordPlaybackFile dupRp: rpFiles) {
            // Every other entry is compared, so each member of a duplicate pair is marked once.
            // Partners with a null phrase are skipped.
            if ((dupRp.getPhrase() != null) && (dupRp != rpFile)) {
                if (dupRp.getPhrase().equals(rpFile.getPhrase())) {
                    String message = MessageFormat.format(Messages.VoiceApplicationValidator_duplicatePhrase, rpFile.getPhrase());
                    createMarkerForConfigFile(file, message, rpFile.getStartLineNumber(), IMarker.SEVERITY_ERROR );
                    break; //no need to check other recordings, we have found a match
                } 
            }
        }
        }
    }

    /**
     * A device setting needs a non-blank name, and names must be unique by exact comparison; both
     * entries of a duplicate get an error. Blank names take part in the duplicate test too, so two
     * settings that share the same non-null blank name get both errors.
     */
    private void validateDeviceSettings(IFile file,
            List<Property> settings) {
        
        for (Property setting : settings) {
            if (StringUtil.isNullOrBlank(setting.getName())) {
                String message = Messages.VoiceApplicationValidator_nameBlank;
                createMarkerForConfigFile(file, message, setting.getStartLineNumber(), IMarker.SEVERITY_ERROR);
            }
            
            //check for duplicate name.  Only literal duplicates count
            for (Property dupSetting: settings) {
                if ( (dupSetting.getName() != null) && (dupSetting != setting) ) {
                    if (dupSetting.getName().equals(setting.getName())) {
                        String message = MessageFormat.format(Messages.VoiceApplicationValidator_duplicateName, setting.getName()); 
                        createMarkerForConfigFile(file, message, setting.getStartLineNumber(), IMarker.SEVERITY_ERROR);
                        break; //no need to check other settings, we have found a match
                    } 
                }
            }
        }
    }

    private void validateAppProperties(IFile file,
            List<Property> properties) {
        //Iterate through and perform validations: name can not be blank, duplicate names can not 
        //differ only in case
        for (Property property : properties) {
            // check that name is not blank 
            if (StringUtil.isNullOrBlank(property.getName())) {
                String message = Messages.VoiceApplicationValidator_nameBlank;
                createMarkerForConfigFile(file, message, property.getStartLineNumber(), IMarker.SEVERITY_ERROR);
            }
            
            // Names that are equal ignoring case are examined further. An exact match is a
            // duplicate error, and a difference only in case, such as Timeout and timeout, is a
            // warning on each entry. The break stops at the first such partner in list order, so
            // an entry reports at most one of the two.
            for (Property dupProperty: properties) {
                if ( (dupProperty.getName() != null) && (property.getName() != null) && (dupProperty != property) ) {
                    if (dupProperty.getName().compareToIgnoreCase(property.getName()) == 0) {
                        if (dupProperty.getName().equals(property.getName())) {
                            //found a literal duplicate
                            String message = MessageFormat.format(Messages.VoiceApplicationValidator_duplicateName, property.getName());
                            createMarkerForConfigFile(file, message, property.getStartLineNumber(), IMarker.SEVERITY_ERROR);
                        } else {
                            //found a similar property, log a warning
                            String message = MessageFormat.format(Messages.VoiceApplicationValidator_similarPropertyNames, property.getName(), dupProperty.getName());
                            createMarkerForConfigFile(file, message, property.getStartLineNumber(), IMarker.SEVERITY_WARNING);
                        }
                        break; //no need to check other properties, we have found a match
                    }
                }
            }
            //make sure the value is of the correct type. 
            if (property.getType().getValidation() != null) {
                // String.matches requires the whole value to match the type's pattern, and a type
                // without a pattern accepts any value. Boolean has its own message key, and both
                // messages receive the name, the value and the type name.
                if (!property.getValue().matches(property.getType().getValidation())) {
                    String key; 
                    if (property.getType() == PropertyType.Boolean) {
                        key = Messages.VoiceApplicationValidator_invalidBooleanValue;
                    } else {
                        key = Messages.VoiceApplicationValidator_invalidPropertyValue;
                    }
                    String message = MessageFormat.format(key, property.getName(), property.getValue(), property.getType().name());
                    createMarkerForConfigFile(file, message, property.getStartLineNumber(), IMarker.SEVERITY_ERROR);
                }
            }
        }    
    }

    /**
     * Each phonetic needs a phrase, a substitution and a supported locale, and must not equal
     * another entry. Several errors can be reported for one entry, all at its start line. The
     * phrase is tested with isNullOrEmpty, while the substitution uses isNullOrBlank.
     */
    private void validatePhonetics(IFile file,
            List<com.callelor.voiceartisan.properties.Phonetic> phonetics) {
        for (Phonetic phonetic : phonetics) {
            // check that phrase is not blank 
            if (StringUtil.isNullOrEmpty(phonetic.getPhrase())) {
                String message = Messages.VoiceApplicationValidator_phoneticPhraseBlank;
                createMarkerForConfigFile(file, message, phonetic.getStartLineNumber(), IMarker.SEVERITY_ERROR);
            }
            
            if (StringUtil.isNullOrBlank(phonetic.getSubstitution())) {
                String message = Messages.VoiceApplicationValidator_phoneticSubstitutionBlank;
                createMarkerForConfigFile(file, message, phonetic.getStartLineNumber(), IMarker.SEVERITY_ERROR);
            }
            
            boolean validLocale = false;
            // The locale is held as a string and compared with Locale.toString(), so it must use
            // that form, such as en_US with an underscore. The supported list is fetched again for
            // every phonetic.
            List<Locale> validLocales = VoiceApplicationConfigurationSource.getPhoneticLocales();
            for (Locale locale : validLocales) {
                if (locale.toString().equals(phonetic.getLocale())) {
                     validLocale = true;
                     break;
                 }
            }
            //the locale must be one of the supported phonetic locales
            if (!validLocale) {
                String message = Messages.VoiceApplicationBuilder_invalidLocaleError;
                createMarkerForConfigFile(file, message, phonetic.getStartLineNumber(), IMarker.SEVERITY_ERROR);
            }
            
            //check for duplicate phonetics
            for (Phonetic dupPhonetic: phonetics) {
                // Duplicates are decided by Phonetic.equals, and each member of an equal pair is
                // marked. Partners with a null phrase are skipped.
                if ( (dupPhonetic.getPhrase() != null) && (dupPhonetic != phonetic) ) {
                    //check if both the same phrase and locale
                    if (dupPhonetic.equals(phonetic)) {
                        String message = MessageFormat.format(Messages.VoiceApplicationValidator_duplicateWord, phonetic.getPhrase()); 
                        createMarkerForConfigFile(file, message, phonetic.getStartLineNumber(), IMarker.SEVERITY_ERROR);
                        break; //no need to check other phonetics, we have found a match
                    } 
                }
            }
        }
    }

    /**
     * Checks vocabulary entries and returns every word in configuration order, including null or
     * blank ones, for the embedded-training check. During the walk over referencing projects, the
     * project being validated may differ from the builder's project.
     */
    private ArrayList<String> validateVocabWords(IProject theProject, IFile file,
            List<VocabularyWord> vocabularyWords) {
        String message = "";
        ArrayList<String> allVocabularyWords = new ArrayList<String>();
        for (VocabularyWord vocabularyWord: vocabularyWords) {
            String function = vocabularyWord.getFunction();
            allVocabularyWords.add(vocabularyWord.getWord());
            if (!StringUtil.isNullOrBlank(function) 
                    && !MethodNameUtil.validMethodName(function, theProject, true)) { //whatever project we are validating should contain the method.
                message = MessageFormat.format(Messages.VoiceApplicationValidator_invalidMethodName, function);
                createMarkerForConfigFile(file, message, vocabularyWord.getStartLineNumber(), IMarker.SEVERITY_ERROR );
            }

            //Word cannot be blank.
            if ((vocabularyWord.getWord() == null) || (vocabularyWord.getWord().trim().isEmpty())) {
                message = Messages.VoiceApplicationValidator_wordBlank;
                createMarkerForConfigFile(file, message, vocabularyWord.getStartLineNumber(), IMarker.SEVERITY_ERROR);
            }

            //Word cannot be talkman.
            if ("talkman".equalsIgnoreCase(vocabularyWord.getWord())) {
                // The comparison ignores case, so TalkMan is rejected as well.
                message = Messages.VoiceApplicationValidator_wordIsTalkman;
                createMarkerForConfigFile(file, message, vocabularyWord.getStartLineNumber(), IMarker.SEVERITY_ERROR);
            }

            //check for duplicate names
            for (VocabularyWord dupWord: vocabularyWords) {
                // Duplicates ignore case, so Stop and stop mark each other. A null word is never
                // matched as a partner, and the break limits each entry to one duplicate error.
                if ( (dupWord.getWord() != null) && (dupWord != vocabularyWord) ) {
                    if (dupWord.getWord().equalsIgnoreCase(vocabularyWord.getWord())) {
                        message = MessageFormat.format(Messages.VoiceApplicationValidator_duplicateWord, vocabularyWord.getWord());
                        createMarkerForConfigFile(file, message, vocabularyWord.getStartLineNumber(), IMarker.SEVERITY_ERROR);
                        break; //no need to check other words, we have found our match
                    }    
                }
            }
        }
        return allVocabularyWords;
    }

    /**
     * Collects the names of files accepted by VafFileFilter in the resources directory under each
     * path that FilenameUtil.getAllProjectPaths places in the map keys. FalseFileFilter for
     * directories keeps the listing to the top level of each resources folder. The set keeps names
     * only, so the same file name in two paths counts once.
     */
    private Set<String> getVafs() throws CoreException {
        Set<String> vafs = new HashSet<String>();
        Map<String, String> projectPaths = new LinkedHashMap<String,String>();
        FilenameUtil.getAllProjectPaths(project, projectPaths);
        for(String path: projectPaths.keySet()){
        	
        	String resourcePath = path + File.separator + "resources";
        	File vafDir = new File(resourcePath);
        	// Paths without a resources directory are skipped before listing.
        	if(vafDir.exists() && vafDir.isDirectory()){
        		Collection<File> vafFiles = FileUtils.listFiles(new File(resourcePath), new VafFileFilter(),FalseFileFilter.INSTANCE);
        		for(File file: vafFiles){
                    vafs.add(file.getName());
                }
        	}
        	
        }
        return vafs;
    }
    
    /**
     * Walks referenced projects and warns when VCPCHelper finds a project's VCE invalid or
     * incompatible. Compatibility is always tested against the builder's project, not against the
     * project being walked, and the searched list prevents repeat visits. Each call keeps only its
     * last message, so it adds at most one warning to the builder's project. For example, with
     * invalid references X then Y, only Y is reported by that call, while deeper calls add their
     * own warnings. A CoreException propagates to checkProject.
     */
    private void checkVCE(IProject projectToCheck, List<IProject> searchedProjects) throws CoreException {
    	String message = "";
    	// A null argument marks the top-level call, and only then is the builder's project
    	// recorded as searched.
    	if(projectToCheck == null){
    		projectToCheck = project;
    		searchedProjects.add(projectToCheck);
    	}
    	if(VCPCHelper.isValidVCE(projectToCheck)){
    		IProject[] refProjects = projectToCheck.getReferencedProjects();
    		for (IProject refProject : refProjects) {
    			if (VCPCHelper.isValidVCE(refProject)) {
    				if (!VCPCHelper.checkCompatibility(project, refProject)) {
    					message = MessageFormat.format(Messages.VoiceApplicationBuilder_incompatibaleVCE, refProject.getName());
    				}
    				if(searchedProjects.indexOf(refProject) == -1){
    					searchedProjects.add(refProject);
    					checkVCE(refProject, searchedProjects);
    				}
    			} else if (refProject.isAccessible()) {
    				// An invalid reference that is closed is not reported here, because
    				// checkProject already flags inaccessible references.
    				message = MessageFormat.format(Messages.VoiceApplicationBuilder_invalidVCE, refProject.getName());
    			}
    		}
    	}else{
    		message = MessageFormat.format(Messages.VoiceApplicationBuilder_invalidVCE, projectToCheck.getName());
    	}
    	if (message.length() > 0) {
    		IMarker m = project.createMarker(VOICEARTISAN_MARKER_ID);
    		m.setAttribute(IMarker.MESSAGE, message);
    		m.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_WARNING);
    	}	
    }

    private static final String        LOCATION_ATTR            = "location";
    /**
     * Creates one config-editor marker on voiceconfig.xml at the given line. The first severity
     * write is overwritten by the second, so the argument decides the severity. Failures are
     * logged, so one marker that cannot be created does not stop the remaining validation.
     */
    private void createMarkerForConfigFile(IFile file, String message, int lineNumber, int severity) {
        try {
            IMarker m = file.createMarker(VOICEARTISAN_CONFIG_EDITOR_MARKER_ID);
            m.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
            m.setAttribute(LOCATION_ATTR, "voiceconfig.xml");
            m.setAttribute(IMarker.MESSAGE, message);
            m.setAttribute(IMarker.SEVERITY, severity);
            m.setAttribute(IMarker.LINE_NUMBER, lineNumber);    
            
        } catch (CoreException e) {
        	VoiceArtisanLogger.logError("voiceconfig.xml", e); //$NON-NLS-1$
        }        
    }
    

    /**
     * Checks that each project-relative path segment of a .py file is a valid Python name, with
     * .py removed from the file-name segment. For src/my-pkg/mod.py the segments are src, my-pkg
     * and mod, and my-pkg fails as a package name. Only the first failing segment gets a marker,
     * so a file has at most one such error. Old markers of this type are cleared first, and a
     * failure there skips the check.
     */
    private void checkPyFilenameRules(IResource resource) {
        String name = resource.getName();
        IFile file = (IFile) resource;
        if (file.exists()) {
            try {
                file.deleteMarkers(PY_FILENAME_MARKER_ID, false,
                                   IResource.DEPTH_ZERO);
            } catch (CoreException e1) {
            	VoiceArtisanLogger.logError(e1);
                return;
            }
            boolean checkingFileName = false;
            for (String segment : file.getProjectRelativePath().segments()) {
                if (segment.equals(name)) {
                    // Drops the last three characters, the .py suffix that buildResource's name
                    // test guarantees.
                    segment = segment.substring(0, segment.length() - 3);
                    checkingFileName = true;
                }
                if (!FilenameUtil.isValidPythonName(segment)) {
                    try {
                        IMarker marker = file.createMarker(PY_FILENAME_MARKER_ID);
                        String messageKey;
                        if (checkingFileName) {
                            messageKey = Messages.VoiceApplicationValidator_invalidPythonFileName;
                        } else {
                            messageKey = Messages.VoiceApplicationValidator_invalidPythonPackageName;
                        }
                        // The message constant itself becomes the marker text, without formatting.
                        marker.setAttribute(IMarker.MESSAGE, messageKey);
                        marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
                    } catch (CoreException e) {
                    	VoiceArtisanLogger.logError(Messages.VoiceApplicationValidator_errorCheckingPyFile, e);
                    }
                break;
                }
            }
         }
      }
    }
