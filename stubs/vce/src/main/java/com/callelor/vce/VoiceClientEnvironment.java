/*
 * Stand-in for the extension class of a VCE bundle (the Callelor Voice client runtime,
 * installed as the directory bundle com.callelor.vce.<version>, which no registry serves).
 * It tells VoiceArtisan (extension point com.callelor.vocollectvoice) which VCE version the
 * bundle holds and where its interpreter folder vce/CallelorVoice/ is.
 */
package com.callelor.vce;

import com.callelor.voiceartisan.extensions.IVCEExtension;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.Version;

/**
 * The VCE held by the bundle this class is loaded from.
 */
public class VoiceClientEnvironment implements IVCEExtension {

    /** Symbolic names of VCE bundles are this prefix plus the VCE version. */
    private static final String BUNDLE_PREFIX = "com.callelor.vce.";

    /** Folder of the interpreter and voice client, relative to the bundle folder. */
    private static final String INTERPRETER_FOLDER = "vce" + File.separator + "CallelorVoice";

    private final Bundle bundle;

    /** Created by the extension registry. */
    public VoiceClientEnvironment() {
        this.bundle = FrameworkUtil.getBundle(VoiceClientEnvironment.class);
    }

    private Bundle bundle() {
        if (bundle == null) {
            throw new IllegalStateException(
                VoiceClientEnvironment.class.getName() + " is not loaded from a bundle");
        }
        return bundle;
    }

    /**
     * The VCE version: the part of the symbolic name after {@code com.callelor.vce.}, as
     * VoiceArtisan derives it from the id of an installed VCE; for a bundle named
     * otherwise, major.minor.micro of its version.
     */
    @Override
    public String getVCPCVersion() {
        String name = bundle().getSymbolicName();
        if (name.startsWith(BUNDLE_PREFIX) && name.length() > BUNDLE_PREFIX.length()) {
            return name.substring(BUNDLE_PREFIX.length());
        }
        Version v = bundle().getVersion();
        return v.getMajor() + "." + v.getMinor() + "." + v.getMicro();
    }

    /**
     * The folder {@code vce/CallelorVoice} of the bundle, which must be installed as a
     * folder (not as a jar).
     */
    @Override
    public String getInterpreterPath() throws CoreException {
        File root;
        try {
            root = FileLocator.getBundleFile(bundle());
        } catch (IOException | IllegalStateException e) {
            throw error("Unable to locate the VCE bundle " + bundleName() + ": " + e.getMessage(), e);
        }
        if (!root.isDirectory()) {
            throw error("The VCE bundle " + bundleName() + " is installed as a jar (" + root
                + "); it must be installed as a folder.", null);
        }
        File folder = new File(root, INTERPRETER_FOLDER);
        if (!folder.isDirectory()) {
            throw error("The VCE bundle " + bundleName() + " has no folder " + folder, null);
        }
        try {
            return folder.getCanonicalPath();
        } catch (IOException e) {
            return folder.getAbsolutePath();
        }
    }

    private String bundleName() {
        return bundle == null ? "?" : bundle.getSymbolicName() + " " + bundle.getVersion();
    }

    private CoreException error(String message, Throwable cause) {
        String id = bundle == null ? "com.callelor.vce" : bundle.getSymbolicName();
        return new CoreException(new Status(IStatus.ERROR, id, message, cause));
    }
}
