package com.callelor.voiceartisan.ui.views.odrlutview;

import org.eclipse.jface.viewers.ICheckStateProvider;

/**
 * This is the checked state provider for the file tree that will display the
 * check boxes on the items and return if they are checked or not.
 * 
 * 
 */
public class FileTreeCheckStateProvider implements ICheckStateProvider {

    @Override
    public boolean isChecked(Object element) {
        if (element instanceof Record) {
            Record rec = (Record) element;
            return rec.isChecked();
        } else if (element instanceof Response) {
            Response res = (Response) element;
            return res.isChecked();
        }
        return false;
    }

    @Override
    public boolean isGrayed(Object element) {
        // Paging nodes have no check state of their own. They are always drawn grayed so they read
        // as navigation, not data.
        if (element instanceof RecordNextPrevious) {
            return true;
        }
        return false;
    }

}
