/*
 * Adds comma-separated vocabulary from the text selected in the Python editor to the project's
 * voiceconfig.xml editor. run turns the selection into sorted, distinct entries and finds or opens
 * the config editor through getVoiceConfigEditor. It then shows a checklist with every entry
 * ticked and passes each checked one to addVocabulary. If no config editor can be had, an error
 * box is shown instead, and any exception during run goes to the plugin's reportError.
 * selectionChanged enables the action only for a non-empty text selection.
 */
package com.callelor.voiceartisan.pydev.editor.actions;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanLogger;
import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.editors.ConfigMultiPageEditor;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListSelectionDialog;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.python.pydev.core.docutils.PySelection;
import org.python.pydev.editor.actions.PyAction;

/**
 * Adds the vocabulary selected in the Python editor to the project's voice configuration.
 */
public class AddVocabAction extends PyAction {

    /**
     * Constructor.
     */
    public AddVocabAction() {
        super();
    }
    
    /* (non-Javadoc)
     * @see org.python.pydev.editor.actions.PyAction#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
        try {
            // Leaves before anything is read or opened when canModifyEditor reports false.
            if (!canModifyEditor()) {
                return;
            }

            PySelection ps;
            ps = new PySelection(this.getTextEditor());
            // parseVocabs has already dropped quotes, blanks and repeats, so sorting only sets the
            // alphabetical order shown in the dialog.
            String[] vocabs = parseVocabs(ps.getSelectedText());
            Arrays.sort(vocabs);
            String message = "";
            for (int i = 0; i < vocabs.length; i++) {
                message = message + vocabs[i] + "\n";
            }
            
            // Null when there is no active page, voiceconfig.xml is absent from the project root,
            // or opening it failed, which leads to the error box below.
            ConfigMultiPageEditor configEditor = getVoiceConfigEditor();
            if (configEditor != null) {


            ListSelectionDialog confirmAdd = new ListSelectionDialog(
                    VoiceArtisanPlugin.getActiveWorkbenchWindow().getShell(), 
                    vocabs, new ArrayContentProvider(), new LabelProvider(), 
                    Messages.AddVocabAction_SelectVocabularyMessage);
            // All entries start ticked, so pressing OK without changes adds every parsed word.
            confirmAdd.setInitialSelections(vocabs);
            confirmAdd.setTitle(Messages.AddVocabAction_AddVocabularyTitle);
            confirmAdd.open();

            // getResult is null when the dialog is cancelled, so nothing is added in that case.
            Object[] selectedVocabs = confirmAdd.getResult();
            if (selectedVocabs != null)
            {
                for (Object vocab : selectedVocabs)
                {
                    configEditor.addVocabulary(vocab.toString());
                }
            }

            } else {
                MessageBox mb = new MessageBox(
                        VoiceArtisanPlugin.getActiveWorkbenchWindow().getShell(), SWT.OK
                                | SWT.ICON_ERROR);
                mb.setText(Messages.AddVocabAction_AddVocabularyMessage);
                mb.setMessage(MessageFormat.format(
                        Messages.AddVocabAction_OperationAborted_CouldNotOpen,
                        "voiceconfig.xml"));
                mb.open();
            }
        } catch (Exception e) {
            // Also catches runtime failures such as a ClassCastException from getVoiceConfigEditor
            // when the editor input or the opened editor has an unexpected type.
            VoiceArtisanPlugin.getDefault().reportError(Messages.AddVocabAction_AddVocabularyTitle, e.getMessage(), e);
        }
    }
    
    /* (non-Javadoc)
     * @see org.python.pydev.editor.actions.PyAction#selectionChanged(org.eclipse.jface.action.IAction, 
     *         org.eclipse.jface.viewers.ISelection)
     */
    @Override
    public void selectionChanged(IAction action, ISelection selection) {

        super.selectionChanged(action, selection);
        // Compares the exact class, so other selection types and TextSelection subclasses leave
        // the enabled state as it was.
        if (selection.getClass() == TextSelection.class) {
            TextSelection ts = (TextSelection) selection;
            if (ts.getLength() > 0) {
                action.setEnabled(true);
            } else {
                action.setEnabled(false);
            }
        }

    }
    
    /**
     * Parse the selected text
     * @param vocabString String selected by the user in the text editor
     */
    private String[] parseVocabs(String vocabString) {
        // Example: the selection 'foo', "bar", foo, loses its quotes to become foo, bar, foo, and
        // split drops the trailing empty piece; trimming and the contains check then return [foo,
        // bar] in order of first appearance. Quotes are removed anywhere in the text, not only
        // around words, and contains makes this quadratic in the number of pieces.
        ArrayList<String> uniqueVocabs = new ArrayList<String>();
        // Remove quotes
        vocabString = vocabString.replace("'", "");
        vocabString = vocabString.replace("\"", "");
        // Break out the string into separate vocabs
        String[] vocabs = vocabString.split(",");
        // trim and remove duplicates
        for (int i = 0; i < vocabs.length; i++) {
            vocabs[i] = vocabs[i].trim();
            if (vocabs[i].length() > 0 && !uniqueVocabs.contains(vocabs[i])) {
                uniqueVocabs.add(vocabs[i]);
            }
        }
        return uniqueVocabs.toArray(new String[uniqueVocabs.size()]);
    }

    public ConfigMultiPageEditor getVoiceConfigEditor() {
        ConfigMultiPageEditor configEditor = null;
        // Assumes the Python editor shows a workspace file; any other input type throws
        // ClassCastException, which run reports.
        IProject currProject = ((FileEditorInput) this.getTextEditor().getEditorInput()).getFile().getProject();
        IFile configFile = currProject.getFile("voiceconfig.xml");
        IEditorPart editor = null;
        IEditorInput input = new FileEditorInput(configFile);
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                .getActivePage();

        if (page != null && configFile.exists()) {
            // Reuses an editor that already shows the file, so a second one is not opened.
            editor = page.findEditor(input);
            if (editor == null) {
                try {
                    // The cast assumes the file's default editor is ConfigMultiPageEditor; a
                    // PartInitException is only logged and leaves the result null.
                    configEditor = (ConfigMultiPageEditor) IDE
                            .openEditor(page, configFile);
                } catch (PartInitException e1) {
                    VoiceArtisanLogger.logError(e1);
                }
            } else {
                configEditor = (ConfigMultiPageEditor) editor;
            }
        }  
        return configEditor;
    } 

}
