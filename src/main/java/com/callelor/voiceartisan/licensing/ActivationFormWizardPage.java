/*
 * Collects a user's details in a JFace wizard page, checks them as they are typed, and on exit
 * turns them into a licence activation. updateMessages checks the required fields and the email
 * pattern and shows the first problem in the page's message area. onExit builds an IdeUser and
 * passes it to activateLicense, which has callCallelor POST for a ticket path, PUT the form data
 * to that path, and register the returned update-site path with both p2 repository managers. Only
 * when callCallelor returns true does activateLicense write the current activation key to the
 * activation file. The outcome flag and message are stored in the LicenseAndActivationWizard, and
 * every method that reads a text field needs createControl to have run first.
 */
package com.callelor.voiceartisan.licensing;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanLogger;
import com.callelor.voiceartisan.VoiceArtisanPlugin;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.core.MediaType;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.equinox.p2.repository.IRepositoryManager;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepositoryManager;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * This class is a wizard page that collects information about the user. On
 * exit, this class takes the supplied data and sends it via REST to the
 * activation server, then registers the returned p2 update site and writes
 * the activation file.
 * 
 */
public class ActivationFormWizardPage extends WizardPage {
    /**
     * Error text that updateMessages shows while any of the four required fields is empty.
     */
    public static final String FILL_IN_REQUIRED_FIELDS = Messages.ActivationFormWizardPage_fillInFieldsPrompt;

    /**
     * Label texts for the required fields; createControl appends " *" to each one to mark it as
     * required.
     */
    public static final String EMAIL_ADDRESS = Messages.ActivationFormWizardPage_emailAddress;

    public static final String JOB_TITLE = Messages.ActivationFormWizardPage_jobTitle;

    public static final String LAST_NAME = Messages.ActivationFormWizardPage_lastName;

    public static final String FIRST_NAME = Messages.ActivationFormWizardPage_firstName;

    /**
     * Prefix of every request URL: the ticket path, the ticket returned by the server and the
     * update-site path are each appended to it. updateRepositoryManager also uses it as the prefix
     * that identifies older copies of the update site.
     */
    private static final String ACTIVATION_SERVER_BASE_URL = "http://license-service.example";

    /**
     * Both the name and the nickname given to the repository that is added. Any repository with
     * this name under the base URL, at a different location, is removed.
     */
    private static final String UPDATE_SITE_NAME = "Callelor Voice Update Site";

    /**
     * Both the ticket POST and the activation PUT declare a form-encoded body.
     */
    private static final MediaType WEB_RESOURCE_TYPE = MediaType.APPLICATION_FORM_URLENCODED_TYPE;

    /**
     * Pre-increment rule: retryCount goes 1..6 on consecutive 5xx replies, and the sixth (6 > 5)
     * ends that stage, so the server is asked six times in all.
     */
    private static final int MAX_RETRIES = 5;

    /**
     * Only exactly 200 counts as success. Any other code below 400 matches none of the loop
     * branches, so the request is sent again without touching the retry counter.
     */
    private static final int GOOD_RESPONSE = 200;

    /**
     * Sent only with the activation PUT, not with the ticket POST.
     */
    private static final String CHARSET_HEADER = "ACCEPT-CHARSET";

    private static final String CHARSET_UTF_8 = "charset=UTF-8";

    /**
     * The first four fields are the required ones, checked by areAllRequiredInputsFilledIn.
     */
    private Text textFirstName;

    private Text textLastName;

    private Text textJobTitle;

    private Text textEmailAddress;

    /**
     * Optional numeric fields, limited to two characters, which makeIdeUser parses with
     * Integer.valueOf.
     */
    private Text textExperienceInCurrentRole;

    private Text textObjectOrientedLanguages;

    private Text textTimeUsingTaskBuilder;

    private Text textExperienceInSimilarRole;

    /**
     * Last validation results, recomputed on each updateMessages call; null means no error of that
     * kind.
     */
    private IStatus emailStatus = null;

    private IStatus requiredFieldStatus = null;

    /**
     * Constructor to initialize a new instance of the
     * ActivationFormWizardPage() class.
     */
    public ActivationFormWizardPage() {
        super("wizardPage");
        setTitle(Messages.ActivationFormWizardPage_title);
        setDescription(Messages.ActivationFormWizardPage_pageDescription);
    }

