package com.callelor.voiceartisan.wizards.project;

import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.extensions.IProjectTemplate;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for the different types of templates.
 */
public class TemplateLabelProvider implements ILabelProvider {

    private Image templateImage;
    
    /**
     * Constructor.
     */
    public TemplateLabelProvider() {
        // One image is created per provider and returned for every element.
        templateImage = VoiceArtisanPlugin.getImageDescriptor(
            "icons/full/view16/template.gif").createImage();
    }
    
    
    /**
     * Adds a listener function to the label provider.
     * @param listener listener to add
     */
    public void addListener(ILabelProviderListener listener) {
        // Nothing to do.
    }

    /**
     * Disposes of the label provider.
     */
    @Override
    public void dispose() {
        // Nothing to do.
    }

    /**
     * Returns true if the label provider property changes.
     * @param element the object to ask about
     * @param property the property of interest
     * @return true if the label provider property changes
     */
    public boolean isLabelProperty(Object element, String property) {
        // Returning false means no property change ever triggers a label update.
        return false;
    }

    /**
     * Removes a listener from the label provider.
     * @param listener the listener to remove
     */
    public void removeListener(ILabelProviderListener listener) {
        // Nothing to do.
    }


    /**
     * Gets the image for the element.
     * @param element to get the image for
     * @return image for element
     */
    public Image getImage(Object element) {
        return templateImage;
    }


    /**
     * Returns the text for the given element.
     * @param element the element to get the text for
     * @return the text for the element
     */
    public String getText(Object element) {
        // Elements that are not templates get an empty label rather than null.
        String text = "";
        
        if (element instanceof IProjectTemplate) {
            text = ((IProjectTemplate) element).getTemplateName();
        }
        
        return text;
    }

}
