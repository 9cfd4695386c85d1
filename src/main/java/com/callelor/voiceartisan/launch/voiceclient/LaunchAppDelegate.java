package com.callelor.voiceartisan.launch.voiceclient;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanLogger;
import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.deploy.VoiceApplicationArchive;
import com.callelor.voiceartisan.licensing.VoiceArtisanLicense;
import com.callelor.voiceartisan.preferences.CodeProtectionLevel;
import com.callelor.voiceartisan.ui.views.deviceview.VoiceDeviceView;

import java.io.IOException;

import javax.xml.bind.ValidationException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Abstract class to launch a voice application.
 * 
 */
public abstract class LaunchAppDelegate
    extends LaunchConfigurationDelegate
    implements ILaunchConfigurationDelegate {

    /**
     * 
     * {@inheritDoc}
     * @see org.eclipse.debug.core.model.LaunchConfigurationDelegate
     * #finalLaunchCheck(org.eclipse.debug.core.ILaunchConfiguration, 
     * java.lang.String, org.eclipse.core.runtime.IProgressMonitor)
     */
    public boolean finalLaunchCheck(final ILaunchConfiguration configuration,
                                    final String mode,
                                    final IProgressMonitor monitor) 
    throws CoreException {
        // The base check runs first. Its result gates the project check and the archive build, and
        // each subclass adds its own checks after this one returns.
        boolean returnValue = super.finalLaunchCheck(configuration, 
                                                     mode, 
                                                     monitor);

        // A configuration without a project name, or with the from-project flag set false,
        // launches an existing archive. A missing flag counts as from-project.
        String projectName = configuration.getAttribute(
                            "com.callelor.voiceartisan.ATTR_VC_PROJECT", (String) null);
        
        boolean isFromProject = configuration.getAttribute(
                "com.callelor.voiceartisan.ATTR_IS_FROM_PROJECT", true);
        
        // we don't need to build the project or validate the project 
        // if it is a non-project vaa.
        if (projectName != null && isFromProject) {
            // Only run check and build project command if the configuration contains a project
            if (returnValue) {
                // canProjectRun either returns true or throws, so a blocked project stops the
                // launch with a CoreException rather than a false result.
                returnValue = canProjectRun(projectName, configuration);
            }
            // build vaa
            if (returnValue) {
                // The archive is rebuilt only after the license and error checks pass, so a
                // failing project never writes a new archive.
                buildProject(projectName, configuration, monitor);
            }        
        }
    
        return returnValue;
    }

    /**
     * Checks if the project the launch configuration is associated with
     * is valid for running: a valid license must exist and the project
     * must have no errors.
     * @param projectName name of the project to be checked
     * @param configuration user selected options
     * @return <code>true</code> if it is okay to run the project, 
     * <code>false</code> otherwise
     * @throws CoreException thrown if the license check fails or the
     * project has unresolved problems
     */
    protected boolean canProjectRun(String projectName,
                            ILaunchConfiguration configuration)
        throws CoreException {

        boolean returnValue = true;
        
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        IProject project = root.getProject(projectName);
        
        VoiceArtisanLicense.checkForValidLicense(VoiceArtisanPlugin.getVersionString(), false);
        
        if (VoiceArtisanPlugin.getDefault().projectHasErrors(project)) {
            throw VoiceArtisanPlugin.createCoreException(
                    Messages.LaunchAppDelegate_unresolvedProblems);
        }
        
        return returnValue;
    }
    
    /**
     * @param projectName project name
     * @param configuration launch configuration
     * @param monitor progress monitor
     * @throws CoreException exception
     */
    private void buildProject(final String projectName, 
                              final ILaunchConfiguration configuration,
                              final IProgressMonitor monitor) 
    throws CoreException {
        
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        IProject project = root.getProject(projectName);
        
        // The location attribute holds the archive's absolute path. Removing the project location
        // makes it project-relative: a project at /ws/p and a location /ws/p/bin/app.vaa give
        // /bin/app.vaa.
        String location = configuration.getAttribute(
                "org.eclipse.ui.externaltools.ATTR_LOCATION", (String) null);        
        // make a relative path
        location = location.replace(project.getLocation().toString(), "");
        IFile file = project.getFile(new Path(location));
        // The archive's parent must be a folder. When missing, it is created and marked derived so
        // the workspace treats it as generated output.
        IFolder folder = (IFolder) file.getParent();
        if (!folder.exists()) {
            folder.create(true, true, null);
            folder.setDerived(true, monitor);
        }

        String protectionLevel = configuration.getAttribute(
                "com.callelor.voiceartisan.ATTR_CODE_PROTECTION_LEVEL", 
            CodeProtectionLevel.Unprotected.name());
        
        // The stored name "Compiled" is mapped to Unprotected before valueOf. Any other stored
        // name must match a CodeProtectionLevel constant, or valueOf throws
        // IllegalArgumentException.
        if (protectionLevel.equals("Compiled")) {
             protectionLevel = CodeProtectionLevel.Unprotected.name();
        }
        // The absolute archive path is the project location plus the relative path, e.g. /ws/p +
        // /bin/app.vaa.
        VoiceApplicationArchive vaa = new VoiceApplicationArchive(project, 
                    new StringBuilder(
                      project.getLocation().toPortableString()).append(
                    location).toString(),
                CodeProtectionLevel.valueOf(protectionLevel));

        try {
            vaa.create();
            // A refresh lets the workspace see the archive written outside its resource API.
            folder.refreshLocal(IFile.DEPTH_INFINITE, null);
        } catch (ValidationException e) {
            // Validation and I/O failures are both wrapped as CoreException so the launch
            // framework reports them.
            throw VoiceArtisanPlugin.createCoreException(e, e.getMessage());
        } catch (IOException e) {
            throw VoiceArtisanPlugin.createCoreException(e, e.getMessage());
        }
    }
    
    /**
     * {@inheritDoc}
     * @see org.eclipse.debug.core.model.ILaunchConfigurationDelegate#launch(
     * org.eclipse.debug.core.ILaunchConfiguration, java.lang.String, 
     * org.eclipse.debug.core.ILaunch, org.eclipse.core.runtime.IProgressMonitor)
     */
    public void launch(final ILaunchConfiguration configuration, 
                       final String mode,
                       final ILaunch launch, 
                       final IProgressMonitor m)
    throws CoreException {
        
        Display display = Display.getDefault();
        // The device view is UI state, so it is prepared on the display thread. syncExec waits for
        // it, so the view listens before the runner starts. Errors there are only logged and do
        // not stop the launch.
        display.syncExec(new Runnable() {
            public void run() {
                try {
                    showDeviceView(configuration);
                } catch (Exception t) {
                    VoiceArtisanLogger.logError(Messages.LaunchAppDelegate_errorValidatingDiagram, t);
                }
            }
        });
        
        IProgressMonitor monitor = m;
        // Callers may pass a null monitor, so a no-op monitor stands in.
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }
        
        monitor.beginTask(Messages.LaunchAppDelegate_preparingConfig, 2);
        
        monitor.worked(1);
        try {
            // Anything other than a CoreException is wrapped, so launch only ever throws
            // CoreException.
            getRunner().run(configuration, launch, monitor);
        } catch (Exception t) {
            if (t instanceof CoreException) {
                throw (CoreException) t;
            } else {
                throw VoiceArtisanPlugin.createCoreException(t, null);
            }
        }
        monitor.worked(2);
    }
    
    /**
     * Subclasses choose the target, device or PC. Each launch asks for the runner once.
     */
    protected abstract VoiceAppRunner getRunner();

    /**
     * Show the device view.
     * @param configuration the launch configuration
     * @throws PartInitException 
     */
    public void showDeviceView(ILaunchConfiguration configuration) throws PartInitException {
        IViewPart view = findDeviceView();
        if (view instanceof VoiceDeviceView) {
            VoiceDeviceView voiceView = (VoiceDeviceView) view;
            // The view is cleared and its socket started before the label is read. If reading the
            // attributes fails, the view still listens.
            voiceView.clearView();
            voiceView.startListenSocket();
            try {
                String projectName = configuration.getAttribute(
                        "com.callelor.voiceartisan.ATTR_VC_PROJECT", (String) null);
                
                IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
                voiceView.setLabelText(configuration.getAttribute(
                    "org.eclipse.ui.externaltools.ATTR_LOCATION", (String) null), p);
            } catch (CoreException e) {
                // the label is left unchanged if the attributes cannot be read
            }

        }
    }
    
    /**
     * Finds the VoiceDeviceView view.
     * @return the {@link IViewPart} for the VoiceDeviceView
     * @throws PartInitException if part cannot be found
     */
    static public IViewPart findDeviceView() throws PartInitException {
        // This needs the UI thread, which launch arranges through syncExec.
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        // showView opens or activates the view first, so a view the user closed is reopened before
        // it is looked up.
        page.showView(VoiceDeviceView.ID);
        return page.findView(VoiceDeviceView.ID);
    }    
}
