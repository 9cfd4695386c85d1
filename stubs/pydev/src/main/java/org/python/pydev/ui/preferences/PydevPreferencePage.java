/*
 * Stand-in for PyDev's root preference page (id org.python.pydev.prefs; PyDev is not
 * served by any registry). It only introduces its child pages.
 */
package org.python.pydev.ui.preferences;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preferences &gt; PyDev.
 */
public class PydevPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

    /** Created by the workbench. */
    public PydevPreferencePage() {
        noDefaultAndApplyButton();
    }

    @Override
    public void init(IWorkbench workbench) {
        // Nothing to read.
    }

    @Override
    protected Control createContents(Composite parent) {
        Composite c = new Composite(parent, SWT.NONE);
        c.setLayout(new GridLayout(1, false));
        Label l = new Label(c, SWT.WRAP);
        l.setText("Python development support. The configured Python interpreters are shown "
            + "under Interpreters > Python Interpreter.");
        GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false);
        gd.widthHint = 400;
        l.setLayoutData(gd);
        return c;
    }
}