    /**
     * Updates the page's status message from the current entries and
     * refreshes the wizard buttons. The message is either blank or an error
     * message.
     */
    public void updateMessages() {

        // An OK status with an empty message; applyToStatusLine turns the empty text into null,
        // which clears the message area.
        IStatus status = new Status(IStatus.OK, "com.callelor.voiceartisan",
            IStatus.OK, "", null);

        // An empty address fails the pattern too, so an empty field sets both statuses. The
        // required-field status wins below.
        if (!isValidEmailAddress(textEmailAddress.getText())) {
            emailStatus = new Status(IStatus.ERROR,
                "com.callelor.voiceartisan", IStatus.OK,
                Messages.ActivationFormWizardPage_invalidEmailAddress, null);
        }
        else {
            emailStatus = null;
        }

        if (!areAllRequiredInputsFilledIn()) {
            requiredFieldStatus = new Status(IStatus.ERROR,
                "com.callelor.voiceartisan", IStatus.OK, FILL_IN_REQUIRED_FIELDS, null);
        }
        else {
            requiredFieldStatus = null;
        }

        // Only one message is shown at a time, in this order: required fields first, then email,
        // then the cleared OK state.
        if (requiredFieldStatus != null) {
            applyToStatusLine(requiredFieldStatus);
        }
        else if (emailStatus != null) {
            applyToStatusLine(emailStatus);
        }
        else {
            applyToStatusLine(status);
        }

        // Needs the page to be attached to a wizard that has a container.
        getWizard().getContainer().updateButtons();
    }

    /**
     * This method instantiates the bean and populates it with the string data
     * from the wizard page.
     * 
     * @return the bean that contains the IDE user data.
     */
    public IdeUser makeIdeUser() {
        // Reads every field directly from the widgets, so it only works after createControl.
        IdeUser ideUser = new IdeUser();

        ideUser.setEmailAddress(textEmailAddress.getText());
        ideUser.setFirstName(textFirstName.getText());
        ideUser.setLastName(textLastName.getText());
        ideUser.setJobTitle(textJobTitle.getText());
        ideUser.setObjectOrientedLanguages(textObjectOrientedLanguages.getText());

        // An empty numeric field leaves that bean property unset. A non-empty one must parse as an
        // int: "12" gives 12, while "1a" throws NumberFormatException.
        if (!textTimeUsingTaskBuilder.getText().isEmpty()) {
            ideUser.setTimeUsingTaskBuilder(Integer.valueOf(textTimeUsingTaskBuilder
                .getText()));
        }

        if (!textExperienceInCurrentRole.getText().isEmpty()) {
            ideUser.setYearsOfExperienceInCurrentRole(Integer.valueOf(textExperienceInCurrentRole
                .getText()));
        }

        if (!textExperienceInSimilarRole.getText().isEmpty()) {
            ideUser.setYearsOfExperienceInSimilarRole(Integer.valueOf(textExperienceInSimilarRole
                .getText()));
        }

        return ideUser;
    }

    /**
     * Performs the activation and stores its result in the wizard.
     */
    public void onExit() {
        String resultMessage = "";

        makeIdeUser();

        try {
            // Reaching the success lines only requires that no exception was thrown. A
            // CoreException from the ticket stage of callCallelor lands in the catch below.
            activateLicense(makeIdeUser());
            // activation was successful, post success message at the exit
            // button.

            resultMessage = Messages.ActivationFormWizardPage_successMessage;
            ((LicenseAndActivationWizard) getWizard())
                .setActivationWasSuccessful(true);

        }
        catch (Exception error) {
            // Failure path: logs the error, shows it in a dialog through the plugin and clears the
            // success flag.
            resultMessage = Messages.ActivationFormWizardPage_failureMessage;
            VoiceArtisanLogger.logError(resultMessage, error);
            VoiceArtisanPlugin
                .getDefault()
                .reportError(
                             Messages.ActivationFormWizardPage_failureTitle,
                             resultMessage,
                             error);
            ((LicenseAndActivationWizard) getWizard())
                .setActivationWasSuccessful(false);
        }
        // set the result of the activation (message), so that
        // it can be presented in the last page of the wizard.
        ((LicenseAndActivationWizard) getWizard())
            .setResultOfActivation(resultMessage);
    }

