package com.callelor.voiceartisan.ui.views.voiceconsoleview;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.util.StringUtil;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Renders a dialog that captures VoiceConsoleReference object data from the
 * user. If the dialog is completed by pressing the OK button, the instance
 * held by the dialog can be retrieved via the <code>getResult()</code> method.
 *
 */
public class VoiceConsoleDialog extends TitleAreaDialog implements KeyListener {
    
    private static final String DIALOG_TITLE = Messages.VoiceConsoleDialog_title;
    /**
     * Fallback site ID. It is shown for a new entry and stored by okPressed when the box is left
     * blank.
     */
    private static final long DEFAULT_SITE_ID = -1L;
    private static final String DEFAULT_AUTH_NAME = "admin";
    private static final String DEFAULT_PASSWORD = "admin";
    private static final String DEFAULT_URL = "http://localhost:8080/VoiceConsole";
    
    private Text name;
    private Text url;
    private Text authName;
    private Text password;
    private Text siteId;
    
    private VoiceConsoleStore dataStore;
    
    // Set only if this dialog is editing an existing instance.
    private VoiceConsoleReference editing = null;
    
    /**
     * Stays null until okPressed runs, so getResult reports null for a cancelled dialog.
     */
    private VoiceConsoleReference result = null;
    
    /**
     * Construct the dialog
     * 
     * @param parentShell The parent shell for this dialog.
     * @param store The data store to use.
     */
    public VoiceConsoleDialog(Shell parentShell, VoiceConsoleStore store) {
        super(parentShell);
        this.dataStore = store;
    }
    
    /**
     * Construct the dialog specifying an object to edit rather than creating
     * a new object
     * 
     * @param parentShell The parent shell for this dialog.
     * @param store The data store to use.
     * @param editingThis The object to edit.
     */
    public VoiceConsoleDialog(Shell parentShell, VoiceConsoleStore store, 
                              VoiceConsoleReference editingThis) {
        this(parentShell, store);
        this.editing = editingThis;
    }
    
    /**
     * 
     * @return Retrieve the object the dialog created or null if
     * the dialog was cancelled.
     */
    public VoiceConsoleReference getResult() {
        return this.result;
    }
    
    /**
     * Create the dialog area.  Build the body of the dialog according to the
     * specifications.
     * {@inheritDoc}
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        setTitleImage(null);
        setMessage(Messages.VoiceConsoleDialog_prompt);
        setTitle(DIALOG_TITLE);
        getShell().setText(DIALOG_TITLE);
        Composite area = (Composite) super.createDialogArea(parent);
        Composite container = new Composite(area, SWT.NONE);
        container.setLayout(new GridLayout(2, false));
        GridData gridData = new GridData(GridData.FILL_BOTH);
        // Fixed height hint for the five label and box rows. The outer size comes from
        // getInitialSize.
        gridData.heightHint = 140;
        container.setLayoutData(gridData);
               
        // Name
        addLabel(container, Messages.VoiceConsoleDialog_name + "*");

        name = addTextBox(container);
        // The name has no default. A new entry starts blank, and validate reports it as required
        // on the first key release.
        if (editing != null && editing.getName() != null) {
            name.setText(editing.getName());
        }
        
        
        // BaseURL
        addLabel(container, Messages.VoiceConsoleDialog_baseURL + "*");
        
        // The defaults also fill any field that the edited instance left null.
        url = addTextBox(container);
        if (editing != null && editing.getUrl() != null) {
            url.setText(editing.getUrl());
        } else {
            url.setText(DEFAULT_URL);
        }
        
        // Login name
        addLabel(container, Messages.VoiceConsoleDialog_loginName + "*");
        
        authName = addTextBox(container);
        if (editing != null && editing.getAuthName() != null) {
            authName.setText(editing.getAuthName());
        } else {
            authName.setText(DEFAULT_AUTH_NAME);
        }
        
        // Password
        addLabel(container, Messages.VoiceConsoleDialog_password + "*");
        
        password = addTextBox(container);
        // Masks the password on screen only. getText still returns the plain value.
        password.setEchoChar('*');
        if (editing != null && editing.getPassword() != null) {
            password.setText(editing.getPassword());
        } else {
            password.setText(DEFAULT_PASSWORD); 
        }
        
        // Site ID
        addLabel(container, Messages.VoiceConsoleDialog_siteId + "*");
        
        siteId = addTextBox(container);
        if (editing != null && editing.getSiteId() != null) {
            siteId.setText(editing.getSiteId().toString());
        } else {
            siteId.setText(Long.toString(DEFAULT_SITE_ID)); 
        }
        
        return area;
    }

    
    private Text addTextBox(Composite container) {
        Text text = new Text(container, SWT.BORDER);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 
                                        1));
        // Every box reports key releases to this dialog, and that is the only path that runs
        // validate.
        text.addKeyListener(this);
        return text;
    }
    
    private void addLabel(Composite container, String text) {
        Label label = new Label(container, SWT.NONE);
        label.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 
                                        1));
        label.setText(text);
    }
    
    /**
     * Create the OK & Cancel buttons.  Set OK button as default. 
     * {@inheritDoc}
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Create OK and Cancel buttons
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, 
                     true);
        // OK starts disabled and only validate enables it. Even fully pre-filled values need one
        // key release in a box before OK can be pressed.
        getButton(IDialogConstants.OK_ID).setEnabled(false);
        createButton(parent, IDialogConstants.CANCEL_ID, 
                     IDialogConstants.CANCEL_LABEL, false);
    }
    
    /**
     * 
     * {@inheritDoc}
     */
    @Override
    protected Point getInitialSize() {
        // Initial width and height in pixels: 450 by 300.
        return new Point(450, 300);
    }
    
