package com.callelor.voiceartisan.wizards.project;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.util.ViewFilterByFileExtension;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
* Wizard page for choosing the voice artisan project to export.
*
*
*
*/
public class VoiceApplicationExportWizardSelectProjectPage extends WizardPage {

    private IProject            project     = null;

    private String              pageTitle   = null;
    private String              pageName    = null;

    private TreeViewer          projectSelector = null;

    /**
     * 
     * Simple method to return the selected project.
     * @return IProject
     */
    public IProject getProject() {
        // Null until a project is selected, and null again after a non-project selection.
        return project;
    }


    /**
     * 
     * Constructor.
     * @param pageName - the page name
     * @param pageTitle - the page title
     */
    protected VoiceApplicationExportWizardSelectProjectPage(String pageName, String pageTitle) {
        super(pageName);
        this.pageTitle = pageTitle;
        this.pageName = pageName;
        // The page stays incomplete until a project is selected in the tree.
        setPageComplete(false);
    }
    
    /**
     * @param parent the parent control
     * @see org.eclipse.jface.dialogs.IDialogPage
     *      #createControl(org.eclipse.swt.widgets.Composite)
     */
    @Override
    public void createControl(Composite parent) {
   
       //set up the page
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
           
        PlatformUI.getWorkbench().getHelpSystem().setHelp(composite,
                "com.callelor.voiceartisan.export_project");
            
        //init the tree viewer
        createTreeViewer(composite);
         
        //reset messages
        setErrorMessage(null);
        setMessage(null);
        
        setControl(composite);
        // The page name is shown as the description under the title.
        setDescription(pageName);
        setTitle(pageTitle);
        
        //check the page
        validatePage();
    }

    
    /**
     * 
     * Create a tree selector to choose the voice app project.
     * @param composite - parent composite
     */
    public void createTreeViewer(Composite composite) {

        //save reference to main wizard
        VoiceApplicationExportWizard theWiz = (VoiceApplicationExportWizard) 
            getWizard();
        
        //create tree selector
        projectSelector = new TreeViewer(composite, SWT.BORDER);
        projectSelector.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));

        //add provider
        projectSelector.setContentProvider(new WorkbenchContentProvider());
        projectSelector.setLabelProvider(new WorkbenchLabelProvider());
        
        //seed with root resource
        projectSelector.setInput(
                ResourcesPlugin.getWorkspace().getRoot());
        
        //setup the filter
        projectSelector.addFilter(new ViewFilterByFileExtension(true));  
 
        //add the change listener
        projectSelector.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                // The page is marked complete before the selection is checked, so an empty
                // selection keeps the previous project and leaves the page complete.
                setPageComplete(true);
                //get selected
                if (!projectSelector.getSelection().isEmpty()) {
                    try {
                        TreeSelection ts = (TreeSelection)projectSelector.getSelection();

                        // A first element that is not an IProject makes this cast throw, so the
                        // catch below clears the project rather than keeping a folder or file.
                        project = (IProject) ts.getFirstElement();
                        
                        //let the main page know about the project
                        theWiz.sendProjectToMainPage(project);
                    } catch (Exception e) {
                        //selection is not a usable project
                        project = null;
                        // Keeps the wizard from finishing while the selection is not a project;
                        // validatePage then shows the no-project error.
                        setPageComplete(false);                            
                    }
                }
                
                //update the page
                validatePage();
            }
          });

    }


    /**
     * Update the page messages depending on whether a project is selected.
     * @return always true
     */
    private boolean validatePage() {
        //check if selected project
        if (project == null) {
            // Only the messages change here; page completion is set by the selection listener.
            setMessage(null);
            setErrorMessage(Messages.VoiceApplicationExportWizardLocationPage_errorNoProject);
        } else {            
            setErrorMessage(null);
            setMessage(null);
        }
        return true;
    }
  

}