    /**
     * 
     * @return boolean whether or not all required fields have been filled in.
     */
    public boolean areAllRequiredInputsFilledIn() {
        // isEmpty does not trim, so an entry of a single space counts as filled in.
        if (textFirstName.getText().isEmpty() || textLastName.getText().isEmpty()
            || textJobTitle.getText().isEmpty() || textEmailAddress.getText().isEmpty())
        {
            return false;
        }

        return true;
    }

    /**
     * @return true if the entered email address is valid.
     */
    public boolean isTheEmailEntryValid() {
        // Runs the same check as updateMessages but changes no status.
        return isValidEmailAddress(textEmailAddress.getText());
    }

    /**
     * The next page can always be flipped to.
     * 
     * @return boolean whether or not the next page can be flipped to.
     */
    public boolean canFlipToNextPage() {
        // Overrides the WizardPage default, so Next stays enabled whatever errors updateMessages
        // has shown.
        return true;
    }

    /**
     * Creates the labels and text controls of the form and adds them to the
     * page. This has a lot of configuration code.
     * 
     * @param parent the widget that hosts the control.
     */
    @Override
    public void createControl(Composite parent) {
        // Rows are placed with FormLayout, and each label attaches below the label of the row
        // above, so inserting a row means re-pointing the attachments of the next row.
        final Composite container = new Composite(parent, SWT.NULL);
        final FormLayout formLayout = new FormLayout();
        container.setLayout(formLayout);
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        FormData fd = new FormData();

        // The intro text spans from 5% to 90% of the container's width and wraps inside that
        // width.
        final Label lblPleaseFillOut = new Label(container, SWT.WRAP);
        fd.top = new FormAttachment(5, 0);
        fd.left = new FormAttachment(5, 0);
        fd.right = new FormAttachment(90, 0);
        lblPleaseFillOut.setLayoutData(fd);
        lblPleaseFillOut.setText(Messages.ActivationFormWizardPage_provideInfoPrompt);

        // Start of first name

        final Label lblFirstName = new Label(container, SWT.LEFT);
        // The first label ends at 28% of the width. The other required-field labels copy its left
        // and right edges, so all four line up in one column.
        lblFirstName.setText(FIRST_NAME + " *");
        fd = new FormData();
        fd.top = new FormAttachment(lblPleaseFillOut, 25, SWT.BOTTOM);
        fd.left = new FormAttachment(lblPleaseFillOut, 0, SWT.LEFT);
        fd.right = new FormAttachment(28, 0);
        lblFirstName.setLayoutData(fd);

        textFirstName = new Text(container, SWT.BORDER);
        fd = new FormData();
        fd.top = new FormAttachment(lblFirstName, 0, SWT.TOP);
        // Each text box starts 10 pixels right of its label. Later boxes copy this box's right
        // edge at 90%.
        fd.left = new FormAttachment(lblFirstName, 10);
        fd.right = new FormAttachment(90, 0);
        textFirstName.setLayoutData(fd);
        // Required text entries are capped at 65 characters.
        textFirstName.setTextLimit(65);

        // Start of Last name

        final Label lblLastName = new Label(container, SWT.LEFT);
        lblLastName.setText(LAST_NAME + " *");
        fd = new FormData();
        fd.top = new FormAttachment(lblFirstName, 15, SWT.BOTTOM);
        fd.left = new FormAttachment(lblFirstName, 0, SWT.LEFT);
        fd.right = new FormAttachment(lblFirstName, 0, SWT.RIGHT);
        lblLastName.setLayoutData(fd);

        textLastName = new Text(container, SWT.BORDER);
        fd = new FormData();
        fd.top = new FormAttachment(lblLastName, 0, SWT.TOP);
        fd.left = new FormAttachment(lblLastName, 10);
        fd.right = new FormAttachment(textFirstName, 0, SWT.RIGHT);
        textLastName.setLayoutData(fd);
        textLastName.setTextLimit(65);

        // Start of Job Title

        final Label lblJobTitle = new Label(container, SWT.LEFT);
        fd = new FormData();
        fd.top = new FormAttachment(lblLastName, 15, SWT.BOTTOM);
        fd.left = new FormAttachment(lblLastName, 0, SWT.LEFT);
        fd.right = new FormAttachment(lblLastName, 0, SWT.RIGHT);
        lblJobTitle.setLayoutData(fd);
        lblJobTitle.setText(JOB_TITLE + " *");

        textJobTitle = new Text(container, SWT.BORDER);
        fd = new FormData();
        fd.top = new FormAttachment(lblJobTitle, 0, SWT.TOP);
        fd.left = new FormAttachment(lblJobTitle, 10);
        fd.right = new FormAttachment(textFirstName, 0, SWT.RIGHT);
        textJobTitle.setLayoutData(fd);
        textJobTitle.setTextLimit(65);

        // Start of email address

        final Label lblEmailAddress = new Label(container, SWT.LEFT);
        fd = new FormData();
        fd.top = new FormAttachment(lblJobTitle, 15, SWT.BOTTOM);
        fd.left = new FormAttachment(lblJobTitle, 0, SWT.LEFT);
        fd.right = new FormAttachment(lblJobTitle, 0, SWT.RIGHT);
        lblEmailAddress.setLayoutData(fd);
        lblEmailAddress.setText(EMAIL_ADDRESS + " *");

        textEmailAddress = new Text(container, SWT.BORDER);
        fd = new FormData();
        fd.top = new FormAttachment(lblEmailAddress, 0, SWT.TOP);
        fd.left = new FormAttachment(lblEmailAddress, 10);
        fd.right = new FormAttachment(textFirstName, 0, SWT.RIGHT);
        textEmailAddress.setLayoutData(fd);
        textEmailAddress.setTextLimit(65);

        // Start of field for years of experience in current role

        final Label lblExperienceInCurrentRole = new Label(container, SWT.LEFT);
        fd = new FormData();
        fd.top = new FormAttachment(lblEmailAddress, 15, SWT.BOTTOM);
        fd.left = new FormAttachment(lblEmailAddress, 0, SWT.LEFT);
        // The right edge is 100 pixels past the email label's right edge, which widens the column
        // for the longer optional captions. The two labels after it copy this edge.
        fd.right = new FormAttachment(lblEmailAddress, 100, SWT.RIGHT);
        lblExperienceInCurrentRole.setLayoutData(fd);
        lblExperienceInCurrentRole.setText(Messages.ActivationFormWizardPage_yearsOfExperienceCurrent);

        textExperienceInCurrentRole = new Text(container, SWT.BORDER);
        fd = new FormData();
        fd.top = new FormAttachment(lblExperienceInCurrentRole, 0, SWT.TOP);
        fd.left = new FormAttachment(lblExperienceInCurrentRole, 10);
        // The numeric box ends 35 pixels past its label. The two-character limit keeps entries
        // such as "99" or "-9" short enough for makeIdeUser to parse as an int.
        fd.right = new FormAttachment(lblExperienceInCurrentRole, 35, SWT.RIGHT);
        textExperienceInCurrentRole.setLayoutData(fd);
        textExperienceInCurrentRole.setTextLimit(2);

        // Start of field for years of experience in similar role

        final Label lblExperienceInSimilarRole = new Label(container, SWT.LEFT);
        fd = new FormData();
        fd.top = new FormAttachment(lblExperienceInCurrentRole, 15, SWT.BOTTOM);
        fd.left = new FormAttachment(lblExperienceInCurrentRole, 0, SWT.LEFT);
        fd.right = new FormAttachment(lblExperienceInCurrentRole, 0, SWT.RIGHT);
        lblExperienceInSimilarRole.setLayoutData(fd);
        lblExperienceInSimilarRole.setText(Messages.ActivationFormWizardPage_yearsOfExperienceSimilar);

        textExperienceInSimilarRole = new Text(container, SWT.BORDER);
        fd = new FormData();
        fd.top = new FormAttachment(lblExperienceInSimilarRole, 0, SWT.TOP);
        fd.left = new FormAttachment(lblExperienceInSimilarRole, 10);
        fd.right = new FormAttachment(textExperienceInCurrentRole, 0, SWT.RIGHT);
        textExperienceInSimilarRole.setLayoutData(fd);
        textExperienceInSimilarRole.setTextLimit(2);

        // Start of field for number of hours using task builder
        final Label lblHoursPerWeek = new Label(container, SWT.LEFT);
        fd = new FormData();
        fd.top = new FormAttachment(lblExperienceInSimilarRole, 15, SWT.BOTTOM);
        fd.left = new FormAttachment(lblExperienceInSimilarRole, 0, SWT.LEFT);
        fd.right = new FormAttachment(lblExperienceInSimilarRole, 0, SWT.RIGHT);
        lblHoursPerWeek.setLayoutData(fd);
        lblHoursPerWeek.setText(Messages.ActivationFormWizardPage_hoursPerWeek);

        textTimeUsingTaskBuilder = new Text(container, SWT.BORDER);
        fd = new FormData();
        fd.top = new FormAttachment(lblHoursPerWeek, 0, SWT.TOP);
        fd.left = new FormAttachment(lblHoursPerWeek, 10);
        fd.right = new FormAttachment(textExperienceInCurrentRole, 0, SWT.RIGHT);
        textTimeUsingTaskBuilder.setLayoutData(fd);
        textTimeUsingTaskBuilder.setTextLimit(2);

        // Start of field for Object Oriented Languages used
        final Label lblObjectOrientedLanguages = new Label(container, SWT.LEFT);
        fd = new FormData();
        fd.top = new FormAttachment(lblHoursPerWeek, 15, SWT.BOTTOM);
        fd.left = new FormAttachment(lblHoursPerWeek, 0, SWT.LEFT);
        // This label spans to the right edge of the text boxes, because its box sits below it
        // rather than beside it.
        fd.right = new FormAttachment(textFirstName, 0, SWT.RIGHT);
        lblObjectOrientedLanguages.setLayoutData(fd);
        lblObjectOrientedLanguages.setText(Messages.ActivationFormWizardPage_objectOrientedLanguages);

        textObjectOrientedLanguages = new Text(container, SWT.BORDER);
        fd = new FormData();
        // Attached to the label's bottom, unlike the other rows, whose boxes share the label's
        // top.
        fd.top = new FormAttachment(lblObjectOrientedLanguages, 0, SWT.BOTTOM);
        fd.left = new FormAttachment(lblHoursPerWeek, 0, SWT.LEFT);
        fd.right = new FormAttachment(textFirstName, 0, SWT.RIGHT);
        textObjectOrientedLanguages.setLayoutData(fd);
        textObjectOrientedLanguages.setTextLimit(65);

        // Start of required input
        final Label lblRequiredTo = new Label(container, SWT.LEFT);
        fd = new FormData();
        fd.top = new FormAttachment(textObjectOrientedLanguages, 15, SWT.BOTTOM);
        // The legend is indented 20 pixels from the languages box, on the first row below it.
        fd.left = new FormAttachment(textObjectOrientedLanguages, 20, SWT.LEFT);
        fd.right = new FormAttachment(textFirstName, 0, SWT.RIGHT);
        lblRequiredTo.setLayoutData(fd);
        lblRequiredTo.setText(Messages.ActivationFormWizardPage_requiredLegend);

        // JFace uses this control as the page's content; without it the page has nothing to show.
        this.setControl(container);
    }

