package com.callelor.voiceartisan.licensing;

import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.closeErrorDialogs;
import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.field;
import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.ui;
import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.stubs.activation.ActivationServerStandIn;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Random;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Licence import and activation refusals: nothing gets installed or activated.
 */
public class LicenseImportTest {

    private static final File LICENSE_FILE = new File(System.getProperty("user.home"),
        "VoiceArtisan" + File.separator + "VoiceArtisan.license");

    @TempDir
    Path dir;

    private void assertNothingInstalled() {
        assertFalse(LICENSE_FILE.exists());
        assertFalse(VoiceArtisanLicense.isLicenseInstalled());
    }

    @Test
    void importWithBadSignatureIsRefused() throws Exception {
        byte[] signature = new byte[128];
        new Random(1).nextBytes(signature);
        Path file = dir.resolve("forged.xml");
        Files.writeString(file, "<callelor-license format=\"1.0\"><license-number>1</license-number>"
            + "<license-type>VoiceArtisan</license-type><expiration-date>01/01/2099</expiration-date>"
            + "<callelor-product><name>VoiceArtisan</name><version>5.2</version></callelor-product>"
            + "</callelor-license>\n" + Base64.getEncoder().encodeToString(signature), StandardCharsets.UTF_8);
        CoreException e = assertThrows(CoreException.class, () -> VoiceArtisanLicense.importLicense(file.toFile()));
        assertEquals(Messages.VoiceArtisanLicenseFile_Signature_Failed, e.getStatus().getMessage());
        assertNothingInstalled();
    }

    @Test
    void importOfAFileThatIsNoLicenceIsRefused() throws Exception {
        Path file = dir.resolve("notes.txt");
        Files.writeString(file, "<license>not a Callelor license</license>", StandardCharsets.UTF_8);
        CoreException e = assertThrows(CoreException.class, () -> VoiceArtisanLicense.importLicense(file.toFile()));
        assertEquals(Messages.VoiceArtisanLicenseFile_Error_NoCallelorLicenseElement, e.getStatus().getMessage());
        assertNothingInstalled();
    }

    @Test
    void importOfAMissingFileIsRefused() {
        assertThrows(FileNotFoundException.class,
            () -> VoiceArtisanLicense.importLicense(dir.resolve("missing.txt").toFile()));
        assertNothingInstalled();
    }

    @Test
    void activationAgainstTheStandInIsRefused() throws Exception {
        ActivationServerStandIn server = new ActivationServerStandIn();
        server.start(0);
        System.setProperty(ActivationFormWizardPage.ACTIVATION_SERVER_PROPERTY, server.getUrl());
        List<String> errors = closeErrorDialogs();
        try {
            LicenseAndActivationWizard wizard = ui(() -> {
                LicenseAndActivationWizard w = new LicenseAndActivationWizard();
                ActivationFormWizardPage page = new ActivationFormWizardPage();
                w.addPage(page);
                WizardDialog dialog = new WizardDialog(
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), w);
                dialog.setBlockOnOpen(false);
                dialog.open();
                try {
                    ((Text) field(page, "textFirstName")).setText("Ada");
                    ((Text) field(page, "textLastName")).setText("Lovelace");
                    ((Text) field(page, "textJobTitle")).setText("Developer");
                    ((Text) field(page, "textEmailAddress")).setText("ada@example.com");
                    page.onExit();
                } finally {
                    dialog.close();
                }
                return w;
            });
            assertFalse(wizard.isActivationWasSuccessful());
            assertEquals(Messages.ActivationFormWizardPage_failureMessage, wizard.getResultOfActivation());
            assertFalse(new File(VoiceArtisanLicense.getPersistedActivationFilename()).exists());
            // no licence is installed, so not even the ticket request goes out
            assertTrue(server.getRequests().isEmpty(), server.getRequests().toString());
            // the refusal is reported in an error dialog (opened asynchronously): wait for it here
            assertTrue(waitUntil(() -> !errors.isEmpty()), "activation error reported");
            assertEquals(Messages.ActivationFormWizardPage_failureMessage, errors.get(0));
        } finally {
            System.clearProperty(ActivationFormWizardPage.ACTIVATION_SERVER_PROPERTY);
            server.stop();
        }
    }
}
