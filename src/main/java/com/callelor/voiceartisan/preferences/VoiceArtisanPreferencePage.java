package com.callelor.voiceartisan.preferences;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanLogger;
import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.licensing.VoiceArtisanLicense;
import com.callelor.voiceartisan.plugin.nature.IVoiceApplicationNature;
import com.callelor.voiceartisan.plugin.nature.VoiceApplicationNature;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.python.pydev.core.IPythonNature;

/**
 * This class represents the preference page for our plugin. It shows
 * the license installation status of Voice Artisan.
 * 
 */
public class VoiceArtisanPreferencePage extends FieldEditorPreferencePage
    implements IWorkbenchPreferencePage {

    //
    // Message strings
    /**
     * License installed message.
     */
    public static final String LICENSE_INSTALLED =
        "\n  "
            + Messages.VoiceArtisanPreferencePage_licenseInstalledMessage
            + "             \n";
    /**
     * License not installed message.
     */
    public static final String LICENSE_NOT_INSTALLED =
        "\n  "
            + Messages.VoiceArtisanPreferencePage_licenseNotInstalledMessage;

    //
    // Instance fields

    // Field editors
    private LabelFieldEditor licenseLFE = null;


    /**
     * Standard constructor. This constructor gets the handle to the
     * Preference Store for the Voice Artisan plugin and stores it.
     */
    public VoiceArtisanPreferencePage() {
        // GRID lays every field editor out in the page's grid, so the license group and the
        // address field share columns.
        super(GRID);
        // Field editors on this page read and write this plugin's store, so saved values persist
        // there.
        setPreferenceStore(VoiceArtisanPlugin.getDefault().getPreferenceStore());
    }

    /**
     * paint listener object to update the labelEditor status.
     */
    private PaintListener updateInstalledLFE = new PaintListener() {
        public void paintControl(PaintEvent e) {
            // Runs on every repaint of the license group, so each paint re-checks the license and
            // the text follows changes made while the page is open.
            refreshInstalledStatus();
        }
    };

    /**
     * Creates the field editors. Field editors are abstractions of the common
     * GUI blocks needed to manipulate various types of preferences. Each field
     * editor knows how to save and restore itself.
     */
    public void createFieldEditors() {

        Composite parent = getFieldEditorParent();
        createLicenseGroup(parent);
        // The first argument is the preference store key; renaming it leaves values already saved
        // under the old key unread.
        addField(new StringFieldEditor("callelorVoiceRemoteDeviceIPAddress", //$NON-NLS-1$
            Messages.VoiceArtisanPreferencePage_deviceIpAddress, parent));

    }

    /**
     * Create the group that shows our license status.
     * 
     * @param parent - composite instance.
     */
    private void createLicenseGroup(Composite parent) {

        Group grp = new Group(parent, SWT.NONE);
        grp.setText(Messages.VoiceArtisanPreferencePage_licenseGroupTitle);
        GridLayout layout = new GridLayout();
        layout.numColumns = 3;
        grp.setLayout(layout);

        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        // The group spans three columns and three rows of the page grid and fills the width.
        gridData.horizontalSpan = 3;
        gridData.verticalSpan = 3;
        grp.setLayoutData(gridData);

        String licenseText = null;

        // Sets only the first text shown; the first paint replaces it through
        // refreshInstalledStatus, which also checks that the license is valid.
        if (VoiceArtisanLicense.isLicenseInstalled()) {
            licenseText = LICENSE_INSTALLED;
        } else {
            licenseText = LICENSE_NOT_INSTALLED;
        }

        licenseLFE = new LabelFieldEditor("LicenseInstalledStatusFieldEditor",
            licenseText, grp);

        addField(licenseLFE);
        // Added after licenseLFE is assigned; the refresh also does nothing while the field is
        // still null.
        grp.addPaintListener(updateInstalledLFE);

    }

    /**
     * Verifies the new state and sets the error message appropriately. This
     * implementation is simply a pass-through to the parent classes method.
     * 
     * {@inheritDoc}.
     */
    protected void checkState() {
        super.checkState();

        if (!isValid()) {
            return;
        }

    }

    /**
     * Handles a property change. This implementation is simply a
     * pass-through to the parent classes method.
     * 
     * {@inheritDoc}.
     */
    public void propertyChange(PropertyChangeEvent event) {
        super.propertyChange(event);
    }

    /**
     * Creates the page contents and registers its help context.
     * 
     * {@inheritDoc}
     */
    protected Control createContents(Composite parent) {
        // The id names the help context shown when the user asks for help on this page. It is set
        // on the parent before the field editors are built.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,
            "com.callelor.voiceartisan.set_preferences");
        
        return super.createContents(parent);
    }

    /**
     * This method provides a hook for custom initialization by a subclass
     * whenever it is displayed in a workbench. It is called immediately before
     * createContents. Implementers are thus provided with an opportunity to
     * modify the preference page's default values.
     * 
     * {@inheritDoc} 
     */
    public void init(IWorkbench workbench) {
    }

    /**
     * The performOk method is called when the user presses 'ok' or 'apply' in
     * the preference dialog. Store changes to preferences in this method.
     * 
     * After the parent class stores the preferences, the Python path of every
     * voice application project is rebuilt.
     * 
     * {@inheritDoc}
     */
    public boolean performOk() {
        
        // Paths are rebuilt only after the parent stored the values. On false nothing is rebuilt,
        // and false is returned so the dialog stays open.
        boolean ok = super.performOk();

        if (ok) {
            List<IVoiceApplicationNature> vaNatures = VoiceApplicationNature.getAllVoiceApplicationNatures();
            
            for (IVoiceApplicationNature vaNature : vaNatures)
            {
                IProject project = vaNature.getProject();
                try
                {
                    // Projects without the PyDev nature give null and are skipped. A CoreException
                    // for one project is logged and the loop goes on with the rest.
                    IPythonNature pyNature = (IPythonNature)project.getNature("org.python.pydev.pythonNature");
                    
                    if (pyNature != null) {
                        pyNature.rebuildPath();
                    }
                }
                catch (CoreException e)
                {
                    VoiceArtisanLogger.logWarning("Unable to rebuild path for project: " + project);
                }
            }
        }
        
        return ok;
    }

    /**
     * Update the label editor of the licenseInstalledField.
     */
    private void refreshInstalledStatus() {
        if (licenseLFE != null) {
            try {
                if (VoiceArtisanLicense.isLicenseInstalled()) {
                    // An installed license is also checked against this plugin's version. A failed
                    // check lands in the catch and its message replaces the installed text.
                    VoiceArtisanLicense.checkForValidLicense(
                        VoiceArtisanPlugin.getVersionString(), false);
                    licenseLFE.setLabelText(LICENSE_INSTALLED);
                } else {
                    licenseLFE.setLabelText(LICENSE_NOT_INSTALLED);
                }
            } catch (Exception e) {
                // The message is padded like LICENSE_INSTALLED so it sits in the label the same
                // way.
                licenseLFE.setLabelText("\n  " + e.getLocalizedMessage() + "             \n");
            }
        }
    }

}
