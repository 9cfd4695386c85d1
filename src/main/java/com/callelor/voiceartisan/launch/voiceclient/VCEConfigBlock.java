/*
 * Configuration block variant in which the user picks the text-to-speech language from a read-only
 * combo filled from the handler's locale list. The combo's entries follow the order of that list,
 * so storePreferredLanguage maps the selection index back to a language code. setPreferredLanguage
 * shows a stored code by matching its description text. Any change in the combo refreshes the
 * launch dialog.
 */
package com.callelor.voiceartisan.launch.voiceclient;

import com.callelor.voiceartisan.Messages;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class VCEConfigBlock extends ConfigBlock {
    
    private Combo languageCombo;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void createLanguageCombo(final Composite parent) {
        // Rebuilds the handler's shared list, whose order the combo indices rely on for later code
        // lookups.
        List<TTSLanguage> languages = TTSLanguagesHandler.getStaticLanguageList();
        Label labelLanguage = new Label(parent, SWT.NONE);
        labelLanguage.setText(Messages.VCEConfigBlock_ttsLabel);
        languageCombo = new Combo(parent, SWT.READ_ONLY | SWT.BORDER);
        GridData gridDataLanguage = new GridData(GridData.FILL_HORIZONTAL);
        gridDataLanguage.horizontalSpan = 2;
        languageCombo.setLayoutData(gridDataLanguage);
        languageCombo.setItems(getLanguages(languages));
        languageCombo.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent evt) {
                updateLaunchConfigurationDialog();
            }
        });
    }
    
    /**
     * Shows the language stored in the configuration in the combo.
     * 
     * @param configuration
     *        the launch configuration to read the language code from.
     */
    @Override
    protected void setPreferredLanguage(ILaunchConfiguration configuration) {
        try {
            // A configuration without a stored locale shows the plugin's preferred language, which
            // falls back to en_US_6 when no preference is set.
            String strLanguageCode = configuration.getAttribute(
                "com.callelor.voiceartisan.ATTR_VC_LOCALE",
                TTSLanguagesHandler.getPreferredLanguageCode());
            // On a read-only combo, setText selects only an item whose text matches; if the
            // description is not in the list, the selection does not change, which leaves a fresh
            // combo at index -1.
            languageCombo.setText(TTSLanguagesHandler.getDescription(strLanguageCode));
        } catch (CoreException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Store the language code according to user selection.
     * 
     * @param configuration
     *        the launch configuration to store the language code in.
     */
    @Override
    protected void storePreferredLanguage(ILaunchConfigurationWorkingCopy configuration) {
        if (languageCombo.getSelectionIndex() < 0) {
            return; // the stored language is not installed: keep it
        }
        // The index is valid for the handler list because the combo items were built from that
        // same list in createLanguageCombo.
        String strLanguageCode = TTSLanguagesHandler.getLanguageCode(languageCombo.getSelectionIndex());
        configuration.setAttribute("com.callelor.voiceartisan.ATTR_VC_LOCALE", strLanguageCode);
    }
}
