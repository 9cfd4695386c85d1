package com.callelor.voiceartisan.wizards.project;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanLogger;
import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.dialog.Dialog;
import com.callelor.voiceartisan.dialog.DialogFactory;
import com.callelor.voiceartisan.dialog.Node;
import com.callelor.voiceartisan.extensions.IProjectTemplate;
import com.callelor.voiceartisan.plugin.nature.VoiceApplicationNature;
import com.callelor.voiceartisan.properties.VoiceApplicationConfigurationSource;
import com.callelor.voiceartisan.util.ConfigurationUtil;
import com.callelor.voiceartisan.util.VCPCHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResourceStatus;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.python.pydev.plugin.nature.PythonNature;

/**
 * Wizard that creates a new voice application project: a project with the
 * PyDev nature (using the chosen VoiceCatalyst interpreter) and the voice
 * application nature, holding src/main.py, voiceconfig.xml, dialogs/ and,
 * as chosen on the general page, a default dialog and a build.xml. A
 * project template contributed to the extension point
 * <code>com.callelor.voiceartisan.projectTemplates</code> can then be run
 * on the new project.
 */
public class VoiceApplicationNewProjectWizard extends Wizard implements INewWizard {

    /** Simple id of the extension point the project templates are contributed to. */
    public static final String TEMPLATE_EXTENSION_POINT = "projectTemplates"; //$NON-NLS-1$

    /** Name of the elements of the template extension point. */
    public static final String TEMPLATE_ELEMENT = "template"; //$NON-NLS-1$

    /** Name of the default dialog file created in the dialogs folder. */
    public static final String DEFAULT_DIALOG_NAME = "main"; //$NON-NLS-1$

    private static final Charset UTF8 = Charset.forName("UTF-8"); //$NON-NLS-1$

    private static final String PYTHON_VERSION = "python 3.6"; //$NON-NLS-1$

    private VoiceApplicationNewProjectWizardGeneralPage generalPage;

    private VoiceApplicationTemplateSelectionPage templatePage;

    private List<IProjectTemplate> templates = new ArrayList<IProjectTemplate>();

    private IProject newProject;

    /**
     * Default ctor.
     */
    public VoiceApplicationNewProjectWizard() {
        super();
        setWindowTitle(Messages.VoiceApplicationWizard_title);
        setNeedsProgressMonitor(true);
    }

