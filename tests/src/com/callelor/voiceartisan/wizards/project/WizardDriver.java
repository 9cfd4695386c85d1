package com.callelor.voiceartisan.wizards.project;

import com.callelor.voiceartisan.tests.Dialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.PlatformUI;

/**
 * Opens a wizard in a real (non-blocking) wizard dialog on the workbench window, and drives
 * its pages' widgets as a user would (tests run on the UI thread). A dialog still open when
 * its test ends is closed then.
 */
public class WizardDriver extends WizardDialog {

    /** Opens the wizard. */
    public WizardDriver(IWizard wizard) {
        super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
        // Without this, open() would run the modal loop and the constructor would not return until
        // the dialog closed.
        setBlockOnOpen(false);
        open();
        Dialogs.closeWhenTestEnds(this);
    }

    /** Presses Finish. */
    public void finish() {
        // JFace's finishPressed closes the dialog only when performFinish returns true. On false
        // the dialog stays open.
        finishPressed();
    }

    /** @return the widgets of the type under the page's control, in creation order. */
    public static <T extends Control> List<T> widgets(IWizardPage page, Class<T> type) {
        return widgets(page.getControl(), type);
    }

    /** @return the control, if of the type, and the widgets of the type under it, in creation order. */
    public static <T extends Control> List<T> widgets(Control root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        collect(root, type, found);
        return found;
    }

    private static <T extends Control> void collect(Control control, Class<T> type, List<T> found) {
        // The root itself is included when it is of the type.
        if (type.isInstance(control)) {
            found.add(type.cast(control));
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                collect(child, type, found);
            }
        }
    }

    /** @return the check box of the page with the label. */
    public static Button checkBox(IWizardPage page, String label) {
        return button(page.getControl(), label);
    }

    /** @return the first button (push button, check box...) under the control with the label. */
    public static Button button(Control root, String label) {
        for (Button b : widgets(root, Button.class)) {
            // Exact match on the button text, so a label with a mnemonic '&' must include the '&'.
            if (label.equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no button " + label);
    }

    /** Sets a check box as a click would. */
    public static void check(Button box, boolean selected) {
        // setSelection alone sends no Selection event, so the page's listeners would not see the
        // change.
        box.setSelection(selected);
        box.notifyListeners(SWT.Selection, new Event());
    }

    /** Waits (at most 60 s, keeping the UI thread alive) until no build job is left. */
    public static void waitForBuilds() throws InterruptedException {
        // Polls until 60000 ms after the call.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            // Off the UI thread there is no current display, and only the jobs are polled.
            Display display = Display.getCurrent();
            if (display != null) {
                while (display.readAndDispatch()) {
                    // run the syncExecs of the builder
                }
            }
            boolean busy = false;
            // find(null) returns every job. Any auto or manual build, the dialog validator or a
            // Python path job counts as busy.
            for (Job job : Job.getJobManager().find(null)) {
                busy |= job.belongsTo(ResourcesPlugin.FAMILY_AUTO_BUILD)
                    || job.belongsTo(ResourcesPlugin.FAMILY_MANUAL_BUILD)
                    || job.getName().equals("Dialog File Validator")
                    || job.getName().startsWith("Python path of");
            }
            if (!busy) {
                return;
            }
            // Polls every 50 ms, so events and job states are checked again about 1200 times
            // within the 60 s.
            Thread.sleep(50);
        }
        throw new AssertionError("builds did not finish within 60 s");
    }
}
