package com.callelor.voiceartisan.licensing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.callelor.voiceartisan.Messages;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Random;

import org.eclipse.core.runtime.CoreException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Licence import refusals: nothing gets installed.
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
}
