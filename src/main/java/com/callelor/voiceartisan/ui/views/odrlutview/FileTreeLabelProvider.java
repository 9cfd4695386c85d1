/*
 * Gives each row of the response tree its text and icon. Responses show their name, records show
 * their data, and paging markers show an empty label with a next or previous arrow. Anything else
 * shows its toString. The two arrow images are created once for each provider and released in
 * dispose.
 */
package com.callelor.voiceartisan.ui.views.odrlutview;

import com.callelor.voiceartisan.VoiceArtisanPlugin;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * This is the label provider for the file tree that will display the ODR/LUT
 * File tree.
 * 
 * 
 */
public class FileTreeLabelProvider extends LabelProvider {

    /**
     * Made when the provider is built; SWT images hold native resources, so dispose must release
     * them.
     */
    private Image nextImage = VoiceArtisanPlugin.getImageDescriptor("icons/full/view16/next_nav.gif").createImage(); //$NON-NLS-1$

    private Image prevImage = VoiceArtisanPlugin.getImageDescriptor("icons/full/view16/prev_nav.gif").createImage(); //$NON-NLS-1$

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.LabelProvider#getImage(java.lang.Object)
     */
    @Override
    public Image getImage(Object element) {
        Image i = null;
        if (element instanceof RecordNextPrevious) {
            // A marker with moreRecords true pages forward, so it gets the next arrow; false gets
            // the previous arrow.
            if (((RecordNextPrevious) element).isMoreRecords()) {
                i = nextImage;
            } else {
                i = prevImage;
            }
        }
        // Null for responses, records and anything else, so those rows show no icon.
        return i;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.LabelProvider#dispose()
     */
    @Override
    public void dispose() {
        super.dispose();
        // After this, getImage would hand out disposed images, so the provider must not be used
        // again.
        nextImage.dispose();
        prevImage.dispose();
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.LabelProvider#getText(java.lang.Object)
     */
    @Override
    public String getText(Object element) {
        String name = null;
        if (element instanceof Response) {
            Response response = (Response) element;
            name = response.getName();
        } else if (element instanceof Record) {
            Record record = (Record) element;
            name = record.getData();
        } else if (element instanceof RecordNextPrevious) {
            // Empty text, so the marker row shows only its arrow.
            name = ""; //$NON-NLS-1$
        } else {
            name = element.toString();
        }
        return name;
    }
}
