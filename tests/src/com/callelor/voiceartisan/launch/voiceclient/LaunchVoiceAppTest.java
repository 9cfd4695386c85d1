package com.callelor.voiceartisan.launch.voiceclient;

import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.consoleText;
import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.hideView;
import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.page;
import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.storeDeviceViewFilters;
import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.ui;
import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.launch.remotecommander.CreateOperatorCommand;
import com.callelor.voiceartisan.launch.remotecommander.ListTemplatesCommand;
import com.callelor.voiceartisan.launch.remotecommander.RemoteCommander;
import com.callelor.voiceartisan.launch.remotecommander.SendTemplatesCommand;
import com.callelor.voiceartisan.ui.views.deviceview.VoiceDeviceView;
import com.callelor.voiceartisan.ui.views.operview.OperatorArchive;
import com.callelor.voiceartisan.ui.views.operview.VoiceTemplate;
import com.callelor.voiceartisan.util.VCPCHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HexFormat;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs an exported voice application (.vad) on the PC voice client (a saved launch
 * configuration; stand-in RemoteCommander.exe of the installed VCE, started by the launch)
 * and with Run As on a device (the same stand-in started by the test on 127.0.0.1:15000);
 * and the refused launches (no licence, malformed device address).
 */
class LaunchVoiceAppTest {

    private static final String OPERATOR = "Op1";

    private final ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();

    private final IPreferenceStore store = VoiceArtisanPlugin.getDefault().getPreferenceStore();

    private IProject project;

    private Process device;

    @BeforeEach
    void createProjectAndOperator() throws Exception {
        project = ResourcesPlugin.getWorkspace().getRoot().getProject("launchTest");
        if (!project.exists()) {
            project.create(null);
        }
        project.open(null);
        if (!OperatorArchive.operatorExists(OPERATOR)) {
            OperatorArchive.createOperator(OPERATOR);
        }
        // show the voice client's application log lines in the Voice Device view
        storeDeviceViewFilters(f -> true);
    }

    @AfterEach
    void stopVoiceClients() throws Exception {
        // the workbench may have interrupted this UI thread (UILockListener): terminate() waits, so clear it
        Thread.interrupted();
        for (ILaunch launch : manager.getLaunches()) {
            launch.terminate();
            for (int i = 0; i < 50 && !launch.isTerminated(); i++) {
                Thread.sleep(100);
            }
            manager.removeLaunch(launch);
        }
        if (device != null) {
            device.destroy();
            device.waitFor();
        }
        // the launches opened the Voice Device view with these filters: close it, forget them
        hideView(VoiceDeviceView.ID);
        store.setToDefault("callelorVoiceDeviceViewFiltersEnabled");
    }

