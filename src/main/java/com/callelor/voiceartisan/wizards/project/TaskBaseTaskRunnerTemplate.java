/*
 * A project template that adds a Python task class, a task runner, a rewritten main.py and a
 * SaveState configuration property to a new project. init must run first: it builds the single
 * wizard page that collects the class name, parameters and states. execute reads those values and
 * runs createTemplateContent inside a workspace operation through the wizard container.
 * createTemplateContent makes the folder and files in order and hands each generated file to a
 * builder method that writes the Python source.
 */
package com.callelor.voiceartisan.wizards.project;

import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.extensions.IProjectTemplate;
import com.callelor.voiceartisan.properties.Property;
import com.callelor.voiceartisan.properties.PropertyType;
import com.callelor.voiceartisan.properties.VoiceApplicationConfiguration;
import com.callelor.voiceartisan.properties.VoiceApplicationConfigurationSource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * TaskBaseTaskRunnerTemplate to add files in workspace for Task base task runner 
 *
 */
public class TaskBaseTaskRunnerTemplate implements IProjectTemplate {

    private IWizard wizard;
    private VoiceApplicationTaskInformationPage newTaskPrimaryPage;
    
    @Override
    public void execute(final IProject project) throws CoreException {
        // The page values are read before the operation starts, so the operation body uses only
        // these captured values.
        final String className = newTaskPrimaryPage.getClassName();
        final List<TaskParameter> taskParameters = newTaskPrimaryPage.getTaskParameters();
        final List<String> taskStates = newTaskPrimaryPage.getTaskStates();
        WorkspaceModifyOperation op = new WorkspaceModifyOperation() { 
            protected void execute(IProgressMonitor monitor) throws CoreException {
                createTemplateContent(project, className, taskParameters, taskStates);
            } 
         };         
         try {              
             // Runs forked and cancellable. Exceptions from the operation come back wrapped in
             // InvocationTargetException.
             wizard.getContainer().run(true, true, op); 
        } catch (InterruptedException | InvocationTargetException e) {
            // A wrapped CoreException is rethrown as it is, and any other cause is turned into a
            // CoreException. An exception with no cause, such as a plain cancellation, lets
            // execute return normally.
            if (e.getCause() instanceof CoreException) {
                throw (CoreException) e.getCause();
            } else if (e.getCause() != null) {
                throw VoiceArtisanPlugin.createCoreException(e.getCause(), e.getCause().getMessage());
            }
        } 
    }

    @Override
    public WizardPage[] getPages() {
        // Returns null entries if init has not been called, since the page is created only there.
        return new WizardPage[] {newTaskPrimaryPage};
    }

    @Override
    public String getTemplateDescription() {
        return Messages.TaskBaseTaskRunnerTemplate_description;
    }

    @Override
    public String getTemplateName() {
        return Messages.TaskBaseTaskRunnerTemplate_taskBaseProject;
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection, IWizard theWizard) {
        newTaskPrimaryPage =
                new VoiceApplicationTaskInformationPage(Messages.TaskBaseTaskRunnerTemplate_taskDetail); 
        newTaskPrimaryPage.setTitle(Messages.TaskBaseTaskRunnerTemplate_taskBaseDetail);
        newTaskPrimaryPage.setDescription(Messages.TaskBaseTaskRunnerTemplate_primaryDescription);     
        newTaskPrimaryPage.setWizard(theWizard);
        this.wizard = theWizard;
    }

