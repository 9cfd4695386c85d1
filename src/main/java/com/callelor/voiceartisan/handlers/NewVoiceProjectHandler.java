/*
 * Opens the new voice project wizard when the command runs. It first tries to build the wizard
 * from the configuration element that ConfigurationUtil returns, through its "class" attribute. If
 * there is no such element, or creating it throws a CoreException (which is logged), it falls back
 * to a directly constructed wizard. The wizard is then initialized for the active workbench window
 * and shown in a dialog, and execute returns null.
 */
package com.callelor.voiceartisan.handlers;

import com.callelor.voiceartisan.VoiceArtisanLogger;
import com.callelor.voiceartisan.util.ConfigurationUtil;
import com.callelor.voiceartisan.wizards.project.VoiceApplicationNewProjectWizard;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public class NewVoiceProjectHandler extends AbstractHandler {

    public NewVoiceProjectHandler() {
    }

    /**
     * The command has been executed, so extract the needed information
     * from the application context.
     */
    public Object execute(ExecutionEvent event) throws ExecutionException {

        // Create and show the wizard dialog
        VoiceApplicationNewProjectWizard wizard = null;
        IConfigurationElement wizardConfigElement =
            ConfigurationUtil.getNewVoiceProjectWizard();

        if (wizardConfigElement != null) {
            try {
                wizard =
                    (VoiceApplicationNewProjectWizard) wizardConfigElement
                        .createExecutableExtension("class");

            } catch (CoreException ex) {
                VoiceArtisanLogger.logError(ex);
            }
        }

        // Reached when no element is configured or createExecutableExtension failed, so a wizard
        // is shown in either case.
        if (wizard == null) {
            wizard = new VoiceApplicationNewProjectWizard();
        }
        wizard.setForcePreviousAndNextButtons(true);
        // The checked variant throws ExecutionException when there is no active window, rather
        // than returning null.
        IWorkbenchWindow window =
            HandlerUtil.getActiveWorkbenchWindowChecked(event);
        // No selection is passed to init, and init runs before the dialog is built around the
        // wizard.
        wizard.init(window.getWorkbench(), null);
        WizardDialog dialog = new WizardDialog(window.getShell(), wizard);
        dialog.open();
        return null;
    }

}
