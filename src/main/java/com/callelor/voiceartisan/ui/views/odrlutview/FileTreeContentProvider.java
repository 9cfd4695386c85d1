package com.callelor.voiceartisan.ui.views.odrlutview;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * This is the content provider for the file tree that will display the ODR/LUT
 * File tree.
 * 
 * 
 */
public class FileTreeContentProvider extends ArrayContentProvider implements ITreeContentProvider {

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
     */
    @Override
    public Object[] getChildren(Object parent) {
        Object[] children = null;
        if (parent instanceof Response) {
            Response response = (Response) parent;
            // Children are only the current page of records plus any paging nodes, at most 50
            // records plus 2 nodes.
            children = response.getDisplayRecords();
        }
        return children;
    }

    /**
     * @param element to be evaluated.
     * @param list the responses.
     * @return the response a record belongs to, or null for other elements.
     */
    public Response getParentElement(Object element, List<Response> list) {
        // The list argument is not consulted; the parent comes from the record itself.
        Response parent = null;
        if (element instanceof Record) {
            Record record = (Record) element;
            parent = record.getParent();
        }
        return parent;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
     */
    @Override
    public Object getParent(Object element) {
        Object parent = null;
        if (element instanceof Record) {
            // Paging nodes also hold a parent, but they are reported here as having none.
            parent = ((Record) element).getParent();
        }
        return parent;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
     */
    @Override
    public boolean hasChildren(Object element) {
        if (element instanceof Response) {
            Response response = (Response) element;
            // Based on the full record list, so a response with any records shows an expander.
            if (response.getRecords().size() > 0) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * @param element to be evaluated.
     * @return the number of children a particular node has.
     */
    public int getchildrenCount(Object element) {
        if (element instanceof Response) {
            Response response = (Response) element;
            // Counts all records. This can differ from the paged array that getChildren returns.
            return response.getRecords().size();
        }
        return 0;
    }

}
