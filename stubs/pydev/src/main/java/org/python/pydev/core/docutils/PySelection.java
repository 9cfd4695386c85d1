/*
 * Stand-in for PyDev's org.python.pydev.core.docutils.PySelection (PyDev is not served by
 * any registry). Only the members VoiceArtisan calls: the selected text of a text editor.
 */
package org.python.pydev.core.docutils;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * The document and text selection of an editor, taken when it is created.
 */
public class PySelection {

    private final IDocument doc;

    private final ITextSelection textSelection;

    /**
     * @param textEditor the editor whose selection is read
     */
    public PySelection(ITextEditor textEditor) {
        IDocumentProvider provider = textEditor.getDocumentProvider();
        this.doc = provider == null ? null : provider.getDocument(textEditor.getEditorInput());
        ISelection selection = textEditor.getSelectionProvider() == null ? null
            : textEditor.getSelectionProvider().getSelection();
        this.textSelection = selection instanceof ITextSelection ? (ITextSelection) selection : null;
    }

    /**
     * @return the document, or null if the editor has none
     */
    public IDocument getDoc() {
        return doc;
    }

    /**
     * @return the selected text; empty if nothing is selected
     */
    public String getSelectedText() {
        if (textSelection == null || textSelection.getLength() <= 0) {
            return "";
        }
        if (doc != null) {
            try {
                return doc.get(textSelection.getOffset(), textSelection.getLength());
            } catch (BadLocationException e) {
                // The document changed since the selection was taken: use its own text.
            }
        }
        String text = textSelection.getText();
        return text == null ? "" : text;
    }
}
