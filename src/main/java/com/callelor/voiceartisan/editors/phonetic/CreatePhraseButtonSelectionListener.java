package com.callelor.voiceartisan.editors.phonetic;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.properties.Phonetic;
import com.callelor.voiceartisan.util.StringUtil;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

/**
 * Button Listener that validates the information in the AddPhraseDialog,
 * and creates the phrase.
 */
public class CreatePhraseButtonSelectionListener extends SelectionAdapter {
    
    private AddPhraseDialog addPhraseDialog;
    
    /**
     * Constructor.
     * @param addPhraseDialog Associated AddPhraseDialog
     */
    public CreatePhraseButtonSelectionListener(AddPhraseDialog addPhraseDialog) {
        this.addPhraseDialog = addPhraseDialog;
    }
    
    /**
     * The order matters: refreshViewes reads the field texts to find the new row, so clearForm
     * must run last.
     */
    public void widgetSelected(SelectionEvent e) {
        // Validate the input...
        if (validInput()) {
            // If we made it here, we have a good phrase, so let's create it
            // and refresh our viewers.
            createPhoneticFromInput();
            refreshViewes();
            this.clearForm();
            
        }
    }
    
    /**
     * Checks the AddPhraseDialog for valid input in the provided fields.
     * @return true if fields are valid, false if not.
     */
    private boolean validInput() {
        // Every check runs, so one click can show several error dialogs, and focus ends on the
        // last failing field.
        boolean validInput = true;
        if (this.addPhraseDialog.getPhraseTextField().getText().length() == 0) {
            // Tell the user to enter a phrase.
            MessageDialog.openError(this.addPhraseDialog.getShell(),
                                    Messages.CreatePhraseButtonSelectionListener_errorTitle,
                                    Messages.CreatePhraseButtonSelectionListener_phraseRequiredError);
            this.addPhraseDialog.getPhraseTextField().setFocus();
            validInput = false;
        }
        // The duplicate check runs only when a substitution was entered. Any existing substitution
        // for the phrase text rejects it, and an empty phrase is looked up too.
        if (this.addPhraseDialog.getSubstitutionField().getText().length() == 0) {
            // Tell the user to enter a substition
            MessageDialog.openError(this.addPhraseDialog.getShell(),
                                    Messages.CreatePhraseButtonSelectionListener_errorTitle,
                                    Messages.CreatePhraseButtonSelectionListener_substitutionRequiredError);
            this.addPhraseDialog.getSubstitutionField().setFocus();
            validInput = false;
        } else {
            // See if the phrase already exists
            List<Phonetic> list = this.addPhraseDialog.getPhoneticContentProvider().getSubstitutionsFor(this.addPhraseDialog.getPhraseTextField().getText());
            if (list.size() != 0) {
                // Tell the user to enter a valid phrase
                MessageDialog.openError(this.addPhraseDialog.getShell(),
                                        Messages.CreatePhraseButtonSelectionListener_errorTitle,
                                        Messages.CreatePhraseButtonSelectionListener_phraseExistsError);
                this.addPhraseDialog.getPhraseTextField().setFocus();
                validInput = false;
                
            }
            
        }
        
        return validInput;
    }
    
    /**
     * Creates a Phonetic based on the info provided in the AddPhraseDialog
     */
    private void createPhoneticFromInput() {
        // The locale is the editor's current language, not anything entered in this dialog.
        Phonetic phonetic =
            new Phonetic(this.addPhraseDialog.getPhraseTextField().getText(),
                         this.addPhraseDialog.getSubstitutionField().getText(),
                         this.addPhraseDialog.getDisplayTextField().getText(),
                         this.addPhraseDialog.getLanguageContentProvider().getCurrentLanguage());
        
        // The phonetic is added and sorted before notifyChange and the viewer refresh, so
        // listeners see the final order.
        this.addPhraseDialog.getPhoneticContentProvider().getPhonetics().add(phonetic);
        this.addPhraseDialog.getPhoneticContentProvider().sortPhonetics();
        this.addPhraseDialog.getPhoneticContentProvider().updatePhoneticSuperset();
        this.addPhraseDialog.getPhoneticContentProvider().notifyChange();
    }
    
    /**
     * Refreshes all the views registered with the AddPhraseDialog and selects the
     * appropriate item if a correlated item appears in a TableViewer.
     */
    private void refreshViewes() {
        for (Viewer viewer : this.addPhraseDialog.getViewers()) {
            if (viewer instanceof TableViewer) {
                // Grab the table and it's items.
                TableViewer tableViewer = (TableViewer)viewer;
                // Row indices come from the items read here, before viewer.refresh() runs.
                TableItem[] tableItems = tableViewer.getTable().getItems();
                
                // Find the Phonetic whose fields match the new Phrase's fields
                // Keeps in mind that the languages of the old Phonetic may be null.
                Phonetic phonetic;
                for (int i = 0; i < tableItems.length; i++) {
                    Object data = tableItems[i].getData();
                    // Only care about Phonetic rows in the tableViewer.
                    if (data instanceof Phonetic) {
                        phonetic = (Phonetic)data;
                        // if the phonetic's locale is null, set it to the selected Locale in the dialog
                        String originalLocale = phonetic.getLocale();
                        // A row with a null or empty locale temporarily gets the current language
                        // so equals can match it.
                        boolean localeAssigned = StringUtil.isNullOrEmpty(originalLocale);
                        if (localeAssigned) {
                            phonetic.setLocale(this.addPhraseDialog.getLanguageContentProvider().getCurrentLanguage());
                        }
                        // Create a new Phonetic using the dialog's information
                        Phonetic newPhonetic = new Phonetic(this.addPhraseDialog.getPhraseTextField().getText(),
                                                            this.addPhraseDialog.getSubstitutionField().getText(),
                                                            this.addPhraseDialog.getDisplayTextField().getText(),
                                                            this.addPhraseDialog.getLanguageContentProvider().getCurrentLanguage());
                        // If we've found the correct match, select it and break out of the loop
                        if (newPhonetic.equals(phonetic)) {
                            tableViewer.getTable().select(i);
                            // On a match the loop breaks before the restore below, so the matched
                            // row keeps the assigned locale.
                            break;
                        }
                        // Not a match, so give back the locale it had before
                        if (localeAssigned) {
                            // A non-matching row gets its original null or empty locale back.
                            phonetic.setLocale(originalLocale);
                        }
                    }
                }
            
            }

            // Every registered viewer is refreshed, whether or not it is a TableViewer.
            viewer.refresh();
       
        }
        
    }
    
    /**
     * Clears all fields in the AddPharseDialog
     */
    private void clearForm() {
        this.addPhraseDialog.getPhraseTextField().setText("");
        this.addPhraseDialog.getSubstitutionField().setText("");
        this.addPhraseDialog.getDisplayTextField().setText("");
        // Focus returns to the phrase field so the next phrase can be typed at once.
        this.addPhraseDialog.getPhraseTextField().setFocus();
    }

}
