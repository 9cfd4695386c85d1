/*
 * Stand-in for PyDev's Python interpreter preference page (id
 * org.python.pydev.ui.pythonpathconf.interpreterPreferencesPagePython; PyDev is not
 * served by any registry): the interpreter list with the Python path of each.
 */
package org.python.pydev.ui.pythonpathconf;

/**
 * Preferences &gt; PyDev &gt; Interpreters &gt; Python Interpreter.
 */
public class PythonInterpreterPreferencesPage extends InterpreterPreferencesPage {

    /** Created by the workbench. */
    public PythonInterpreterPreferencesPage() {
        super(true);
    }
}
