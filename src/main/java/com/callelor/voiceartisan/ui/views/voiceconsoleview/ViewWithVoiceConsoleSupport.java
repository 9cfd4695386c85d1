package com.callelor.voiceartisan.ui.views.voiceconsoleview;

import com.sun.jersey.api.client.UniformInterfaceException;
import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanLogger;
import com.callelor.voiceartisan.ui.views.operview.OperatorArchive;
import com.callelor.voiceartisan.ui.views.operview.VoiceTemplate;
import com.callelor.voiceartisan.voiceconsole.VoiceConsoleService;
import com.callelor.voiceartisan.voiceconsole.VoiceConsoleService40Impl;
import com.callelor.voiceartisan.voiceconsole.VoiceConsoleService41PlusImpl;
import com.callelor.voiceartisan.voiceconsole.VoiceConsoleServiceException;
import com.callelor.voiceartisan.voiceconsole.cxf.WebServiceException;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.part.ViewPart;

/**
 * Base for views built on a TreeViewer that talk to a Voice Console. It supplies error dialogs,
 * service selection and template transfer in both directions.
 */
public abstract class ViewWithVoiceConsoleSupport extends ViewPart {

    // ----------------------------------
    // ***** PUBLIC METHODS *****
    // ----------------------------------
 
    
    public void refresh() {
        // getViewer() must return a viewer with a created control before refresh, setFocus or
        // parentShell are called.
        getViewer().refresh();
    }


    public void setFocus() {
        getViewer().getControl().setFocus();
    }
    
    
    
    // ----------------------------------
    // ***** PROTECTED/PRIVATE METHODS *****
    // ----------------------------------


    protected void displayVoiceConsoleServiceException(VoiceConsoleReference vcRef, 
        VoiceConsoleServiceException e) {

        // The cause picks the detail shown: fault info for WebServiceException, the response for
        // UniformInterfaceException. Any other cause, or none, shows only the exception messages.
        if (e.getCause() != null) {
            if (e.getCause() instanceof WebServiceException) {
                displayWebServiceException(vcRef, (WebServiceException) e.getCause());
                
            } else if (e.getCause() instanceof UniformInterfaceException) {
                displayUniformInterfaceException(vcRef, 
                    (UniformInterfaceException) e.getCause());        
            } else {
                displayException(Messages.ViewWithVoiceConsoleSupport_webServiceErrorTitle,
                    e.getMessage(), e);
            }
        } else {
            displayException(Messages.ViewWithVoiceConsoleSupport_webServiceErrorTitle,
                e.getMessage(), e);
        }
        
    }
    
    
    /**
     * Display an exception and log it.
     * 
     * @param title - string to use for dialog title
     * @param msg - error message dialog
     * @param e - exception containing details
     */
    protected void displayException(String title, String msg, Exception e) {
        // Dialog text is msg, a newline, then the exception message formatted into the localized
        // template. The exception is logged as well as shown.
        MessageDialog.openError(
            parentShell(), 
            title,
            msg
                + "\n" + MessageFormat.format(Messages.ViewWithVoiceConsoleSupport_exceptionErrorMsg, 
                e.getMessage()));
        VoiceArtisanLogger.logError(e);
    }

 

    /**
     * Display web service exception to the attention of the user,
     * using details from the exception.
     * 
     * @param vcRef - Voice Console reference
     * @param e - exception containing details
     */
    protected void displayWebServiceException(
        VoiceConsoleReference vcRef, WebServiceException e) {

        
        String msg = null;
        // Fault info is appended after a colon only when present. Otherwise the plain message is
        // used.
        if (e.getFaultInfo() != null) {
            msg = e.getMessage() + ": " + e.getFaultInfo();
        } else {
            msg = e.getMessage();
        }

        displayException(Messages.ViewWithVoiceConsoleSupport_webServiceErrorTitle,
            msg, e);
    }

    
    
    /**
     * Display user interface exception to the attention of the user,
     * using details from the exception.
     * 
     * @param vcRef - Voice Console reference
     * @param e - exception containing details
     */
    protected void displayUniformInterfaceException(
        VoiceConsoleReference vcRef, UniformInterfaceException e) {

        
        String msg = null;
        if (e.getResponse() != null) {
            // The response text is appended after a colon only when a response exists.
            msg = e.getMessage() + ": " + e.getResponse().toString();
        } else {
            msg = e.getMessage();
        }

        displayException(Messages.ViewWithVoiceConsoleSupport_webServiceErrorTitle,
            msg, e);
    }
    
    
    /**
     * @return the tree viewer shown by this view
     */
    protected abstract TreeViewer getViewer();
    

