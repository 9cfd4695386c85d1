/*
 * Stand-in for PyDev's interpreter preference pages (ids
 * org.python.pydev.ui.pythonpathconf.interpreterPreferencesPageGeneral and, below it,
 * ...interpreterPreferencesPagePython; PyDev is not served by any registry). Both list the
 * Python interpreters kept by PythonInterpreterManager; the second also shows the Python
 * path of the selected one. The list is read-only here: VoiceArtisan sets it up itself.
 */
package org.python.pydev.ui.pythonpathconf;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.python.pydev.core.IInterpreterInfo;
import org.python.pydev.plugin.PydevPlugin;
import org.python.pydev.ui.interpreters.PythonInterpreterManager;

/**
 * A page that lists the configured Python interpreters (the default one first).
 */
public class InterpreterPreferencesPage extends PreferencePage
    implements IWorkbenchPreferencePage {

    private final boolean showPythonPath;

    private Table table;

    private List pathList;

    private final Runnable refresher = this::refreshLater;

    /** The general page: interpreters only. */
    public InterpreterPreferencesPage() {
        this(false);
    }

    /**
     * @param showPythonPath whether the page also shows the selected interpreter's path
     */
    protected InterpreterPreferencesPage(boolean showPythonPath) {
        this.showPythonPath = showPythonPath;
        // With no Apply or Restore Defaults buttons, this stub never writes anything back to
        // PythonInterpreterManager; PyDev's page applies edits to its interpreter list.
        noDefaultAndApplyButton();
    }

    @Override
    public void init(IWorkbench workbench) {
        manager().addListener(refresher);
    }

    private static PythonInterpreterManager manager() {
        return (PythonInterpreterManager) PydevPlugin.getPythonInterpreterManager(true);
    }

    @Override
    protected Control createContents(Composite parent) {
        Composite c = new Composite(parent, SWT.NONE);
        c.setLayout(new GridLayout(1, false));

        Label l = new Label(c, SWT.WRAP);
        l.setText("Python interpreters (the first one is the default):");

        // This stub only lists the interpreters from getInterpreterInfos; unlike PyDev's
        // interpreter page, which has buttons such as New and Remove to edit the list, nothing
        // here can add, remove or reorder interpreters.
        table = new Table(c, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.heightHint = 120;
        gd.widthHint = 500;
        table.setLayoutData(gd);
        for (String title : new String[] { "Name", "Version", "Executable" }) {
            TableColumn col = new TableColumn(table, SWT.LEFT);
            col.setText(title);
            col.setWidth(title.equals("Executable") ? 300 : 100);
        }

        if (showPythonPath) {
            Label p = new Label(c, SWT.NONE);
            p.setText("Python path of the selected interpreter:");
            pathList = new List(c, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
            GridData pd = new GridData(SWT.FILL, SWT.FILL, true, true);
            pd.heightHint = 120;
            pathList.setLayoutData(pd);
            table.addListener(SWT.Selection, e -> showPath());
        }
        fill();
        return c;
    }

    private void refreshLater() {
        if (table != null && !table.isDisposed()) {
            table.getDisplay().asyncExec(() -> {
                if (table != null && !table.isDisposed()) {
                    fill();
                }
            });
        }
    }

    private void fill() {
        table.removeAll();
        for (IInterpreterInfo info : manager().getInterpreterInfos()) {
            TableItem item = new TableItem(table, SWT.NONE);
            String version = info instanceof InterpreterInfo ? ((InterpreterInfo) info).getVersion() : "";
            item.setText(new String[] { info.getName(), version, info.getExecutableOrJar() });
            item.setData(info);
        }
        if (table.getItemCount() > 0) {
            table.select(0);
        }
        if (showPythonPath) {
            showPath();
        }
    }

    private void showPath() {
        pathList.removeAll();
        int index = table.getSelectionIndex();
        if (index >= 0) {
            IInterpreterInfo info = (IInterpreterInfo) table.getItem(index).getData();
            for (String entry : info.getPythonPath()) {
                pathList.add(entry);
            }
        }
    }

    @Override
    public void dispose() {
        manager().removeListener(refresher);
        super.dispose();
    }
}