    /**
     * Derives the names, then creates resources in dependency order: folder, then files inside it,
     * then main.py and the config. A project named "My App" gives the runner "my_app_runner" and
     * the starter function "my_app_runner_startup".
     */
    protected void createTemplateContent (IProject project, 
    		String className, 
    		List<TaskParameter> taskParameters,
    		List<String> taskStates) throws CoreException {
		String projectName = project.getName();
		String taskRunnerName = projectName.replace(" ", "_").toLowerCase() + "_runner"; //$NON-NLS-1$ //$NON-NLS-2$
		String taskStarterMethod = taskRunnerName +"_startup"; //$NON-NLS-1$
		
		//Create the task folder
		IFolder taskFolder = project.getFolder("src/task"); //$NON-NLS-1$
		// IFolder.create throws CoreException if src/task already exists, which stops the rest of
		// the generation.
		taskFolder.create(true, true, new NullProgressMonitor());
		
		//Create __init__.py file in tasks package
		IFile taskPackageInitFile = project.getFile("src/task/__init__.py"); //$NON-NLS-1$
		// Makes the task directory an importable Python package, which the runner's "from
		// task.<className> import" line relies on.
		taskPackageInitFile.create(new ByteArrayInputStream("".getBytes(Charset.forName("UTF-8"))), true, new NullProgressMonitor()); //$NON-NLS-1$ //$NON-NLS-2$   
		
		//Create Task base with input parameters.
		IFile taskBaseFile = project.getFile("src/task/" + className + ".py"); //$NON-NLS-1$ //$NON-NLS-2$
		// Each file is first created empty because setContents, used by the builders, works only
		// on an existing file.
		taskBaseFile.create(new ByteArrayInputStream("".getBytes(Charset.forName("UTF-8"))), true, new NullProgressMonitor()); //$NON-NLS-1$ //$NON-NLS-2$
		createTaskBaseContent(taskBaseFile, className, taskParameters, taskStates);

		//Create Task runner
		IFile taskRunnerFile = project.getFile("src/" + taskRunnerName + ".py"); //$NON-NLS-1$ //$NON-NLS-2$
		taskRunnerFile.create(new ByteArrayInputStream("".getBytes(Charset.forName("UTF-8"))), true, new NullProgressMonitor()); //$NON-NLS-1$ //$NON-NLS-2$
		createTaskRunnerContent(taskRunnerFile, projectName, taskRunnerName, taskStarterMethod, className, taskParameters);
		
		//Modify Main.py file 
		IFile mainPyFile = project.getFile("src/main.py"); //$NON-NLS-1$
		// main.py is not created here, so it must already exist in the project for its contents to
		// be replaced.
		modifyMainPy(taskRunnerName, taskStarterMethod, mainPyFile);
		
		//Add Project property
		String property = "SaveState"; //$NON-NLS-1$
		String value = "true"; //$NON-NLS-1$
		addProjectProperty(project, property, value);

	}