    /**
     * Build the results and return them from the dialog when the user presses
     * the OK button.
     * {@inheritDoc}
     */
    @Override
    protected void okPressed() {
        // A new instance is built even when editing. The instance passed to the constructor is
        // never modified here.
        this.result = new VoiceConsoleReference();
        this.result.setName(this.name.getText());
        this.result.setUrl(this.url.getText());
        // validate keeps OK disabled while this box is blank, so the default is only a fallback.
        if (StringUtil.isNullOrBlank(this.authName.getText())) {
            this.result.setAuthName(DEFAULT_AUTH_NAME);
        } else {
            this.result.setAuthName(this.authName.getText());
        }
        
        // Set effective default password, but don't change what user typed in.
        if (StringUtil.isNullOrBlank(this.password.getText())) {
            this.result.setPassword(DEFAULT_PASSWORD);
        } else {
            this.result.setPassword(this.password.getText());
        }
        
        // Set effective default site ID, but don't change what user typed in.
        if (StringUtil.isNullOrBlank(this.siteId.getText())) {
            this.result.setSiteId(DEFAULT_SITE_ID);
        } else {
            // Long.valueOf throws NumberFormatException for text that is not a whole number or is
            // outside the long range. validate runs the same parse and keeps OK disabled in that
            // case.
            this.result.setSiteId(Long.valueOf(this.siteId.getText()));
        }
        
        // Must run last. The superclass closes the dialog, and after that the text widgets are
        // disposed and can no longer be read.
        super.okPressed();
    }

    /**
     * Validate whenever a key is released in one of the dialog text boxes. If
     * there's an issue, set the error message in the dialog & disable the
     * "OK" button. If validation passes, clear any error message & enable
     * the OK button.
     * 
     * @param e
     *            The key event.
     */
    private void validate(KeyEvent e) {
        
        // Checks run in a fixed order and stop at the first failure, so only one error shows at a
        // time: name, duplicate name, URL, login, password, site ID, then URL syntax.
        boolean error = false;
        
        String currentName = this.name.getText();
        // While editing, keeping the original name is allowed even though the store already holds
        // it. Any other name must not be in the store yet. Names match by exact, case-sensitive
        // equals.
        if (StringUtil.isNullOrBlank(currentName)) {
            setErrorMessage(Messages.VoiceConsoleDialog_nameRequired);
            error = true;
        } else if ((this.editing != null && this.editing.getName().equals(currentName)) 
                   || !this.dataStore.referenceExists(currentName)) {
            // If we're editing or the name added isn't a duplicate...
            if (StringUtil.isNullOrBlank(this.url.getText())) {
                setErrorMessage(Messages.VoiceConsoleDialog_baseURLRrequired);
                error = true;
            } else if (StringUtil.isNullOrBlank(this.authName.getText())) {
                setErrorMessage(Messages.VoiceConsoleDialog_loginNameRequired);
                error = true;
            } else if (StringUtil.isNullOrBlank(this.password.getText())) {
                setErrorMessage(Messages.VoiceConsoleDialog_passwordRequired);
                error = true;
            } else if (StringUtil.isNullOrBlank(this.siteId.getText())) {
                setErrorMessage(Messages.VoiceConsoleDialog_siteIdRequired);
                error = true;
            } else {
                try {
                    // Parsed only as a test, and the value is discarded. Text such as "12a" or
                    // "99999999999999999999" fails here.
                    Long.valueOf(this.siteId.getText());
                } catch (NumberFormatException nfe) {
                    setErrorMessage(Messages.VoiceConsoleDialog_siteIdInvalid);
                    error = true;
                }
            }
        } else {
            setErrorMessage(Messages.VoiceConsoleDialog_nameAlreadyExists);
            error = true;
        }
        
        if (!error) {
            // Still ok.  Check the URL for validity.
            try {
                // java.net.URL rejects text without a known protocol, such as "localhost:8080".
                // The address is only parsed, not contacted.
                new URL(this.url.getText());
            } catch (MalformedURLException mue) {
                setErrorMessage(Messages.VoiceConsoleDialog_baseURLInvalid);
                error = true;
            }
        }
        
        if (!error) {
            setErrorMessage(null);
            // Clears the prompt set in createDialogArea as well as any earlier error.
            setMessage(null);
            
            // Enable OK
            getButton(IDialogConstants.OK_ID).setEnabled(true);
        } else {
            // Disable OK
            getButton(IDialogConstants.OK_ID).setEnabled(false);
        }        
    }
    
    /**
     * Required by KeyListener interface, but unused.
     * {@inheritDoc}
     */
    public void keyPressed(KeyEvent e) {
        // Intentionally blank
    }

    /**
     * Validate whenever a key is released in one of the dialog text boxes.
     * {@inheritDoc}
     */
    public void keyReleased(KeyEvent e) {
        // The event itself is not used. Every release re-checks all fields.
        this.validate(e);
    }
    
}
