/*
 * Launches a voice client from the workbench for a single selected file or project by finding or
 * creating a launch configuration and passing it to the debug UI. Existing configurations of the
 * subclass's type are filtered by exact location match and by whether they were created from a
 * project. Zero matches create and save a default configuration, one match is used directly, and
 * several matches open a chooser dialog. The default configuration stores the resource location,
 * its parent folder as working directory, the owning project name, an unprotected code level and
 * the preferred TTS locale, then lets the subclass add its own attributes. Subclasses supply the
 * configuration type identifier, a description for messages, type-specific attributes and the
 * error report used when no configuration results.
 */
package com.callelor.voiceartisan.launch.voiceclient;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.preferences.CodeProtectionLevel;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public abstract class LaunchAppShortcut implements ILaunchShortcut {

    //default archive name for a project when it is running
    public static final String DEFAULT_RUN_ARCHIVE_FILE_NAME = "run.vad";
    
    /**
     * {@inheritDoc}
     * @see org.eclipse.debug.ui.ILaunchShortcut#launch(org.eclipse.jface.viewers.ISelection, java.lang.String)
     */
    public void launch(ISelection selection, String mode) {
        // Only structured selections are handled; any other kind of selection returns without
        // launching or reporting anything.
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection sSelection = (IStructuredSelection) selection;
            // Exactly one element is required; an empty or multi-element selection falls through
            // to the error report below, which lists every selected element.
            if (sSelection.size() == 1) {
                // The plugin's license status is set before the element is resolved, on each
                // single-element launch attempt.
                VoiceArtisanPlugin.setLicenseStatus();
                Object obj = sSelection.getFirstElement();
                if (obj instanceof IAdaptable) {
                    //if the selection is a file
                    IFile res = ((IAdaptable) obj).getAdapter(IFile.class);
                    // The file adapter is checked before the project adapter, so an element
                    // adaptable to both launches as a file.
                    if (res != null) {
                        launchVoiceClient(res, mode, null);
                        return;
                    }
                    //if the selection is a project
                    IProject proj = ((IAdaptable) obj).getAdapter(IProject.class);
                    if (proj != null) {
                        launchVoiceClientProject(proj, mode, null);
                        return;
                    }
                }
            }
            // Reached for multi-element selections, or for a single element that adapts to neither
            // a file nor a project; the elements' string forms are joined with no separator into
            // the message.
            StringBuffer buf = new StringBuffer();
            for (Iterator<Object> iter = sSelection.iterator(); iter.hasNext();) {
                buf.append(iter.next());
            }
            VoiceArtisanPlugin.getDefault().reportError(Messages.LaunchAppShortcut_launchDescription,
                                  MessageFormat.format(Messages.LaunchAppShortcut_launchConfigNotFound, buf), null);
        }
    }

    //Method: launch
    /**
     * @param editor Passed IEditorPart. Not used.
     * @param mode  Passed String. Not used.
     * @see org.eclipse.debug.ui.ILaunchShortcut#launch(org.eclipse.ui.IEditorPart, java.lang.String)
     */
    public void launch(IEditorPart editor, String mode) {

    }
    
    /**
     * This handles launching the client from either a file or a project.
     * @param resource - File or project to launch.
     * @param mode - Run mode
     * @param targetAttribute - Target launch attribute - not used.
     */
    protected void launchVoiceClient(IResource resource, String mode, String targetAttribute) {
        ILaunchConfiguration config = null;
        // Example: a project with two matching saved configurations opens the chooser, and
        // cancelling it returns without launching and without an error.
        List<ILaunchConfiguration> configs = findExistingLaunchConfigurations(resource);
        if (configs.isEmpty()) {
            config = createDefaultLaunchConfiguration(resource);
        } else if (configs.size() == 1) {
            config = configs.get(0);
        } else {
            config = chooseConfig(configs);
            // Null here means the user cancelled the dialog, which is not an error, so the method
            // returns before the error branch.
            if (config == null) {
                return;
            }
        }
        if (config != null) {
            DebugUITools.launch(config, mode);
        } else {
            // Reached only when creating the default configuration failed and returned null.
            reportError();
        }
    }

    protected abstract void reportError();

    /**
     * Launches the client for a project.
     * 
     * @param project - Project to launch.
     * @param mode - Run mode
     * @param targetAttribute - Target launch attribute - not used.
     */
    protected void launchVoiceClientProject(IProject project, String mode, String targetAttribute) {
        // Projects go through the same lookup as files; they differ only in getLocationForResource
        // and the project flag checked during filtering.
        launchVoiceClient(project, mode, targetAttribute);
    }
    
    protected List<ILaunchConfiguration> findExistingLaunchConfigurations(IResource resource) {
        ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
        ILaunchConfigurationType configType =
            manager.getLaunchConfigurationType(getLaunchConfigurationTypeName());
        List<ILaunchConfiguration> validConfigs = new ArrayList<ILaunchConfiguration>();
        // An unregistered type yields an empty list; the caller then tries to create a default
        // configuration, and that attempt reports the missing type.
        if (configType == null) {
            return validConfigs;
        }
        try {
            ILaunchConfiguration[] configs = manager.getLaunchConfigurations(configType);
            // The expected location is computed once and compared by exact string equality with
            // each configuration's stored location.
            String defautLocation = getLocationForResource(resource);
            for (int i = 0; i < configs.length; i++) {
                String configToCheckLocation = configs[i]
                    .getAttribute("org.eclipse.ui.externaltools.ATTR_LOCATION", ""); //$NON-NLS-1$
                // Configurations without this attribute count as project-based, because the
                // default is true.
                boolean configIsResourceBased =
                	configs[i].getAttribute("com.callelor.voiceartisan.ATTR_IS_FROM_PROJECT", true);
                // if we are looking for project based launch configs, make 
                // sure to filter them out
                if (defautLocation.equals(configToCheckLocation)
                    && configIsResourceBased == (resource instanceof IProject)) {
                    validConfigs.add(configs[i]);
                }
            }
        } catch (CoreException e) {
        	// On failure the matches collected so far are returned, possibly none, so the caller
        	// may go on to create a new default configuration.
        	VoiceArtisanPlugin.getDefault().reportError(Messages.LaunchAppShortcut_launchDescription, null, e);
        }
        return validConfigs;
    }
    
    /**
     * This method presents to the user a list of launch configuration to choose
     * from.
     * 
     * @param configs the configurations to choose from
     * 
     * @return the chosen configuration or <code>null</code> on cancel
     */
    protected ILaunchConfiguration chooseConfig(List<ILaunchConfiguration> configs) {
        if (configs.isEmpty()) {
            return null; //shouldn't happen
        }
        // The label provider is disposed as soon as the modal dialog closes, since the dialog no
        // longer needs it to render configuration names.
        ILabelProvider labelProvider = DebugUITools.newDebugModelPresentation();
        ElementListSelectionDialog dialog = new ElementListSelectionDialog(
            Display.getDefault().getActiveShell(), labelProvider);
        dialog.setElements(configs.toArray(new ILaunchConfiguration[configs
            .size()]));
        dialog.setTitle(Messages.LaunchAppShortcut_pickConfiguration);
        dialog.setMessage(Messages.LaunchAppShortcut_chooseConfiguration);
        // Single selection makes getFirstResult the one configuration the user chose.
        dialog.setMultipleSelection(false);
        int result = dialog.open();
        labelProvider.dispose();
        if (result == Window.OK) {
            return (ILaunchConfiguration) dialog.getFirstResult();
        }
        return null;
    }
    
    protected ILaunchConfiguration createDefaultLaunchConfiguration(IResource resource) {
        // Uses this shortcut's configuration type, no VM arguments and empty program arguments.
        return this.createDefaultLaunchConfiguration(resource,
                getLaunchConfigurationTypeName(), null, "", true);
    }
    
    /**
     * Builds, fills and saves a new configuration of the given type for the resource; it returns
     * the saved configuration, or null after reporting an error when the type is unknown or saving
     * fails.
     */
    public ILaunchConfiguration createDefaultLaunchConfiguration(IResource resource, String launchConfigurationType, String vmargs, String programArguments,  boolean captureOutput) {
        ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
        ILaunchConfigurationType configType = manager.getLaunchConfigurationType(launchConfigurationType);
        if (configType == null) {
        	VoiceArtisanPlugin.getDefault().reportError(Messages.LaunchAppShortcut_launchDescription,
                    MessageFormat.format(Messages.LaunchAppShortcut_launchConfigNotFound, getLaunchConfigurationDescription()),
                    null);
            return null;
        }
        // The launch manager derives a name from the resource name that does not collide with
        // existing configurations.
        String nameGenerated = manager.generateLaunchConfigurationName(getLaunchConfigurationNamePrefix(resource));
        IResource[] res = new IResource[] { resource };
        IProject proj = null;
        // The owning project is needed for the project-name attribute; a project is its own owner.
        if (resource instanceof IProject) {
            proj = (IProject) resource;
        } else {
            proj = resource.getProject();
        }
        String locationString = getLocationForResource(resource);
        try {

            ILaunchConfigurationWorkingCopy workingCopy = configType.newInstance(null, nameGenerated);
            workingCopy.setAttribute("org.eclipse.ui.externaltools.ATTR_LOCATION", locationString);
            java.io.File locationFile = new java.io.File(locationString);
            // The working directory is the folder that contains the launched file, for example the
            // build folder when launching a project's run.vad.
            workingCopy.setAttribute("org.eclipse.ui.externaltools.ATTR_WORKING_DIRECTORY",locationFile.getParent());
            workingCopy.setAttribute("org.eclipse.ui.externaltools.ATTR_TOOL_ARGUMENTS", programArguments);
            workingCopy.setAttribute("org.eclipse.debug.ui.ATTR_CONSOLE_OUTPUT_ON", false);
            workingCopy.setAttribute("org.eclipse.debug.ui.ATTR_LAUNCH_IN_BACKGROUND", true);
            workingCopy.setAttribute("org.eclipse.debug.core.capture_output", false);
            workingCopy.setAttribute("com.callelor.voiceartisan.ATTR_VC_OPER_NAME",
            	ConfigBlock.DEFAULT_OPERATOR_LABEL);
            workingCopy.setAttribute("com.callelor.voiceartisan.ATTR_VC_PROJECT",
                	proj.getName());
            // This flag is what findExistingLaunchConfigurations matches later, so file and
            // project launches of the same location each reuse only their own configurations.
            workingCopy.setAttribute("com.callelor.voiceartisan.ATTR_IS_FROM_PROJECT",
                	resource instanceof IProject);
            workingCopy.setAttribute("com.callelor.voiceartisan.ATTR_CODE_PROTECTION_LEVEL", CodeProtectionLevel.Unprotected.name());
            workingCopy.setAttribute("com.callelor.voiceartisan.ATTR_VC_LOCALE",
                TTSLanguagesHandler.getPreferredLanguageCode());

            // Mapping the resource associates the configuration with it in the launch framework.
            workingCopy.setMappedResources(res);
            
            // Subclass attributes are set after the common ones, so a subclass may overwrite any
            // of them before saving.
            setConfigSpecificAttributes(workingCopy);

            // A temporary common tab applies the debug UI's standard common-tab defaults to the
            // working copy and is disposed straight away, because no controls were created for it.
            CommonTab tab = new CommonTab();
            tab.setDefaults(workingCopy);
            tab.dispose();

            // Saving turns the working copy into a persisted configuration, and that saved
            // configuration is what gets launched.
            return workingCopy.doSave();

        }
        catch (CoreException e) {
            VoiceArtisanPlugin.getDefault().reportError(getLaunchConfigurationDescription()
                                 + ' ' + Messages.common_launch, null, e);
        }
        return null;
    }

    /**
     * For a project the path is the project's build/run.vad whether or not that file exists yet;
     * for any other resource it is the resource's own raw file-system location.
     */
    public static String getLocationForResource(IResource resource) {
    	String location;
    	if (resource instanceof IProject) {
    		IProject proj = (IProject)resource;
    		IFolder buildFolder = proj.getFolder("/build");
    		IFile vadFile = buildFolder.getFile(DEFAULT_RUN_ARCHIVE_FILE_NAME);
    		location = vadFile.getRawLocation().toString();
        } else {
            location = resource.getRawLocation().toString();
        }
    	return location;
    }

    protected String getLaunchConfigurationNamePrefix(IResource resource){
    	return resource.getName();
    }

    protected abstract void setConfigSpecificAttributes(ILaunchConfigurationWorkingCopy workingCopy);

    protected abstract String getLaunchConfigurationDescription();

    protected abstract String getLaunchConfigurationTypeName();
}