	/*
	 * Update the main.py to start the Task runner
	 */
	private void modifyMainPy(String taskRunnerName,
			String taskStarterMethod, IFile mainPyFile) {
		StringBuilder sb = new StringBuilder();	
	    // Produces, for example, "from my_app_runner import my_app_runner_startup", then a main()
	    // whose body calls that starter. The whole previous content of main.py is replaced.
	    sb.append("from ").append(taskRunnerName).append(" import ").append(taskStarterMethod).append("\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("\r\n"); //$NON-NLS-1$
		sb.append("def main():\r\n"); //$NON-NLS-1$
		sb.append("    ").append(taskStarterMethod).append("()"); //$NON-NLS-1$ //$NON-NLS-2$
		ByteArrayInputStream contentInputStream = new ByteArrayInputStream(sb.toString().getBytes());
		try {
			// A CoreException here is only printed. The generation goes on and main.py keeps its
			// old content.
			mainPyFile.setContents(contentInputStream, IResource.NONE, new NullProgressMonitor());
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}

	/*
	 * Function to add project property
	 */
	private void addProjectProperty(IProject project, String property,
			String value) {
		// Reads voiceconfig.xml, parses it through the configuration source, appends the new
		// property to the parsed list, serialises it again and writes it back as UTF-8.
		VoiceApplicationConfiguration vac = new VoiceApplicationConfiguration(project);
		try {
			vac.loadFromFile();
			VoiceApplicationConfigurationSource voiceConfigSource = new VoiceApplicationConfigurationSource(
					vac.getConfigurationAsString(), project);
			List<Property> properties = voiceConfigSource.getProperties();
			// The value is stored as PropertyType.Boolean and scoped with the project name.
			Property prop = new Property(property, value, PropertyType.Boolean, project.getName());
			properties.add(prop);
			voiceConfigSource.setProperties(properties);
			String fileContent = voiceConfigSource.getConfigurationAsString();
			IFile configFile = project.getFile("voiceconfig.xml"); //$NON-NLS-1$
			// The two true flags are the force and keep-history options of IFile.setContents.
			// Failures are printed, so the project stays usable without the property.
			configFile.setContents(new ByteArrayInputStream(fileContent.getBytes(Charset.forName("UTF-8"))), true, true, new NullProgressMonitor()); //$NON-NLS-1$			
		} catch (CoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/*
     * Function to create task base content by replacing the file's content. 
     */
	private void createTaskBaseContent(IFile file, 
			String className, 
			List<TaskParameter> taskParameters,
			List<String> taskStates) {
		StringBuilder sb = new StringBuilder();
		sb.append("from callelor_core.task.task import TaskBase\n"); //$NON-NLS-1$
		sb.append("\r\n\r\n"); //$NON-NLS-1$
		sb.append("#Constants\r\n"); //$NON-NLS-1$
		// For className "Greet", this writes _GREET_TASK_NAME = 'Greet'. Each state below becomes
		// a constant in the same way, so "start" gives _STATE_START = 'start'.
		sb.append("_").append(className.toUpperCase()).append("_TASK_NAME = '").append(className).append("'\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("\r\n"); //$NON-NLS-1$
		for (String taskState : taskStates){
			sb.append("_STATE_").append(taskState.toUpperCase()).append(" = '").append(taskState).append("'\r\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}		                                                                               
		sb.append("\r\n\r\n"); //$NON-NLS-1$
		sb.append("''' ").append(className).append(" class \r\n'''\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("class ").append(className).append("(TaskBase):\r\n");	 //$NON-NLS-1$ //$NON-NLS-2$
		StringBuilder paramWithDefault = new StringBuilder();
		StringBuilder paramWithoutDefault = new StringBuilder();
		// Parameters are split so that those without defaults come first in the signature, as
		// Python requires. Parameters "a" (no default) and "b" (default "5") give "a, b = 5, ".
		for(TaskParameter tp: taskParameters){
			// Null and empty defaults are both treated as no default. Any other value is pasted in
			// verbatim as a Python expression, so a string default must carry its own quotes.
			if(tp.getDefaultValue() != null && tp.getDefaultValue().length() > 0)
				paramWithDefault.append(tp.getName()).append(" = ").append(tp.getDefaultValue()).append(", "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			else
				paramWithoutDefault.append(tp.getName()).append(", "); //$NON-NLS-1$
		}
		sb.append("\r\n\r\n"); //$NON-NLS-1$
		// The trailing ", " on each parameter lets taskRunner and callingTask follow directly.
		// With no parameters, the signature is just self, taskRunner = None, callingTask = None.
		sb.append("    def __init__(self, ").append(paramWithoutDefault).append(paramWithDefault).append("taskRunner = None, callingTask = None):\r\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		sb.append("        super(").append(className).append(", self).__init__(taskRunner, callingTask)\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
	    sb.append("        self.name = _").append(className.toUpperCase()).append("_TASK_NAME\r\n");	 //$NON-NLS-1$ //$NON-NLS-2$
	    //Setup work variables for the task
	    sb.append("\r\n\r\n"); //$NON-NLS-1$
	    sb.append("        #Parameters\r\n");	 //$NON-NLS-1$
	    
	    for(TaskParameter tp: taskParameters){
	    	// Each constructor argument is stored on the instance under an underscore-prefixed
	    	// attribute of the same name.
	    	sb.append("        self._").append(tp.getName()).append(" = ").append(tp.getName()).append("\r\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	    }
	    
	    //Init State
	    sb.append("\r\n\r\n"); //$NON-NLS-1$
	    sb.append("    def initializeStates(self):\r\n");	 //$NON-NLS-1$
	    sb.append("        ''' Initialize States \r\n        '''\r\n");	 //$NON-NLS-1$
	    // With no states, "pass" is written so initializeStates still has a valid Python body.
	    if(taskStates.size() > 0){
			for (String taskState : taskStates){
				// Registers each state constant with the same-named method generated below, so
				// state names must also be valid Python method names.
				sb.append("        self.addState(_STATE_").append(taskState.toUpperCase()).append(",self.").append(taskState).append(")\r\n");	 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		} else {
			sb.append("        pass"); //$NON-NLS-1$
		}
	    sb.append("\r\n\r\n"); //$NON-NLS-1$
	    
	    for (String taskState : taskStates){
	    	sb.append("    def ").append(taskState).append("(self):\r\n");	 //$NON-NLS-1$ //$NON-NLS-2$
			sb.append("        ''' State ").append(taskState).append(" \r\n        '''\r\n");	 //$NON-NLS-1$ //$NON-NLS-2$
			sb.append("        #TODO: Your code for ").append(taskState).append("\r\n");	 //$NON-NLS-1$ //$NON-NLS-2$
			sb.append("        pass\r\n");	 //$NON-NLS-1$
			sb.append("\r\n\r\n"); //$NON-NLS-1$
		}
	    ByteArrayInputStream contentInputStream = new ByteArrayInputStream(sb.toString().getBytes());
		try {
			file.setContents(contentInputStream, IResource.NONE, new NullProgressMonitor());
		} catch (CoreException e) {
			e.printStackTrace();
		}
	    
	}

	/*
     * Function to create task runner content by replacing the file's content. 
     */  
    private void createTaskRunnerContent(IFile taskRunnerFile, 
    		String projectName,
    		String taskRunnerName,
    		String taskStarterMethod,
    		String taskName,
    		List<TaskParameter> taskParameters) {
    	
		//Create task runner
		StringBuilder sb = new StringBuilder();
		sb.append("from callelor_core.utilities.pickler import register_pickle_obj\r\n"); //$NON-NLS-1$
		sb.append("from callelor_core.task.task_runner import TaskRunnerBase\r\n"); //$NON-NLS-1$
		sb.append("\r\n"); //$NON-NLS-1$
	    // Imports the task class from the task package, which depends on src/task/__init__.py and
	    // the <className>.py file created earlier.
	    sb.append("from task.").append(taskName).append(" import ").append(taskName).append("\r\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	    sb.append("\r\n"); //$NON-NLS-1$
	    sb.append("\r\n"); //$NON-NLS-1$
	    sb.append("class ").append(taskRunnerName).append("(TaskRunnerBase):\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
	    sb.append("    ''' Main ").append(projectName).append(" application\r\n    '''\r\n");	 //$NON-NLS-1$ //$NON-NLS-2$
	    sb.append("\r\n"); //$NON-NLS-1$
	    //Init Method
	    sb.append("    def __init__(self):\r\n"); //$NON-NLS-1$
	    sb.append("        super(").append(taskRunnerName).append(", self).__init__()\r\n");	 //$NON-NLS-1$ //$NON-NLS-2$
	    if(taskParameters.size() > 0){
	    	//Setup work variables for the task runner
		    sb.append("        #Member variables\r\n"); //$NON-NLS-1$
		    for(TaskParameter tp: taskParameters){
		    	// Each parameter becomes a runner attribute that starts as an empty string. These
		    	// are the values startUp later hands to the task.
		    	sb.append("        self._").append(tp.getName()).append(" = ''\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
		    }
	    }    
	    sb.append("\r\n"); //$NON-NLS-1$
	    //startup method
	    sb.append("    def startUp(self):\r\n");	 //$NON-NLS-1$
	    sb.append("        ''' Main startup method launching ").append(taskName).append(" task\r\n        '''\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
	    if(taskParameters.size() > 0){
	    	//Pass the member variables to the task
		    sb.append("        self.launch(").append(taskName).append("("); //$NON-NLS-1$ //$NON-NLS-2$
		    for(TaskParameter tp: taskParameters){
		    	sb.append("self._").append(tp.getName()).append(", "); //$NON-NLS-1$ //$NON-NLS-2$
		    }
		    sb.append("self))\r\n"); //$NON-NLS-1$
	    } else {
	    	sb.append("        self.launch(").append(taskName).append("(self))\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
	    }
	    
	    sb.append("\r\n"); //$NON-NLS-1$
	    //initialize method
	    sb.append("    def initialize(self):\r\n");	 //$NON-NLS-1$
	    sb.append("        ''' Application initialization\r\n        '''\r\n");	 //$NON-NLS-1$
	    // app_name is set to the runner name, for example "my_app_runner".
	    sb.append("        self.app_name = \"").append(taskRunnerName).append("\"\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
	    sb.append("\r\n"); //$NON-NLS-1$        
	    sb.append("\r\n"); //$NON-NLS-1$
	    //Main start method
	    sb.append("def ").append(taskStarterMethod).append("():\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
	    sb.append("    ''' Main method for starting ").append(projectName) //$NON-NLS-1$
	    	.append(" application\r\n    '''\r\n");	 //$NON-NLS-1$ //$NON-NLS-2$
	    // The starter function that main.py calls builds the runner, passes it through
	    // register_pickle_obj under the runner's name, and calls execute on the object that comes
	    // back.
	    sb.append("    start = ").append(taskRunnerName).append("()\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
	    sb.append("    start = register_pickle_obj(\"").append(taskRunnerName).append("\", start)\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
	    sb.append("    start.execute()\r\n"); //$NON-NLS-1$
	    // Encodes with the platform default charset, as modifyMainPy and createTaskBaseContent
	    // also do.
	    ByteArrayInputStream contentInputStream = new ByteArrayInputStream(sb.toString().getBytes());
		try {
			taskRunnerFile.setContents(contentInputStream, IResource.NONE, new NullProgressMonitor());
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}
}
