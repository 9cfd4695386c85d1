/*
 * Gets wizards from the workbench's new-wizard registry by id, runs them in a WizardDriver dialog
 * and fills their pages through the pages' widgets. After finishing, it checks the projects the
 * wizards created: natures, generated files, configuration and error markers. Each project a test
 * names through project() is recorded in created and deleted after builds are waited for, whether
 * the test or the wizard made it. Other tests cover the general page's checks for existing names,
 * the error path when the task template cannot write its files, the New Task wizard with its
 * parameter dialog, and the command that opens the project wizard.
 */
package com.callelor.voiceartisan.wizards.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.dialog.Dialog;
import com.callelor.voiceartisan.plugin.nature.VoiceApplicationNature;
import com.callelor.voiceartisan.properties.VoiceApplicationConfiguration;
import com.callelor.voiceartisan.properties.VoiceApplicationConfigurationSource;
import com.callelor.voiceartisan.tests.Dialogs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.wizards.IWizardDescriptor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.python.pydev.plugin.nature.PythonNature;

/**
 * File > New > VoiceArtisan > Voice Project and Task Base Class, driven through the wizards
 * the workbench's new-wizard registry creates, in real wizard dialogs.
 */
class VoiceApplicationNewProjectWizardTest {

    /**
     * Filled before the projects exist, so cleanup also reaches projects that only the wizard
     * creates.
     */
    private final List<IProject> created = new ArrayList<IProject>();

    @AfterEach
    void deleteProjects() throws Exception {
        // Deletion waits until the builds of the new projects are over.
        WizardDriver.waitForBuilds();
        for (IProject p : created) {
            p.delete(true, true, null);
        }
    }

    private IProject project(String name) {
        // Returns a handle whether or not the project exists and registers it for deletion.
        IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        created.add(p);
        return p;
    }

    private static Object newWizard(String id) throws Exception {
        IWizardDescriptor descriptor = PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(id);
        // Fails if the id is not in the registry; the category label shows the wizard sits under
        // VoiceArtisan in File > New.
        assertNotNull(descriptor, id + " is listed in File > New");
        assertEquals("VoiceArtisan", descriptor.getCategory().getLabel());
        return descriptor.createWizard();
    }

    /** Goes on to the templates page and selects its first template, the Task Base project. */
    private static IWizardPage selectTaskBaseTemplate(IWizard wizard, IWizardPage general) {
        IWizardPage templates = wizard.getNextPage(general);
        // The templates page's first Tree holds the templates, and its first item must be the Task
        // Base project.
        Tree tree = WizardDriver.widgets(templates, Tree.class).get(0);
        TreeItem item = tree.getItem(0);
        assertEquals(Messages.TaskBaseTaskRunnerTemplate_taskBaseProject, item.getText());
        tree.setSelection(item);
        Event select = new Event();
        select.item = item;
        // SWT's setSelection alone sends no Selection event, so one carrying the item is sent by
        // hand for the page's listeners to react.
        tree.notifyListeners(SWT.Selection, select);
        return templates;
    }

    private static String read(IProject p, String path) throws Exception {
        // Reads through the file's location on disk as UTF-8 rather than through the workspace.
        return Files.readString(p.getFile(path).getLocation().toFile().toPath(), StandardCharsets.UTF_8);
    }

