/*
 * New-task wizard that asks first for a .py file location and then for a class name, parameters
 * and states, and writes a Python TaskBase subclass skeleton into that file. init builds both
 * pages, addPages registers them in that order, and Finish is offered only from the second page.
 * performFinish creates the file through the location page, reads the details page and hands
 * everything to createContent, which builds the source text and replaces the file's contents.
 */
package com.callelor.voiceartisan.wizards.project;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanPlugin;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class VoiceApplicationNewTaskWizard extends Wizard implements INewWizard {

    // pages
    private VoiceApplicationTaskFileLocationPage newTaskFilePage;

    private VoiceApplicationTaskInformationPage newTaskPrimaryPage;

    /**
     * Default ctor.
     */
    public VoiceApplicationNewTaskWizard() {
        super();
        setWindowTitle(Messages.VoiceApplicationNewTaskWizard_newTaskBaseClass);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench,
     *      org.eclipse.jface.viewers.IStructuredSelection)
     */
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        // Create an image descriptor and attach it to the wizard
        ImageDescriptor desc = VoiceArtisanPlugin.getImageDescriptor("icons/taskbase_class_title.gif"); //$NON-NLS-1$
        // Shown on every page that sets no image of its own.
        setDefaultPageImageDescriptor(desc);

        // page to enter file name
        newTaskFilePage = new VoiceApplicationTaskFileLocationPage(
            Messages.VoiceApplicationNewTaskWizard_taskBaseClass, selection);
        newTaskFilePage.setTitle(
            Messages.VoiceApplicationNewTaskWizard_taskBaseClass);
        newTaskFilePage.setDescription(Messages
            .VoiceApplicationNewTaskWizard_specifyFileName
            + Messages.VoiceApplicationNewTaskWizard_classWillBeExtended);
        // The location page adds this extension to the typed file name, so entering 'greet' yields
        // 'greet.py'.
        newTaskFilePage.setFileExtension("py"); //$NON-NLS-1$
        // page to enter class name, parameters and states
        newTaskPrimaryPage =
            new VoiceApplicationTaskInformationPage(
                Messages.VoiceApplicationNewTaskWizard_voiceTaskDetail);

        newTaskPrimaryPage.setTitle(
            Messages.VoiceApplicationNewTaskWizard_taskBaseClassDetail);
        newTaskPrimaryPage.setDescription(
            Messages.VoiceApplicationNewTaskWizard_specifyClassParamStates);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.wizard.Wizard#performFinish()
     */
    public boolean performFinish() {
        // The file is created in the workspace first; createContent then overwrites its contents.
        IFile file = newTaskFilePage.createNewFile();

        // get class name
        String className = newTaskPrimaryPage.getClassName();

        // get the parameters
        List<TaskParameter> taskParameters = newTaskPrimaryPage
            .getTaskParameters();

        // get the task states
        List<String> taskStates = newTaskPrimaryPage.getTaskStates();

        createContent(file, className, taskParameters, taskStates);

        // Returns true even when writing fails, since createContent only prints the exception, so
        // the wizard closes either way.
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.wizard.IWizard#addPages()
     */
    public void addPages() {
        // Both pages are built in init, which the workbench calls before addPages; the order here
        // is the page order.
        addPage(newTaskFilePage);
        addPage(newTaskPrimaryPage);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.wizard.Wizard#canFinish()
     */
    public boolean canFinish() {
        boolean finishable = true;
        // Finish stays off on the file page so the details page is always visited; there it
        // follows that page's completeness.
        if (getContainer().getCurrentPage() == newTaskFilePage) {
            finishable = false;
        } else {
            finishable = getContainer().getCurrentPage().isPageComplete();
        }
        return finishable;
    }

    // Create the content of the file
    private void createContent(IFile file, String className,
        List<TaskParameter> taskParameters, List<String> taskStates) {
        // Example for class 'Greet', state 'start', and parameters 'name' plus 'count' with
        // default '3': constants _GREET_TASK_NAME = 'Greet' and _STATE_START = 'start', class
        // Greet(TaskBase) with __init__(self, name, count = 3, taskRunner = None, callingTask =
        // None), assignments self._name and self._count, self.addState(_STATE_START,self.start),
        // and a stub method start.
        StringBuilder sb = new StringBuilder();
        sb.append("from callelor_core.task.task import TaskBase\n"); //$NON-NLS-1$
        sb.append("\r\n\r\n"); //$NON-NLS-1$
        sb.append("#Constants\r\n"); //$NON-NLS-1$
        sb.append('_').append(className.toUpperCase()).append(
            "_TASK_NAME = '").append(className).append("'\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
        sb.append("\r\n"); //$NON-NLS-1$
        for (String taskState : taskStates) {
            sb.append("_STATE_").append(taskState.toUpperCase()) //$NON-NLS-1$
                .append(" = '").append(taskState).append("'\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        sb.append("\r\n\r\n"); //$NON-NLS-1$
        sb.append("''' ").append(className).append(" class \r\n'''\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
        sb.append("class ").append(className).append("(TaskBase):\r\n"); //$NON-NLS-1$ //$NON-NLS-2$

        /* 
         * Create the parameter lists to be used in the input elements of the class.
         */
        StringBuilder paramWithDefault = new StringBuilder();
        StringBuilder paramWithoutDefault = new StringBuilder();
        // Parameters without a default go first, as Python requires, and a null or empty default
        // counts as none; every entry ends in ', ' so the fixed taskRunner and callingTask
        // parameters can follow directly.
        for (TaskParameter tp : taskParameters) {
            if (tp.getDefaultValue() != null
                && tp.getDefaultValue().length() > 0) {
                // The default text is inserted as written, so it must already be a valid Python
                // expression.
                paramWithDefault.append(tp.getName()).append(" = ") //$NON-NLS-1$
                    .append(tp.getDefaultValue()).append(", "); //$NON-NLS-1$
            } else {
                paramWithoutDefault.append(tp.getName()).append(", "); //$NON-NLS-1$
            }
        }

        sb
            .append("\r\n\r\n");//$NON-NLS-1$
        sb
            .append("    def __init__(self, ").append(paramWithoutDefault)//$NON-NLS-1$
            .append(paramWithDefault).append("taskRunner = None, callingTask = None):\r\n");//$NON-NLS-1$
        // Passes the runner and calling task on to TaskBase; the name assignment after it uses the
        // constant generated above.
        sb
            .append("        super(").append(className).append(
                ", self).__init__(taskRunner, callingTask)\r\n");//$NON-NLS-1$ //$NON-NLS-2$
        sb
            .append("        self.name = _").append(className.toUpperCase()) //$NON-NLS-1$
            .append("_TASK_NAME\r\n");//$NON-NLS-1$ 
        
        //add the parameter assignments
        sb
            .append("\r\n\r\n");//$NON-NLS-1$
        sb
            .append("        #Parameters\r\n");//$NON-NLS-1$ 
        // Each parameter is stored as an attribute with a leading underscore, e.g. count becomes
        // self._count.
        for (TaskParameter tp : taskParameters) {
            sb.append("        self._").append(tp.getName()).append(" = ")//$NON-NLS-1$ //$NON-NLS-2$
                .append(tp.getName()).append("\r\n");//$NON-NLS-1$
        }

        //create the state automation section
        sb
            .append("\r\n\r\n");//$NON-NLS-1$
        sb
            .append("    def initializeStates(self):\r\n");//$NON-NLS-1$        
        sb
            .append("        ''' Initialize States \r\n" + "        '''\r\n");//$NON-NLS-1$ //$NON-NLS-2$

        // Registers each state constant with the method of the same name generated in the next
        // loop.
        for (String taskState : taskStates) {
            sb
                .append("        self.addState(_STATE_").append( //$NON-NLS-1$
                    taskState.toUpperCase())
                .append(",self.").append(taskState).append(")\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        //create the task state implementations
        sb
            .append("\r\n\r\n");//$NON-NLS-1$
        // One stub method per state, in list order; with no states this section adds nothing.
        for (String taskState : taskStates) {
            sb
                .append("    def ").append(taskState).append("(self):\r\n");//$NON-NLS-1$ //$NON-NLS-2$        
            sb
                .append(
                    "        ''' State ").append(taskState).append(" \r\n" //$NON-NLS-1$ //$NON-NLS-2$
                        + "        '''\r\n");//$NON-NLS-1$
            sb
                .append(
                    "        #TODO: Your code for ").append(taskState).append("\r\n");//$NON-NLS-1$ //$NON-NLS-2$ 
            sb.append("        pass\r\n"); //$NON-NLS-1$
            sb
                .append("\r\n\r\n");//$NON-NLS-1$  
        }
        // getBytes encodes with the platform default charset.
        ByteArrayInputStream contentInputStream = new ByteArrayInputStream(sb
            .toString().getBytes());
        try {
            // Without IResource.FORCE the write fails with a CoreException if the file is out of
            // sync with the file system, and with no KEEP_HISTORY flag no local history entry is
            // kept.
            file
                .setContents(contentInputStream, IResource.NONE,
                    new NullProgressMonitor());
        } catch (CoreException e) {
            // A failure is only printed; the user sees no error and the file keeps the contents
            // createNewFile gave it.
            e.printStackTrace();
        }
    }
}
