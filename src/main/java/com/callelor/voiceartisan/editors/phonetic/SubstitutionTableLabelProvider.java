package com.callelor.voiceartisan.editors.phonetic;

import com.callelor.voiceartisan.properties.Phonetic;
import com.callelor.voiceartisan.util.LocaleUtil;
import com.callelor.voiceartisan.util.StringUtil;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for the substitution table: language, substitution and
 * display of a phonetic.
 */
public class SubstitutionTableLabelProvider extends LabelProvider implements ITableLabelProvider {

    /**
     * @param element - the row
     * @param columnIndex - the column
     * @return no image
     */
    public Image getColumnImage(Object element, int columnIndex) {
        return null;
    }

    /**
     * @param element - a Phonetic
     * @param columnIndex - 0 language, 1 substitution, 2 display
     * @return the text of the cell
     */
    public String getColumnText(Object element, int columnIndex) {
        String text = null;
        if (element instanceof Phonetic) {
            Phonetic phonetic = (Phonetic) element;
            switch (columnIndex) {
                case 0:
                    if (!StringUtil.isNullOrBlank(phonetic.getLocale())) {
                        text = LocaleUtil.makeDescriptionFromLocale(
                                LocaleUtil.toLocale(phonetic.getLocale()));
                    }
                    break;
                case 1:
                    text = phonetic.getSubstitution();
                    break;
                case 2:
                    text = phonetic.getDisplay();
                    break;
                default:
                    break;
            }
        }
        return text == null ? "" : text; //$NON-NLS-1$
    }
}