    @Test
    void finishCreatesABuildingVoiceProjectWithDefaultDialogAndBuildFile() throws Exception {
        VoiceApplicationNewProjectWizard wizard =
            (VoiceApplicationNewProjectWizard) newWizard("com.callelor.voiceartisan.voiceProject");
        wizard.init(PlatformUI.getWorkbench(), null);
        WizardDriver dialog = new WizardDriver(wizard);
        IWizardPage general = wizard.getStartingPage();
        // The first Text on the general page is the project name.
        WizardDriver.widgets(general, Text.class).get(0).setText("WizardVoice");
        // On failure the page's error message is shown, or "null" when it has none.
        assertTrue(wizard.canFinish(), String.valueOf(general.getErrorMessage()));
        dialog.finish();

        IProject p = project("WizardVoice");
        assertTrue(p.isOpen());
        assertTrue(p.hasNature(VoiceApplicationNature.VOICE_APP_NATURE_ID));
        assertTrue(p.hasNature(PythonNature.PYTHON_NATURE_ID));
        assertNotNull(PythonNature.getPythonNature(p).getProjectInterpreter());
        assertTrue(read(p, "src/main.py").contains("def main():"));
        // The configuration must equal the default configuration text exactly.
        assertEquals(VoiceApplicationConfigurationSource.getDefaultConfigurationAsString(),
            read(p, "voiceconfig.xml"));
        assertTrue(read(p, "build.xml").contains("<project name=\"WizardVoice\""));
        // main.vid is loaded as an EMF resource; its first root is the dialog model, whose start
        // node must carry the hello-world prompt.
        Resource vid = new ResourceSetImpl().getResource(URI.createPlatformResourceURI(
            "/WizardVoice/dialogs/main.vid", true), true);
        Dialog dialogModel = (Dialog) vid.getContents().get(0);
        assertEquals(Messages.VoiceApplicationNewProjectWizard_helloWorldPrompt,
            dialogModel.getStartNode().getPrompt());

        WizardDriver.waitForBuilds();
        // Markers of all problem subtypes in every folder are gathered, but only error severity
        // counts; -1 stands in when a marker has no severity.
        IMarker[] problems = p.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);
        List<String> errors = new ArrayList<String>();
        for (IMarker m : problems) {
            if (m.getAttribute(IMarker.SEVERITY, -1) == IMarker.SEVERITY_ERROR) {
                errors.add(m.getResource().getName() + ": " + m.getAttribute(IMarker.MESSAGE, ""));
            }
        }
        assertEquals(List.of(), errors, "the new project builds without errors");
    }

    @Test
    void taskTemplateRewritesTheProjectAndUncheckedChoicesAreLeftOut() throws Exception {
        VoiceApplicationNewProjectWizard wizard =
            (VoiceApplicationNewProjectWizard) newWizard("com.callelor.voiceartisan.voiceProject");
        wizard.init(PlatformUI.getWorkbench(), null);
        WizardDriver dialog = new WizardDriver(wizard);
        IWizardPage general = wizard.getStartingPage();
        // The name holds a space; the generated runner comes out as task_voice_runner, as checked
        // below.
        WizardDriver.widgets(general, Text.class).get(0).setText("Task Voice");
        // Both choices are unchecked here, and their absence is checked after finishing.
        WizardDriver.check(WizardDriver.checkBox(general,
            Messages.VoiceApplicationNewProjectWizardGeneralPage_labelCreateSampleDialog), false);
        WizardDriver.check(WizardDriver.checkBox(general,
            Messages.VoiceApplicationNewProjectWizardGeneralPage_labelCreateBuildXML), false);

        IWizardPage templates = selectTaskBaseTemplate(wizard, general);

        VoiceApplicationTaskInformationPage task =
            (VoiceApplicationTaskInformationPage) wizard.getNextPage(templates);
        // The task page still lacks its class name, so finishing is refused.
        assertFalse(wizard.canFinish(), "the template's page is not filled in yet");
        TaskParameter count = new TaskParameter();
        count.setName("count");
        // Parameters and states are added to the page's lists directly, without its dialogs.
        task.getTaskParameters().add(count);
        task.getTaskStates().add("pick");
        WizardDriver.widgets(task, Text.class).get(0).setText("Picker");
        // The page is shown in the dialog after its lists changed and before canFinish is asked.
        dialog.showPage(task);
        assertTrue(wizard.canFinish(), String.valueOf(task.getErrorMessage()));
        dialog.finish();

        IProject p = project("Task Voice");
        assertTrue(p.getFile("src/task/__init__.py").exists());
        String picker = read(p, "src/task/Picker.py");
        assertTrue(picker.contains("class Picker(TaskBase):"));
        // The parameter count becomes a constructor argument placed before taskRunner.
        assertTrue(picker.contains("def __init__(self, count, taskRunner = None"));
        // The state "pick" becomes the constant _STATE_PICK, bound to a method named pick.
        assertTrue(picker.contains("self.addState(_STATE_PICK,self.pick)"));
        assertTrue(read(p, "src/task_voice_runner.py").contains("class task_voice_runner(TaskRunnerBase):"));
        assertTrue(read(p, "src/main.py").contains("task_voice_runner_startup()"));
        VoiceApplicationConfiguration config = new VoiceApplicationConfiguration(p);
        config.loadFromFile();
        // The task template turns on SaveState in the project's configuration.
        assertTrue(config.getProperties().stream().anyMatch(
            prop -> prop.getName().equals("SaveState") && prop.getValue().equals("true")));
        assertTrue(p.getFolder("dialogs").exists());
        // The dialogs folder is still made, but without the sample main.vid because that box was
        // unchecked.
        assertFalse(p.getFile("dialogs/main.vid").exists());
        assertFalse(p.getFile("build.xml").exists());
    }

    @Test
    void finishReportsAnErrorWhenTheTaskTemplateCannotCreateItsFiles() throws Exception {
        VoiceApplicationNewProjectWizard wizard =
            (VoiceApplicationNewProjectWizard) newWizard("com.callelor.voiceartisan.voiceProject");
        wizard.init(PlatformUI.getWorkbench(), null);
        WizardDriver dialog = new WizardDriver(wizard);
        IWizardPage general = wizard.getStartingPage();
        WizardDriver.widgets(general, Text.class).get(0).setText("InitVoice");
        // Only registers the name for cleanup in case the failed finish leaves the project behind.
        project("InitVoice");
        IWizardPage templates = selectTaskBaseTemplate(wizard, general);
        IWizardPage task = wizard.getNextPage(templates);
        // the template creates src/task/__init__.py before the task class's file
        WizardDriver.widgets(task, Text.class).get(0).setText("__init__");
        dialog.showPage(task);
        assertTrue(wizard.canFinish(), String.valueOf(task.getErrorMessage()));
        AtomicReference<String> error = new AtomicReference<String>();
        // Registered before finish, since finish opens the error dialog; the handler records its
        // shell title and closes it.
        Dialogs.answer(MessageDialog.class, md -> {
            error.set(md.getShell().getText());
            md.close();
        });
        dialog.finish();

        assertEquals(Messages.VoiceApplicationNewProjectWizard_creationErrorDialogTitle, error.get());
        // No project is handed back after the failed finish, and the dialog's shell still exists
        // because the wizard was not closed.
        assertNull(wizard.getNewProject(), "the finish failed");
        assertNotNull(dialog.getShell(), "the wizard stays open");
    }

    @Test
    void generalPageRefusesAnExistingProjectAndAnExistingProjectFolder() throws Exception {
        IProject existing = project("ExistingVoice");
        existing.create(null);
        // A folder with a .project file in the workspace location, which the workspace has no
        // project for.
        File orphan = Platform.getLocation().append("OrphanVoice").toFile();
        orphan.mkdirs();
        File dotProject = new File(orphan, ".project");
        Files.writeString(dotProject.toPath(), "<projectDescription/>");
        try {
            VoiceApplicationNewProjectWizard wizard = new VoiceApplicationNewProjectWizard();
            // Built directly rather than through the registry, with an empty selection.
            wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
            WizardDriver dialog = new WizardDriver(wizard);
            IWizardPage general = wizard.getStartingPage();
            Text name = WizardDriver.widgets(general, Text.class).get(0);

            name.setText("ExistingVoice");
            assertFalse(general.isPageComplete());
            // The name of an existing workspace project is refused with the "exists" error.
            assertEquals(Messages.VoiceApplicationWizardGeneralPage_errorExists, general.getErrorMessage());

            name.setText("OrphanVoice");
            assertFalse(general.isPageComplete());
            // A folder already in the workspace location is refused with its own error, although
            // no project is open there.
            assertEquals(Messages.VoiceApplicationWizardGeneralPage_errorLocationExists,
                general.getErrorMessage());
            dialog.close();
        } finally {
            // The file goes first, because File.delete removes a folder only once it is empty.
            dotProject.delete();
            orphan.delete();
        }
    }

    @Test
    void newTaskWizardWritesTheTaskClassAndRefusesADuplicateParameter() throws Exception {
        IProject p = project("TaskHost");
        p.create(null);
        p.open(null);
        p.getFolder("src").create(true, true, null);

        VoiceApplicationNewTaskWizard wizard =
            (VoiceApplicationNewTaskWizard) newWizard("com.callelor.voiceartisan.newTask");
        // Selecting src is what places Loader.py in src, as the read below checks.
        wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(p.getFolder("src")));
        WizardDriver dialog = new WizardDriver(wizard);
        VoiceApplicationTaskFileLocationPage filePage =
            (VoiceApplicationTaskFileLocationPage) wizard.getStartingPage();
        filePage.setFileName("Loader");
        VoiceApplicationTaskInformationPage task =
            (VoiceApplicationTaskInformationPage) wizard.getNextPage(filePage);
        TaskParameter item = new TaskParameter();
        item.setName("item");
        TaskParameter size = new TaskParameter();
        size.setName("size");
        size.setDefaultValue("5");
        task.getTaskParameters().add(item);
        task.getTaskParameters().add(size);
        task.getTaskStates().add("load");
        WizardDriver.widgets(task, Text.class).get(0).setText("Loader");
        dialog.showPage(task);
        assertTrue(wizard.canFinish(), String.valueOf(task.getErrorMessage()));
        dialog.finish();

        String loader = read(p, "src/Loader.py");
        assertTrue(loader.contains("class Loader(TaskBase):"));
        // The parameter without a default comes first, size shows its default as "size = 5", and
        // taskRunner and callingTask follow.
        assertTrue(loader.contains("def __init__(self, item, size = 5, taskRunner = None, callingTask = None):"));
        assertTrue(loader.contains("self.addState(_STATE_LOAD,self.load)"));

        // the parameter dialog refuses a name already in the list
        ParameterInputDialog input = new ParameterInputDialog(
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
        input.setTaskParameters(List.of(item, size));
        input.setBlockOnOpen(false);
        input.open();
        // Registered so the dialog is closed even if a check below fails.
        Dialogs.closeWhenTestEnds(input);
        List<Control> controls = WizardDriver.widgets(input.getShell(), Control.class);
        Text nameText = (Text) controls.stream().filter(c -> c instanceof Text).findFirst().get();
        // JFace stores a button's id in its data, which is how OK is found among the controls.
        Button ok = (Button) controls.stream().filter(
            c -> c instanceof Button && Integer.valueOf(IDialogConstants.OK_ID).equals(c.getData()))
            .findFirst().get();
        nameText.setText("size");
        // setText alone sends no KeyUp, so one is sent for the dialog to check the name again.
        nameText.notifyListeners(SWT.KeyUp, new Event());
        // "size" is already in the list, so OK is disabled and the not-unique label is shown.
        assertFalse(ok.isEnabled());
        assertTrue(controls.stream().anyMatch(c -> c instanceof Label
            && Messages.ParameterInputDialog_parameternameNotUnique.equals(((Label) c).getText())));
        nameText.setText("weight");
        nameText.notifyListeners(SWT.KeyUp, new Event());
        assertTrue(ok.isEnabled());
        input.close();
    }

    @Test
    void newVoiceProjectCommandOpensTheProjectWizard() throws Exception {
        AtomicReference<Object> opened = new AtomicReference<Object>();
        // Answers the wizard dialog the command opens: it records the dialog's wizard, then closes
        // it so the command returns.
        Dialogs.answer(WizardDialog.class, wd -> {
            opened.set(wd.getCurrentPage().getWizard());
            wd.close();
        });
        PlatformUI.getWorkbench().getService(IHandlerService.class)
            .executeCommand("com.callelor.voiceartisan.commands.newVoiceProject", null);
        // Fails with the opened object's text, "null" if no wizard dialog appeared.
        assertTrue(opened.get() instanceof VoiceApplicationNewProjectWizard, String.valueOf(opened.get()));
    }
}
