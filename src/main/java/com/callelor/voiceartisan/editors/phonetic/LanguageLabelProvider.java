/*
 * Labels each locale in the language combo with a description from LocaleUtil; any element that is
 * not a Locale gets an empty label.
 */
package com.callelor.voiceartisan.editors.phonetic;

import com.callelor.voiceartisan.util.LocaleUtil;

import java.util.Locale;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * label provider for the locale combo box
 * 
 * 
 */
public class LanguageLabelProvider extends LabelProvider {

    /**
     * @see org.eclipse.gmf.runtime.diagram.ui.commands.CreateOrSelectElementCommand.LabelProvider
     *      #getText(java.lang.Object)
     */
    @Override
    public String getText(Object object) {
        String text = ""; //$NON-NLS-1$
        if (object instanceof Locale) {
            Locale locale = (Locale) object;
            text = LocaleUtil.makeDescriptionFromLocale(locale);
        }

        return text;
    }
}
