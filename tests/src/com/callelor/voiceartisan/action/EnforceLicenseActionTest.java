package com.callelor.voiceartisan.action;

import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.licensing.VoiceArtisanLicense;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.equinox.internal.p2.engine.InstallableUnitOperand;
import org.eclipse.equinox.p2.engine.PhaseSetFactory;
import org.eclipse.equinox.p2.engine.spi.ProvisioningAction;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/**
 * The licence gate on VoiceLink applications: p2's collect action replaced by
 * EnforceLicenseAction (action id com.callelor.voiceartisan.enforceLicense), run as the
 * engine's collect phase runs it. The tests run with no licence installed.
 */
class EnforceLicenseActionTest {

    @Test
    void voiceLinkInstallIsCancelledWithTheLicenceMessageWithoutLicence() throws Exception {
        assertFalse(VoiceArtisanLicense.isLicenseInstalled());
        ProvisioningAction action = VCEActionsTest.action("enforceLicense");
        assertInstanceOf(EnforceLicenseAction.class, action);
        IInstallableUnit voiceLink = VCEActionsTest.iu("com.callelor.applications.VoiceLinkApp.feature", "2.0.0");
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("phaseId", PhaseSetFactory.PHASE_COLLECT);
        parameters.put("operand", new InstallableUnitOperand(null, voiceLink));
        parameters.put("iu", voiceLink);

        IStatus status = action.execute(parameters);

        assertEquals(IStatus.CANCEL, status.getSeverity());
        assertTrue(closeShellShowing(Messages.EnforceLicenseAction_notProperLicense), "no licence message shown");
    }

    /** Waits (up to 10 s) for a window showing the text and closes it. */
    private static boolean closeShellShowing(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            boolean closed = ui(() -> {
                for (Shell shell : PlatformUI.getWorkbench().getDisplay().getShells()) {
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

    private static boolean shows(Control control, String text) {
        String shown = control instanceof Label ? ((Label) control).getText()
            : control instanceof Text ? ((Text) control).getText() : null;
        if (shown != null && shown.contains(text)) {
            return true;
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                if (shows(child, text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
