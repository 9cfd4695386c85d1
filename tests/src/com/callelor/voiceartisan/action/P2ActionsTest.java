/*
 * Runs real p2 install and uninstall operations against the IDE's running profile and checks what
 * the plug-in's touchpoint actions leave behind. Each test starts with the site registered by
 * addSite. Each ends with uninstallAndRemoveSite, which uninstalls the VCE group only if the
 * profile still holds it, so a test that fails midway does not leave the unit installed for the
 * next one. Every operation goes through run, which fails the test unless resolution succeeds and
 * then runs the provisioning job synchronously. group looks up the units from the site's metadata,
 * and the licence test scans open windows for the licence message through closeShellShowing and
 * shows.
 */
package com.callelor.voiceartisan.action;

import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.licensing.VoiceArtisanLicense;
import com.callelor.voiceartisan.util.VCPCHelper;
import com.callelor.voiceartisan.wizards.project.WizardDriver;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.internal.p2.engine.ProfilePreferences;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.operations.InstallOperation;
import org.eclipse.equinox.p2.operations.ProfileChangeOperation;
import org.eclipse.equinox.p2.operations.UninstallOperation;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;
import org.eclipse.equinox.p2.ui.ProvisioningUI;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * VoiceArtisan's p2 touchpoint actions (installVCE, uninstallVCE, enforceLicense) run as a user
 * runs them: p2 installs and uninstalls the units of the update site stand-in (system property
 * voiceartisan.tests.updatesite) in the IDE's own profile, through the operations that
 * Install New Software and Installation Details use. The tests run with no licence installed.
 */
class P2ActionsTest {

    /**
     * The property must name the site's directory; File.toURI yields an absolute file URI, so a
     * relative path is resolved against the working directory.
     */
    private static final URI SITE = new File(System.getProperty("voiceartisan.tests.updatesite")).toURI();

    /**
     * Feature group whose install registers the "VCE 5.3.0" interpreter; the install and uninstall
     * tests and the cleanup all use it.
     */
    private static final String VCE_GROUP = "com.callelor.vce.5.3.0.feature.group";

    private final ProvisioningUI p2 = ProvisioningUI.getDefaultUI();

    /** Help > Install New Software... > Add... of the site. */
    @BeforeEach
    void addSite() {
        p2.getRepositoryTracker().addRepository(SITE, null, p2.getSession());
    }

    @AfterEach
    void uninstallAndRemoveSite() throws Exception {
        // The profile itself is queried, so cleanup works whichever test ran and wherever it
        // stopped.
        if (!p2.getSession().getProvisioningAgent().getService(IProfileRegistry.class).getProfile(p2.getProfileId())
                .query(QueryUtil.createIUQuery(VCE_GROUP), null).isEmpty()) {
            run(new UninstallOperation(p2.getSession(), group(VCE_GROUP)));
        }
        p2.getRepositoryTracker().removeRepositories(new URI[] { SITE }, p2.getSession());
        // p2 saves its list of sites half a second later, and the test run ends without waiting
        Job.getJobManager().join(ProfilePreferences.PROFILE_SAVE_JOB_FAMILY, null);
    }

    @Test
    void installRegistersTheVceInterpreterAndRunsSetupOnce() throws Exception {
        IStatus status = run(new InstallOperation(p2.getSession(), group(VCE_GROUP)));

        assertTrue(status.isOK(), status.toString());
        // The interpreter is expected in the same plugins directory as this bundle, so its path is
        // built from the bundle's file location.
        File plugins = FileLocator.getBundleFileLocation(Platform.getBundle("com.callelor.voiceartisan")).get().getParentFile();
        File interpreterDir = new File(plugins, "com.callelor.vce.5.3.0_5.3.0/vce/CallelorVoice");
        // Canonical paths make the comparison ignore differences in separators, relative segments
        // or links.
        assertEquals(interpreterDir.getCanonicalPath(), new File(VCPCHelper.getInterpreterPath("VCE 5.3.0")).getCanonicalPath());
        List<String> setupRuns = Files.readAllLines(new File(interpreterDir, "Log/setup.log").toPath());
        // Each setup run appends one line, so a single line shows the install ran setup exactly
        // once.
        assertEquals(1, setupRuns.size(), setupRuns.toString());
        // The logged setup call must carry the /Q switch.
        assertTrue(setupRuns.get(0).contains("/Q"), setupRuns.get(0));
    }

