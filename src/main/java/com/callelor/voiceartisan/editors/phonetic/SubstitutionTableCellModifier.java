/*
 * Lets the substitution table edit the substitution and display text of existing entries. Each row
 * is resolved through the provider by its own phrase and locale, so edits land on the entry for
 * that row's language. Unlike the phrase table, no entry is ever created here. Real changes
 * re-sort the list, rebuild the superset and notify listeners, and every viewer passed to
 * registerViewer is refreshed after each edit.
 */
package com.callelor.voiceartisan.editors.phonetic;

import com.callelor.voiceartisan.properties.Phonetic;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.TableItem;

/**
 * This cell modifier allows cell editing in the substitution table.
 */
public class SubstitutionTableCellModifier implements ICellModifier {

    private PhoneticContentProvider phoneticContentProvider;
    /**
     * Viewers refreshed after each modify call, in registration order; the list starts empty.
     */
    private List<Viewer> viewers;


    /**
     * Constructor.
     * @param phoneticContentProvider - the phonetic class
     */
    public SubstitutionTableCellModifier(PhoneticContentProvider phoneticContentProvider) {
        this.phoneticContentProvider = phoneticContentProvider;
        viewers = new LinkedList<Viewer>();
    }


    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.ICellModifier
     *     #canModify(java.lang.Object, java.lang.String)
     */
    public boolean canModify(Object element, String property) {
        // Only the language column is read-only; every other column is editable for any row.
        boolean modify = true;
        if (PhoneticEditor.LANGUAGE_COLUMN_NAME.equals(property)) {
            modify = false;
        }

        return modify;
    }



    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.ICellModifier
     *   #getValue(java.lang.Object, java.lang.String)
     */
    public Object getValue(Object element, String property) {
        Object value = new Object();
        if (element instanceof Phonetic) {
            Phonetic phoneticData = (Phonetic) element;
            // Values come from the entry found for the row's own phrase and locale.
            Phonetic searchedPhonetic =
                phoneticContentProvider.getPhoneticFor(phoneticData.getPhrase(),
                                             phoneticData.getLocale());
            if (searchedPhonetic != null) {
                if (PhoneticEditor.SUBSTITUTION_COLUMN_NAME.equals(property)) {
                    value = searchedPhonetic.getSubstitution();
                } else if (PhoneticEditor.DISPLAY_COLUMN_NAME.equals(property)) {
                    value = searchedPhonetic.getDisplay();
                }
            }

        }

        // A null substitution or display field is shown as the empty string.
        if (value == null) {
            value = "";
        }

        return value;
    }


    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.viewers.ICellModifier
     *  #modify(java.lang.Object, java.lang.String, java.lang.Object)
     */
    public void modify(Object element, String property, Object value) {
        String valueString = value.toString();
        boolean dataChanged = false;
        // The element is the table item, and the row is its data.
        if (element instanceof TableItem) {
            TableItem editedTableItem = (TableItem) element;
            Object data = editedTableItem.getData();
            if (data instanceof Phonetic) {
                Phonetic phoneticData = (Phonetic) data;
                // When no entry matches the row's phrase and locale, the edit is dropped, though
                // viewers are still refreshed.
                Phonetic searchedPhonetic =
                phoneticContentProvider.getPhoneticFor(phoneticData.getPhrase(),
                                             phoneticData.getLocale());
                if (searchedPhonetic != null) {
                    if (PhoneticEditor.SUBSTITUTION_COLUMN_NAME.equals(property)) {
                        // A null field compares as the empty string, so leaving an unset field
                        // empty counts as no change. For example, a null substitution and an empty
                        // input leave dataChanged false.
                        String substitutionString =
                            searchedPhonetic.getSubstitution() == null ? ""
                                    : searchedPhonetic.getSubstitution();
                        if (!valueString.equals(substitutionString)) {
                            searchedPhonetic.setSubstitution(valueString);
                            dataChanged = true;
                        }
                    } else if (PhoneticEditor.DISPLAY_COLUMN_NAME.equals(property)) {
                        String displayString =
                            searchedPhonetic.getDisplay() == null ? ""
                                    : searchedPhonetic.getDisplay();
                        if (!valueString.equals(displayString)) {
                            searchedPhonetic.setDisplay(valueString);
                            dataChanged = true;
                        }
                    }
                }
            }
        }
        // Provider updates run only after a value was stored. The refresh below runs on every
        // call, so the cell redraws even after an unchanged edit.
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
