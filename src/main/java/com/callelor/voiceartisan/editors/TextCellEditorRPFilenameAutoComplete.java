/*
 * Offers the names of files in the project's "recordings" folder as auto-complete proposals in a
 * text cell editor. The constructor starts the editor with a one-entry placeholder proposal list,
 * stores the project, and then sets up the inherited proposal adapter. On every edit, the modify
 * listener reloads the file names into that provider and sizes the popup to fit the space below
 * the control.
 */
package com.callelor.voiceartisan.editors;

import com.callelor.voiceartisan.dialog.ui.TextCellEditorWithContentProposal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.SimpleContentProposalProvider;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class TextCellEditorRPFilenameAutoComplete extends
                                                      
                                                      TextCellEditorWithContentProposal {
     
    private IProject project = null;
    
    private ContentProposalAdapter adapter = null; 

    
    /**
     * @param parent
     */
    public TextCellEditorRPFilenameAutoComplete(Composite parent, IProject project) {

        // The single empty-string proposal is only a placeholder, since the listener replaces the
        // proposals on every modification.
        super(parent, new SimpleContentProposalProvider(new String[]{""}), null, null);
       
        this.project = project;

        // Must run after the project is assigned, because the listener copies this.project when it
        // is installed and would otherwise keep null.
        addAutoCompleteListeners();

    }

    private void addAutoCompleteListeners() {
      
        adapter = getContentProposalAdapter();
        final SimpleContentProposalProvider proposalProvider = (SimpleContentProposalProvider) adapter
            .getContentProposalProvider();

        proposalProvider.setFiltering(true);

        adapter.setPropagateKeys(true);

        adapter
            .setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);

        Text methodText = (Text) getControl();
        final IProject proj = this.project;
        methodText.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {

                try {
                    // Reload the recording file names as proposals.
                    proposalProvider.setProposals(getRecordingFilenames(proj));

                    int ctrlHeight = 0;
                    // The popup's top is the control's bottom edge plus 100, with each ancestor's
                    // y offset added on.
                    int y = adapter.getControl().getBounds().y + adapter
                        .getControl().getBounds().height + 100;
                    Composite p = adapter.getControl().getParent();
                    while (p != null) {
                        y += p.getBounds().y;
                        // This ends as the height of the outermost ancestor, because the last loop
                        // pass overwrites it.
                        ctrlHeight = p.getBounds().height;
                        p = p.getParent();
                    }
                    // The result is clamped to 30–150, so an outer height of 600 with y at 500
                    // keeps 100, and y at 580 gives 20, which is raised to 30.
                    int height = ctrlHeight - y;
                    if (height > 150) {
                        height = 150;
                    } else if (height < 30) {
                        height = 30;

                    }

                    adapter.setPopupSize(new Point(300, height));

                } catch (Exception ex) {
                    // If members() throws, setProposals is never reached, so the previous
                    // proposals stay in place.
                    ex.printStackTrace();
                }

            }

        });

    }

    /**
     * Lists only the direct file children of "recordings", skipping subfolders, and returns an
     * empty array when the folder does not exist.
     */
    public String[] getRecordingFilenames(IProject theProject) throws CoreException {
        List<String> proposals = new ArrayList<String>();
        IFolder recordings = theProject.getFolder("recordings");
        if (recordings.exists()) {
            List<IResource> resources = Arrays.asList(recordings.members());
            for (IResource resource : resources) {
                if (resource instanceof IFile) {
                    proposals.add(resource.getName());
                }
            }
        }
        return proposals.toArray(new String[proposals.size()]);
    }

}
