/*
 * Shows a dialog that reads the LUT and ODR port numbers, a one-character byte value and three
 * flags from the plug-in preference store, lays them out in a three-column grid, and writes them
 * back when OK passes validation. createDialogArea loads the preferences into fields and builds
 * the widgets. The check boxes copy each toggle into the boolean fields through their setters,
 * while the spinners and the text field are read directly in okPressed. okPressed rejects ports
 * above 65535 or equal LUT and ODR ports by reporting an error and leaving the dialog open;
 * otherwise it saves every value and closes.
 */
package com.callelor.voiceartisan.ui.views.odrlutview;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.ui.views.deviceview.VoiceDeviceSettingsDialog;

import java.text.MessageFormat;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog for editing the LUT/ODR view settings.
 * 
 */
public final class SettingsDialog extends Dialog {

    /**
     * Holds the total number of columns.
     */
    private static final int NUM_COLUMNS = 3;
    
    /**
     * Max acceptable port value.
     */
    private static final int HIGHEST_PORT_NUMBER = 99999;
    
    /**
     * Spinner for the LUT port, built in createDialogArea; okPressed stores its text as the LUT
     * port preference.
     */
    private Spinner lutPortField;
    
    private Spinner odrPortField;
    
    /**
     * One-character text field; okPressed saves its current text, not the byteValue field.
     */
    private Text byteValueField;
    
    /**
     * The "Y" default only lasts until createDialogArea overwrites it with the stored preference.
     */
    private String byteValue = "Y";   //$NON-NLS-1$
    
    /**
     * Mirrors the confirmation check box: loaded from preferences when the area is built, updated
     * by the box's listener, saved in okPressed.
     */
    private boolean confirmationByte;
    
    private boolean matchMode;
    
    private boolean showResponses;
    
    /**
     * Whether responses are shown.
     * @return showResponses
     */
    public boolean isShowResponses() {
        return showResponses;
    }

    /**
     * Sets whether responses are shown.
     * @param showResponses are showResponses
     */
    public void setShowResponses(boolean showResponses) {
        this.showResponses = showResponses;
    }

    /**
     * Whether match mode is enabled.
     * @return matchMode
     */
    public boolean isMatchMode() {
        return matchMode;
    }

    /**
     * Sets whether match mode is enabled.
     * @param matchMode are matchMode
     */
    public void setMatchMode(boolean matchMode) {
        this.matchMode = matchMode;
    }

    /**
     * Requires a user confirmation for each LUT request.
     * @return confirmationByte
     */
    public boolean isConfirmationByte() {
        return confirmationByte;
    }

    /**
     * Requires a user confirmation for each LUT request.
     * @param confirmationByte require confirmation
     */
    public void setConfirmationByte(boolean confirmationByte) {
        // Called by the check box listener on each toggle, so the field always matches the box
        // when OK is pressed.
        this.confirmationByte = confirmationByte;
    }


    /**
     * Constructs a new settings dialog.
     * @param parentShell - the shell which will be the parent of the new instance
     */
    protected SettingsDialog(Shell parentShell) {
        // The constructor is protected and the class is final, so only code in this package can
        // create the dialog.
        super(parentShell);
    }
    
