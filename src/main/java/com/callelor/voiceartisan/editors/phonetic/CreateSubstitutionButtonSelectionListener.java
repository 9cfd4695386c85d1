/*
 * Turns the add-substitution dialog's input into a new Phonetic entry when its button is selected.
 * widgetSelected first validates the input: the substitution must be non-empty and no entry may
 * exist yet for the dialog's phrase in the chosen locale. It then builds the entry from the dialog
 * fields, adds it to the content provider's shared list, refreshes every viewer the dialog exposes
 * and resets the form for the next entry. Viewers are refreshed only after the list has been
 * re-sorted, the phrase superset rebuilt and observers notified.
 */
package com.callelor.voiceartisan.editors.phonetic;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.properties.Phonetic;

import java.util.Locale;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * a button listener that produce a substitution (for a phrase) that the user
 * types in a dialog
 * 
 * 
 */
public class CreateSubstitutionButtonSelectionListener extends SelectionAdapter {
    /**
     * The dialog supplies the input fields, the phrase, the content provider and the viewers to
     * refresh.
     */
    private AddSubstitutionDialog addSubstitutionDialog;

    public CreateSubstitutionButtonSelectionListener(
        AddSubstitutionDialog addSubstitutionDialog) {
        this.addSubstitutionDialog = addSubstitutionDialog;
    }

    public void widgetSelected(SelectionEvent e) {
        // On invalid input nothing is added and the form keeps its text so the user can correct
        // it.
        if (validInput()) {
            createPhoneticFromInput();
            refreshViewes();
            clearForm();
        }
    }

    private boolean validInput() {
        boolean validInput = true;
        // The checks run in order: the first failure shows one error dialog, moves focus to the
        // substitution field and returns false. The duplicate lookup runs only when the
        // substitution text is non-empty.
        if (addSubstitutionDialog.getSubstitutionField().getText().length() == 0) {
            MessageDialog.openError(addSubstitutionDialog.getShell(),
                Messages.CreateSubstitutionButtonSelectionListener_errorTitle,
                Messages.CreateSubstitutionButtonSelectionListener_substitutionRequiredError);
            addSubstitutionDialog.getSubstitutionField().setFocus();
            validInput = false;
        } else {
            // A duplicate means the same phrase and the same locale string, so a phrase can hold
            // one substitution per language.
            Phonetic phonetic = addSubstitutionDialog.getPhoneticContentProvider().getPhoneticFor(
                addSubstitutionDialog.getPhrase(), getSelectedLanguage());
            if (phonetic != null) {
                MessageDialog.openError(addSubstitutionDialog.getShell(), Messages.CreateSubstitutionButtonSelectionListener_errorTitle,
                    Messages.CreateSubstitutionButtonSelectionListener_substitutionExistsError);
                addSubstitutionDialog.getSubstitutionField().setFocus();
                validInput = false;
            }
        }

        return validInput;
    }

    private void createPhoneticFromInput() {
        Phonetic phonetic = new Phonetic(addSubstitutionDialog.getPhrase(),
            addSubstitutionDialog.getSubstitutionField().getText(),
            addSubstitutionDialog.getDisplayTextField().getText(),
            getSelectedLanguage());
        // Adds to the provider's live list; sorting has to follow because getPhoneticFor
        // binary-searches this list.
        addSubstitutionDialog.getPhoneticContentProvider().getPhonetics().add(phonetic);
        addSubstitutionDialog.getPhoneticContentProvider().sortPhonetics();
        // Rebuilds the phrase-only list so that a new phrase appears in the phrase table.
        addSubstitutionDialog.getPhoneticContentProvider().updatePhoneticSuperset();
        addSubstitutionDialog.getPhoneticContentProvider().notifyChange();
    }

    private void refreshViewes() {
        for (Viewer viewer : addSubstitutionDialog.getViewers()) {
            viewer.refresh();
        }
    }

    private void clearForm() {
        // Resets the language combo to its first item and clears both text fields but leaves the
        // phrase, so several languages can be added for the same phrase one after another.
        addSubstitutionDialog.getLanguageComboViewer().getCombo().select(0);
        addSubstitutionDialog.getSubstitutionField().setText(""); //$NON-NLS-1$
        addSubstitutionDialog.getDisplayTextField().setText(""); //$NON-NLS-1$
        addSubstitutionDialog.getLanguageComboViewer().getCombo().setFocus();
    }

    /**
     * Returns the first element of the combo selection when it is a Locale, otherwise null, for
     * example when nothing is selected.
     */
    private Locale getSelectedLanguage() {
        Locale selectedLocale = null;
        ISelection selection = addSubstitutionDialog.getLanguageComboViewer().getSelection();
        if (selection instanceof StructuredSelection) {
            StructuredSelection structuredSelection = (StructuredSelection) selection;
            Object element = structuredSelection.getFirstElement();
            if (element instanceof Locale) {
                selectedLocale = (Locale) element;
            }
        }
        return selectedLocale;
    }

}
