/*
 * Stand-in for the extension class of a VoiceArtisan library bundle (Callelor's library
 * bundles are not served by any registry). A contribution to com.callelor.library gives
 * the library's id, name, version and its folder inside this bundle; the folder holds the
 * library project (.project with the libraries it depends on, Python modules, resources/).
 */
package com.callelor.library.sample;

import com.callelor.voiceartisan.extensions.IVLibExtension;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

/**
 * A library held in a folder of the contributing bundle.
 */
public class BundledLibrary implements IVLibExtension, IExecutableExtension {

    private String id;

    private String name;

    private String version;

    private String folder;

    private Bundle bundle;

    @Override
    public void setInitializationData(IConfigurationElement config, String propertyName, Object data)
        throws CoreException {
        id = config.getAttribute("id");
        name = config.getAttribute("name");
        version = config.getAttribute("version");
        folder = config.getAttribute("folder");
        bundle = Platform.getBundle(config.getContributor().getName());
        if (id == null || name == null || version == null || folder == null || bundle == null) {
            throw new CoreException(new Status(IStatus.ERROR, config.getContributor().getName(),
                "A library needs id, name, version and folder: " + id));
        }
    }

    @Override
    public String getLibraryName() {
        return name;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public String getLibraryId() {
        return id;
    }

    /**
     * The library folder as a folder of the file system (extracted from the bundle jar
     * on first use), or null if the bundle lacks it.
     */
    @Override
    public String getLocation() {
        URL entry = bundle.getEntry(folder + "/");
        if (entry == null) {
            return null;
        }
        try {
            return new File(FileLocator.toFileURL(entry).getPath()).getAbsolutePath();
        } catch (IOException e) {
            Platform.getLog(BundledLibrary.class).log(new Status(IStatus.ERROR,
                bundle.getSymbolicName(), "Unable to extract the library " + name, e));
            return null;
        }
    }
}
