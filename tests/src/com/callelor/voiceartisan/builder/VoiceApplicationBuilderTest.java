/*
 * Checks that the voice nature installs a builder which puts one problem marker of the matching
 * type on each file that breaks a rule, and clears it once the file is fixed. Before each test a
 * new project gets the PyDev nature, a Python file and the default voiceconfig.xml, and then the
 * voice nature, whose build is awaited. A test writes bad files, runs a full build through build()
 * and counts markers per file and type. It then fixes the files, builds again and checks that the
 * markers are gone. saveDialog writes .vid files through the EMF model, with a GMF diagram as the
 * second root.
 */
package com.callelor.voiceartisan.builder;

import static com.callelor.voiceartisan.wizards.project.WizardDriver.waitForBuilds;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.dialog.Dialog;
import com.callelor.voiceartisan.dialog.DialogFactory;
import com.callelor.voiceartisan.dialog.LinkVocabulary;
import com.callelor.voiceartisan.dialog.Node;
import com.callelor.voiceartisan.dialog.util.VidFileUtil;
import com.callelor.voiceartisan.plugin.nature.VoiceApplicationNature;
import com.callelor.voiceartisan.plugin.nature.VoiceApplicationNatureStore;
import com.callelor.voiceartisan.properties.VoiceApplicationConfigurationSource;
import com.callelor.voiceartisan.tests.Workspace;

import java.io.File;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The voice project nature and its builder: a project given the nature (with the PyDev
 * nature) is built and gets a problem marker for each broken rule, through the plug-in's
 * nature, builder and marker types as the workspace runs them.
 */
class VoiceApplicationBuilderTest {

    /**
     * Nature id that the project keeps throughout; the removal test resets the natures to this id
     * alone.
     */
    private static final String PYTHON_NATURE = "org.python.pydev.pythonNature";

    private static final String BAD_ATTRIBUTE_CONFIG = "<voiceApplicationConfig>\n"
        + "<vocabulary>\n"
        + "<vocab word=\"ready\" bogus=\"1\"/>\n"
        + "</vocabulary>\n"
        + "</voiceApplicationConfig>\n";

    /**
     * A new project for each test, deleted with its contents afterwards.
     */
    private IProject project;

    @BeforeEach
    void createVoiceProject() throws Exception {
        project = Workspace.newProject("VoiceBuilderTest");
        IProjectDescription description = project.getDescription();
        // Replaces every nature with PyDev alone, so the voice nature comes only from addNature
        // below.
        description.setNatureIds(new String[] {PYTHON_NATURE});
        project.setDescription(description, null);
        write("src/main.py", "def main():\n    pass\n");
        write("voiceconfig.xml", VoiceApplicationConfigurationSource.getDefaultConfigurationAsString());
        // Writes the .voiceproject store and adds the builder to the build spec; both are checked
        // later.
        VoiceApplicationNature.addNature(project, null);
        // The nature change and the file writes start an automatic build, which must finish before
        // a test adds its own files and markers.
        waitForBuilds();
    }

    @AfterEach
    void deleteProject() throws Exception {
        waitForBuilds();
        // Both flags true, so files on disk go too and the next test's project of the same name
        // starts empty.
        project.delete(true, true, null);
    }

    @Test
    void buildMarksEachRuleGroupAndClearsThemWhenFixed() throws Exception {
        ICommand[] spec = project.getDescription().getBuildSpec();
        assertTrue(Arrays.stream(spec).anyMatch(
            c -> VoiceApplicationValidator.BUILDER_ID.equals(c.getBuilderName())));

        // Sets up four faults at once: a schema-invalid config, a main.py that defines start
        // instead of main, a file name with a hyphen and a dialog file name with an extra dot.
        write("voiceconfig.xml", BAD_ATTRIBUTE_CONFIG);
        write("src/main.py", "def start():\n    pass\n");
        write("src/bad-name.py", "x = 1\n");
        saveDialog("dialogs/my.dialog.vid", true);
        build();

        IMarker[] schema = file("voiceconfig.xml").findMarkers(
            VoiceApplicationBuilder.VOICEARTISAN_MARKER_ID, false, IResource.DEPTH_ZERO);
        assertEquals(1, schema.length);
        assertEquals(3, schema[0].getAttribute(IMarker.LINE_NUMBER, -1));
        assertTrue(schema[0].getAttribute(IMarker.MESSAGE, "").contains("bogus"));
        // The message must carry the specific cause rather than open with the generic XML Document
        // text.
        assertFalse(schema[0].getAttribute(IMarker.MESSAGE, "").startsWith("XML Document"));
        assertEquals(1, count("src/main.py", VoiceApplicationBuilder.VOICEARTISAN_STARTFUNCTION_MARKER_ID));
        assertEquals(1, count("src/bad-name.py", VoiceApplicationBuilder.PY_FILENAME_MARKER_ID));
        assertEquals(1, count("dialogs/my.dialog.vid", VoiceApplicationBuilder.DIAGRAM_MARKER_ID));
        // Found with subtypes included, so each of the four voice marker types must be a subtype
        // of IMarker.PROBLEM; other problem markers may exist, hence at least and not exactly 4.
        assertTrue(project.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE).length >= 4,
            "the marker types are problem markers (Problems view)");

