/*
 * Lets the user edit a table of phonetic entries (a character, its phonetic strings and a locale)
 * and keeps that list in the plugin preference store as an XML string written by XMLEncoder. When
 * the page contents are built, the stored list is read back, or a built-in US list is used if
 * nothing usable is stored, and it becomes the table viewer's input. The table's current input is
 * serialized back to the store when the page opens and on OK. Restore Defaults merges the built-in
 * entries into the current list instead of replacing it. The static getDefaultPhonetics reads the
 * same preference key without needing a page instance.
 */
package com.callelor.voiceartisan.preferences;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanLogger;
import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.editors.PhoneticTableEditor;
import com.callelor.voiceartisan.properties.Phonetic;
import com.callelor.voiceartisan.util.DeployUtil;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Provides a preference page to allow user to set default phonetics for
 * different locales.
 */
public class PhoneticsPreferencePage extends PreferencePage implements
        IWorkbenchPreferencePage {

    private static final String PHONETIC_PREFERENCE_STORE = "com.callelor.voiceartisan.phoneticPreference"; //$NON-NLS-1$ 

    /**
     * Preference key whose value is the whole phonetic list as UTF-8 XML text; an empty value
     * means nothing has been saved yet.
     */
    private static final String DEFAULT_PHONETICS_ATTR = "com.callelor.voiceartisan.phoneticPreference.defaultPhonetics"; //$NON-NLS-1$ 

    /** The only classes that the stored phonetics may create. */
    private static final Set<String> PHONETICS_CLASSES = new HashSet<String>(Arrays.asList(
        ArrayList.class.getName(), Phonetic.class.getName()));

    /**
     * Created in createContents, so it is null until the page contents exist; its table viewer's
     * input is the working list that gets saved.
     */
    private PhoneticTableEditor phoneticTableEditor;

    /**
     * Constructor.
     */
    public PhoneticsPreferencePage() {
        super();
    }

    /**
     * Constructor with title.
     * 
     * @param title the supplied title
     */
    public PhoneticsPreferencePage(String title) {
        super(title);
    }

    /**
     * Constructor with title and image descriptor.
     * 
     * @param title the supplied title
     * @param image the supplied image
     */
    public PhoneticsPreferencePage(String title, ImageDescriptor image) {
        super(title, image);
    }

    /**
     * {@inheritDoc}
     * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
     */
    public void init(IWorkbench workbench) {
        // savePhonetics and getDefaultPhonetics write and read the plugin's store directly, so
        // pointing the page at that same store keeps getPreferenceStore reads consistent with
        // those writes.
        setPreferenceStore(VoiceArtisanPlugin.getDefault().getPreferenceStore());
    }

    /**
     * Create default phonetics from the strings defined in the arrPhoneticStrings.
     * @return A list of phonetics
     */
    public static List<Phonetic> createDefaultPhonetics() {
        // Each entry holds three fields separated by '|', so that characters
        // and phonetic strings can be told apart without string replacement.
        String[] arrPhoneticStrings = { " |space|space",
            "#|pound|pound",
            "$|dollar|dollar",
            "%|percent|percent",
            "&|ampersand|ampersand",
            "*|asterisk|asterisk",
            "+|plus|plus",
            "-|dash|dash",
            ".|point|point",
            "/|slash|slash",
            "=|equals|equals",
            "A|alpha|alpha",
            "B|bravo|bravo",
            "C|charlie|charlie",
            "D|delta|delta",
            "E|echo|echo",
            "F|foxtraught|foxtrot",
            "G|golf|golf",
            "H|hotel|hotel",
            "I|india|india",
            "J|juliet|juliet",
            "K|keelo|kilo",
            "L|lima|lima",
            "M|mike|mike",
            "N|november|november",
            "O|oscar|oscar",
            "P|papa|papa",
            "Q|quebec|quebec",
            "R|romeo|romeo",
            "S|sierra|sierra",
            "T|tango|tango",
            "U|uniform|uniform",
            "V|victor|victor",
            "W|whiskey|whiskey",
            "X|ekssray|x-ray",
            "Y|yankee|yankee",
            "Z|zulu|zulu",
            "\\|back slash|back slash"
            };

        List<Phonetic> defaultPhonetics = new ArrayList<Phonetic>();
        for (String strPhoneticString : arrPhoneticStrings) {
            // String.split takes a regular expression, and a bare '|' there would match the empty
            // string, so the bar is escaped; " |space|space" yields the three parts " ", "space"
            // and "space", and the last entry yields "\" as its first part.
            String[] arrPhoneticParts = strPhoneticString.split("\\|"); //$NON-NLS-1$

            // Every built-in entry is tied to Locale.US, which is also the locale performDefaults
            // selects in the editor.
            Phonetic phonetic = new Phonetic(arrPhoneticParts[0],
                                             arrPhoneticParts[1],
                                             arrPhoneticParts[2],
                                             Locale.US);

            defaultPhonetics.add(phonetic);
        }

        // A new list is built on every call, so callers may change it without affecting later
        // calls.
        return defaultPhonetics;
    }

    /**
     * Restores the locale phonetics from the store.
     * 
     * @return A list of Phonetic objects
     */
    @SuppressWarnings("unchecked")
    private List<Phonetic> loadPhonetics() {
        IPreferenceStore preferenceStore = getPreferenceStore();
        String strDefaultPhonetics = preferenceStore.getString(DEFAULT_PHONETICS_ATTR);

        ByteArrayInputStream sbosPhoneticBuffer = null;

        byte[] xml = strDefaultPhonetics.getBytes(Charset.forName("UTF-8")); //$NON-NLS-1$
        // The bytes are checked with DeployUtil.isDecodableXML, given the allowed class names and
        // the single method name add, which are what XMLEncoder emits for an ArrayList of
        // Phonetic; if the check rejects them, the built-in list is returned and the stored value
        // is left as it is.
        if (!DeployUtil.isDecodableXML(xml, PHONETICS_CLASSES, Collections.singleton("add"))) { //$NON-NLS-1$
            return createDefaultPhonetics();
        }
        sbosPhoneticBuffer = new ByteArrayInputStream(xml);

        XMLDecoder phoneticsDataDecoder = new XMLDecoder(sbosPhoneticBuffer);
        // The cast is unchecked: the result is assumed to be the List written by savePhonetics.
        List<Phonetic> phonetics = (List<Phonetic>) phoneticsDataDecoder.readObject();
        phoneticsDataDecoder.close();

        return phonetics;
    }

    /**
     * Save locale phonetics from the table editor into the archive.
     * 
     */
    private void savePhonetics() {
        ByteArrayOutputStream baosPhonetics = new ByteArrayOutputStream();
        XMLEncoder phoneticDataEncoder = new XMLEncoder(baosPhonetics);
        // The encoder writes whatever object is currently the table viewer's input, so the editor
        // must already exist and hold a list.
        phoneticDataEncoder.writeObject(phoneticTableEditor.getTableViewer().getInput());
        phoneticDataEncoder.close();

        IPreferenceStore preferenceStore = VoiceArtisanPlugin.getDefault().getPreferenceStore();

        try {
            // The XML bytes are turned back into a String as UTF-8, matching the UTF-8 decoding
            // used when the value is read.
            preferenceStore.putValue(DEFAULT_PHONETICS_ATTR, baosPhonetics.toString("UTF-8")); //$NON-NLS-1$
        } catch (UnsupportedEncodingException e) {
            // A failed conversion is only logged, and the previously stored value stays in place.
            VoiceArtisanLogger.logError("Error occurred converting to UTF-8", e); //$NON-NLS-1$
        }
    }

    /**
     * Updates the data in the table.
     */
    private void updateData() {
        IPreferenceStore preferenceStore = getPreferenceStore();
        String strDefaultLocale = preferenceStore.getString(DEFAULT_PHONETICS_ATTR);
        List<Phonetic> defaultPhonetics = null;
        // An empty stored value goes straight to the built-in list, so loadPhonetics is only asked
        // to decode non-empty text.
        if (strDefaultLocale.length() == 0) {
            defaultPhonetics = createDefaultPhonetics();
        } else {
            defaultPhonetics = loadPhonetics();
        }

        // Load the data into the table viewer and that all.
        if (phoneticTableEditor != null) {
            phoneticTableEditor.getTableViewer().setInput(defaultPhonetics);
        }

        // Saving right after loading means that, once the page is opened, the store holds
        // serialized XML even if it held nothing or undecodable text before.
        savePhonetics();
    }

    /**
     * {@inheritDoc}
     * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createContents(Composite parent) {
        parent.setBounds(0, 0, 400, 500);

        Group grp = new Group(parent, SWT.NONE);
        grp.setText(Messages.PhoneticsPreferencePage_defaultPhoneticsGroupTitle);
        GridLayout layout = new GridLayout();
        grp.setLayout(layout);

        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        grp.setLayoutData(gridData);

        Composite compPhoneticTable = new Composite(grp, SWT.NONE);
        compPhoneticTable.setLayout(new GridLayout());
        compPhoneticTable.setLayoutData(new GridData(GridData.FILL_BOTH));
        // Sized to the parent before the editor fills it; the group itself stretches only
        // horizontally.
        compPhoneticTable.setSize(parent.getSize());

        phoneticTableEditor = new PhoneticTableEditor(null);
        phoneticTableEditor.createContents(compPhoneticTable);

        int rowToDisplay = 10;
        // The cast assumes the editor gave its table GridData layout data; any other type would
        // throw ClassCastException here.
        GridData data = ((GridData) phoneticTableEditor.getTableViewer()
            .getTable().getLayoutData());
        // 10 pixels per row times 10 rows gives a 100-pixel height hint.
        data.heightHint = 10 * rowToDisplay;

        // Must run after the editor exists, because updateData sets the viewer input and then
        // saves that input.
        updateData();

        return grp;
    }

    /**
     * {@inheritDoc}
     * @see org.eclipse.jface.preference.PreferencePage#performOk()
     */
    @Override
    public boolean performOk() {
        // The table contents are written to the store before the superclass OK handling runs.
        savePhonetics();
        return super.performOk();
    }

    /**
     * {@inheritDoc}
     * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
     */
    @Override
    protected void performDefaults() {
        // The user is informed before the merge; the dialog offers no cancel, so the merge always
        // follows.
        MessageDialog.openInformation(getShell(),
                                      Messages.PhoneticsPreferencePage_restorePhoneticsTitle,
                                      Messages.PhoneticsPreferencePage_restorePhoneticsDescription
                                      );
        List<Phonetic> defaultPhonetics = null;

        defaultPhonetics = createDefaultPhonetics();
        this.phoneticTableEditor.setLocaleComboValue(Locale.US);
        // The merge works in place on the table's current input list, so user-added entries are
        // kept.
        List<Phonetic> phonetics = (List<Phonetic>) this.phoneticTableEditor.getTableViewer().getInput();
        // Just update the phonetics; do not alter the other phonetics....
        Comparator<Phonetic> phoneticComparator = new Comparator<Phonetic>() {

            @Override
            public int compare(Phonetic o1, Phonetic o2) {
                // Entries are keyed on getPhrase() joined to the locale's string form, so for the
                // same phrase an en_US entry and an en_GB entry stay separate.
                String strP0 = o1.getPhrase() + o1.getLocale();
                String strP1 = o2.getPhrase() + o2.getLocale();
                return strP0.compareTo(strP1);
            }
        };

        // binarySearch needs the list sorted by the same comparator it is given, so sorting must
        // come first.
        Collections.sort(phonetics, phoneticComparator);

        for (Phonetic defaultPhonetic : defaultPhonetics) {
            int index = Collections.binarySearch(phonetics,
                                                 defaultPhonetic,
                                                 phoneticComparator);
            // A match replaces the existing entry, and a miss inserts the default at its sorted
            // position, which keeps the list sorted for the next search.
            if (index >= 0) {
                phonetics.set(index, defaultPhonetic);
            } else {
                // binarySearch returns -(insertion point) - 1 on a miss, so -index - 1 recovers
                // the position; for example, -3 means insert at index 2.
                phonetics.add(-index - 1, defaultPhonetic);
            }
        }
        // Reload the data into the table
        phoneticTableEditor.getTableViewer().setInput(phonetics);
        // Called after the table has been reloaded; the merged list reaches the store only when
        // savePhonetics runs later, for example on OK.
        super.performDefaults();
    }

    /**
     * Returns list of default phonetic objects.  If there are no
     * objects found, a new one will be created from a default
     * list.
     *
     * @return the default Phonetic list
     */
    @SuppressWarnings("unchecked")
    public static List<Phonetic> getDefaultPhonetics() {
        // The page is not needed here, so the plugin store is read directly and this method can be
        // called from anywhere as a static.
        IPreferenceStore preferenceStore = VoiceArtisanPlugin.getDefault().getPreferenceStore();
        String strDefaultPhonetics = preferenceStore.getString(DEFAULT_PHONETICS_ATTR);

        // Nothing has been saved yet, so the built-in US list is returned.
        if (strDefaultPhonetics.length() == 0) {
            return createDefaultPhonetics();
        }

        ByteArrayInputStream sbosPhoneticBuffer = null;

        byte[] xml = strDefaultPhonetics.getBytes(Charset.forName("UTF-8")); //$NON-NLS-1$
        // This applies the same decodability check as loadPhonetics, so stored text that is
        // rejected falls back to the built-in list.
        if (!DeployUtil.isDecodableXML(xml, PHONETICS_CLASSES, Collections.singleton("add"))) { //$NON-NLS-1$
            return createDefaultPhonetics();
        }
        sbosPhoneticBuffer = new ByteArrayInputStream(xml);

        XMLDecoder phoneticsDataDecoder = new XMLDecoder(sbosPhoneticBuffer);
        // The decoded list is returned as is, without being merged with the built-in defaults.
        List<Phonetic> phonetics = (List<Phonetic>) phoneticsDataDecoder.readObject();
        phoneticsDataDecoder.close();

        return phonetics;
    }
}
