package com.callelor.voiceartisan.util;

import com.callelor.voiceartisan.Messages;

import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

/**
 * Validates that the only element selected is of a given file extension.
 * 
 */
public class ViewValidateByFileExtension implements ISelectionStatusValidator {

    /**
     * Selection bounds used by validate. Both default to 1, so every constructor except the
     * min/max one accepts exactly one element.
     */
    private int minSize = 1;
    private int maxSize = 1;
    private String extension = "";
    private boolean allowProjectSelection = false;
    
    /**
     * Constructor.
     * @param extension the extension to be used in i.e ".txt".
     */
    public ViewValidateByFileExtension(String extension) {
        this.extension = extension;
    }
    
    /**
     * Constructor.
     * @param extension the extension to be used in i.e ".txt".
     * @param allowProjects set to true if you want to allow project selection
     */
    public ViewValidateByFileExtension(String extension, boolean allowProjects) {
        this.extension = extension;
        this.allowProjectSelection = allowProjects;
    }

    /**
     * Constructor.
     * @param allowProjects set to true if you want to allow project selection
     */
    public ViewValidateByFileExtension(boolean allowProjects) {
        this.extension = null;
        this.allowProjectSelection = allowProjects;
    }
    
    /**
     * Constructor.
     * @param extension the extension to be used in i.e ".txt".
     * @param minSelection minimum # of valid selections from the project explorer
     * @param maxSelection maximum # of valid selections from the project explorer
     */
    public ViewValidateByFileExtension(String extension, int minSelection, int maxSelection) {
        this.extension = extension;
        this.minSize = minSelection;
        this.maxSize = maxSelection;
    }

    
    /**
     * Validates the status of the selection by file extension.
     * A file extension of an empty string means that all selections
     * are valid as long as they are of type IFile.
     * 
     * @param selection the selection to be validated
     * @return IStatus
     * @see ISelectionStatusValidator
     */
    public IStatus validate(Object[] selection) {

        // A maxSize of zero or less turns the upper bound off. Only this error carries a message;
        // the other errors return an empty one.
        if (selection.length > maxSize && maxSize > 0) {
            return new Status(IStatus.ERROR, 
                    "com.callelor.voiceartisan", 
                    MessageFormat.format(
                            Messages.ViewValidateByFileExtension_selectionRestriction,
                            String.valueOf(maxSize)));            
        }
        
        // Too few elements gives an error status, so the dialog stays blocked but shows no text.
        if (selection.length < minSize) {
            return new Status(IStatus.ERROR, "com.callelor.voiceartisan", "");
        }

        for (int i = 0; i < selection.length; i++) {
            boolean valid;
            // A project passes only when project selection was allowed. Otherwise it falls through
            // to the IFile check and fails there.
            valid = selection[i] instanceof IProject && this.allowProjectSelection;
            
            if (!valid) {
                if (!(selection[i] instanceof IFile)) {
                    return new Status(IStatus.ERROR, "com.callelor.voiceartisan", "");
                }
                // This is a plain, case-sensitive suffix test on the name. With ".txt", "a.txt"
                // passes and "a.TXT" fails. An empty extension accepts every file.
                if (!(((IFile) selection[i]).getName().endsWith(extension))) {
                    return new Status(IStatus.ERROR, "com.callelor.voiceartisan", "");
                }
            }
        }

        // The message names only the first element, even when several are selected. Every element
        // has passed as an IProject or an IFile, so the IResource cast holds.
        return new Status(
                IStatus.OK, 
                "com.callelor.voiceartisan", 
                MessageFormat.format(
                        Messages.ViewValidateByFileExtension_selectedStatus, 
                        ((IResource) selection[0]).getName()));
    }
}
