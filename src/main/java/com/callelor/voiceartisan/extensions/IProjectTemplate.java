package com.callelor.voiceartisan.extensions;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ui.IWorkbench;

/**
 * A project template offered by the new project wizard. The wizard passed to init gives the
 * template access to its enclosing wizard, and execute reports setup failures through
 * CoreException.
 */
public interface IProjectTemplate {

    //Get the user-friendly name of the template
    String getTemplateName();

    //Get the user-friendly description of the template
    String getTemplateDescription();

    //Initialize the template (with access to current enclosing wizard object)
    void init(IWorkbench workbench, IStructuredSelection selection, IWizard wizard);

    // Get array of extra wizard pages for the extension.
    WizardPage[] getPages();

    //Execute any code necessary to initialize the selected project 
    void execute(IProject project) throws CoreException;
}
