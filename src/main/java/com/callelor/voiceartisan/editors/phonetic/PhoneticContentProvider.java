/*
 * Holds the editor's list of Phonetic entries and answers the queries of the phrase and
 * substitution tables. The list is kept sorted by phrase, then locale string, which getPhoneticFor
 * needs for its binary search. A separate phrase-only superset gives one row per distinct phrase.
 * Callers that change the list sort it, rebuild the superset and then call notifyChange to inform
 * the Observable's observers; it also merges entries read from pipe-separated .fil files.
 */
package com.callelor.voiceartisan.editors.phonetic;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.properties.Phonetic;
import com.callelor.voiceartisan.util.UnicodeReader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.LineNumberReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * This class provides contents for the phrase table and the substitution table
 * 
 */
public class PhoneticContentProvider extends Observable implements IStructuredContentProvider {
    /**
     * A shared, mutable list set by the editor and edited directly by the actions through
     * getPhonetics; it must be set before any query runs.
     */
    private List<Phonetic> phonetics;
    private PhoneticComparatorPhraseLocale phoneticComparatorForPhaseLocale = new PhoneticComparatorPhraseLocale();
    /**
     * One entry per distinct phrase, with empty substitution, display and locale; the same list
     * object is emptied and refilled on each rebuild.
     */
    private List<Phonetic> phoneticSuperset = new ArrayList<Phonetic>();

    public PhoneticContentProvider() {
    }

    public void setPhonetics(List<Phonetic> phonetics) {
        this.phonetics = phonetics;
        // Sorts the list passed in, in place.
        sortPhonetics();
    }

    public List<Phonetic> getPhonetics() {
        return phonetics;
    }

    /**
     * @see org.eclipse.jface.viewers.IContentProvider #dispose()
     */
    public void dispose() {
    }

