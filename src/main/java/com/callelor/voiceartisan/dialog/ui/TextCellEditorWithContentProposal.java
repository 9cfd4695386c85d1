package com.callelor.voiceartisan.dialog.ui;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposalListener2;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * A text cell editor with content proposals (auto completion) that stays
 * active while the proposal popup has the focus.
 */
public class TextCellEditorWithContentProposal extends TextCellEditor {

    private ContentProposalAdapter contentProposalAdapter;

    private boolean popupOpen = false;

    /**
     * @param parent the parent control
     * @param contentProposalProvider the provider of the proposals
     * @param keyStroke the key stroke that opens the proposals, or null
     * @param autoActivationCharacters the characters that open the proposals,
     *            or null
     */
    public TextCellEditorWithContentProposal(Composite parent,
        IContentProposalProvider contentProposalProvider, KeyStroke keyStroke,
        char[] autoActivationCharacters) {
        super(parent);
        contentProposalAdapter = new ContentProposalAdapter(text, new TextContentAdapter(),
            contentProposalProvider, keyStroke, autoActivationCharacters);
        contentProposalAdapter.addContentProposalListener(new IContentProposalListener2() {
            @Override
            public void proposalPopupClosed(ContentProposalAdapter adapter) {
                popupOpen = false;
            }

            @Override
            public void proposalPopupOpened(ContentProposalAdapter adapter) {
                popupOpen = true;
            }
        });
    }

    /**
     * @return the content proposal adapter of the text control
     */
    public ContentProposalAdapter getContentProposalAdapter() {
        return contentProposalAdapter;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.TextCellEditor#focusLost()
     */
    @Override
    protected void focusLost() {
        if (!popupOpen) {
            // Losing the focus to the proposal popup must not end the editing.
            super.focusLost();
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.CellEditor#dependsOnExternalFocusListener()
     */
    @Override
    protected boolean dependsOnExternalFocusListener() {
        return false;
    }
}
