/*
 * Stand-in for PyDev's Python editor (editor id org.python.pydev.editor.PyEdit; PyDev is
 * not served by any registry): a plain text editor for *.py files, so that VoiceArtisan can
 * contribute editor actions to that id.
 */
package org.python.pydev.editor;

import org.eclipse.ui.editors.text.TextEditor;

/**
 * The Python editor.
 */
public class PyEdit extends TextEditor {

    /** The editor id. */
    public static final String EDITOR_ID = "org.python.pydev.editor.PyEdit";

    /** Created by the workbench. */
    public PyEdit() {
        super();
    }
}
