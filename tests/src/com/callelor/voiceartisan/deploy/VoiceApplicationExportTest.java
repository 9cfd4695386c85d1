/*
 * Drives the export wizards and the Deploy project action on a project made by the New Voice
 * Project wizard, then opens the written archives and checks their entries. Setup resets two
 * preferences so that no success dialog is shown and code protection starts at its default. It
 * then edits the config (one vocab word, TaskRevision 7, a recording mapped to hello.wav) and adds
 * a resource file and a WAV file. Wizards come from the export registry by id with the project
 * already selected. entries() reads a zip into a name-to-bytes map, and assertValid checks XML
 * parts against the bundled schemas.
 */
package com.callelor.voiceartisan.deploy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.properties.VoiceApplicationConfigurationSource;
import com.callelor.voiceartisan.tests.Dialogs;
import com.callelor.voiceartisan.tests.Workspace;
import com.callelor.voiceartisan.ui.views.ViewsTestSupport;
import com.callelor.voiceartisan.wizards.project.VoiceApplicationExportWizard;
import com.callelor.voiceartisan.wizards.project.VoiceApplicationExportWizardLocationPage;
import com.callelor.voiceartisan.wizards.project.VoiceApplicationNewProjectWizard;
import com.callelor.voiceartisan.wizards.project.WizardDriver;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.wizards.IWizardDescriptor;
import org.python.pydev.core.IInterpreterInfo;
import org.python.pydev.plugin.PydevPlugin;
import org.python.pydev.ui.interpreters.PythonInterpreterManager;
import org.python.pydev.ui.pythonpathconf.InterpreterInfo;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * File > Export > VoiceArtisan (voice application .vad and Mock Catalyst run package) and the
 * Deploy action of a voice project's context menu, on a project made by the New Voice
 * Project wizard; the archives are read back.
 */
class VoiceApplicationExportTest {

    private static final String NAME = "ExportVoice";

    private IProject project;

    private File out;

    @BeforeEach
    void createProject() throws Exception {
        // With this preference value set to NEVER, a finished export is not expected to stop on a
        // success dialog that would block the test.
        VoiceArtisanPlugin.getDefault().getPreferenceStore().setValue(
            VoiceApplicationExportWizard.HIDE_SUCCESS_PREFERENCE, MessageDialogWithToggle.NEVER);
        // the wizard keeps the last chosen code protection level: start from the default (Unprotected)
        VoiceArtisanPlugin.getDefault().getPreferenceStore().setToDefault(
            VoiceApplicationExportWizardLocationPage.CODE_PROTECTION_PREFERENCE);
        VoiceApplicationNewProjectWizard wizard = new VoiceApplicationNewProjectWizard();
        wizard.init(PlatformUI.getWorkbench(), null);
        WizardDriver dialog = new WizardDriver(wizard);
        // The first text field on the wizard's first page is the project name.
        WizardDriver.widgets(wizard.getStartingPage(), Text.class).get(0).setText(NAME);
        dialog.finish();
        project = ResourcesPlugin.getWorkspace().getRoot().getProject(NAME);
        write("voiceconfig.xml", VoiceApplicationConfigurationSource.getDefaultConfigurationAsString()
            .replace("<vocabulary />", "<vocabulary><vocab word=\"ready\" enabled=\"true\" echo=\"false\" /></vocabulary>")
            // the default configuration has TaskRevision 1.0: make it 7
            .replaceFirst("<property name=\"TaskRevision\"[^>]*/>", "<property name=\"TaskRevision\" value=\"7\" "
                + "type=\"Integer\" editable=\"true\" />")
            .replace("<rnpFiles />", "<rnpFiles><rnpFile phrase=\"hello there\" file=\"hello.wav\" /></rnpFiles>"));
        write("resources/greeting.txt", "hi");
        project.getFolder("recordings").create(true, true, null);
        // A 44-byte header area and 8000 sample bytes; only "RIFF" is written into the header, the
        // rest stays zero.
        byte[] wav = new byte[44 + 8000];
        System.arraycopy("RIFF".getBytes(StandardCharsets.US_ASCII), 0, wav, 0, 4);
        for (int i = 44; i < wav.length; i++) {
            // Samples of a sine wave scaled to ±100 fit a signed byte; for example i = 44 gives
            // sin(8.8) ≈ 0.585, so byte 58.
            wav[i] = (byte) (Math.sin(i / 5.0) * 100);
        }
        project.getFile("recordings/hello.wav").create(new ByteArrayInputStream(wav), true, null);
        WizardDriver.waitForBuilds();
        // A fresh temporary folder for the export destinations.
        out = Files.createTempDirectory("vad").toFile();
    }