    @Test
    void uninstallRemovesTheVceInterpreterAndKeepsTheOthers() throws Exception {
        run(new InstallOperation(p2.getSession(), group(VCE_GROUP)));
        assertNotNull(VCPCHelper.getInterpreter("VCE 5.3.0"));

        IStatus status = run(new UninstallOperation(p2.getSession(), group(VCE_GROUP)));

        assertTrue(status.isOK(), status.toString());
        assertNull(VCPCHelper.getInterpreter("VCE 5.3.0"));
        // The first registered extension's interpreter must still be there, so the uninstall
        // removes only the one version's entry.
        assertNotNull(VCPCHelper.getInterpreter("VCE " + VCPCHelper.getExtensions().get(0).getVCPCVersion()));
    }

    @Test
    void voiceLinkInstallIsCancelledWithTheLicenceMessageWithoutLicence() throws Exception {
        // Precondition: with a licence installed the install would not be cancelled.
        assertFalse(VoiceArtisanLicense.isLicenseInstalled());

        IStatus status = run(new InstallOperation(p2.getSession(), group("com.callelor.voicelink.feature.group")));

        // The touchpoint action cancels the install, which p2 reports with CANCEL severity rather
        // than as an error.
        assertEquals(IStatus.CANCEL, status.getSeverity(), status.toString());
        // Closing the dialog also keeps it from staying open into later tests.
        assertTrue(closeShellShowing(Messages.EnforceLicenseAction_notProperLicense), "no licence message shown");
    }

    /** @return the unit of the site with that id */
    private List<IInstallableUnit> group(String id) throws Exception {
        // The metadata repository at SITE is loaded and queried by id; an id with no unit gives an
        // empty list.
        return List.copyOf(p2.getSession().getProvisioningAgent().getService(IMetadataRepositoryManager.class)
            .loadRepository(SITE, null).query(QueryUtil.createIUQuery(id), null).toUnmodifiableSet());
    }

    /** Resolves the operation and runs its provisioning job, as the wizards' Finish does. */
    private static IStatus run(ProfileChangeOperation operation) {
        // resolveModal computes the provisioning plan; a failed resolution fails the test here, so
        // callers only ever see the job's own status.
        IStatus resolved = operation.resolveModal(new NullProgressMonitor());
        assertTrue(resolved.isOK(), resolved.toString());
        // runModal runs the job in the calling thread and returns its status once it has finished.
        return operation.getProvisioningJob(new NullProgressMonitor()).runModal(new NullProgressMonitor());
    }

    /** Waits (up to 10 s) for a window showing the text and closes it. */
    private static boolean closeShellShowing(String text) throws InterruptedException {
        // Polls every 100 ms until the deadline, since the dialog appears while the provisioning
        // job runs rather than before run returns.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            boolean closed = ui(() -> {
                for (Shell shell : PlatformUI.getWorkbench().getDisplay().getShells()) {
                    // Only the first visible shell showing the text is closed on each pass.
                    if (shell.isVisible() && shows(shell, text)) {
                        shell.close();
                        return true;
                    }
                }
                return false;
            });
            if (closed) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    private static boolean shows(Shell shell, String text) {
        for (Control control : WizardDriver.widgets(shell, Control.class)) {
            // Only Label and Text contents are checked; any other control yields null and is
            // skipped, and a substring match is enough.
            String shown = control instanceof Label ? ((Label) control).getText()
                : control instanceof Text ? ((Text) control).getText() : null;
            if (shown != null && shown.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
