/*
 * Lets the phrase table edit a phrase's substitution and display text for the language currently
 * chosen in the language provider. Reads and writes go through the phonetic provider's lookup by
 * phrase and current language, so a row stands only for its phrase. Editing a phrase that has no
 * entry in that language creates one. After a real change the provider's list is re-sorted, its
 * superset rebuilt and listeners notified, and every viewer passed to registerViewer is refreshed
 * after each edit.
 */
package com.callelor.voiceartisan.editors.phonetic;

import com.callelor.voiceartisan.properties.Phonetic;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.TableItem;

/**
 * This cell modifier allows cell editing in phrase table.
 */
public class PhraseTableCellModifier implements ICellModifier {

    /**
     * Supplies the language whose entry is read or written for each row.
     */
    private LanguageContentProvider languageContentProvider;
    private PhoneticContentProvider phoneticContentProvider;
    /**
     * Viewers refreshed after every modify call, in the order they were registered; the list
     * starts empty and keeps duplicates.
     */
    private List<Viewer> viewers;


    /**
     * Constructor. Remember the various content providers.
     * @param languageContentProvider - the language class
     * @param phoneticContentProdiver - the phonetic class
     */
    public PhraseTableCellModifier(LanguageContentProvider languageContentProvider,
                               PhoneticContentProvider phoneticContentProdiver) {
        this.languageContentProvider = languageContentProvider;
        this.phoneticContentProvider = phoneticContentProdiver;
        viewers = new LinkedList<Viewer>();
    }


    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.ICellModifier
     *      #canModify(java.lang.Object, java.lang.String)
     */
    public boolean canModify(Object element, String property) {
        // The phrase column of a Phonetic row is read-only; every other column, and any row that
        // is not a Phonetic, is editable.
        boolean modify = true;
        if (PhoneticEditor.PHRASE_COLUMN_NAME.equals(property)
            && element instanceof Phonetic) {
            modify = false;
        }

        return modify;
    }


    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.ICellModifier
     *      #getValue(java.lang.Object, java.lang.String)
     */
    public Object getValue(Object element, String property) {
        String value = null;
        if (element instanceof Phonetic) {
            Phonetic phoneticData = (Phonetic) element;
            // The row is used only for its phrase: the values shown come from the entry for the
            // current language, which need not be the row object itself.
            Phonetic searchedPhonetic =
                phoneticContentProvider.getPhoneticFor(phoneticData.getPhrase(),
                                            languageContentProvider.getCurrentLanguage());
            if (searchedPhonetic != null) {
                if (PhoneticEditor.SUBSTITUTION_COLUMN_NAME.equals(property)) {
                    value = searchedPhonetic.getSubstitution();
                } else if (PhoneticEditor.DISPLAY_COLUMN_NAME.equals(property)) {
                    value = searchedPhonetic.getDisplay();
                }
            }

        }

        // No matching entry, an unknown column or a null field all yield the empty string, so the
        // editor always receives text.
        if (value == null) {
            value = "";
        }

        return value;
    }


    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.ICellModifier
     *       #modify(java.lang.Object, java.lang.String, java.lang.Object)
     */
    public void modify(Object element, String property, Object value) {
        String valueString = value.toString();
        boolean dataChanged = false;
        // Here the element is the table item, not the row, so the row object is taken from the
        // item's data.
        if (element instanceof TableItem) {
            TableItem editedTableItem = (TableItem) element;
            Object data = editedTableItem.getData();
            if (data instanceof Phonetic) {
                Phonetic phoneticData = (Phonetic) data;
                Phonetic searchedPhonetic =
                    phoneticContentProvider.getPhoneticFor(phoneticData.getPhrase(),
                                                languageContentProvider.getCurrentLanguage());
                if (searchedPhonetic != null) {
                    if (PhoneticEditor.SUBSTITUTION_COLUMN_NAME.equals(property)) {

                        // A null substitution compares as the empty string, so confirming an empty
                        // cell on a field that was never set is not a change.
                        String substitutionString =
                            searchedPhonetic.getSubstitution() == null ? ""
                                    : searchedPhonetic.getSubstitution();
                        if (!valueString.equals(substitutionString)) {
                            searchedPhonetic.setSubstitution(value.toString());
                            dataChanged = true;
                        }
                    } else if (PhoneticEditor.DISPLAY_COLUMN_NAME.equals(property)) {
                        String displayString =
                            searchedPhonetic.getDisplay() == null ? ""
                                    : searchedPhonetic.getDisplay();

                        if (!valueString.equals(displayString)) {
                            searchedPhonetic.setDisplay(value.toString());
                            dataChanged = true;
                        }
                    }
                } else {
                    // There is no entry for the current language yet: an empty value creates
                    // nothing, and any other value adds a new entry for this language.
                    if (valueString.length() > 0) {
                        List<Phonetic> phonetics =
                            phoneticContentProvider.getPhonetics();
                        Phonetic newPhonetic = null;
                        // A row with an empty phrase takes the typed value as its phrase. For
                        // example, typing abc into the substitution cell of such a row adds an
                        // entry whose phrase and substitution are both abc.
                        if (phoneticData.getPhrase().length() > 0) {
                            newPhonetic =
                                new Phonetic(phoneticData.getPhrase(), "", "",
                                             languageContentProvider.getCurrentLanguage());
                        } else {
                            newPhonetic =
                                new Phonetic(valueString, "", "",
                                             languageContentProvider.getCurrentLanguage());
                        }
                        // The new entry starts from empty strings, and only the edited column
                        // receives the value.
                        if (PhoneticEditor.SUBSTITUTION_COLUMN_NAME.equals(property)) {
                            newPhonetic.setSubstitution(valueString);
                        } else if (PhoneticEditor.DISPLAY_COLUMN_NAME.equals(property)) {
                            newPhonetic.setDisplay(valueString);
                        }
                        phonetics.add(newPhonetic);
                        dataChanged = true;
                    }
                }
            }
        }
        // The provider is updated only when something was actually stored. The viewers below are
        // refreshed either way, which redraws the cell after an edit that changed nothing.
        if (dataChanged) {
            phoneticContentProvider.sortPhonetics();
            phoneticContentProvider.updatePhoneticSuperset();
            phoneticContentProvider.notifyChange();
        }
        for (Viewer viewer : viewers) {
            viewer.refresh();
        }
    }


    /**
     * Adds this viewer to the list of viewers.
     * @param viewer the viewer to add
     */
    public void registerViewer(Viewer viewer) {
        viewers.add(viewer);
    }
}
