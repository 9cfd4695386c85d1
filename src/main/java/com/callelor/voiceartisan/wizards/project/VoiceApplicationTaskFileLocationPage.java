package com.callelor.voiceartisan.wizards.project;

import com.callelor.voiceartisan.Messages;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

/**
 * Page for choosing the location of a new task file; the file must be
 * placed in the project's src folder.
 */
public class VoiceApplicationTaskFileLocationPage extends WizardNewFileCreationPage {
    
    /**
     * Creates the page.
     * @param pageName The name of this page
     * @param selection the structured selection to use for this page
     */
    public VoiceApplicationTaskFileLocationPage(String pageName,
        IStructuredSelection selection) {
        super(pageName, selection);
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.dialogs.WizardNewFileCreationPage
     * #validatePage()
     */
    protected boolean validatePage() {
        // Segment 0 is the project and segment 1 must be src, so /Proj/src/tasks passes but /Proj
        // or /Proj/lib fails.
        boolean isValid = false;

        // The superclass checks run first; when they fail, their own error message is kept.
        if (super.validatePage()) {
            IPath path = getContainerFullPath();
            String[] segments = path.segments();
            int numSegments = segments.length;
            if (numSegments >= 2 && segments[1].equals("src")) { //$NON-NLS-1$
                isValid = true;
            } else {
                setErrorMessage(
                		Messages.VoiceApplicationTaskFileLocationPage_errTaskTopLevel);
            }
        }
        return isValid;
    }
    
    public void handleEvent(Event event) {
        // Any event sent to this listener revalidates the page and updates its completion.
        setPageComplete(validatePage());
    }
}
