package com.callelor.voiceartisan.editors.phonetic;

import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.properties.Phonetic;
import com.callelor.voiceartisan.util.StringUtil;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for the phrase table.
 */
public class PhraseLabelProvider implements ITableLabelProvider {

    private LanguageContentProvider languageContentProvider;

    private PhoneticContentProvider phoneticContentProvider;

    private Image errorImage;

    /**
     * Nothing happens here. The table will handle the need to redraw.
     *
     * @param l
     *            ignored.
     */
    public void addListener(ILabelProviderListener l) {
    }

    public void dispose() {
        // The error image is created lazily and owned by this provider, so it is released here and
        // cleared to allow re-creation.
        if (errorImage != null) {
            errorImage.dispose();
            errorImage = null;
        }

    }

    /**
     * @param element
     *            ignored.
     * @param property
     *            ignored.
     * @return always returns false.
     */
    public boolean isLabelProperty(Object element, String property) {
        // Returning false means property changes never refresh labels by themselves; the viewer
        // has to be refreshed explicitly.
        return false;
    }

    /**
     * Nothing happens here. The table will handle the need to redraw.
     *
     * @param l
     *            ignored.
     */
    public void removeListener(ILabelProviderListener l) {
    }

    /**
     * @param element an object holding the data for the row.
     * @param columnIndex
     *            an integer indicating the column index. 0 is the phrase, 1 the
     *            substitution and 2 is the display.
     * @return an error image for a blank substitution, otherwise null.
     */
    public Image getColumnImage(Object element, int columnIndex) {
        // Only column 1 can carry an image: the error icon, when the current language's entry for
        // this phrase has a blank substitution.
        Image img = null;
        if (element instanceof Phonetic) {
            if (columnIndex == 1) {
                Phonetic phonetic = (Phonetic) element;
                Locale currentLanguage = languageContentProvider.getCurrentLanguage();
                List<Phonetic> phoneticsForLanguage =
                    phoneticContentProvider.getPhoneticsFor(currentLanguage);
                // binarySearch requires the list to be sorted by Phonetic's natural ordering,
                // which also decides which entry counts as a match.
                Collections.sort(phoneticsForLanguage);
                int index = Collections.binarySearch(phoneticsForLanguage, phonetic);
                // A negative index means the phrase has no entry in the current language, so no
                // error icon is shown.
                if (index >= 0) {
                    if (StringUtil.isNullOrBlank(phoneticsForLanguage.get(index).getSubstitution())) {
                        if (errorImage == null) {
                            // The image is created once and reused for every cell in the table.
                            errorImage = VoiceArtisanPlugin.getImageDescriptor("icons/full/view16/error_obj.gif").createImage(); //$NON-NLS-1$
                        }
                        img = errorImage;
                    }
                }
            }
        }
        return img;
    }

    /**
     * Column 0 shows the phrase itself; columns 1 and 2 show the substitution
     * and display of the matching phonetic in the currently selected language.
     *
     * @param element
     *            expected to be a Phonetic object.
     * @param columnIndex
     *            an integer indicating the column index. 0 is the phrase, 1 the
     *            substitution and 2 is the display.
     * @return a String. Note that it might be whitespace.
     */
    public String getColumnText(Object element, int columnIndex) {
        // Stays empty for non-Phonetic elements, for column indexes other than 0 to 2, and when
        // the phrase has no entry in the current language.
        String text = ""; //$NON-NLS-1$
        if (element instanceof Phonetic) {
            Phonetic phonetic = (Phonetic) element;
            if (columnIndex == 0) {
                // First column is always the phrase...
                text = phonetic.getPhrase();
            } else {
                // Column 1 and 2 depend upon currently selected
                // locale from the combo box...
                Locale currentLanguage = languageContentProvider.getCurrentLanguage();
                List<Phonetic> phoneticsForLanguage =
                    phoneticContentProvider.getPhoneticsFor(currentLanguage);
                // The list must be sorted before it is binary searched.
                Collections.sort(phoneticsForLanguage);
                int index = Collections.binarySearch(phoneticsForLanguage,
                        phonetic);
                // When there is no match, the substitution and display columns stay empty rather
                // than falling back to another language.
                if (index >= 0) {
                    if (columnIndex == 1) {
                        text = phoneticsForLanguage.get(index).getSubstitution();
                    } else if (columnIndex == 2) {
                        text = phoneticsForLanguage.get(index).getDisplay();
                    }
                }
            }
        }
        return text;
    }

    /**
     *
     * @param languageContentProvider
     *            the provider we're supposed to observe.
     */
    public void setLanguageContentProvider(
            LanguageContentProvider languageContentProvider) {
        // Must be set before the table is painted; columns 1 and 2 dereference it.
        this.languageContentProvider = languageContentProvider;
    }

    /**
     *
     * @param phoneticContentProvider
     *            the provider we're supposed to observe.
     */
    public void setPhoneticContentProvider(
            PhoneticContentProvider phoneticContentProvider) {
        // Must be set before the table is painted, for the same reason as the language provider.
        this.phoneticContentProvider = phoneticContentProvider;
    }
}