    protected Shell parentShell() {
        return getViewer().getControl().getShell();
    }

    
    /**
     * Get the stored data store of Voice Console references.
     * 
     * @return - voice console data store in preferences
     */
    protected VoiceConsoleStore getConsoleDataStore() {
        // Calls VoiceConsoleStore.loadFromPreference() on every call. This view keeps no copy.
        return VoiceConsoleStore.loadFromPreference();
    }
    
    
    /**
     * Send templates for logged-in operator up to Voice Console.
     * 
     * @param operIdent - Operator ID that is logged-in
     * @param vcRef - Voice Console reference
     * @param msgDialogTitle - localized string for dialog title
     * 
     * @throws VoiceConsoleServiceException - if problems upload
     * 
     * @throws IOException - if problems get response
     */
    protected void sendOperatorToVoiceConsole(VoiceConsoleReference vcRef, String operIdent,
            String msgDialogTitle) 
        throws VoiceConsoleServiceException, IOException {
        
        // The service is picked on every upload, so the REST support check is repeated each time.
        VoiceConsoleService service = pickVoiceConsoleService(vcRef);
        
        // Send templates from cached archive up to Voice Console
        
        int[] templateCounts = service.sendTemplates(operIdent, 
            OperatorArchive.getTemplates(operIdent).values());

        
        // Use response, and number of locally-archived templates
        // to build message up correctly
        
        String sentMsg = null;
        // templateCounts needs at least two entries: [0] is used in the uploaded message and [1]
        // in the already-exists message. Only exactly 1 uses the singular text, so 0 and 3 both
        // use the plural text.
        if (templateCounts[0] != 1) {
            sentMsg = MessageFormat.format(
                Messages.ViewWithVoiceConsoleSupport_uploadedOperAndMultiTemplatesMsg,
                operIdent, templateCounts[0], vcRef.getName());
        } else {
            sentMsg = MessageFormat.format(Messages.ViewWithVoiceConsoleSupport_uploadedOperAndSingleTemplateMsg,
                operIdent, vcRef.getName());
        }
        
        // Empty by default, so nothing is appended when no template was reported as existing.
        String rejectedMessage = "";
        if (templateCounts[1] > 0) {
            if (templateCounts[1] > 1) {
                // A space is added before the plural text. The single-template text at the else
                // branch gets none, so that localized string must supply its own separator.
                rejectedMessage = " " +
                    MessageFormat.format(Messages.ViewWithVoiceConsoleSupport_multiTemplatesExistMsg,
                    templateCounts[1]);
            } else {
                rejectedMessage = Messages.ViewWithVoiceConsoleSupport_oneTemplateExistsMsg;
            }
        }
        
        MessageDialog.openInformation(
            parentShell(), msgDialogTitle, sentMsg + rejectedMessage);
        
    }


    /**
     * Provide the appropriate implementation of the Voice Console 
     * using CXF or REST. 
     * 
     * @param vcRef - Voice Console reference
     * 
     * @throws VoiceConsoleServiceException - if problems get version
     * 
     * @return VoiceConsoleService - REST implementation if supported, otherwise SOAP/CXF
     */
    protected VoiceConsoleService pickVoiceConsoleService(VoiceConsoleReference vcRef) 
        throws VoiceConsoleServiceException {
        // try REST implementation, and if not supported, then
        // use SOAP/CXF interface 

        VoiceConsoleService restService = new VoiceConsoleService41PlusImpl(vcRef);
        
        // The cast is needed because isRestSupported is on the REST implementation, not the
        // interface. When it returns false, the SOAP/CXF implementation is used.
        if (((VoiceConsoleService41PlusImpl) restService).isRestSupported()) {
            return restService;
        }

        return new VoiceConsoleService40Impl(vcRef);
    }
    
    
    /**
     * Retrieve templates from Voice Console for logged-in operator and 
     * add to current Voice Artisan archive.
     * 
     * @param operIdent - Operator ID that is logged-in
     * @param service - Voice Console service
     * @param msgDialogTitle - localized string for dialog title
     * 
     * @throws VoiceConsoleServiceException - if problems download
     * 
     * @throws IOException - if problems get response
     */
    protected void sendTemplatesToArchive(String operIdent, VoiceConsoleService service,
            String msgDialogTitle) 
        throws VoiceConsoleServiceException, IOException {

        // Fetch templates from console and add to local archive
        
        List<VoiceTemplate> templates = 
            service.fetchTemplatesForOperator(operIdent);
        
        int addedCount = 0;
        // A null or empty list leaves the archive untouched and reports 0 added.
        if (templates != null && !templates.isEmpty()) {
            OperatorArchive.addTemplates(operIdent, templates);
            addedCount = templates.size();
        }
        
        String writtenMsg = null;
        // Only exactly 1 uses the singular text. For example, 0 or 5 templates use the plural text
        // with the count.
        if (addedCount != 1) {
            writtenMsg = MessageFormat.format(
                Messages.ViewWithVoiceConsoleSupport_importOperAndMultiTemplatesMsg,
                operIdent, addedCount);
        } else {
            writtenMsg = MessageFormat.format(
                Messages.ViewWithVoiceConsoleSupport_importOperAndOneTemplateMsg,
                operIdent);
        }
        
        MessageDialog.openInformation(
            parentShell(), msgDialogTitle, writtenMsg);
        
    }
    
    
    
}