    /**
     * Compares the entry string to a regular expression that describes email
     * addresses and returns true if there is a match.
     * 
     * @param email the email address entered.
     * @return true if the email address is valid and false otherwise.
     */
    private boolean isValidEmailAddress(String email) {
        String expression = "^.+@.+\\..+$";
        // The pattern is compiled again on every call, which happens on each updateMessages run.
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(email);

        return matcher.matches();
    }

    /**
     * Returns the name of the page.
     * 
     * @return the name of the page.
     */
    @Override
    public String getName() {
        // Any lookup by page name sees this value, not the "wizardPage" passed to the constructor.
        return "ActivationForm";
    }

    /**
     * Turns the status into the proper status message or error message.
     * 
     * @param status to apply to the status line
     */
    private void applyToStatusLine(IStatus status) {
        // An empty message becomes null, so the message area is cleared rather than set to empty
        // text.
        String message = status.getMessage();
        if (message.length() == 0) {
            message = null;
        }
        // OK, WARNING and INFO clear the error and show the message with the matching type. Any
        // other severity, ERROR included, is shown as the error message.
        switch (status.getSeverity()) {
            case IStatus.OK: {
                setErrorMessage(null);
                setMessage(message);
                break;
            }
            case IStatus.WARNING: {
                setErrorMessage(null);
                setMessage(message, WARNING);
                break;
            }
            case IStatus.INFO: {
                setErrorMessage(null);
                setMessage(message, INFORMATION);
                break;
            }
            default: {
                setErrorMessage(message);
                setMessage(null);
                break;
            }
        }
    }

