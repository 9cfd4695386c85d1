package com.callelor.voiceartisan.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.extensions.IVCEExtension;
import com.callelor.voiceartisan.util.VCPCHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.MessageFormat;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.internal.p2.engine.ActionManager;
import org.eclipse.equinox.internal.p2.engine.InstallableUnitOperand;
import org.eclipse.equinox.internal.p2.metadata.ArtifactKey;
import org.eclipse.equinox.p2.engine.spi.ProvisioningAction;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.MetadataFactory;
import org.eclipse.equinox.p2.metadata.Version;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The VCE install and uninstall touchpoint actions, looked up by their p2 action ids
 * (p2's ActionManager, touchpoint org.eclipse.equinox.p2.osgi) and run with the
 * parameters the p2 engine gives in the configure and unconfigure phases.
 */
class VCEActionsTest {

    private static final String VCE_ID = "com.callelor.vce.5.3.0";

    private static final IInstallableUnit VCE_530 = iu(VCE_ID, "5.3.0");

    private File vceFolder;

    /** What p2's install phase does first: the new VCE's directory bundle beside VoiceArtisan. */
    @BeforeEach
    void layDownTheNewVceBundle() throws Exception {
        List<IVCEExtension> installed = VCPCHelper.getExtensions();
        assertTrue(!installed.isEmpty(), "no VCE bundle in the host");
        Path from = new File(installed.get(0).getInterpreterPath()).toPath().getParent().getParent();
        File plugins = FileLocator.getBundleFile(Platform.getBundle("com.callelor.voiceartisan")).getParentFile();
        vceFolder = new File(plugins, VCE_ID + "_5.3.0");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                String name = f.getFileName().toString();
                if (!name.equals("marker.dat") && !name.equals("setup.log")) {
                    Path to = vceFolder.toPath().resolve(from.relativize(f).toString());
                    if (Files.isDirectory(f)) {
                        Files.createDirectories(to);
                    } else {
                        Files.copy(f, to, StandardCopyOption.COPY_ATTRIBUTES);
                    }
                }
            }
        }
    }

    @AfterEach
    void restoreInterpreters() throws Exception {
        VCPCHelper.setupInterpreters(VCPCHelper.getExtensions(), null, new NullProgressMonitor());
        try (Stream<Path> files = Files.walk(vceFolder.toPath())) {
            files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
    }

    @Test
    void installRegistersTheVceInterpreterAndRunsSetupOnce() throws Exception {
        for (int i = 0; i < 2; i++) {
            IStatus status = action("installVCE").execute(parameters(null, VCE_530));
            assertTrue(status.isOK(), status.toString());
        }
        File interpreterDir = new File(vceFolder, "vce/CallelorVoice");
        assertEquals(interpreterDir.getCanonicalPath(), new File(VCPCHelper.getInterpreterPath("VCE 5.3.0")).getCanonicalPath());
        assertTrue(new File(interpreterDir, "marker.dat").exists());
        List<String> setupRuns = Files.readAllLines(new File(interpreterDir, "Log/setup.log").toPath());
        assertEquals(1, setupRuns.size(), setupRuns.toString());
        assertTrue(setupRuns.get(0).contains("/Q"), setupRuns.get(0));
    }

    @Test
    void uninstallRemovesTheVceInterpreterAndKeepsTheOthers() throws Exception {
        action("installVCE").execute(parameters(null, VCE_530));
        assertNotNull(VCPCHelper.getInterpreter("VCE 5.3.0"));

        IStatus status = action("uninstallVCE").execute(parameters(VCE_530, null));
        assertTrue(status.isOK(), status.toString());
        assertNull(VCPCHelper.getInterpreter("VCE 5.3.0"));
        assertNotNull(VCPCHelper.getInterpreter("VCE " + VCPCHelper.getExtensions().get(0).getVCPCVersion()));
    }

    @Test
    void upgradeOnlyLogs() throws Exception {
        action("installVCE").execute(parameters(null, VCE_530));
        IInstallableUnit newer = iu(VCE_ID, "5.3.1");
        List<String> logged = new CopyOnWriteArrayList<String>();
        ILogListener listener = (status, plugin) -> logged.add(status.getMessage());
        Platform.addLogListener(listener);
        try {
            IStatus status = action("uninstallVCE").execute(parameters(VCE_530, newer));
            assertTrue(status.isOK(), status.toString());
        } finally {
            Platform.removeLogListener(listener);
        }
        assertTrue(logged.contains(MessageFormat.format(Messages.VCEUninstallAction_upgrade,
            VCE_530.toString(), newer.toString())), logged.toString());
        assertNotNull(VCPCHelper.getInterpreter("VCE 5.3.0"));
    }

    /** @return the action as the p2 engine finds it for an instruction "com.callelor.voiceartisan.name()" */
    static ProvisioningAction action(String name) {
        return new ActionManager().getAction("com.callelor.voiceartisan." + name, null);
    }

    static IInstallableUnit iu(String id, String version) {
        MetadataFactory.InstallableUnitDescription description = new MetadataFactory.InstallableUnitDescription();
        description.setId(id);
        description.setVersion(Version.create(version));
        return MetadataFactory.createInstallableUnit(description);
    }

    /** The parameters the engine passes to an action of the IU's operand (first = old, second = new). */
    private static Map<String, Object> parameters(IInstallableUnit first, IInstallableUnit second) throws IOException {
        IInstallableUnit unit = second != null ? second : first;
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("phaseId", second != null ? "configure" : "unconfigure");
        parameters.put("operand", new InstallableUnitOperand(first, second));
        parameters.put("iu", unit);
        parameters.put("artifact", new ArtifactKey("osgi.bundle", unit.getId(), unit.getVersion()));
        return parameters;
    }
}