    @AfterEach
    void deleteProject() throws Exception {
        WizardDriver.waitForBuilds();
        project.delete(true, true, null);
    }

    private void write(String path, String content) throws Exception {
        Workspace.write(project, path, content);
    }

    /**
     * The assertion also checks that the id is registered; init with the project selected lets the
     * wizard skip its project page.
     */
    private IWorkbenchWizard exportWizard(String id) throws Exception {
        IWizardDescriptor d = PlatformUI.getWorkbench().getExportWizardRegistry().findWizard(id);
        assertNotNull(d, id + " is listed in File > Export");
        IWorkbenchWizard wizard = d.createWizard();
        wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
        return wizard;
    }

    private static Map<String, byte[]> entries(File zip) throws IOException {
        // A LinkedHashMap keeps the archive's entry order. Names stay as stored, so a backslash in
        // a name is kept, and a directory entry reads as zero bytes.
        Map<String, byte[]> result = new LinkedHashMap<String, byte[]>();
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                result.put(e.getName(), in.readAllBytes());
            }
        }
        return result;
    }

    private static void assertValid(String schema, byte[] xml) throws Exception {
        // The schema is read from the class path next to VoiceApplicationArchive; validate throws
        // on the first error, which fails the test.
        SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
            .newSchema(VoiceApplicationArchive.class.getResource(schema)).newValidator()
            .validate(new StreamSource(new ByteArrayInputStream(xml)));
    }

    @Test
    void exportWizardRefusesAnEmptyDestinationThenWritesTheVad() throws Exception {
        VoiceApplicationExportWizard wizard = (VoiceApplicationExportWizard)
            exportWizard("com.callelor.voiceartisan.exportVoiceApplication");
        WizardDriver dialog = new WizardDriver(wizard);
        IWizardPage page = wizard.getMainPage();
        assertEquals(page, wizard.getStartingPage(), "the selected project needs no project page");
        List<Text> fields = WizardDriver.widgets(page, Text.class);
        // The destination directory defaults to the project location and the file name to the
        // project name.
        assertEquals(project.getLocation().toOSString(), fields.get(0).getText());
        assertEquals(NAME, fields.get(1).getText());

        fields.get(1).setText("");
        assertFalse(wizard.canFinish());
        assertEquals(Messages.VoiceApplicationExportWizardLocationPage_errorDestFileRequired, page.getErrorMessage());
        // Unchecking the default-location box makes the directory field editable, so its emptiness
        // can be tested.
        WizardDriver.check(WizardDriver.checkBox(page,
            Messages.VoiceApplicationExportWizardLocationPage_labelDefaultLocation), false);
        fields.get(0).setText("");
        assertEquals(Messages.VoiceApplicationExportWizardLocationPage_errorDestDirRequired, page.getErrorMessage());

        // sub does not exist yet; reading sub/app.vad afterwards shows the export creates it.
        fields.get(0).setText(new File(out, "sub").getPath());
        fields.get(1).setText("app");
        assertTrue(wizard.canFinish());
        dialog.finish();

        Map<String, byte[]> vad = entries(new File(out, "sub/app.vad"));
        assertValid("/com/callelor/voiceartisan/deploy/VoiceApplicationSchema.xsd", vad.get("application.xml"));
        assertValid("/com/callelor/voiceartisan/deploy/VADConfigSchema.xsd", vad.get("config.xml"));
        String app = new String(vad.get("application.xml"), StandardCharsets.UTF_8);
        assertTrue(app.contains("word=\"ready\""));
        assertTrue(app.contains("<dialog name=\"main\""));
        assertTrue(new String(vad.get("config.xml"), StandardCharsets.UTF_8).contains("TaskRevision"));
        // VersionInformation.txt carries the TaskRevision of 7 written by the setup.
        assertTrue(new String(vad.get("VersionInformation.txt"), StandardCharsets.UTF_8).contains("TaskRevision=7"));
        assertTrue(new String(vad.get("python/main.py"), StandardCharsets.UTF_8).contains("def main():"));
        assertEquals("hi", new String(vad.get("resources/greeting.txt"), StandardCharsets.UTF_8));
        byte[] vaf = vad.get("resources/recordings.vaf");
        assertNotNull(vaf);
        // Reads bytes 4 to 7 of the packed recordings as a little-endian int; they must equal this
        // exact constant.
        assertEquals(0x80000002, java.nio.ByteBuffer.wrap(vaf, 4, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt());
        assertTrue(new String(vad.get("resources/manifest.mf"), StandardCharsets.UTF_8)
            .contains("recordings.vaf|" + NAME));
    }

    @Test
    void deployActionOpensTheExportWizardAndEncryptedLevelWritesPythonBin() throws Exception {
        IObjectActionDelegate deploy = null;
        // Searches every popup menu contribution for the Deploy action class and checks that it
        // targets IProject.
        for (IConfigurationElement e : Platform.getExtensionRegistry()
            .getConfigurationElementsFor("org.eclipse.ui.popupMenus")) {
            for (IConfigurationElement action : e.getChildren("action")) {
                if ("com.callelor.voiceartisan.ui.actions.project.VoiceAppDeploy".equals(action.getAttribute("class"))) {
                    assertEquals("org.eclipse.core.resources.IProject", e.getAttribute("objectClass"));
                    deploy = (IObjectActionDelegate) action.createExecutableExtension("class");
                }
            }
        }
        assertNotNull(deploy, "the Deploy action is contributed to projects");
        // A plain Action stands for the menu item, so its enabled state can be read after
        // selectionChanged.
        Action action = new Action() { };
        deploy.setActivePart(action, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
            .showView("org.eclipse.ui.navigator.ProjectExplorer"));
        deploy.selectionChanged(action, new StructuredSelection(project));
        assertTrue(action.isEnabled());

        AtomicReference<Object> opened = new AtomicReference<Object>();
        // The handler given to Dialogs.answer receives the WizardDialog that Deploy opens. It
        // names the file secret, picks the second protection level and presses Finish.
        Dialogs.answer(WizardDialog.class, wd -> {
            VoiceApplicationExportWizard w = (VoiceApplicationExportWizard) wd.getCurrentPage().getWizard();
            opened.set(w);
            VoiceApplicationExportWizardLocationPage page = w.getMainPage();
            WizardDriver.widgets(page, Text.class).get(1).setText("secret");
            Combo level = WizardDriver.widgets(page, Combo.class).get(0);
            // Index 1 is the level after the default, Unprotected, which setup restores.
            level.select(1);
            press(wd.getShell(), IDialogConstants.FINISH_ID);
        });
        deploy.run(action);
        assertNotNull(opened.get(), "Deploy opened the export wizard");

        // Default location, so the archive lands in the project folder.
        Map<String, byte[]> vad = entries(project.getLocation().append("secret.vad").toFile());
        // At this level no python/ entries are written; the code is in python.bin instead.
        assertFalse(vad.keySet().stream().anyMatch(n -> n.startsWith("python/")));
        byte[] bin = vad.get("python.bin");
        // The test expects the key to be the SHA-256 digest of application.xml, 32 bytes, so
        // AES-256.
        byte[] key = MessageDigest.getInstance("SHA-256").digest(vad.get("application.xml"));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The first 16 bytes of python.bin are the CBC IV; the rest is the PKCS5-padded
        // ciphertext.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(bin, 16)));
        File plain = new File(out, "python.zip");
        Files.write(plain.toPath(), cipher.doFinal(bin, 16, bin.length - 16));
        // The decrypted bytes form a zip with main.py at its root.
        assertTrue(new String(entries(plain).get("main.py"), StandardCharsets.UTF_8).contains("def main():"));
    }

    private static void press(Shell shell, int id) {
        // JFace stores each dialog button's id as an Integer in its data. Firing a selection event
        // acts like a click without real input; an unknown id fails the test.
        for (Button b : WizardDriver.widgets(shell, Button.class)) {
            if (Integer.valueOf(id).equals(b.getData())) {
                b.notifyListeners(SWT.Selection, new Event());
                return;
            }
        }
        throw new AssertionError("no button " + id);
    }

    @Test
    void mockCatalystExportWritesTheRunPackage() throws Exception {
        // voice.getenv calls with double and single quotes; both names must reach the
        // [Environment] section.
        write("src/env.py", "site = voice.getenv(\"SiteName\")\nzone = voice.getenv('Zone') or 'a,b'\n");
        VoiceApplicationExportWizard wizard = (VoiceApplicationExportWizard)
            exportWizard("com.callelor.voiceartisan.exportMockCatalyst");
        WizardDriver dialog = new WizardDriver(wizard);
        List<Text> fields = WizardDriver.widgets(wizard.getMainPage(), Text.class);
        // The run package wizard has no protection combo.
        assertTrue(WizardDriver.widgets(wizard.getMainPage(), Combo.class).isEmpty(),
            "no code protection for a run package");
        WizardDriver.check(WizardDriver.checkBox(wizard.getMainPage(),
            Messages.VoiceApplicationExportWizardLocationPage_labelDefaultLocation), false);
        fields.get(0).setText(out.getPath());
        fields.get(1).setText("runpkg");
        dialog.finish();

        Map<String, byte[]> zip = entries(new File(out, "runpkg.zip"));
        // The expected names include a lib/ directory entry and a name with a backslash, matched
        // literally.
        assertTrue(zip.keySet().containsAll(List.of("run.vad", "python.exe", "setup.exe", "lib/",
            "lib\\mock_catalyst.py", "run_vad.py", "properties.ini")), zip.keySet().toString());
        assertTrue(zip.keySet().stream().anyMatch(n -> n.matches("python.*\\.dll")));
        assertTrue(new String(zip.get("properties.ini"), StandardCharsets.UTF_8).contains("TaskRevision,7"));
        assertTrue(new String(zip.get("properties.ini"), StandardCharsets.UTF_8)
            .endsWith("[Environment]\r\nproperties:\r\n    SiteName,SiteName\r\n    Zone,Zone\r\n"));
        // The run package's run.vad is also left in the project's build folder.
        assertTrue(project.getFile("build/run.vad").exists());
    }

    @Test
    void encryptedExportForATaskCompatibility10VceFailsWhenItsInterpreterCannotStart() throws Exception {
        // a VCE whose tasks are compiled before encryption, with a python.exe that cannot be run
        File vce = new File(out, "vce10");
        vce.mkdirs();
        Files.writeString(new File(vce, "VersionInformation.txt").toPath(),
            VoiceApplicationArchive.TASK_COMPAT_VERSION_ATTRIBUTE + "=1.0\n");
        Files.writeString(new File(vce, "CallelorVoice.exe").toPath(), "");
        Files.writeString(new File(vce, "python.exe").toPath(), "");
        InterpreterInfo old = new InterpreterInfo("3", new File(vce, "python.exe").getPath(), List.of());
        old.setName("VCE 1.0");
        PythonInterpreterManager manager = (PythonInterpreterManager) PydevPlugin.getPythonInterpreterManager(false);
        IInterpreterInfo[] infos = manager.getInterpreterInfos();
        // Appends the new interpreter to the existing ones; finally restores the old list so other
        // tests keep their interpreters.
        IInterpreterInfo[] withOld = Arrays.copyOf(infos, infos.length + 1);
        withOld[infos.length] = old;
        manager.setInfos(withOld, null, null);
        // The project-scoped PyDev preference selects the interpreter by its name.
        new ProjectScope(project).getNode(PydevPlugin.PLUGIN_ID).put("INTERPRETER", "VCE 1.0");
        try {
            VoiceApplicationExportWizard wizard = (VoiceApplicationExportWizard)
                exportWizard("com.callelor.voiceartisan.exportVoiceApplication");
            WizardDriver dialog = new WizardDriver(wizard);
            // The second level, protected, compiles the task code before encryption, which fails
            // with this interpreter.
            WizardDriver.widgets(wizard.getMainPage(), Combo.class).get(0).select(1);
            // The returned list collects the messages of error dialogs as they are closed.
            List<String> errors = ViewsTestSupport.closeErrorDialogs();
            dialog.finish();
            // The error arrives after finish, so the test waits for it.
            assertTrue(ViewsTestSupport.waitUntil(() -> !errors.isEmpty()), "no archive without the task code");
            assertTrue(errors.get(0).startsWith(Messages.VoiceApplicationArchive_compilationError), errors.get(0));
            dialog.close();
        } finally {
            manager.setInfos(infos, null, null);
        }
    }

    @Test
    void destinationThatIsAFileFailsWithAnErrorAndKeepsTheWizardOpen() throws Exception {
        // A plain file where the destination directory should be.
        File notADirectory = new File(out, "taken");
        Files.writeString(notADirectory.toPath(), "x");
        VoiceApplicationExportWizard wizard = (VoiceApplicationExportWizard)
            exportWizard("com.callelor.voiceartisan.exportVoiceApplication");
        WizardDriver dialog = new WizardDriver(wizard);
        WizardDriver.check(WizardDriver.checkBox(wizard.getMainPage(),
            Messages.VoiceApplicationExportWizardLocationPage_labelDefaultLocation), false);
        WizardDriver.widgets(wizard.getMainPage(), Text.class).get(0).setText(notADirectory.getPath());
        List<String> errors = ViewsTestSupport.closeErrorDialogs();
        dialog.finish();
        assertTrue(ViewsTestSupport.waitUntil(() -> !errors.isEmpty()));
        // Exactly one error, the creation error.
        assertEquals(List.of(Messages.VoiceApplicationExportWizardLocationPage_errorCreationException), errors);
        assertNotNull(dialog.getShell(), "the wizard stays open");
        // Nothing is written under the path that is a file.
        assertFalse(new File(notADirectory, NAME + ".vad").exists());
        dialog.close();
    }
}
