package com.callelor.voiceartisan.ui.views.deviceview;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanPlugin;

import java.text.MessageFormat;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.PlatformUI;

/**
 * This class provides a Dialog that allows users to specify the listen and
 * command port numbers of the voice device view.
 */
public final class VoiceDeviceSettingsDialog extends Dialog {

    private static final int NUM_COLUMNS = 3;

    /**
     * Five digits allow any value up to 99999 to be typed. okPressed rejects anything above 65535,
     * the largest TCP port.
     */
    private static final int HIGHEST_PORT_NUMBER = 99999;

    private Spinner listenPortField;

    private Spinner commandPortField;

    /**
     * Simple constructor.
     * 
     * @param parentShell the parent shell.
     */
    protected VoiceDeviceSettingsDialog(Shell parentShell) {
        super(parentShell);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.VoiceDeviceView_labelSettings);
        newShell.setImage(VoiceArtisanPlugin.getImageDescriptor(
            "icons/full/view16/properties.gif").createImage()); //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        // Get stored listen and command port numbers
        int listenPort = this.getPreferenceStore().
            getInt("callelorVoiceDeviceViewListenPort"); //$NON-NLS-1$

        // Both ports are read before the widgets are built, so the spinners open showing the
        // stored values.
        int commandPort = this.getPreferenceStore().
            getInt("callelorVoiceDeviceViewCommandPort"); //$NON-NLS-1$

        // create parent composite
        Composite contents = (Composite) super.createDialogArea(parent);

        // Set help context for plugin.
        PlatformUI.getWorkbench().getHelpSystem()
            .setHelp(contents,
                "com.callelor.voiceartisan.voicedevice_settings_dialog"); //$NON-NLS-1$

        GridLayout contentsGridLayout = (GridLayout) contents.getLayout();
        contentsGridLayout.numColumns = NUM_COLUMNS;
        // These casts rely on Dialog.createDialogArea having set a GridLayout and GridData on the
        // composite.
        GridData contentsGridData = (GridData) contents.getLayoutData();
        contentsGridData.horizontalAlignment = SWT.FILL;
        contentsGridData.verticalAlignment = SWT.FILL;

        Label labelListenPort = new Label(contents, SWT.NONE);
        GridData listenPortLayoutData = new GridData();
        // Each label spans two of the three columns, and its spinner takes the last one.
        listenPortLayoutData.horizontalSpan = NUM_COLUMNS - 1;
        labelListenPort.setLayoutData(listenPortLayoutData);
        labelListenPort.setText(Messages.VoiceDeviceView_labelListPort);

        listenPortField = new Spinner(contents, SWT.BORDER);
        listenPortField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Arguments are selection, minimum, maximum, decimal digits, increment and page increment:
        // no decimals, step 1, page step 10.
        listenPortField.setValues(listenPort, 0, HIGHEST_PORT_NUMBER, 0, 1, 10);
        // Five characters match the five digits of HIGHEST_PORT_NUMBER.
        listenPortField.setTextLimit(5);

        Label labelCommandPort = new Label(contents, SWT.NONE);
        GridData commandPortLayoutData = new GridData();
        commandPortLayoutData.horizontalSpan = NUM_COLUMNS - 1;
        labelCommandPort.setLayoutData(commandPortLayoutData);
        labelCommandPort.setText(Messages.VoiceDeviceView_labelCommandPort);

        commandPortField = new Spinner(contents, SWT.BORDER);
        commandPortField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        commandPortField.setValues(commandPort, 0, HIGHEST_PORT_NUMBER, 0, 1, 10);
        commandPortField.setTextLimit(5);

        return contents;

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void okPressed() {
        // Get values from text fields
        String error = null;
        // The checks run in order, and only the first failure is reported. portValue maps
        // non-numeric text to Integer.MAX_VALUE, so such text also fails here.
        if (portValue(listenPortField) > 65535)
        {
            error = MessageFormat.format(
                Messages.SettingsDialog_portNumberError,
                Messages.VoiceDeviceView_labelListPort);
        } else if (portValue(commandPortField) > 65535) {
            error = MessageFormat.format(
                Messages.SettingsDialog_portNumberError,
                Messages.VoiceDeviceView_labelCommandPort);
        } else if (listenPortField.getText().equals(
            commandPortField.getText())) {
            error = MessageFormat.format(
                Messages.SettingsDialog_portNumbersMustNotEqual,
                Messages.VoiceDeviceView_labelListPort,
                Messages.VoiceDeviceView_labelCommandPort);
        }

        // super.okPressed() is not called on error, so the dialog stays open for correction.
        if (error != null) {
            VoiceArtisanPlugin.getDefault().reportError(
                Messages.SettingsDialog_errorDialogTitle, error, null);
        } else {
            try {
                // Set the preference values in the data store to the data
                // entered
                if (listenPortField != null) {
                    // The spinner text is stored as a string, and the view reads it back with
                    // getInt.
                    this.getPreferenceStore().setValue(
                        "callelorVoiceDeviceViewListenPort", //$NON-NLS-1$
                        listenPortField.getText());
                }

                if (commandPortField != null) {
                    this.getPreferenceStore().setValue(
                        "callelorVoiceDeviceViewCommandPort", //$NON-NLS-1$
                        commandPortField.getText());
                }

                // The dialog closes only after both values have been stored.
                super.okPressed();
            } catch (NumberFormatException e) {
                // The port fields are spinners, so they only hold integers.

            }

        }

    }

    /**
     * Parses the port number shown in the given spinner.
     * 
     * @param field the spinner to read.
     * @return the port number, or Integer.MAX_VALUE if the text is not a number.
     */
    public static int portValue(Spinner field) {
        try {
            // Returning MAX_VALUE makes callers treat unparseable text as out of range instead of
            // throwing.
            return Integer.parseInt(field.getText());
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Get the preference store (ever "settings" dialog needs to access the
     * store to initialize the text field's default value and then again when
     * the user presses OK to store the new value).
     * 
     * @return the preference store, obtained from the
     *         <code>VoiceArtisanPlugin.getDefault()</code>.
     */
    public IPreferenceStore getPreferenceStore() {
        // Reads and writes go to the plugin-wide store, so the view sees saved ports the next time
        // it reads them.
        return VoiceArtisanPlugin.getDefault().getPreferenceStore();
    }
}
