package com.callelor.voiceartisan;

import com.callelor.voiceartisan.dialog.util.VoiceArtisanDialogLogger;
import com.callelor.voiceartisan.licensing.VoiceArtisanLicense;
import com.callelor.voiceartisan.util.VCPCHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.MessageFormat;
import java.util.HashSet;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.statushandlers.StatusManager;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;

/**
 * The main plugin class to be used in the desktop.
 */
public class VoiceArtisanPlugin extends AbstractUIPlugin {

    // The plug-in ID
    public static final String PLUGIN_ID = "com.callelor.voiceartisan";          //$NON-NLS-1$

    // The shared instance
    private static VoiceArtisanPlugin plugin;

    private static BundleContext bundleContext;

    /**
     * The constructor.
     */
    public VoiceArtisanPlugin() {
        super();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start(BundleContext context) throws Exception {
        // Initialize the plug-in's state
        super.start(context);
        // Set only after super.start succeeds. Until stop clears it, getDefault and every static
        // helper built on it can be used.
        plugin = this;
        bundleContext = context;

        // Setup the interpreter. On first start up, the preference needs to
        // be setup.
        try {
            // Interpreters are set up only when none are configured yet. A CoreException here is
            // logged, and start-up goes on to the license check.
            if (!VCPCHelper.areInterpretersConfigured()) {
                VCPCHelper.setupInterpreters(VCPCHelper.getExtensions(), null,
                    null);
            }
        } catch (CoreException ex) {
             VoiceArtisanLogger.logError(ex);
        }

        // Set before the license steps, so the dialog logger is in place even when license loading
        // ends start early.
        VoiceArtisanDialogLogger.setLogger(getLog());

        VoiceArtisanLicense theLicense = null;
        // Check to see if the license has expired...
        try {
        // This outer catch only logs, so no failure in the license steps aborts the plug-in's
        // start.
        try {
            // A CoreException from loading is shown, and start ends there without the expiration
            // check. Any other exception leaves theLicense null, which also skips the check.
            theLicense = VoiceArtisanLicense.loadLicense();
        } catch (CoreException e) {
            // This handles custom licensing checks performed during license loading.
            // We want to do this prior to the UI being started so that we can
            // report a message and return prior to doing more work.
            StatusManager.getManager().handle(e.getStatus(), StatusManager.SHOW);
            return;
        } catch (Exception e) {
        }

        try {
            if (theLicense != null) {
                // An expired or expiring license is only reported to the user; start-up still
                // completes.
                theLicense.checkLicenseExpiration();
            }
        } catch (CoreException e) {
            StatusManager.getManager().handle(e.getStatus(), StatusManager.SHOW);
        }
        } catch (Exception e) {
            // avoid total failure
             VoiceArtisanLogger.logError(e);
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        // From here on getDefault returns null. getVersion, getActiveWorkbenchWindow and
        // setLicenseStatus dereference it, so they depend on the plug-in being started.
        plugin = null;
        bundleContext = null;
        super.stop(context);
    }

    /**
     * Returns the shared instance.
     *
     * @return VoiceArtisanPlugin
     */
    public static VoiceArtisanPlugin getDefault() {
        return plugin;
    }

    /**
     * Get plug-in version as string.
     *
     * @return String
     */
    public static String getVersionString() {
       return getVersion().toString();
    }

    /**
     * Get plug-in version as object.
     *
     * @return Version
     */
    public static Version getVersion() {
       return getDefault().getBundle().getVersion();
    }

    /**
     * Returns an image descriptor for the image file at the given plug-in
     * relative path.
     *
     * @param path
     *            the path
     * @return the image descriptor
     */
    public static ImageDescriptor getImageDescriptor(String path) {
        return imageDescriptorFromPlugin(PLUGIN_ID, path);
    }

    /**
     * Creates an image descriptor that draws image2 over image1 at the given
     * offset. The size is taken from image1.
     *
     * @param image1
     *            the base image
     * @param image2
     *            the overlay image, may be null
     * @param x
     *            horizontal offset of the overlay
     * @param y
     *            vertical offset of the overlay
     * @return the composite image descriptor
     */
    public static ImageDescriptor getCompositeImageDescriptor(
        final ImageDescriptor image1, final ImageDescriptor image2, int x, int y) {

        // Captured by the anonymous descriptor below.
        final int xOffset = x;
        final int yOffset = y;

        // The size always comes from image1, so image1 must be non-null while image2 may be null.
        // For example, with a 16x16 base and x = y = 8, the overlay's top-left corner lands at the
        // base's centre.
        final CompositeImageDescriptor cid = new CompositeImageDescriptor() {

            @Override
            protected Point getSize() {

                ImageData id = image1.getImageData();
                return new Point(id.width, id.height);
            }

            @Override
            protected void drawCompositeImage(int width, int height) {

                drawImage(image1.getImageData(), 0, 0);

                if (image2 != null) {
                    ImageData overlayImageData = image2.getImageData();
                    drawImage(overlayImageData, xOffset, yOffset);
                }
            }
        };

        // Rendered once, here, into a fixed image data. The returned descriptor no longer reads
        // from image1 or image2.
        return ImageDescriptor.createFromImageData(cid.getImageData());
    }

    /**
     * This method will set the status line if the license is about to expire.
     * TODO - should this check the feature too.
     */
    public static void setLicenseStatus() {
        IWorkbenchWindow window = getDefault().getWorkbench()
            .getActiveWorkbenchWindow();
        VoiceArtisanLicense theLicense = VoiceArtisanLicense.getCurrentLicense();

        // Nothing happens with no license or a passing check. A failure writes its message only
        // when the active part is a view; editors leave the status line alone.
        if (theLicense != null) {
            try {
                theLicense.checkLicenseExpiration();
            } catch (CoreException e) {
                IWorkbenchPart part = window.getActivePage().getActivePart();
                if (part != null && part instanceof IViewPart) {

                    IStatusLineManager slm = ((IViewPart) part).getViewSite()
                        .getActionBars().getStatusLineManager();
                    slm.setMessage(e.getMessage());
                }
            }
        }
    }

    /**
     * Make a status with given properties.
     * @param errorLevel severity level
     * @param message content message of a status
     * @param e exception for a Throwable
     * @return return a Status object
     */
    public static Status makeStatus(int errorLevel, String message, Throwable e) {
        // errorLevel is used as both the severity and the status code.
        return new Status(errorLevel, PLUGIN_ID, errorLevel, message, e);
    }

    /**
     * Make a warning status with the given message
     * @param errorLevel an initial error level
     * @param message message content
     * @return a status with the given information
     */
    public static Status makeWarningStatus(int errorLevel, String message) {
        // No exception is attached to this status.
        return new Status(errorLevel, PLUGIN_ID, message);
    }

    /**
     * Gets the Python executable filename. It doesn't check if the file
     * actually exists.
     *
     * @param project
     *            the project
     *
     * @return the filename to the executable
     */
    private static String getPythonExeFilename(IProject project) {

        // The project's default interpreter is looked up by project name. Whether the file exists
        // is not checked here.
        String id = VCPCHelper.getProjectDefaultInterpreter(project.getName());
        return VCPCHelper.getInterpreter(id).getExecutableOrJar();

    }

    /**
     * Obtain the path to the python executable of the project's default
     * interpreter. Throw an exception if the file can not be located.
     *
     * @param project
     *            - the python project for which to find the executable
     *
     * @return the path to the python executable
     *
     * @throws FileNotFoundException if executable not found
     */
    public static String getPythonInterpreter(IProject project)
        throws FileNotFoundException {
        String pyFile = getPythonExeFilename(project);

        // Only existence is tested; the file may still not be runnable.
        if (!validPythonInterpreter(pyFile)) {
            throw new FileNotFoundException(pyFile);
        }
        return pyFile;
    }

    /**
     * Checks to make sure the python interpreter file exists.
     *
     * @param pyName
     *            the name of the python executable file name
     *
     * @return true if the file exists
     */
    private static boolean validPythonInterpreter(String pyName) {
        File pyExeFile = new File(pyName);

        return pyExeFile.exists();
    }

    /**
     * Determine if project has any markers indicating errors.
     * @param project project to check
     * @return true if errors found.
     * @throws CoreException from lower level
     */
    public boolean projectHasErrors(IProject project) throws CoreException {
        // A fresh set per top-level call, so reference cycles end and earlier calls do not affect
        // later ones.
        return projectHasErrors(project, new HashSet<String>());
    }

    /**
     * Determine if project has any markers indicating errors. Actual
     * implementation including recursive list of checked projects.
     *
     * @param project
     *            -- project to check
     * @param checkedProjectNames
     *            -- set of previous projects checked
     * @return true if errors found.
     * @throws CoreException
     *             -- from lower level
     */
    private boolean projectHasErrors(IProject project,
        HashSet<String> checkedProjectNames) throws CoreException {

        // Already visited projects count as clean. With A referencing B and B referencing A, the
        // second visit to A returns false and the recursion stops.
        if (checkedProjectNames.contains(project.getName())) {
            return false;
        }

        checkedProjectNames.add(project.getName());

        boolean retValue = false;
        retValue = checkProjectForErrors(project);
        // References are searched only while no error has been found; the loop stops at the first
        // project with errors.
        if (!retValue) {
            IProject[] projects = project.getReferencedProjects();

            // Go through the list of referenced projects looking for errors
            for (int index = 0; !retValue && index < projects.length; ++index) {
                retValue = projectHasErrors(projects[index], checkedProjectNames);
            }
        }

        return retValue;
    }

    /**
     * Determine if project has any markers indicating errors.
     * @param project project to check
     * @return true if errors found.
     * @throws CoreException from lower level
     */
    private boolean checkProjectForErrors(IProject project) throws CoreException {
        // A closed or missing project is reported as having errors.
        if (project.isAccessible()) {
            // Check for error markers
            if (project.findMaxProblemSeverity(IMarker.PROBLEM, true,
                        IResource.DEPTH_INFINITE) >= IMarker.SEVERITY_ERROR) {
                return true;
            }
        } else {
            // If the project is not accessible, mark as having errors.
            return true;
        }

        return false;
    }

    /**
     * Reports an error in a popup dialog.
     *
     * @param operationName
     *            The name of the operation, such as "building the cluster".
     *            This will be used in the dialog's titles and message
     *            parameter.
     * @param message
     *            The message to display to the user (can describe the cause
     *            for example)
     * @param throwable
     *            The throwable thrown out of the operation
     */
    public void reportError(String operationName, String message, Throwable throwable) {

        // Substitutes a default so the created status never has a null message.
        if (message == null) {
            message = Messages.VoiceArtisanPlugin_unexpectedError;
        }

        IStatus status = null;

        // Extract the status if we have a checked exception
        if (throwable instanceof CoreException) {

            // The CoreException's own status is shown as is, so the message argument is not used
            // in this case.
            status = ((CoreException) throwable).getStatus();

        } else {

            // Otherwise, create one
            status = new Status(IStatus.ERROR, PLUGIN_ID, 0, message, throwable);
        }

        String winTitle = null;
        String winMsg = null;

        // Every other severity, including INFO and OK, gets the warning title and text.
        if (status.getSeverity() == IStatus.ERROR) {

            winTitle = Messages.VoiceArtisanPlugin_errorTitle;
            winMsg = Messages.VoiceArtisanPlugin_errorMessage;

        } else {

            winTitle = Messages.VoiceArtisanPlugin_warningTitle;
            winMsg = Messages.VoiceArtisanPlugin_warningMessage;
        }

        final Display display = Display.getDefault();
        final String finalWinTitle = winTitle;
        final String finalWinMsg = winMsg;
        final IStatus finalStatus = status;
        // Run asynchronously on the display thread, so this may be called from any thread. It
        // returns before the dialog appears.
        display.asyncExec(new Runnable() {

            public void run() {
                try {
                    Shell shell = display.getActiveShell();
                    // Both patterns are formatted with operationName as their single argument.
                    ErrorDialog.openError(
                        shell,
                        MessageFormat.format(finalWinTitle, operationName),
                        MessageFormat.format(finalWinMsg, operationName), finalStatus);
                } catch (Exception e) {
                    VoiceArtisanLogger.logError("Failed to display dialog", e); //$NON-NLS-1$
                    // Messages from CoreExceptions will be logged by
                    // ErrorDialog, so for errors generated in this handler
                    // we need to log errors manually... note that if we have
                    // an exception here, the user didn't see an error dialog,
                    // so we want to provide enough detail to clue them in if
                    // looking through their Eclipse log.
                    if (finalStatus.getSeverity() == IStatus.ERROR) {
                        VoiceArtisanLogger.logError(finalWinMsg, null);
                    } else {
                        VoiceArtisanLogger.logWarning(finalWinMsg);
                    }
                }
            }
        });
    }

    /**
     * Wraps the given throwable in a new error CoreException.
     * @param t -- throwable exception object
     * @param msg -- associated message
     * @return new CoreException
     */
    public static CoreException createCoreException(Throwable t, String msg) {
        IStatus s = makeStatus(IStatus.ERROR, msg, t);
        return new CoreException(s);
    }

    /**
     * Creates an error CoreException with the given message.
     * @param msg -- associated message
     * @return new CoreException
     */
    public static CoreException createCoreException(String msg) {
        // The RuntimeException then carries msg as its detail.
        return createCoreException(msg, null);
    }

    /**
     * Creates an error CoreException wrapping a RuntimeException with the
     * detail message (or the message if no detail is given).
     * @param msg -- associated message
     * @param detailMsg -- throwable detailed message
     * @return new CoreException
     */
    public static CoreException createCoreException(String msg,
        String detailMsg) {
        if (detailMsg == null) {
            detailMsg = msg;
        }

        // Always wraps a RuntimeException, so the status has an exception even without a real
        // cause.
        return createCoreException(new RuntimeException(detailMsg), msg);

    }

    /**
     * Creates a CoreException with a warning status and the given message.
     * @param msg -- associated message
     * @return new CoreException
     */
    public static CoreException createWarningException(String msg) {
        IStatus s = makeWarningStatus(IStatus.WARNING, msg);
        return new CoreException(s);
    }

    /**
     * Get active workbench window.
     *
     * @return an IWorkBenchWindow object
     */
    public static IWorkbenchWindow getActiveWorkbenchWindow() {

        return getDefault().getWorkbench().getActiveWorkbenchWindow();
    }

    /**
     * @return the bundleContext
     */
    public static BundleContext getBundleContext() {
        return bundleContext;
    }

}