        // schema-valid, but the vocabulary names a function the Python code lacks
        String config = VoiceApplicationConfigurationSource.getDefaultConfigurationAsString()
            .replace("<vocabulary />", "<vocabulary><vocab word=\"ready\" function=\"main.ready\" "
                + "enabled=\"true\" echo=\"false\" /></vocabulary>");
        // Guards the replace above: if the default config did not hold the literal "<vocabulary
        // />", nothing would change and the later checks would pass without testing anything.
        assertTrue(config.contains("main.ready"));
        write("voiceconfig.xml", config);
        write("src/main.py", "def main():\n    pass\n");
        // A relative path moves the file within its own folder, so the files end up as
        // src/good_name.py and dialogs/mydialog.vid, the paths counted below.
        file("src/bad-name.py").move(new Path("good_name.py"), true, null);
        file("dialogs/my.dialog.vid").move(new Path("mydialog.vid"), true, null);
        build();

        assertEquals(0, count("voiceconfig.xml", VoiceApplicationBuilder.VOICEARTISAN_MARKER_ID),
            "the default configuration conforms to the schema");
        // The config is now schema-valid, but main.ready names a function that main.py lacks,
        // which gives exactly one config editor marker.
        assertEquals(1, count("voiceconfig.xml", VoiceApplicationBuilder.VOICEARTISAN_CONFIG_EDITOR_MARKER_ID));
        assertEquals(0, count("src/main.py", VoiceApplicationBuilder.VOICEARTISAN_STARTFUNCTION_MARKER_ID));
        assertEquals(0, count("src/good_name.py", VoiceApplicationBuilder.PY_FILENAME_MARKER_ID));
        assertEquals(0, count("dialogs/mydialog.vid", VoiceApplicationBuilder.DIAGRAM_MARKER_ID));