    /**
     * Performs a REST operation to get a "ticket" from Callelor's server, then
     * submits the data collected in the wizard page. Also writes the
     * activation key to the persisted activation file.
     * 
     * @param ideUser the data collected from the wizard page.
     * @return true if successful.
     * @throws CoreException
     */
    private boolean activateLicense(IdeUser ideUser) throws CoreException {
        boolean result = false;

        // The activation file is only touched when every server step and the repository update
        // have succeeded.
        if (callCallelor(ideUser)) {
            // Remove any existing activation key file
            VoiceArtisanLicense.deleteActivationFile();

            String activateFilename = VoiceArtisanLicense.getPersistedActivationFilename();

            try {
                // FileWriter replaces any existing content and uses the platform's default
                // charset.
                FileWriter fStream = new FileWriter(activateFilename);
                BufferedWriter out = new BufferedWriter(fStream);
                // The key written comes from VoiceArtisanLicense, not from any server response.
                out.write(VoiceArtisanLicense.getCurrentLicenseActivationKey());
                out.close();
                // Set only after close has returned, so a failure while flushing also leaves the
                // result false.
                result = true;
            }
            catch (Exception e) {
                // Couldn't write activation file after successfully activating.
                VoiceArtisanPlugin
                    .getDefault()
                    .reportError(
                                 Messages.ActivationFormWizardPage_activationServerErrorDialogTitle,
                                 e.getMessage(),
                                 e);
            }
        }

        // False when callCallelor failed or the file could not be written. The write failure is
        // reported here and not rethrown.
        return result;
    }

