package com.callelor.voiceartisan.editors;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.util.LocaleUtil;
import com.callelor.voiceartisan.util.VCPCHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.CheckedTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

/**
 * Checked tree dialog used to pick resource files or phrases for the record
 * and playback table; for resources it also offers the TTS locale whose system
 * strings are added.
 */
public class ResourceSelectionDialog extends CheckedTreeSelectionDialog {

    private final boolean selectLocale;

    private final List<Locale> locales = new ArrayList<Locale>();

    private Locale selectedLocale;

    /**
     * @param parent - the parent shell
     * @param selectLocale - true to show the TTS locale combo (resource step)
     * @param labelProvider - the label provider of the tree
     * @param contentProvider - the content provider of the tree
     */
    public ResourceSelectionDialog(Shell parent, final boolean selectLocale,
            ILabelProvider labelProvider, ITreeContentProvider contentProvider) {
        super(parent, labelProvider, contentProvider);
        this.selectLocale = selectLocale;
        setValidator(new ISelectionStatusValidator() {
            public IStatus validate(Object[] selection) {
                if (selection.length == 0 && !(selectLocale && selectedLocale != null)) {
                    return new Status(IStatus.ERROR, VoiceArtisanPlugin.PLUGIN_ID,
                            selectLocale ? Messages.ResourceSelectionDialog_NoResourcesSelected
                                    : Messages.ResourceSelectionDialog_NoPhrasesSelected);
                }
                return new Status(IStatus.OK, VoiceArtisanPlugin.PLUGIN_ID, ""); //$NON-NLS-1$
            }
        });
    }

    /**
     * Adds the TTS locale combo below the tree when asked for.
     * @param parent - the parent composite
     * @return the dialog area
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        if (selectLocale) {
            Composite localeComposite = new Composite(composite, SWT.NONE);
            localeComposite.setLayout(new GridLayout(2, false));
            localeComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            Label label = new Label(localeComposite, SWT.NONE);
            label.setText(Messages.ResourceSelectionDialog_SelectTTSLocale);
            final Combo combo = new Combo(localeComposite, SWT.READ_ONLY);
            combo.add(Messages.ResourceSelectionDialog_None);
            for (String localeString : VCPCHelper.getAllLocales()) {
                Locale locale = LocaleUtil.toLocale(localeString);
                locales.add(locale);
                combo.add(LocaleUtil.makeDescriptionFromLocale(locale));
            }
            combo.select(0);
            combo.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    int index = combo.getSelectionIndex();
                    selectedLocale = index > 0 ? locales.get(index - 1) : null;
                    updateOKStatus();
                }
            });
        }
        return composite;
    }

    /**
     * @return the chosen TTS locale, or null for none
     */
    public Locale getSelectedLocale() {
        return selectedLocale;
    }
}