    /**
     * Initialize the wizard and the contributed templates.
     * @param workbench the workbench
     * @param selection the current selection; may be null
     */
    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        templates = loadTemplates();
        for (IProjectTemplate template : templates) {
            template.init(workbench, selection, this);
        }
    }

    /**
     * @return the templates contributed to the template extension point
     */
    private static List<IProjectTemplate> loadTemplates() {
        List<IProjectTemplate> result = new ArrayList<IProjectTemplate>();
        List<IConfigurationElement> elements = ConfigurationUtil.getConfigElements(
            VoiceArtisanPlugin.PLUGIN_ID, TEMPLATE_EXTENSION_POINT, TEMPLATE_ELEMENT);
        for (IConfigurationElement element : elements) {
            try {
                Object template = element.createExecutableExtension("class"); //$NON-NLS-1$
                if (template instanceof IProjectTemplate) {
                    result.add((IProjectTemplate) template);
                }
            } catch (CoreException e) {
                VoiceArtisanLogger.logError(e);
            }
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizard#addPages()
     */
    @Override
    public void addPages() {
        generalPage = new VoiceApplicationNewProjectWizardGeneralPage("voiceApplicationGeneralPage"); //$NON-NLS-1$
        addPage(generalPage);
        if (!templates.isEmpty()) {
            templatePage = new VoiceApplicationTemplateSelectionPage(
                "voiceApplicationTemplatePage", templates); //$NON-NLS-1$
            templatePage.setTitle(Messages.VoiceApplicationNewProjectWizard_templates);
            templatePage.setDescription(Messages.VoiceApplicationNewProjectWizard_selectTemplate);
            addPage(templatePage);
            for (IProjectTemplate template : templates) {
                WizardPage[] pages = template.getPages();
                if (pages != null) {
                    for (WizardPage page : pages) {
                        addPage(page);
                    }
                }
            }
        }
    }

    /**
     * The general page leads to the template page, the template page to the
     * first page of the selected template, whose pages follow each other.
     * @param page the current page
     * @return the next page, or null
     */
    @Override
    public IWizardPage getNextPage(IWizardPage page) {
        if (page == generalPage) {
            return templatePage;
        }
        IProjectTemplate selected = getSelectedTemplate();
        if (selected == null) {
            return null;
        }
        List<WizardPage> pages = templatePages(selected);
        if (page == templatePage) {
            return pages.isEmpty() ? null : pages.get(0);
        }
        int index = pages.indexOf(page);
        if (index >= 0 && index + 1 < pages.size()) {
            return pages.get(index + 1);
        }
        return null;
    }

    /**
     * The wizard can finish when the general page is complete and, if a
     * template is selected, all its pages are complete.
     * @return true if the wizard can finish
     */
    @Override
    public boolean canFinish() {
        if (generalPage == null || !generalPage.isPageComplete()) {
            return false;
        }
        IProjectTemplate selected = getSelectedTemplate();
        if (selected != null) {
            for (WizardPage page : templatePages(selected)) {
                if (!page.isPageComplete()) {
                    return false;
                }
            }
        }
        return true;
    }

    private IProjectTemplate getSelectedTemplate() {
        return templatePage == null ? null : templatePage.getSelectedTemplate();
    }

    private static List<WizardPage> templatePages(IProjectTemplate template) {
        WizardPage[] pages = template.getPages();
        if (pages == null) {
            return Collections.emptyList();
        }
        List<WizardPage> result = new ArrayList<WizardPage>();
        Collections.addAll(result, pages);
        return result;
    }

    /**
     * @return the project created by the last finish; null before
     */
    public IProject getNewProject() {
        return newProject;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.wizard.Wizard#performFinish()
     */
    @Override
    public boolean performFinish() {
        final IProject project = generalPage.getProjectHandle();
        final IPath location = generalPage.getLocationPath();
        final boolean createDialog = generalPage.isCreateDefaultDialog();
        final boolean createBuildXML = generalPage.isCreateBuildXML();
        String vce = generalPage.getSelectedVCE();
        final String interpreter = (vce == null || vce.length() == 0 || VCPCHelper.DEFAULT.equals(vce))
            ? null : vce;
        IProjectTemplate template = getSelectedTemplate();

        WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
            @Override
            protected void execute(IProgressMonitor monitor) throws CoreException {
                createProject(project, location, interpreter, createDialog, createBuildXML, monitor);
            }
        };
        try {
            getContainer().run(true, false, op);
            if (template != null) {
                template.execute(project);
            }
        } catch (InvocationTargetException e) {
            Throwable t = e.getTargetException();
            String message = t.getMessage();
            if (t instanceof CoreException
                && ((CoreException) t).getStatus().getCode() == IResourceStatus.CASE_VARIANT_EXISTS) {
                message = Messages.VoiceApplicationNewProjectWizard_resourceCaseError;
            }
            VoiceArtisanLogger.logError(message, t);
            MessageDialog.openError(getShell(),
                Messages.VoiceApplicationNewProjectWizard_creationErrorDialogTitle, message);
            return false;
        } catch (InterruptedException e) {
            return false;
        } catch (CoreException e) {
            VoiceArtisanLogger.logError(e);
            MessageDialog.openError(getShell(),
                Messages.VoiceApplicationNewProjectWizard_creationErrorDialogTitle, e.getMessage());
            return false;
        }
        newProject = project;
        return true;
    }

    /**
     * Create and open the project with its natures and initial files.
     * @param project the project handle
     * @param location the location from the general page; the workspace
     *            location means the default location
     * @param interpreter the interpreter name; null for the default one
     * @param createDialog true to create the default dialog
     * @param createBuildXML true to create a build.xml
     * @param monitor the progress monitor
     * @throws CoreException if the project or a file cannot be created
     */
    private void createProject(IProject project, IPath location, String interpreter,
        boolean createDialog, boolean createBuildXML, IProgressMonitor monitor)
        throws CoreException {
        SubMonitor sub = SubMonitor.convert(monitor, Messages.VoiceApplicationWizard_title, 8);

        IProjectDescription description =
            ResourcesPlugin.getWorkspace().newProjectDescription(project.getName());
        if (location != null && !location.equals(Platform.getLocation())) {
            description.setLocation(location);
        }
        project.create(description, sub.split(1));
        project.open(sub.split(1));

        // The Python nature, with the chosen VoiceCatalyst interpreter
        PythonNature.addNature(project, sub.split(1), PYTHON_VERSION, null, null, interpreter, null);

        // The initial folders and files
        IFolder src = project.getFolder("src"); //$NON-NLS-1$
        src.create(true, true, sub.split(1));
        createFile(project.getFile("src/main.py"), //$NON-NLS-1$
            "def main():\r\n    pass\r\n", sub.split(1)); //$NON-NLS-1$
        String config;
        try {
            config = VoiceApplicationConfigurationSource.getDefaultConfigurationAsString();
        } catch (IOException e) {
            throw VoiceArtisanPlugin.createCoreException(e,
                Messages.VoiceApplicationNewProjectWizard_configFileError);
        }
        createFile(project.getFile("voiceconfig.xml"), config, sub.split(1)); //$NON-NLS-1$

        IFolder dialogs = project.getFolder("dialogs"); //$NON-NLS-1$
        dialogs.create(true, true, null);
        if (createDialog) {
            sub.subTask(Messages.VoiceApplicationNewProjectWizard_createDefaultDialogTitle);
            createDefaultDialog(dialogs.getFile(DEFAULT_DIALOG_NAME + ".vid")); //$NON-NLS-1$
        }
        if (createBuildXML) {
            createFile(project.getFile("build.xml"), buildXML(project.getName()), null); //$NON-NLS-1$
        }
        sub.worked(1);

        // The voice nature last, so that its build sees the whole project
        VoiceApplicationNature.addNature(project, sub.split(1));
    }

    private static void createFile(IFile file, String content, IProgressMonitor monitor)
        throws CoreException {
        file.create(new ByteArrayInputStream(content.getBytes(UTF8)), true, monitor);
    }

    /**
     * Write the default dialog: a dialog whose start node says the hello
     * world prompt, and its diagram, in one .vid file.
     * @param file the .vid file
     * @throws CoreException if the file cannot be written
     */
    private static void createDefaultDialog(IFile file) throws CoreException {
        Dialog dialog = DialogFactory.eINSTANCE.createDialog();
        set(dialog, "name", DEFAULT_DIALOG_NAME); //$NON-NLS-1$
        Node start = DialogFactory.eINSTANCE.createNode();
        set(start, "id", "1"); //$NON-NLS-1$ //$NON-NLS-2$
        set(start, "name", Messages.VoiceApplicationNewProjectWizard_startNodeName); //$NON-NLS-1$
        set(start, "prompt", Messages.VoiceApplicationNewProjectWizard_helloWorldPrompt); //$NON-NLS-1$
        dialog.getNodes().add(start);
        set(dialog, "startNode", start); //$NON-NLS-1$

        NotationPackage notation = NotationPackage.eINSTANCE;
        Diagram diagram = (Diagram) notation.getEFactoryInstance().create(notation.getDiagram());
        set(diagram, "name", DEFAULT_DIALOG_NAME); //$NON-NLS-1$
        set(diagram, "type", "Dialog"); //$NON-NLS-1$ //$NON-NLS-2$
        diagram.setElement(dialog);

        URI uri = URI.createPlatformResourceURI(file.getFullPath().toString(), true);
        Resource resource = new ResourceSetImpl().createResource(uri);
        resource.getContents().add(dialog);
        resource.getContents().add(diagram);
        try {
            resource.save(null);
        } catch (IOException e) {
            throw VoiceArtisanPlugin.createCoreException(e, e.getMessage());
        }
        file.refreshLocal(0, null);
    }

    private static void set(EObject object, String feature, Object value) {
        object.eSet(object.eClass().getEStructuralFeature(feature), value);
    }

    /**
     * @param projectName the project name
     * @return the default Ant build file, with a target that removes the
     *         generated folders
     */
    private static String buildXML(String projectName) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" //$NON-NLS-1$
            + "<project name=\"" + projectName + "\" default=\"clean\" basedir=\".\">\r\n" //$NON-NLS-1$ //$NON-NLS-2$
            + "    <target name=\"clean\" description=\"Remove the generated files\">\r\n" //$NON-NLS-1$
            + "        <delete dir=\"build\"/>\r\n" //$NON-NLS-1$
            + "        <delete dir=\"temp\"/>\r\n" //$NON-NLS-1$
            + "    </target>\r\n" //$NON-NLS-1$
            + "</project>\r\n"; //$NON-NLS-1$
    }
}