    /**
     * @see org.eclipse.jface.viewers.IContentProvider #inputChanged(Viewer,
     *      Object, Object)
     */
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }

    /**
     * Call sortPhonetics before notifyChange() is called
     */
    public void notifyChange() {
        // notifyObservers does nothing unless the object is first marked changed, so setChanged is
        // required.
        setChanged();
        notifyObservers();
    }

    public void sortPhonetics() {
        Collections.sort(phonetics, phoneticComparatorForPhaseLocale);
    }

    /**
     * @see org.eclipse.jface.viewers.IStructuredContentProvider #getElements(Object)
     */
    @SuppressWarnings("unchecked")
    public Object[] getElements(Object inputElement) {
        // Copies the input List so the viewer gets an array separate from it; any other input
        // gives an empty array.
        List<Phonetic> elements = new LinkedList<Phonetic>();
        if (inputElement instanceof List) {
            elements.addAll((List<Phonetic>) inputElement);
        }
        return elements.toArray();
    }

    public List<Phonetic> getPhoneticsFor(Locale language) {
        List<Phonetic> phoneticForLanguage = new LinkedList<Phonetic>();
        for (Phonetic phonetic : phonetics) {
            // Entries keep their locale as a string, so the Locale is compared through toString,
            // for example "en_US".
            if (phonetic.getLocale().equals(language.toString())) {
                phoneticForLanguage.add(phonetic);
            }
        }

        return phoneticForLanguage;
    }

    public List<Phonetic> getSubstitutionsFor(String phrase) {
        List<Phonetic> substitutionForPhrase = new LinkedList<Phonetic>();

        for (Phonetic phonetic : phonetics) {
            if (phonetic.getPhrase().equals(phrase)) {
                substitutionForPhrase.add(phonetic);
            }
        }

        // All entries here share one phrase, so this sort orders them by locale string.
        Collections.sort(substitutionForPhrase, phoneticComparatorForPhaseLocale);
        return substitutionForPhrase;
    }

    public Phonetic getPhoneticFor(String phrase, Locale locale) {
        return getPhoneticFor(phrase, locale.toString());
    }

    public Phonetic getPhoneticFor(String phrase, String locale) {
        Phonetic resultPhonetic = null;

        // The probe entry sets only phrase and locale, the two fields the comparator reads.
        Phonetic searchPhonetic = new Phonetic();
        searchPhonetic.setPhrase(phrase);
        searchPhonetic.setLocale(locale.toString());
        // Sorts before searching because callers may have added entries without sorting, and
        // binarySearch needs a list sorted by the same comparator.
        sortPhonetics();
        // The key is phrase + "," + locale, so searching "yes" in en_US looks for "yes,en_US". A
        // negative index means no match and null is returned.
        int phoneticIndex = Collections.binarySearch(phonetics, searchPhonetic,
            phoneticComparatorForPhaseLocale);
        if (phoneticIndex >= 0) {
            resultPhonetic = phonetics.get(phoneticIndex);
        }

        return resultPhonetic;
    }

    public List<Phonetic> getPhoneticSuperset() {
        Set<String> phraseSuperset = new LinkedHashSet<String>();
        for (Phonetic phonetic : phonetics) {
            phraseSuperset.add(phonetic.getPhrase());
        }

        // Removing all of its own elements empties the list before it is refilled.
        phoneticSuperset.removeAll(phoneticSuperset);
        for (String phrase : phraseSuperset) {
            Phonetic phoneticPhraseOnly = new Phonetic(phrase, "", "", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            phoneticSuperset.add(phoneticPhraseOnly);
        }
        // Every superset entry has an empty locale, so the sort orders by phrase alone: "no,"
        // comes before "yes,".
        Collections.sort(phoneticSuperset, phoneticComparatorForPhaseLocale);
        return phoneticSuperset;
    }

    /**
     * Performs the same rebuild as getPhoneticSuperset without returning the list.
     */
    public void updatePhoneticSuperset() {
        Set<String> phraseSuperset = new LinkedHashSet<String>();

        for (Phonetic phonetic : phonetics) {
            phraseSuperset.add(phonetic.getPhrase());
        }

        phoneticSuperset.removeAll(phoneticSuperset);
        for (String phrase : phraseSuperset) {
            Phonetic phoneticPhraseOnly = new Phonetic(phrase, "", "", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            phoneticSuperset.add(phoneticPhraseOnly);
        }
        Collections.sort(phoneticSuperset, phoneticComparatorForPhaseLocale);
    }

    public void importPhoneticFromFIL(String filFilePath, Locale language) throws CoreException {
        // A null path, as from a cancelled file dialog, makes the call do nothing.
        if (filFilePath != null) {
            LineNumberReader reader = null;
            try {
                FileInputStream fStream = new FileInputStream(filFilePath);
                // Decodes the file as UTF-8 through UnicodeReader.
                UnicodeReader fReader = new UnicodeReader(fStream, "UTF-8"); //$NON-NLS-1$
                reader = new LineNumberReader(fReader);
                String line;
                Phonetic row = null;
                try {
                    while ((line = reader.readLine()) != null) {

                        // Each line needs exactly three pipe-separated fields,
                        // phrase|substitution|display: "hello|heh low|Hello" is accepted, while
                        // "hello|x" or an empty line fails with its line number. String.split
                        // drops trailing empty fields, so "a|b|" gives two fields and is rejected.
                        String[] fields = line.split("\\|"); //$NON-NLS-1$

                        if (fields.length != 3) {
                            throw VoiceArtisanPlugin
                                .createCoreException(MessageFormat.format(
                                    Messages.PhoneticTableEditor_invalidFileFormatError,
                                    reader.getLineNumber()));
                        }
                        boolean found = false;
                        // An entry with the same phrase and language is updated in place;
                        // otherwise a new entry is appended. Lines processed before an error stay
                        // in the list.
                        for (Phonetic phonetic : phonetics) {
                            if (phonetic.getPhrase().equals(fields[0])
                                && language.toString().equals(phonetic.getLocale())) {
                                phonetic.setSubstitution(fields[1]);
                                phonetic.setDisplay(fields[2]);
                                found = true;
                                row = phonetic;
                                break;
                            }
                        }

                        if (!found) {
                            row = new Phonetic(fields[0], fields[1], fields[2], language);
                            // Appended unsorted; the caller sorts afterwards.
                            phonetics.add(row);
                        }

                    }
                } catch (IOException e) {
                    // Read errors, like a missing file below, are rethrown as a CoreException with
                    // a localized message.
                    throw VoiceArtisanPlugin.createCoreException(
                        Messages.PhoneticTableEditor_fileReadError);
                }
            } catch (FileNotFoundException e) {
                throw VoiceArtisanPlugin.createCoreException(MessageFormat.format(
                    Messages.PhoneticTableEditor_fileNotFoundError, filFilePath));
            } finally {
                // Closing the LineNumberReader also closes the wrapped reader and stream; a
                // failure while closing is ignored.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
                }
            }

        }
    }
}