    /**
     * Configures the shell of the dialog box.
     * 
     * @param shell
     *            The shell of the dialog box.
     */
    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(Messages.VoiceLUTODRView_labelSettings);
        // The icon is looked up by its path inside the plug-in and turned into an Image for the
        // title bar.
        shell.setImage(VoiceArtisanPlugin.getImageDescriptor("icons/full/view16/properties.gif").createImage());  //$NON-NLS-1$
    }


    /**
     * Creates the dialog area.
     * 
     * @param parent
     *            the Composite parent
     * @return Control the contents
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        
        // Preferences are read before any widget exists, so each control opens showing the stored
        // value; with no stored value or default, getInt returns 0 and getBoolean returns false.
        int odrPort = getPreferenceStore().getInt("callelorVoiceLUTODRViewODRPort"); //$NON-NLS-1$
        int lutPort = getPreferenceStore().getInt("callelorVoiceLUTODRViewLUTPort"); //$NON-NLS-1$
        byteValue = getPreferenceStore().getString("callelorVoiceLUTODRViewByteValue"); //$NON-NLS-1$
        confirmationByte = getPreferenceStore().getBoolean("callelorVoiceLUTODRViewConfirmationByte"); //$NON-NLS-1$
        matchMode = getPreferenceStore().getBoolean("callelorVoiceLUTODRViewMatchMode"); //$NON-NLS-1$
        showResponses = getPreferenceStore().getBoolean("callelorVoiceLUTODRViewShowResponses"); //$NON-NLS-1$
 
        // JFace's base dialog area is a Composite with a GridLayout and GridData, which is what
        // makes the two casts below valid.
        Composite contents = (Composite) super.createDialogArea(parent);

        // Set the help context for the dialog
        PlatformUI
                .getWorkbench()
                .getHelpSystem()
                .setHelp(
                        contents,
                        "com.callelor.voiceartisan.settings_dialog"); //$NON-NLS-1$

        // Labels span two columns, the input control takes the third
        GridLayout contentsGridLayout = (GridLayout) contents.getLayout();
        contentsGridLayout.numColumns = NUM_COLUMNS;

        GridData contentsGridData = (GridData) contents.getLayoutData();
        contentsGridData.horizontalAlignment = GridData.FILL;
        contentsGridData.verticalAlignment = GridData.FILL;

        // Create the UI components
        // ----------------------------------
        Label labelLutPort = new Label(contents, SWT.NONE);
        
        GridData gd = new GridData();
        // Span 3 - 1 = 2 leaves exactly one column for the control, so each label and its control
        // fill one row; the same pattern is repeated for every setting below.
        gd.horizontalSpan = NUM_COLUMNS - 1;
        labelLutPort.setLayoutData(gd);
        
        labelLutPort.setText(Messages.VoiceLUTODRView_lutPort);

        // Create the Port spinner
        lutPortField = new Spinner(contents, SWT.BORDER);
        lutPortField.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
        // Arguments are selection, minimum, maximum, digits, increment and page increment: it
        // starts at the stored port, allows 0 to 99999, has no decimals, and steps by 1 or by 10
        // per page.
        lutPortField.setValues(lutPort, 0, HIGHEST_PORT_NUMBER, 0, 1, 10);
        // Five characters is enough for the widest allowed value, 99999.
        lutPortField.setTextLimit(5);
        
        Label labelOdrPort = new Label(contents, SWT.NONE);
        
        GridData gd1 = new GridData();
        gd1.horizontalSpan = NUM_COLUMNS - 1;
        labelOdrPort.setLayoutData(gd1);
        
        labelOdrPort.setText(Messages.VoiceLUTODRView_odrPort);
 
        // Create the Port spinner
        odrPortField = new Spinner(contents, SWT.BORDER);
        odrPortField.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
        odrPortField.setValues(odrPort, 0, HIGHEST_PORT_NUMBER, 0, 1, 10);
        odrPortField.setTextLimit(5);
        
        
        Label confiramtionByteLabel = new Label(contents, SWT.NONE);
        
        GridData gd2 = new GridData();
        gd2.horizontalSpan = NUM_COLUMNS - 1;
        confiramtionByteLabel.setLayoutData(gd2);
        
        confiramtionByteLabel.setText(Messages.VoiceLUTODRView_confirmationByte);
        
        // Respond with byte
        final Button button = new Button(contents, SWT.CHECK);
        // Starts from the preference loaded above; the listener keeps confirmationByte in step
        // with the box.
        button.setSelection(isConfirmationByte());
        button.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (button.getSelection()) {
                    setConfirmationByte(true);
                } else {
                    setConfirmationByte(false);
                }
            }
        });
        
        
        Label enterByteValue = new Label(contents, SWT.NONE);

        GridData gd3 = new GridData();
        gd3.horizontalSpan = NUM_COLUMNS - 1;
        enterByteValue.setLayoutData(gd3);
        
        enterByteValue.setText(Messages.VoiceLUTODRView_byteValue);

        
        byteValueField = new Text(contents, SWT.BORDER);
        byteValueField.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
        // Gives the text field the dialog font, so it matches the other controls.
        this.applyDialogFont(this.byteValueField);
        byteValueField.setText(byteValue);
        // Typing is limited to one character, matching the single byte value this setting holds.
        byteValueField.setTextLimit(1);
        
        
        
        Label matchModeLabel = new Label(contents, SWT.NONE);
        
        GridData gdMacthMode = new GridData();
        gdMacthMode.horizontalSpan = NUM_COLUMNS - 1;
        matchModeLabel.setLayoutData(gdMacthMode);
        
        matchModeLabel.setText(Messages.VoiceLUTODRView_macthMode);
        
        // Match mode
        final Button matchModeButton = new Button(contents, SWT.CHECK);
        // Same pattern as the confirmation box: the initial state comes from preferences, and
        // later toggles go through setMatchMode.
        matchModeButton.setSelection(isMatchMode());
        matchModeButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (matchModeButton.getSelection()) {
                    setMatchMode(true);
                } else {
                    setMatchMode(false);
                }
            }
        });
        
        Label showResponsesLabel = new Label(contents, SWT.NONE);
        
        GridData gdShowResponses = new GridData();
        gdShowResponses.horizontalSpan = NUM_COLUMNS - 1;
        showResponsesLabel.setLayoutData(gdShowResponses);
        
        showResponsesLabel.setText(Messages.VoiceLUTODRView_showResponses);
        
        // Show responses
        final Button showResponsesButton = new Button(contents, SWT.CHECK);
        // Initial state comes from preferences; the listener keeps showResponses in step for
        // okPressed to save.
        showResponsesButton.setSelection(isShowResponses());
        showResponsesButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (showResponsesButton.getSelection()) {
                    setShowResponses(true);
                } else {
                    setShowResponses(false);
                }
            }
        });
        
        return contents;
    }

    /**
     * Validates the UI's values, stores them in the preference store and closes the
     * dialog.
     * 
     */
    @Override
    protected void okPressed() {

        // Various validity checks
        String error = null;

        // The checks run in order and only the first failure is reported; for example, a LUT value
        // of 70000 gives the LUT error even when the ODR value is also too high.
        if (VoiceDeviceSettingsDialog.portValue(lutPortField) > 65535) {
            error = MessageFormat.format(
                    Messages.SettingsDialog_portNumberError, "LUT"); //$NON-NLS-1$
        } else if (VoiceDeviceSettingsDialog.portValue(odrPortField) > 65535) {
            error = MessageFormat.format(
                    Messages.SettingsDialog_portNumberError, "ODR"); //$NON-NLS-1$
        } else if (lutPortField.getText().equals(odrPortField.getText())) {
            error = MessageFormat
                    .format(
                            Messages.ManagePortsDialog_portNumbersMustNotEqual,
                            "LUT", //$NON-NLS-1$
                            "ODR"); //$NON-NLS-1$
        }
        
        // Returning here skips both saving and super.okPressed, so the dialog stays open with the
        // user's entries still in place.
        if (error != null) {
            VoiceArtisanPlugin.getDefault().reportError(
                    Messages.SettingsDialog_errorDialogTitle, error, null);
            return;
        }
        
        try {
            if (lutPortField != null) {
                // The port is saved as the spinner's text string; createDialogArea reads it back
                // with getInt, so it has to stay numeric text.
                getPreferenceStore().setValue("callelorVoiceLUTODRViewLUTPort", lutPortField.getText()); //$NON-NLS-1$
            }
            
            if (odrPortField != null) {
                getPreferenceStore().setValue("callelorVoiceLUTODRViewODRPort", odrPortField.getText()); //$NON-NLS-1$
            }
            
            getPreferenceStore().setValue("callelorVoiceLUTODRViewConfirmationByte", confirmationByte); //$NON-NLS-1$
            // The byte value is taken from the field at OK time; an empty field stores an empty
            // string.
            getPreferenceStore().setValue("callelorVoiceLUTODRViewByteValue", byteValueField.getText()); //$NON-NLS-1$
            getPreferenceStore().setValue("callelorVoiceLUTODRViewMatchMode", matchMode); //$NON-NLS-1$


            // Each value is written with setValue on the plug-in store; super.okPressed then
            // closes the dialog with the OK return code.
            getPreferenceStore().setValue("callelorVoiceLUTODRViewShowResponses", showResponses); //$NON-NLS-1$

            // call the super
            super.okPressed();
        } catch (NumberFormatException e) {
//          Ignore this
        }
    }
    
    /**
     * Retrieves the plug-in's preference store.
     * 
     * @return The preference store.
     */
    public IPreferenceStore getPreferenceStore() {
        // Every read and write in the dialog goes through this method, which asks the plug-in
        // singleton for its store on each call.
        return VoiceArtisanPlugin.getDefault().getPreferenceStore(); 
    }
}