    /**
     * Uses the Jersey REST client to make two web service calls: one to get
     * a ticket and one to submit the user data.
     * 
     * @param ideUser the data collected from the wizard page.
     * @return true if successful.
     * @throws CoreException
     */
    private boolean callCallelor(IdeUser ideUser) throws CoreException {

        // Get the ticket from the URL
        final String getTicketUrl = ACTIVATION_SERVER_BASE_URL
            + MessageFormat.format(
                                   "/accounts/{0}/IDE_users/",
                                   String
                                       .valueOf(VoiceArtisanLicense
                                           .getCurrentLicense()
                                           .getLicenseNumber()));
        // The license number becomes a String before MessageFormat sees it, so 12345 stays "12345"
        // rather than the grouped form a numeric argument would get, such as "12,345".
        String ticketUrl = null;
        String msg = null;
        String updateSite = null;
        // gettingTicket drives the first loop and tryingToActivate the second. gotTicket and
        // goodActivation record what each loop achieved.
        boolean gettingTicket = true;
        boolean goodActivation = false;
        boolean gotTicket = false;
        boolean tryingToActivate = false;
        int respStatus = 0;
        int retryCount = 0;
        // One client serves both stages and the request that fetches the update site.
        Client client = Client.create();
        WebResource webResource = client.resource(getTicketUrl);
        ClientResponse response = null;

        while (gettingTicket) {
            // The ticket is requested with an empty form body.
            response = webResource.type(WEB_RESOURCE_TYPE).post(
                                                                ClientResponse.class,
                                                                "");
            respStatus = response.getStatus();
            // The body is read on every reply; on 200 it is the ticket path relative to the base
            // URL.
            msg = response.getEntity(String.class);
            if (respStatus == GOOD_RESPONSE) {
                tryingToActivate = true;
                gettingTicket = false;
                gotTicket = true;
                ticketUrl = msg;
            }

            // If something dumb is sent, don't try again
            else if (respStatus >= 400 && respStatus < 500) {
                // A 4xx reply throws at once, ending the method without retrying.
                gettingTicket = false;
                throw VoiceArtisanPlugin
                    .createCoreException(MessageFormat
                        .format(
                                Messages.VoiceArtisanLicense_Activation_Error,
                                respStatus));
            }
            else if (respStatus >= 500) {
                // Five 5xx replies in a row keep looping; the sixth throws with that status code.
                if (++retryCount > MAX_RETRIES) {
                    gettingTicket = false;
                    throw VoiceArtisanPlugin
                        .createCoreException(MessageFormat
                            .format(
                                    Messages.VoiceArtisanLicense_Activation_Error,
                                    respStatus));
                }
            }
        }

        // The counter is reset so the activation stage gets its own six attempts.
        retryCount = 0;
        // The ticket body is appended as is: if it were "/t/7", the PUT goes to the base URL
        // followed by "/t/7".
        String activateUrl = ACTIVATION_SERVER_BASE_URL + ticketUrl;
        webResource = client.resource(activateUrl);

        while (tryingToActivate && gotTicket) {

            // The user data is sent as form data with the charset header.
            response = webResource.type(WEB_RESOURCE_TYPE).header(
                                                                  CHARSET_HEADER,
                                                                  CHARSET_UTF_8)
                .put(ClientResponse.class, ideUser.getAsFormData());
            respStatus = response.getStatus();
            msg = response.getEntity(String.class);

            if (respStatus == GOOD_RESPONSE) {
                tryingToActivate = false;
                goodActivation = true;
                // On success the body is the update-site path, again relative to the base URL.
                updateSite = msg;
            }

            else if (respStatus >= 400 && respStatus < 500) {
                // Unlike the ticket stage, a 4xx here is only reported in a dialog and not thrown.
                // goodActivation stays false, so the method returns false.
                tryingToActivate = false;

                VoiceArtisanPlugin.getDefault().reportError(
                                                            Messages.ActivationFormWizardPage_activationServerErrorDialogTitle,
                                                            MessageFormat
                                                                .format(
                                                                        Messages.VoiceArtisanLicense_Activation_Error,
                                                                        respStatus),
                                                            VoiceArtisanPlugin.createCoreException(MessageFormat
                                                                .format(
                                                                        Messages.VoiceArtisanLicense_Activation_Error,
                                                                        respStatus)));
            }

            else if (respStatus >= 500) {
                // Same six-attempt rule as the ticket stage, but ending in a reported error and a
                // false return rather than an exception.
                if (++retryCount > MAX_RETRIES) {
                    tryingToActivate = false;

                    VoiceArtisanPlugin.getDefault().reportError(
                                                                Messages.ActivationFormWizardPage_activationServerErrorDialogTitle,
                                                                MessageFormat
                                                                    .format(
                                                                            Messages.VoiceArtisanLicense_Activation_Error,
                                                                            respStatus),
                                                                VoiceArtisanPlugin.createCoreException(MessageFormat
                                                                    .format(
                                                                            Messages.VoiceArtisanLicense_Activation_Error,
                                                                            respStatus)));
                }
            }
        }

        if (goodActivation) {
            URI vaURI = null;
            try {
                // If building the URI fails, or the repository update throws anything it does not
                // catch itself, the update-site text is reported and the activation counts as
                // failed.
                vaURI = new URI(ACTIVATION_SERVER_BASE_URL + updateSite);
                updateRepositoryLocation(vaURI);
            }
            catch (Exception e) {
                VoiceArtisanPlugin
                    .getDefault()
                    .reportError(
                                 Messages.ActivationFormWizardPage_activationServerErrorDialogTitle,
                                 updateSite,
                                 e);

                goodActivation = false;

            }
        }

        return goodActivation;
    }

