/*
 * Orders phrase table rows in a JFace viewer by the field named in the header text of the chosen
 * column. For each comparison, compare looks up both rows' phrases in the phonetic provider for
 * the language the language provider reports as current. It then compares the phrase, substitution
 * or display strings. setColumn must be called before rows are ordered, because a null column
 * makes every pair compare equal.
 */
package com.callelor.voiceartisan.editors.phonetic;

import com.callelor.voiceartisan.properties.Phonetic;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Sorts phrase table rows by phrase, substitution or display column.
 */
public class PhraseTableSorter extends ViewerSorter {
    /**
     * Only SWT.DOWN reverses the order; the default 0 and any other value keep ascending order.
     */
    private int direction;
    private TableColumn column;
    private PhoneticContentProvider phoneticContentProvider;
    private LanguageContentProvider languageContentProvider;
    
    /**
     * Constructor.
     * @param phoneticProvider PhoneticContentProvider
     * @param languageProvider LanguageContentProvider
     */
    public PhraseTableSorter(PhoneticContentProvider phoneticProvider, LanguageContentProvider languageProvider) {
        super();
        this.phoneticContentProvider = phoneticProvider;
        this.languageContentProvider = languageProvider;
    }
    
    /**
     * Set sorting direction.
     * @param dir int
     */
    public void setDirection(int dir) {
        this.direction = dir;
    }
    
    /**
     * Set sorting column.
     * @param col TableColumn
     */
    public void setColumn(TableColumn col) {
        this.column = col;
    }
    
    /**
     * Comparison of two values.
     * @param viewer Viewer
     * @param e1 Object
     * @param e2 Object
     * @return int
     */
    public int compare(Viewer viewer, Object e1, Object e2) {
        int result = 0;
        // Compare data
        if (e1 instanceof Phonetic && e2 instanceof Phonetic && column != null) {
            // The lookup runs on every comparison, so it reflects the current language when the
            // viewer is refreshed.
            Phonetic phonetic1 = phoneticContentProvider.getPhoneticFor(
                    ((Phonetic) e1).getPhrase(),
                    languageContentProvider.getCurrentLanguage());
            Phonetic phonetic2 = phoneticContentProvider.getPhoneticFor(
                    ((Phonetic) e2).getPhrase(),
                    languageContentProvider.getCurrentLanguage());
            if (PhoneticEditor.PHRASE_COLUMN_NAME.equals(column.getText())) {
                // Uses the rows' own phrases, not the looked-up entries, so this column sorts even
                // when no entry exists for the current language.
                result = ((Phonetic)e1).getPhrase().compareTo(((Phonetic)e2).getPhrase());
            } else if (phonetic1 != null && phonetic2 != null) {
                if (PhoneticEditor.SUBSTITUTION_COLUMN_NAME.equals(column.getText())) {
                    // A null substitution counts as empty text, so it sorts before any non-empty
                    // value.
                    String substitution1 = phonetic1.getSubstitution() == null ? "" : phonetic1.getSubstitution();
                    String substitution2 = phonetic2.getSubstitution() == null ? "" : phonetic2.getSubstitution();
                    result = substitution1.compareTo(substitution2);
                } else if (PhoneticEditor.DISPLAY_COLUMN_NAME.equals(column.getText())) {
                    String display1 = phonetic1.getDisplay() == null ? "" : phonetic1.getDisplay();
                    String display2 = phonetic2.getDisplay() == null ? "" : phonetic2.getDisplay();
                    result = display1.compareTo(display2);
                }
            } else if (phonetic1 == null) {
                // Rows with no entry for the current language go last; for example, phonetic1 null
                // and phonetic2 present give 1.
                result = phonetic2 == null ? 0 : 1;
            } else if (phonetic2 == null) {
                result = -1;
            }
            
            // Compare direction
            if (direction == SWT.DOWN) {
                // Negation comes after every branch, so SWT.DOWN also moves rows without entries
                // to the top.
                result = -result;
            }
        }
        
        return result;
    }
}