        // the function appears: the cached function list must not hide it
        write("src/main.py", "def main():\n    pass\n\ndef ready():\n    pass\n");
        // Only main.py changed; the marker must still go, so the build has to read the functions
        // again.
        build();
        assertEquals(0, count("voiceconfig.xml", VoiceApplicationBuilder.VOICEARTISAN_CONFIG_EDITOR_MARKER_ID));
    }

    @Test
    void vidWrittenByTheModelLoadsBackAndIsValidatedByTheBuild() throws Exception {
        saveDialog("dialogs/main.vid", true);
        // Loads from the file on disk into a fresh resource set, independent of the one that saved
        // it.
        Resource loaded = new ResourceSetImpl().getResource(URI.createFileURI(
            file("dialogs/main.vid").getLocation().toOSString()), true);
        Dialog dialog = (Dialog) loaded.getContents().get(0);
        assertEquals("MainDialog", dialog.getName());
        assertEquals("n1", dialog.getStartNode().getId());
        assertEquals("n2", dialog.getNodes().get(0).getExitVocabularyLinks().get(0)
            .getDestinationNode().getId());
        // The second root is the diagram, whose element must be the same dialog object.
        assertEquals(dialog, ((Diagram) loaded.getContents().get(1)).getElement());
        // The only .vid so far holds one link with the word ready.
        assertEquals(List.of("ready"), VidFileUtil.getAllVidVocabularyForProject(project));

        // embedded training words must be vocabulary words, from voiceconfig.xml or a dialog
        write("voiceconfig.xml", VoiceApplicationConfigurationSource.getDefaultConfigurationAsString()
            .replace("<embeddedTraining />", "<embeddedTraining><phrase><word>ready</word></phrase>"
                + "<phrase><word>unheard</word></phrase></embeddedTraining>"));
        // This dialog has no start node, and the next one lies outside the dialogs folder; the
        // build is expected to mark each in its own way.
        saveDialog("dialogs/nostart.vid", false);
        saveDialog("elsewhere/other.vid", true);
        build();

        assertEquals(0, count("dialogs/main.vid", VoiceApplicationBuilder.DIAGRAM_MARKER_ID));
        IMarker[] noStart = file("dialogs/nostart.vid").findMarkers(
            VoiceApplicationBuilder.DIAGRAM_MARKER_ID, false, IResource.DEPTH_ZERO);
        assertEquals(1, noStart.length);
        assertTrue(noStart[0].getAttribute(IMarker.MESSAGE, "").contains("startNode"));
        IMarker[] elsewhere = file("elsewhere/other.vid").findMarkers(
            VoiceApplicationBuilder.DIAGRAM_MARKER_ID, false, IResource.DEPTH_ZERO);
        assertEquals(1, elsewhere.length);
        // Outside the dialogs folder the dialog is still checked, but the marker is only a
        // warning.
        assertEquals(IMarker.SEVERITY_WARNING, elsewhere[0].getAttribute(IMarker.SEVERITY, -1));
        IMarker[] emb = file("voiceconfig.xml").findMarkers(
            VoiceApplicationBuilder.VOICEARTISAN_CONFIG_EDITOR_MARKER_ID, false, IResource.DEPTH_ZERO);
        assertEquals(1, emb.length);
        // ready is a dialog vocabulary word, so only unheard is reported.
        assertTrue(emb[0].getAttribute(IMarker.MESSAGE, "").contains("unheard"));
    }

    @Test
    void removingTheNatureRemovesBuilderAndMarkers() throws Exception {
        assertTrue(project.getFile(".voiceproject").getLocation().toFile().isFile(),
            "the nature's store file is written when the nature is added");
        write("src/bad-name.py", "x = 1\n");
        build();
        assertEquals(1, count("src/bad-name.py", VoiceApplicationBuilder.PY_FILENAME_MARKER_ID));

        IProjectDescription description = project.getDescription();
        // Keeps PyDev and drops the voice nature, which must take the builder out of the build
        // spec and delete its markers.
        description.setNatureIds(new String[] {PYTHON_NATURE});
        project.setDescription(description, null);
        waitForBuilds();

        assertEquals(0, project.findMarkers(VoiceApplicationBuilder.PY_FILENAME_MARKER_ID, false,
            IResource.DEPTH_INFINITE).length);
        assertFalse(Arrays.stream(project.getDescription().getBuildSpec()).anyMatch(
            c -> VoiceApplicationValidator.BUILDER_ID.equals(c.getBuilderName())));
    }

    @Test
    void namelessPropertyAndPhoneticWithoutLocaleAreMarkedAndTheLaterChecksStillRun() throws Exception {
        write("voiceconfig.xml", "<voiceApplicationConfig>\n"
            + "<embeddedTraining><phrase><word>unheard</word></phrase></embeddedTraining>\n"
            + "<phoneticSubstitutions><phonetic phrase=\"A\" substitution=\"alpha\" locale=\"en_US\"/>\n"
            + "<phonetic phrase=\"A\" substitution=\"ay\"/></phoneticSubstitutions>\n"
            + "<properties><property name=\"TaskRevision\" value=\"1.0\"/>\n"
            + "<property value=\"x\"/></properties>\n"
            + "</voiceApplicationConfig>\n");
        build();

        // Each marker becomes "line message"; sorting makes the result independent of the order
        // markers are returned. With single-digit lines, "2 …" < "4 …" < "6 …".
        List<String> found = Arrays.stream(file("voiceconfig.xml").findMarkers(
            VoiceApplicationBuilder.VOICEARTISAN_CONFIG_EDITOR_MARKER_ID, false, IResource.DEPTH_ZERO))
            .map(m -> m.getAttribute(IMarker.LINE_NUMBER, -1) + " " + m.getAttribute(IMarker.MESSAGE, ""))
            .sorted().toList();
        assertEquals(List.of(
            "2 " + MessageFormat.format(Messages.VoiceApplicationValidator_missingVocabularyWord, "unheard"),
            "4 " + Messages.VoiceApplicationBuilder_invalidLocaleError,
            "6 " + Messages.VoiceApplicationValidator_nameBlank), found);
    }

    @Test
    void anEmptyOrForeignVoiceProjectFileIsRecreatedWhenTheStoreLoads() throws Exception {
        File store = file(VoiceApplicationNatureStore.STORE_FILE_NAME).getLocation().toFile();
        // An empty store file must be replaced by a new one when loading.
        Files.writeString(store.toPath(), "");
        assertNotNull(VoiceApplicationNatureStore.loadFromFile(project));
        assertTrue(store.length() > 0, "the store file is written anew");

        // a file that makes an object of another class is not decoded
        Files.writeString(store.toPath(), "<java><object class=\"java.util.ArrayList\"/></java>");
        assertNotNull(VoiceApplicationNatureStore.loadFromFile(project));
        // The rewritten file names the store class instead of keeping the list.
        assertTrue(Files.readString(store.toPath()).contains(VoiceApplicationNatureStore.class.getName()));
    }

    /** Writes a dialog (and its diagram) through the model, with or without its start node. */
    private void saveDialog(String path, boolean withStartNode) throws Exception {
        // Features are set by name through set(), the same way for every model class.
        DialogFactory factory = DialogFactory.eINSTANCE;
        Dialog dialog = factory.createDialog();
        set(dialog, "name", "MainDialog");
        Node start = factory.createNode();
        set(start, "id", "n1");
        set(start, "name", "Start");
        set(start, "prompt", "Say ready");
        Node end = factory.createNode();
        set(end, "id", "n2");
        set(end, "name", "End");
        dialog.getNodes().addAll(List.of(start, end));
        LinkVocabulary link = factory.createLinkVocabulary();
        set(link, "id", "l1");
        set(link, "originNode", start);
        set(link, "destinationNode", end);
        link.getVocabulary().add("ready");
        start.getExitVocabularyLinks().add(link);
        // Without a start node the build marks the dialog with a message naming startNode.
        if (withStartNode) {
            set(dialog, "startNode", start);
        }
        Diagram diagram = NotationPackage.eINSTANCE.createDiagram();
        diagram.setElement(dialog);

        // Makes the dialog's folder in the workspace before the resource is saved into it.
        Workspace.mkdirs(file(path).getParent());
        Resource resource = new ResourceSetImpl().createResource(
            URI.createPlatformResourceURI("/" + project.getName() + "/" + path, true));
        resource.getContents().add(dialog);
        resource.getContents().add(diagram);
        resource.save(null);
        // Refreshes the single file so the workspace and the build see what was written.
        file(path).refreshLocal(IResource.DEPTH_ZERO, null);
    }

    private static void set(EObject object, String feature, Object value) {
        object.eSet(object.eClass().getEStructuralFeature(feature), value);
    }

    private IFile file(String path) {
        return project.getFile(path);
    }

    private int count(String path, String markerType) throws CoreException {
        // Subtypes are excluded and depth is zero, so only markers of exactly this type on this
        // one file count.
        return file(path).findMarkers(markerType, false, IResource.DEPTH_ZERO).length;
    }

    private void write(String path, String content) throws CoreException {
        Workspace.write(project, path, content);
    }

    /**
     * Runs a full build of the project in a job of the manual build family and waits for it
     * and any other build.
     */
    private void build() throws Exception {
        // belongsTo puts the job in the manual build family, so waitForBuilds waits for it too.
        Job job = new Job("Test build") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    project.build(IncrementalProjectBuilder.FULL_BUILD, monitor);
                    return Status.OK_STATUS;
                } catch (CoreException e) {
                    // A failing build becomes the job result, so the message from fail() below
                    // carries its status.
                    return e.getStatus();
                }
            }

            @Override
            public boolean belongsTo(Object family) {
                return family == ResourcesPlugin.FAMILY_MANUAL_BUILD;
            }
        };
        job.schedule();
        waitForBuilds();
        // A null result means the job never ran to its end.
        if (job.getResult() == null || !job.getResult().isOK()) {
            fail("build failed: " + job.getResult());
        }
    }
}
