package com.callelor.voiceartisan.editors.phonetic;

import com.callelor.voiceartisan.properties.Phonetic;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Orders phrase table rows by the chosen column. Substitution and display values come from each
 * phrase's entry for the current language, not from the row object.
 */
public class PhraseTableComparator extends ViewerComparator {

    private int                   direction;
    private TableColumn           column;
    private PhoneticContentProvider  phoneticContentProvider;
    private LanguageContentProvider languageContentProvider;

    /**
     * Constructor.
     * @param phoneticContentProvider - the content provider for phonetics
     * @param languageContentProvider - the content provide for languages
     */
    public PhraseTableComparator(PhoneticContentProvider phoneticContentProvider,
                                 LanguageContentProvider languageContentProvider) {
        this.phoneticContentProvider = phoneticContentProvider;
        this.languageContentProvider = languageContentProvider;
    }

    /**
     * Sets the direction for this comparator.
     * @param direction - the direction for this comparator
     */
    public void setDirection(int direction) {
        this.direction = direction;
    }

    /**
     * Sets the column for this comparator.
     * @param column the table column to compare
     */
    public void setColumn(TableColumn column) {
        this.column = column;
    }

    /**
     * {@inheritDoc}
     * @param viewer    the viewer
     * @param e1 an element of the viewer's input
     * @param e2 another element of the viewers input
     *
     * @return int the result
     * @see org.eclipse.jface.viewers.ViewerComparator
     *   #compare(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
     */
    public int compare(Viewer viewer, Object e1, Object e2) {
        int result = 0;
        // Without a column every pair compares equal, so rows keep their input order. The
        // direction starts at 0, which is not SWT.DOWN, so sorting is ascending until set.
        if (e1 instanceof Phonetic && e2 instanceof Phonetic && column != null) {
            Phonetic phonetic1 =
                phoneticContentProvider.getPhoneticFor(((Phonetic) e1).getPhrase(),
                            languageContentProvider.getCurrentLanguage());

            Phonetic phonetic2 =
                phoneticContentProvider.getPhoneticFor(((Phonetic) e2).getPhrase(),
                            languageContentProvider.getCurrentLanguage());

            // The phrase column compares the rows' own phrases. The lookups above are not used in
            // this case.
            if (PhoneticEditor.PHRASE_COLUMN_NAME.equals(column.getText())) {
                result = ((Phonetic) e1).getPhrase().compareTo(((Phonetic) e2).getPhrase());
            } else {

                // Null fields compare as "", so unset values sort first when ascending. A column
                // text matching none of the names leaves the result at 0.
                if (phonetic1 != null && phonetic2 != null) {
                    if (PhoneticEditor.SUBSTITUTION_COLUMN_NAME.equals(column.getText())) {
                        String substitution1 =
                            phonetic1.getSubstitution() == null ? "" : phonetic1
                                    .getSubstitution();
                        String substitution2 =
                            phonetic2.getSubstitution() == null ? "" : phonetic2
                                    .getSubstitution();
                        result = substitution1.compareTo(substitution2);
                    } else if (PhoneticEditor.DISPLAY_COLUMN_NAME.equals(column.getText())) {
                        String display1 =
                            phonetic1.getDisplay() == null ? "" : phonetic1.getDisplay();
                        String display2 =
                            phonetic2.getDisplay() == null ? "" : phonetic2.getDisplay();
                        result = display1.compareTo(display2);
                    }
                } else {
                    // Rows with no entry for the current language sort after those that have one.
                    // Descending order reverses this and puts them first.
                    if (phonetic1 == null && phonetic2 == null) {
                        result = 0;
                    } else if (phonetic1 == null) {
                        result = 1; // e2 comes first
                    } else if (phonetic2 == null) {
                        result = -1; // e1 comes first
                    }
                }
            }
            // Negating covers every branch above, including the missing-entry ordering.
            if (direction == SWT.DOWN) {
                result = -result;
            }
        }
        return result;
    }
}