    /**
     * Manage the update site: remove duplicates of it and add it if it isn't
     * known yet.
     */
    @SuppressWarnings("deprecation")
    private void updateRepositoryLocation(URI vaURI) {
        // The provisioning agent is obtained as an OSGi service, and ungetService in the finally
        // block releases it on every path.
        BundleContext context = VoiceArtisanPlugin.getBundleContext();

        ServiceReference provService = context
            .getServiceReference(IProvisioningAgent.SERVICE_NAME);

        IProvisioningAgent provAgent = (IProvisioningAgent) context
            .getService(provService);

        // Both the metadata and the artifact repository managers are updated.
        try {
            // Both managers come from the same agent, and both must exist before either is
            // changed.
            IMetadataRepositoryManager metadataManager = (IMetadataRepositoryManager) provAgent
                .getService(IMetadataRepositoryManager.SERVICE_NAME);

            IArtifactRepositoryManager artifactManager = (IArtifactRepositoryManager) provAgent
                .getService(IArtifactRepositoryManager.SERVICE_NAME);

            if (metadataManager != null && artifactManager != null) {

                updateRepositoryManager(vaURI, metadataManager);
                updateRepositoryManager(vaURI, artifactManager);
            }
            else {
                // A missing manager is turned into a ProvisionException so it goes through the
                // same catch and is logged as an error.
                ProvisionException provisionException = new ProvisionException(
                    "Could not load Repository Managers");
                provisionException.fillInStackTrace();
                throw provisionException;
            }

        }
        catch (ProvisionException e) {
            // Neither case propagates: REPOSITORY_EXISTS is logged as info and any other code as
            // an error, and callCallelor then still returns true.
            if (e.getStatus().getCode() == ProvisionException.REPOSITORY_EXISTS)
            {
                VoiceArtisanLogger.logInfo("Update site already exists");
            }
            else {
                VoiceArtisanLogger.logError("Update site not modified", e);
            }
        }
        finally {
            context.ungetService(provService);
        }
    }

