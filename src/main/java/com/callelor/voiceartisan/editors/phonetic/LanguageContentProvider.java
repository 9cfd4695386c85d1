/*
 * Supplies the sorted list of locales for the language combo and holds the language currently
 * chosen in the editor. It also reads and writes each project's preferred language in the plugin's
 * preference store, under a key built from the project name.
 */
package com.callelor.voiceartisan.editors.phonetic;

import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.properties.VoiceApplicationConfigurationSource;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider for the available languages (locales)
 * 
 * 
 */
public class LanguageContentProvider implements IStructuredContentProvider {
    /**
     * Language used for imports; it is null until setCurrentLanguage is called.
     */
    private Locale currentLanguage;

    public Locale getCurrentLanguage() {
        return currentLanguage;
    }

    public void setCurrentLanguage(Locale currentLanguage) {
        this.currentLanguage = currentLanguage;
    }

    /**
     * @see org.eclipse.jface.viewers.IContentProvider #dispose()
     */
    public void dispose() {
    }

    /**
     * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer,
     *      java.lang.Object, java.lang.Object)
     */
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }

    /**
     * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
     */
    @SuppressWarnings("unchecked")
    public Object[] getElements(Object inputElement) {

        // The input List itself is sorted in place and its elements returned; any other input
        // gives an empty array.
        List<Locale> availableLocale = new LinkedList<Locale>();
        if (inputElement instanceof List) {
            availableLocale = (List<Locale>) inputElement;
            // Orders by Locale.toString(), so "de_DE" comes before "en_GB", which comes before
            // "en_US".
            Collections.sort(availableLocale, new Comparator<Locale>() {

                @Override
                public int compare(Locale o1, Locale o2) {
                    return o1.toString().compareTo(o2.toString());
                }

            });
        }

        return availableLocale.toArray();
    }

    public static Locale preferredLanguage(IProject project) {
        IPreferenceStore preferenceStore = VoiceArtisanPlugin.getDefault().getPreferenceStore();

        String strDefaultLocale = preferenceStore.getString(defaultLocalePropertyName(project));
        Locale locale;
        // An empty string means no preference is stored for this project, so the configuration
        // default is used.
        if (strDefaultLocale.length() == 0) {
            locale = VoiceApplicationConfigurationSource.DEFAULT_LOCALE;
        } else {
            // Expects the "language_COUNTRY" form that savePreferredLanguage writes: "fr_CA"
            // splits into "fr" and "CA", and any further parts are ignored.
            String[] strLocaleParts = strDefaultLocale.split("_"); //$NON-NLS-1$
            Locale defaultLocale = new Locale(strLocaleParts[0], strLocaleParts[1]);

            locale = defaultLocale;
        }

        return locale;
    }

    public static void savePreferredLanguage(IProject project, Locale locale) {
        IPreferenceStore preferenceStore = VoiceArtisanPlugin.getDefault().getPreferenceStore();

        // Stores Locale.toString() with putValue, which sets the value without firing a preference
        // change event.
        preferenceStore.putValue(defaultLocalePropertyName(project), locale.toString());
    }

    private static String defaultLocalePropertyName(IProject project) {
        // For a project named "demo" the key is
        // "com.callelor.voiceartisan.phoneticTableEditor.demo.defaultLocale".
        return new StringBuilder(
            "com.callelor.voiceartisan.phoneticTableEditor.").append(project.getName()) //$NON-NLS-1$
            .append(".defaultLocale").toString(); //$NON-NLS-1$
    }

}
