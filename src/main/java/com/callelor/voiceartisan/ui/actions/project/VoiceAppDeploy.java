/*
 * Object action delegate that opens the voice application export wizard. The workbench hands it
 * the active part through setActivePart and the selection through selectionChanged. run uses that
 * part's window and the stored selection to initialise the wizard, and opens it in a dialog only
 * when validate succeeds. run dereferences targetPart, so setActivePart must have been called
 * first.
 */
package com.callelor.voiceartisan.ui.actions.project;

import com.callelor.voiceartisan.wizards.project.VoiceApplicationExportWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * This class is the handler for the deploy action.
 */
public class VoiceAppDeploy implements IObjectActionDelegate {

    private IWorkbenchPart targetPart;
    private IStructuredSelection selection;

    /**
     * {@inheritDoc}.
     */
    @Override
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        this.targetPart = targetPart;
    }

    /**
     * Called when the action is run.
     * {@inheritDoc}.
     * 
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    @Override
    public void run(IAction action) {
        IWorkbenchPartSite site = this.targetPart.getSite();
        IWorkbenchWindow window = site.getWorkbenchWindow();
        VoiceApplicationExportWizard wizard = new VoiceApplicationExportWizard();

        // The wizard receives the workbench and the stored selection, which may be null, before
        // validate is asked whether it can proceed.
        wizard.init(window.getWorkbench(), this.selection);
        if (wizard.validate()) {
            WizardDialog dialog = new WizardDialog(window.getShell(), wizard);
            dialog.open();
        }
    }

    /**
     * The selection has changed.
     * 
     * @see org.eclipse.ui.IActionDelegate
     *      #selectionChanged(org.eclipse.jface.action.IAction,
     *      org.eclipse.jface.viewers.ISelection)
     */
    @Override
    public void selectionChanged(IAction action, ISelection newSelection) {
        // Anything other than a structured selection is stored as null rather than kept from an
        // earlier call.
        this.selection = newSelection instanceof IStructuredSelection ? (IStructuredSelection) newSelection
                : null;
    }
}