    /** Writes an exported voice application: a zip of application.xml, config.xml and code. */
    private IFile exportedVad(String name) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("application.xml"));
            zip.write("<application><start value=\"main\"/></application>".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("config.xml"));
            zip.write(("<config><group name=\"properties\"><descriptor-entry name=\"region\"><value>5</value>"
                    + "</descriptor-entry>"
                    + "</group></config>").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("main.py"));
            zip.write("def main():\n    pass\n".getBytes(StandardCharsets.UTF_8));
        }
        IFile vad = project.getFile(name + ".vad");
        if (vad.exists()) {
            vad.setContents(new ByteArrayInputStream(bytes.toByteArray()), true, false, null);
        } else {
            vad.create(new ByteArrayInputStream(bytes.toByteArray()), true, null);
        }
        return vad;
    }

    /** A saved launch configuration of the given type, as the shortcuts and tabs write it. */
    private ILaunchConfiguration config(String type, String vadLocation, boolean fromProject,
                                        Map<String, String> extra) throws CoreException {
        ILaunchConfigurationType configType = manager.getLaunchConfigurationType(type);
        assertNotNull(configType, "launch configuration type declared: " + type);
        ILaunchConfigurationWorkingCopy wc = configType.newInstance(null,
                manager.generateLaunchConfigurationName("launchTest"));
        wc.setAttribute("org.eclipse.ui.externaltools.ATTR_LOCATION", vadLocation);
        wc.setAttribute("com.callelor.voiceartisan.ATTR_VC_PROJECT", project.getName());
        wc.setAttribute("com.callelor.voiceartisan.ATTR_IS_FROM_PROJECT", fromProject);
        wc.setAttribute("com.callelor.voiceartisan.ATTR_VC_OPER_NAME", OPERATOR);
        wc.setAttribute("com.callelor.voiceartisan.ATTR_VC_NAME", VCPCHelper.DEFAULT);
        wc.setAttribute("org.eclipse.debug.ui.ATTR_LAUNCH_IN_BACKGROUND", true);
        for (Map.Entry<String, String> e : extra.entrySet()) {
            wc.setAttribute(e.getKey(), e.getValue());
        }
        return wc.doSave();
    }

    private static String md5(File file) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath())));
    }

    private static VoiceTemplate template(String phrase, String data) {
        VoiceTemplate t = new VoiceTemplate();
        t.setPhrase(phrase);
        t.setData(data.getBytes(StandardCharsets.UTF_8));
        return t;
    }

    private static String deviceViewText() throws Exception {
        VoiceDeviceView view = (VoiceDeviceView) page().findView("com.callelor.voiceartisan.ui.views.VoiceDeviceView");
        return view == null ? "" : consoleText(view);
    }

    @Test
    void vadRunsOnThePCVoiceClient() throws Exception {
        String phrase = "ready " + System.currentTimeMillis();
        OperatorArchive.addTemplates(OPERATOR, Collections.singletonList(template(phrase, "pc template")));
        IFile vad = exportedVad("pcapp");
        ILaunchConfiguration config = config("com.callelor.voiceartisan.voiceAppOnPC",
                vad.getLocation().toString(), false, Map.of("com.callelor.voiceartisan.ATTR_VC_LOCALE", "en_US_6"));

        ILaunch launch = config.launch("run", new NullProgressMonitor());

        assertEquals(1, launch.getProcesses().length, "RemoteCommander.exe started");
        String vcDir = VCPCHelper.getDefaultVCPath();
        File vat = new File(vad.getLocation().toString().replace(".vad", ".vat"));
        assertEquals(md5(vat), md5(new File(vcDir, "Tasks/pcapp.vat")), "the client holds the confirmed task");
        Map<String, Object> onClient = new RemoteCommander(vcDir + "/rc.txt")
                .sendCommand(new ListTemplatesCommand(OPERATOR));
        assertTrue(((Map<?, ?>) onClient.get("result")).containsKey(phrase), "template sent to the client");
        assertTrue(waitUntil(() -> deviceViewText().contains("running pcapp in language en_US_6")),
                "voice client log in the Voice Device view: " + deviceViewText());
    }

    @Test
    void runAsOnAVadRunsItOnTheDeviceAtTheDefaultAddressAndSyncsTemplatesBothWays() throws Exception {
        File home = Files.createTempDirectory("device").toFile();
        File rc = new File(home, "rc.txt");
        Files.writeString(rc.toPath(), "service.1.transport.param.tcpport=15000\nservice.1.param.timeout=60000\n"
                + "callelorvoice.log.host=127.0.0.1\ncallelorvoice.log.port="
                + store.getInt("callelorVoiceDeviceViewListenPort") + "\ncallelorvoice.command.port=15017\n");
        device = new ProcessBuilder(VCPCHelper.getDefaultVCPath() + "/RemoteCommander.exe", "-c", rc.getPath())
                .inheritIO().start();
        RemoteCommander onDevice = new RemoteCommander("127.0.0.1", 15000, 60000, false);
        assertTrue(waitUntil(() -> {
            try (Socket s = new Socket("127.0.0.1", 15000)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        }), "device stand-in listening");
        onDevice.sendCommand(new CreateOperatorCommand(OPERATOR));
        onDevice.sendCommand(new SendTemplatesCommand(OPERATOR,
                Collections.singletonList(template("device only", "device template"))));
        OperatorArchive.addTemplates(OPERATOR, Collections.singletonList(template("pc only", "pc template")));
        store.setValue("callelorVoiceRemoteDeviceIPAddress", "127.0.0.1");
        store.setValue("callelorVoiceTTSLanguagePreference", "fr_FR_2");
        IFile vad = exportedVad("deviceapp");

        // Run As > Voice Application on Device on the .vad
        assertTrue(Platform.getAdapterManager().hasAdapter(vad, "org.eclipse.debug.ui.actions.ILaunchable"),
                "Run As is offered in the .vad's context menu");
        ILaunchShortcut shortcut = null;
        for (IConfigurationElement e : Platform.getExtensionRegistry()
                .getConfigurationElementsFor("org.eclipse.debug.ui.launchShortcuts")) {
            if ("com.callelor.voiceartisan.launchAppOnDeviceShortcut".equals(e.getAttribute("id"))) {
                shortcut = (ILaunchShortcut) e.createExecutableExtension("class");
            }
        }
        ILaunchShortcut runAs = shortcut;
        ui(() -> {
            runAs.launch(new StructuredSelection(vad), "run");
            return null;
        });

        assertTrue(waitUntil(() -> deviceViewText().contains("running deviceapp in language fr_FR_2")),
                "device log in the Voice Device view: " + deviceViewText());
        File vat = new File(vad.getLocation().toString().replace(".vad", ".vat"));
        assertEquals(md5(vat), md5(new File(home, "Tasks/deviceapp.vat")), "the device holds the confirmed task");
        assertEquals("device template", new String(
                OperatorArchive.getTemplates(OPERATOR).get("device only").getData(), StandardCharsets.UTF_8));
        Map<?, ?> deviceTemplates = (Map<?, ?>) onDevice.sendCommand(new ListTemplatesCommand(OPERATOR)).get("result");
        assertEquals(OperatorArchive.getTemplates(OPERATOR).get("pc only").getMD5(),
                ((Map<?, ?>) deviceTemplates.get("pc only")).get("md5"));
    }

    @Test
    void projectLaunchIsRefusedWithoutALicence() throws Exception {
        String runVad = project.getLocation().append("build/run.vad").toString();
        ILaunchConfiguration config = config("com.callelor.voiceartisan.voiceAppOnPC", runVad, true, Map.of());

        CoreException refused = assertThrows(CoreException.class, () -> config.launch("run", new NullProgressMonitor()));

        assertEquals(Messages.VoiceArtisanPreferencePage_licenseNotInstalledMessage, refused.getStatus().getMessage());
        assertFalse(new File(runVad).exists(), "no run.vad built");
        assertEquals(0, manager.getProcesses().length, "nothing started");
    }

    @Test
    void deviceLaunchWithAMalformedAddressIsRefused() throws Exception {
        IFile vad = exportedVad("badip");
        ILaunchConfiguration config = config("com.callelor.voiceartisan.voiceAppOnDevice",
                vad.getLocation().toString(), false, Map.of("com.callelor.voiceartisan.ATTR_USE_DEFAULT_IP", "0",
                        "com.callelor.voiceartisan.ATTR_DEVICE_IP", "127.0.1"));

        CoreException refused = assertThrows(CoreException.class, () -> config.launch("run", new NullProgressMonitor()));

        assertEquals(MessageFormat.format(Messages.LaunchAppOnDeviceDelegate_invalidIpAddress, "127.0.1"),
                refused.getStatus().getMessage());
        assertEquals(0, manager.getProcesses().length, "nothing started");
    }

    @Test
    void deviceMainTabKeepsAConfigurationsOwnAddressAfterOneWithTheDefault() throws Exception {
        IFile vad = exportedVad("tabs");
        ILaunchConfiguration usesDefault = config("com.callelor.voiceartisan.voiceAppOnDevice",
                vad.getLocation().toString(), false, Map.of("com.callelor.voiceartisan.ATTR_USE_DEFAULT_IP", "1"));
        ILaunchConfiguration ownAddress = config("com.callelor.voiceartisan.voiceAppOnDevice",
                vad.getLocation().toString(), false, Map.of("com.callelor.voiceartisan.ATTR_USE_DEFAULT_IP", "0",
                        "com.callelor.voiceartisan.ATTR_DEVICE_IP", "127.0.0.1"));
        ILaunchConfigurationWorkingCopy applied = ownAddress.getWorkingCopy();

        ui(() -> {
            VoiceAppOnDeviceTabGroup group = new VoiceAppOnDeviceTabGroup();
            group.createTabs(null, "run");
            ILaunchConfigurationTab main = group.getTabs()[0];
            Shell shell = new Shell();
            try {
                main.createControl(shell);
                main.initializeFrom(usesDefault);
                main.initializeFrom(ownAddress);
                main.performApply(applied);
            } finally {
                shell.dispose();
            }
            return null;
        });

        assertEquals("0", applied.getAttribute("com.callelor.voiceartisan.ATTR_USE_DEFAULT_IP", ""));
        assertEquals("127.0.0.1", applied.getAttribute("com.callelor.voiceartisan.ATTR_DEVICE_IP", ""));
    }
}
