package com.callelor.voiceartisan.preferences;

import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.editors.PhoneticTableEditor;
import com.callelor.voiceartisan.plugin.nature.VoiceApplicationNature;
import com.callelor.voiceartisan.properties.Phonetic;
import com.callelor.voiceartisan.properties.VoiceApplicationConfigurationSource;
import com.callelor.voiceartisan.tests.Dialogs;
import com.callelor.voiceartisan.ui.views.ViewsTestSupport;
import com.callelor.voiceartisan.wizards.project.WizardDriver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.Test;
import org.python.pydev.plugin.nature.PythonNature;

/**
 * The VoiceArtisan, License and Phonetics preference pages, opened through the workbench's
 * preference registry, and the default phonetics reaching a new voice configuration.
 */
public class PreferencePagesTest {

    private static final String ROOT = "com.callelor.voiceartisan.preferences.VoiceArtisanPreferencePage";
    private static final String LICENSE = "com.callelor.voiceartisan.preferences.LicensePreferencePage";
    private static final String PHONETICS = "com.callelor.voiceartisan.preferences.PhoneticsPreferencePage";

    /** Opens the preference dialog on the page, runs the check on it, closes the dialog. */
    private interface PageCheck {
        void check(IPreferencePage page) throws Exception;
    }

    private static void onPage(String id, PageCheck check) {
        ui(() -> {
            PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), id, null, null);
            dialog.setBlockOnOpen(false);
            dialog.open();
            try {
                check.check((IPreferencePage) dialog.getSelectedPage());
            } finally {
                dialog.close();
            }
            return null;
        });
    }

    private static String labels(Control control) {
        StringBuilder text = new StringBuilder();
        if (control instanceof Label) {
            text.append(((Label) control).getText()).append('\n');
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                text.append(labels(child));
            }
        }
        return text.toString();
    }

    @Test
    void pagesOpenUnderVoiceArtisanAndSayNoLicenceIsInstalled() {
        assertNotNull(ui(() -> PlatformUI.getWorkbench().getPreferenceManager().find(ROOT + "/" + LICENSE)));
        assertNotNull(ui(() -> PlatformUI.getWorkbench().getPreferenceManager().find(ROOT + "/" + PHONETICS)));
        for (String id : new String[] {ROOT, LICENSE}) {
            onPage(id, page -> {
                assertEquals(id, page.getClass().getName());
                assertTrue(labels(page.getControl())
                    .contains(Messages.VoiceArtisanPreferencePage_licenseNotInstalledMessage), id);
            });
        }
        onPage(LICENSE, page -> {
            // the button opens the import wizard (modal): note its page and cancel it
            List<String> opened = new ArrayList<String>();
            Dialogs.answer(WizardDialog.class, wizard -> {
                opened.add(wizard.getCurrentPage().getName());
                wizard.close();
            });
            WizardDriver.button(page.getControl(), Messages.LicensePreferencePage_importLicensePrompt)
                .notifyListeners(SWT.Selection, new Event());
            assertEquals(List.of("SelectLicense"), opened);
        });
        onPage(PHONETICS, page -> {
            assertEquals(PhoneticsPreferencePage.class, page.getClass());
            PhoneticTableEditor editor = (PhoneticTableEditor) ViewsTestSupport.field(page, "phoneticTableEditor");
            Table table = editor.getTableViewer().getTable();
            assertEquals(PhoneticsPreferencePage.getDefaultPhonetics().size(), table.getItemCount());
        });
    }

    @SuppressWarnings("unchecked")
    @Test
    void phoneticAddedOnThePageReachesANewVoiceConfiguration() throws Exception {
        try {
            onPage(PHONETICS, page -> {
                PhoneticTableEditor editor = (PhoneticTableEditor) ViewsTestSupport.field(page, "phoneticTableEditor");
                List<Phonetic> rows = new ArrayList<Phonetic>((List<Phonetic>) editor.getTableViewer().getInput());
                rows.add(new Phonetic("Q7", "queue seven", "Q 7", Locale.US));
                editor.getTableViewer().setInput(rows);
                assertTrue(page.performOk());
            });
            String config = VoiceApplicationConfigurationSource.getDefaultConfigurationAsString();
            assertTrue(config.contains("phrase=\"Q7\""), config);
            assertTrue(config.contains("substitution=\"queue seven\""), config);
            assertTrue(config.contains("phrase=\"A\""), config);
        } finally {
            VoiceArtisanPlugin.getDefault().getPreferenceStore()
                .setToDefault("com.callelor.voiceartisan.phoneticPreference.defaultPhonetics");
        }
    }

    @Test
    void deviceAddressEnteredOnTheVoiceArtisanPageIsTheOneLaunchesRead() {
        String key = "callelorVoiceRemoteDeviceIPAddress";
        try {
            onPage(ROOT, page -> {
                StringFieldEditor address = (StringFieldEditor) ((List<?>) ViewsTestSupport.field(page, "fields"))
                    .stream().filter(StringFieldEditor.class::isInstance).findFirst().get();
                assertEquals(Messages.VoiceArtisanPreferencePage_deviceIpAddress, address.getLabelText());
                address.setStringValue("127.0.0.1");
                assertTrue(page.performOk());
            });
            assertEquals("127.0.0.1", VoiceArtisanPlugin.getDefault().getPreferenceStore().getString(key));
        } finally {
            VoiceArtisanPlugin.getDefault().getPreferenceStore().setToDefault(key);
        }
    }

    @Test
    void okOnTheVoiceArtisanPageRebuildsThePythonPathOfVoiceProjects() throws Exception {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("PrefPagesVoiceProject");
        project.create(null);
        try {
            project.open(null);
            IProjectDescription description = project.getDescription();
            description.setNatureIds(new String[] {"org.python.pydev.pythonNature"});
            project.setDescription(description, null);
            VoiceApplicationNature.addNature(project, null);
            IEclipsePreferences prefs = new ProjectScope(project).getNode("org.python.pydev");
            // the nature's own first rebuild runs as a job: wait for it, then forget its result
            assertTrue(ViewsTestSupport.waitUntil(
                () -> prefs.get(PythonNature.KEY_CONTRIBUTED_PYTHONPATH, null) != null));
            prefs.remove(PythonNature.KEY_CONTRIBUTED_PYTHONPATH);
            onPage(ROOT, page -> assertTrue(page.performOk()));
            assertNotNull(prefs.get(PythonNature.KEY_CONTRIBUTED_PYTHONPATH, null));
        } finally {
            // the voice nature's validation build runs as a job: let it end before the project goes
            WizardDriver.waitForBuilds();
            project.delete(true, true, null);
        }
    }
}
