package com.callelor.voiceartisan.ui.views.voiceartisanlibraries;

import com.callelor.voiceartisan.extensions.IVLibExtension;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

/**
 * Comparator class to sort the displayed library extensions in the
 * Voice Artisan libraries view.
 */
public class VoiceArtisanLibViewComparator extends ViewerComparator {
    /**
     * Index of the sorted column: 0 is library name, 1 is version and 2 is location. Any other
     * value makes all rows compare equal.
     */
    private int propertyIndex;
    /**
     * Descending is 1, so ascending is 0. The toggle in setColumn relies on direction always being
     * 0 or 1.
     */
    private static final int DESCENDING = 1;
    private int direction = DESCENDING;
    
    /**
     * Create an instance of ViewerComparator for the libraries view.
     */
    public VoiceArtisanLibViewComparator() {
        super();
        this.propertyIndex = 0;
        direction = DESCENDING;
    }

    /**
     * Get the direction the sort indicator in the header should show.
     * @return Returns SWT.DOWN or SWT.UP depending on the direction.
     */
    public int getDirection() {
        // Direction 1 shows SWT.DOWN in the header. Any other value shows SWT.UP.
        return direction == 1 ? SWT.DOWN : SWT.UP;
    }

    
    /**
     * Set the column to sort.
     * @param column The column to sort by.
     */
    public void setColumn(int column) {
        // Selecting the same column again flips between 1 and 0 (1 - 1 = 0, 1 - 0 = 1).
        if (column == this.propertyIndex) {
            // Same column as last sort; toggle the direction
            direction = 1 - direction;
        } else {
            // New column; do secondary sort descending by default
            this.propertyIndex = column;
            direction = DESCENDING;
        }
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.ViewerComparator
     * 
     (org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
     */
    @Override
    public int compare(Viewer viewer, Object e1, Object e2) {
        // Every element in the viewer must be an IVLibExtension, or the cast throws
        // ClassCastException.
        IVLibExtension lib1 = (IVLibExtension) e1;
        IVLibExtension lib2 = (IVLibExtension) e2;
        int rc = 0;
        
        // The compared getters must not return null, since compareTo is called on the first value.
        switch (propertyIndex) {
            case 0:
            	rc = lib1.getLibraryName().compareTo(lib2.getLibraryName());
                break;
            case 1:
            	rc = lib1.getVersion().compareTo(lib2.getVersion());
                break;
            case 2:
            	rc = lib1.getLocation().compareTo(lib2.getLocation());
                break;
            default:
                rc = 0;
                break;
        }       
       
        // If descending order, flip the direction
        if (direction == 1) {
        	// Negating turns the natural ascending order into descending order for direction 1.
        	rc = -rc;
        }
        
        return rc;
    }
}
