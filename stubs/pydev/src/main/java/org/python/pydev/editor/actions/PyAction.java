/*
 * Stand-in for PyDev's org.python.pydev.editor.actions.PyAction (PyDev is not served by
 * any registry): the base of actions contributed to the Python editor through
 * org.eclipse.ui.editorActions. Only the members VoiceArtisan calls.
 */
package org.python.pydev.editor.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.ITextEditorExtension2;

/**
 * An action on the active text editor.
 */
public abstract class PyAction implements IEditorActionDelegate {

    /** The editor the action works on, as given by the workbench. */
    protected IEditorPart targetEditor;

    /** Creates the action; the workbench gives it its editor. */
    public PyAction() {
    }

    @Override
    public void setActiveEditor(IAction action, IEditorPart targetEditor) {
        this.targetEditor = targetEditor;
        if (action != null) {
            action.setEnabled(getTextEditor() != null);
        }
    }

    /**
     * Enables the action only while it has a text editor to work on.
     */
    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        if (action != null) {
            action.setEnabled(getTextEditor() != null);
        }
    }

    /**
     * @return the text editor the action works on, or null
     */
    public ITextEditor getTextEditor() {
        if (targetEditor instanceof ITextEditor) {
            return (ITextEditor) targetEditor;
        }
        if (targetEditor != null) {
            return targetEditor.getAdapter(ITextEditor.class);
        }
        return null;
    }

    /**
     * Checks that the editor's document may be changed, asking the user to make a
     * read-only file writable where the editor supports it.
     *
     * @return true if the action may change the editor's document
     */
    public boolean canModifyEditor() {
        ITextEditor editor = getTextEditor();
        if (editor == null) {
            return false;
        }
        if (editor instanceof ITextEditorExtension2) {
            ITextEditorExtension2 ext = (ITextEditorExtension2) editor;
            return ext.isEditorInputModifiable() && ext.validateEditorInputState();
        }
        return editor.isEditable();
    }
}
