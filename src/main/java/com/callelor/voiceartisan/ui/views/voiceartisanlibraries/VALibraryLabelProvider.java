package com.callelor.voiceartisan.ui.views.voiceartisanlibraries;

import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.extensions.IVLibExtension;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for the VoiceArtisan library table.
 */
public class VALibraryLabelProvider implements ITableLabelProvider {

    /**
     * Cache of SWT images keyed by icon path; each image is created at most once and disposed only
     * in dispose(), so callers must never dispose an image returned from here.
     */
    private final Map<String, Image> images = new HashMap<String, Image>();

    /**
     * Creates the image on the first request for a path and returns the same instance afterwards.
     */
    private Image getImage(String path) {
        Image image = images.get(path);
        if (image == null) {
            image = VoiceArtisanPlugin.getImageDescriptor(path).createImage();
            images.put(path, image);
        }
        return image;
    }

    /**
     * Returns the image of the column.
     * @param element to be queried
     * @param columnIndex the index at the column to query
     * @return the image
     */
    @Override
    public Image getColumnImage(Object element, int columnIndex) {
        // Only the name column shows a status icon. The element must be an IVLibExtension here,
        // since it is cast without a check.
        if (columnIndex == 0) {
            IVLibExtension libExtension = (IVLibExtension) element;
            String strLibName = libExtension.getLibraryName();
            String strLibLocation = libExtension.getLocation();
            // getProject returns a handle even for a missing project, so exists() decides between
            // installed and not installed.
            IProject projLibriary = ResourcesPlugin.getWorkspace().getRoot()
                .getProject(strLibName);
            if (projLibriary.exists()) {
                File fileProjLocation = projLibriary.getLocation().toFile();
                File fileLibLocation = new File(strLibLocation);
                // A library newer than its workspace project needs an update
                long lProjLastModifyDate = fileProjLocation.lastModified();
                long lLibLastModifyDate = fileLibLocation.lastModified();
                // An update is shown only when the library location is strictly newer than the
                // project directory, e.g. project 1000 and library 2000. Equal times count as
                // installed, and a missing library file reads as 0, so it never shows an update.
                if (lProjLastModifyDate < lLibLastModifyDate) {
                    return getImage("icons/full/view16/update.gif");
                } else {
                    return getImage("icons/full/view16/installed.gif");
                }
            } else {
                return getImage("icons/full/view16/not_installed.gif");
            }
        } else {
            return null;
        }
    }

    /**
     * Returns the text of the column.
     * @param element The query element
     * @param columnIndex the index of column
     * @return the text
     */
    @Override
    public String getColumnText(Object element, int columnIndex) {
        // Elements that are not libraries and column indexes above 2 get an empty string.
        if (element instanceof IVLibExtension) {
            IVLibExtension libExtension = (IVLibExtension) element;
            switch (columnIndex) {
                case 0:
                    return libExtension.getLibraryName();
                case 1:
                    return libExtension.getVersion();
                case 2:
                    return libExtension.getLocation();
                default:
                    break;
            }
        }
        return "";
    }

    /**
     * Does nothing; listeners are not supported.
     * @param listener - not used
     */
    @Override
    public void addListener(ILabelProviderListener listener) {
    }

    /**
     * @param element - the element to query
     * @param property - the property changed
     * @return true if the property affects this label
     */
    @Override
    public boolean isLabelProperty(Object element, String property) {
        // Always false, so property changes never cause a row to be relabelled.
        return false;
    }

    /**
     * Does nothing; listeners are not supported.
     * @param listener - not used
     */
    @Override
    public void removeListener(ILabelProviderListener listener) {
    }

    /**
     * Disposes the cached images.
     */
    @Override
    public void dispose() {
        for (Image image : images.values()) {
            image.dispose();
        }
        // Clearing keeps a second dispose() from disposing the same images again.
        images.clear();
    }

}