    /**
     * Called once for the metadata manager and once for the artifact manager. It scans every known
     * repository, enabled or not, and removes those under the base URL whose name is null or
     * matches UPDATE_SITE_NAME but whose location differs from vaURI. It then adds vaURI with that
     * name and nickname unless it is already known.
     */
    private void updateRepositoryManager(URI vaURI,
                                         IRepositoryManager<?> manager) {
        URI[] uris = manager.getKnownRepositories(IRepositoryManager.REPOSITORIES_ALL);
        int vaUriMatchIndex = -1;
        int uriIndex = 0;

        // Removal waits until after the scan, so every repository is judged against the list as it
        // stood before any change.
        List<URI> vaRemoveList = new ArrayList<URI>();

        for (URI nextURI : uris) {
            VoiceArtisanLogger.logInfo(nextURI.toString());

            String repName = manager.getRepositoryProperty(nextURI, "name");
            String repNickname = manager.getRepositoryProperty(nextURI, "p2.nickname");

            VoiceArtisanLogger.logInfo("URI: " + nextURI);
            VoiceArtisanLogger.logInfo("Name: " + repName);
            VoiceArtisanLogger.logInfo("Nickname: " + repNickname);

            // We'll remove site locations that are named the same or 
            // have the form of our name with different path info
            if (repName == null || UPDATE_SITE_NAME.equals(repName.trim()))
            {
                // Example: a repository named UPDATE_SITE_NAME, or with no name, at the base URL
                // plus "/old" is removed when vaURI is the base URL plus "/new". The same name on
                // another host is kept, and a location equal to vaURI is kept.
                if (nextURI.toString().startsWith(ACTIVATION_SERVER_BASE_URL))
                {
                    if (!nextURI.toString().equals(vaURI.toString())) {

                        // This test only picks the log text; both branches remove the repository.
                        if (UPDATE_SITE_NAME.equals(repName == null ? null
                            : repName.trim()))
                        {
                            VoiceArtisanLogger.logInfo("Name match, will remove");
                        }
                        else {
                            VoiceArtisanLogger.logInfo("Partial URI match, will remove");
                        }

                        // uriIndex counts loop passes, so this element is the same as nextURI.
                        vaRemoveList.add(uris[uriIndex]);
                    }
                }
            }

            // Locations are compared as strings, so two forms that differ only by a trailing slash
            // count as different sites.
            if (nextURI.toString().equals(vaURI.toString())) {
                vaUriMatchIndex = uriIndex;
                VoiceArtisanLogger.logInfo("URI match, no creation needed");
            }
            uriIndex++;
        }

        // Now remove what needs to be removed
        for (URI removeURI : vaRemoveList) {
            VoiceArtisanLogger.logInfo("Removing p2 repository: " + removeURI);
            manager.removeRepository(removeURI);
        }

        // vaUriMatchIndex is used only as a found/not-found flag here.
        if (vaUriMatchIndex == -1) {
            VoiceArtisanLogger.logInfo("Creating p2 repository: " + vaURI);
            // Name and nickname are both set, so a later run recognises this entry by its name.
            manager.addRepository(vaURI);
            manager.setRepositoryProperty(
                                          vaURI,
                                          "name",
                                          UPDATE_SITE_NAME);
            manager.setRepositoryProperty(
                                          vaURI,
                                          "p2.nickname",
                                          UPDATE_SITE_NAME);
        }
    }
}
