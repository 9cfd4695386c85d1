package com.callelor.voiceartisan.voiceconsole;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanLogger;
import com.callelor.voiceartisan.ui.views.operview.VoiceTemplate;
import com.callelor.voiceartisan.ui.views.voiceconsoleview.VoiceConsoleReference;
import com.callelor.voiceartisan.voiceconsole.cxf.ClientPasswordHandler;
import com.callelor.voiceartisan.voiceconsole.cxf.Operator;
import com.callelor.voiceartisan.voiceconsole.cxf.OperatorTemplate;
import com.callelor.voiceartisan.voiceconsole.cxf.OperatorWebService;
import com.callelor.voiceartisan.voiceconsole.cxf.OperatorWebServiceImplService;
import com.callelor.voiceartisan.voiceconsole.cxf.Site;
import com.callelor.voiceartisan.voiceconsole.cxf.WebServiceException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.cxf.endpoint.Client;
import org.apache.cxf.endpoint.Endpoint;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;
import org.apache.cxf.ws.security.wss4j.WSS4JOutInterceptor;

/**
 * Implementation of the {@link VoiceConsoleService} 
 * interface using Apache CXF.
 * 
 */
public class VoiceConsoleService40Impl implements VoiceConsoleService {
    private static final String SERVICE_ERROR_PROMPT = Messages.VoiceConsoleService_serviceErrorPrompt;
        
    
    /**
     * Supplies the URL, credentials and site id. Every call builds a new proxy from it.
     */
    private VoiceConsoleReference vcRef;
   
    
    /**
     * Constructor.
     * @param consoleRef VoiceConsoleReference
     */
    public VoiceConsoleService40Impl(VoiceConsoleReference consoleRef) {
        this.vcRef = consoleRef;
    }

    
    /**
     * Fetch an operator by identifier from the given site.
     * @param operIdent String
     * @return Operator
     * @throws VoiceConsoleServiceException on error
     */
    private Operator fetchOperatorByIdentifier(String operIdent) throws VoiceConsoleServiceException {
        // look the operator up among all operators of the site
        Operator oper = null;
        // Each lookup fetches the full operator list and scans it. The match is exact and
        // case-sensitive, and the first match wins. Returns null when no operator on the current
        // site has the identifier.
        List<Operator> siteOpers = this.fetchOperators();
        for (Operator operator : siteOpers) {
            if (operIdent.equals(operator.getOperatorID())) {
                oper = operator;
                break;
            }
        }
        return oper;
    }
    
    /**
     * {@inheritDoc}
     * @see com.callelor.voiceartisan.voiceconsole.VoiceConsoleService#fetchOperatorIdentifiers()
     */
    public List<String> fetchOperatorIdentifiers() throws VoiceConsoleServiceException {
        // Identifiers keep the server's order, and duplicates are not removed.
        List<Operator> siteOpers = this.fetchOperators();
        List<String> operIdents = new ArrayList<String>();
        for (Operator operator : siteOpers) {
            operIdents.add(operator.getOperatorID());
        }
        return operIdents;
    }

    /**
     * Fetch all operators for the current site.
     * @return List<Operator>
     * @throws VoiceConsoleServiceException on error
     */
    private List<Operator> fetchOperators() throws VoiceConsoleServiceException {
        try {
            OperatorWebService proxy = createOperatorWebServiceProxy();
            List<Operator> allOpers = proxy.fetchAllOperators();
            List<Operator> siteOpers = new ArrayList<Operator>();
            // A null list from the server gives an empty result, not an error.
            if (allOpers != null) {
                // filter out operators that aren't on this site
                for (Operator operator : allOpers) {
                    // Operators with no site list are never included.
                    if (idInSiteList(this.vcRef.getSiteId(), operator.getSites())) {
                        siteOpers.add(operator);
                    }
                }
                return siteOpers;
            } else {
                return siteOpers;
            }
        } catch (Exception e) {
            // Every failure, including proxy creation, is wrapped with the generic service prompt.
            throw new VoiceConsoleServiceException(MessageFormat.format(SERVICE_ERROR_PROMPT, e.getMessage()), e);
        }
    }

    /**
     * {@inheritDoc}
     * @see com.callelor.voiceartisan.voiceconsole.VoiceConsoleService#fetchTemplatesForOperator(java.lang.String)
     */
    public List<VoiceTemplate> fetchTemplatesForOperator(String operIdent)
            throws VoiceConsoleServiceException {
        try {
            OperatorWebService proxy = createOperatorWebServiceProxy();
            // need to get the surrogate Id for this operator identifier
            Operator oper = fetchOperatorByIdentifier(operIdent);
            if (oper == null) {
                throw new VoiceConsoleServiceException(MessageFormat.format(
                                                           Messages.VoiceConsoleService_operatorNotFoundError,
                                                           operIdent, this.vcRef.getSiteId()));
            }
            // Templates are fetched by the server's surrogate id, not by the operator identifier.
            return toArchiveTemplates(proxy.fetchTemplatesByOperator(oper.getId()));
        } catch (WebServiceException e) {
            // exception already contains the fault string. use cause entry
            throw new VoiceConsoleServiceException(e);
        } catch (VoiceConsoleServiceException e) {
            // Rethrown unchanged so the not-found message above is not wrapped in the generic
            // prompt.
            throw e;
        } catch (Exception e) {
            throw new VoiceConsoleServiceException(MessageFormat.format(SERVICE_ERROR_PROMPT, e.getMessage()), e);
        }
    }

    /**
     * @see com.callelor.voiceartisan.voiceconsole.VoiceConsoleService#sendTemplates(java.lang.String, java.util.Collection)
     * 
     * {@inheritDoc}
     */
    public int[] sendTemplates(String operIdent, Collection<VoiceTemplate> templates)
            throws VoiceConsoleServiceException {
        try {
            OperatorWebService proxy = createOperatorWebServiceProxy();
            
            // The first lookup is done against the site specified
            Operator oper = fetchOperatorByIdentifier(operIdent);
            // The operator is created on the current site only when the lookup found none. The id
            // used below comes from the operator the server returns.
            if (oper == null) {
                // create the operator if it doesn't exist for this site
                oper = new Operator();
                oper.setName(operIdent);
                oper.setOperatorID(operIdent);
                // For example, "john_doe.smith-2" gets the spoken name "john doe smith 2".
                oper.setSpokenName(operIdent.replace('_', ' ').replace('-', ' ').replace('.', ' '));
                oper = proxy.createOperator(oper, this.vcRef.getSiteId());
            }
            
            int sentCount = 0;
            int alreadyExist = 0;
            
            // All templates are converted before any is sent, so a data read error stops the
            // import before the first upload.
            Collection<OperatorTemplate> soapTemplates = toWebServiceTemplates(templates);
            for (OperatorTemplate template : soapTemplates) {
                template.setOperatorId(oper.getId());
                try {
                    proxy.importTemplate(template, this.vcRef.getSiteId());
                    sentCount++;
                } catch (WebServiceException e) {
                    // A fault containing "already exist" counts as skipped and the loop continues.
                    // Any other fault ends the import: templates already sent stay on the server
                    // and the counts are not returned.
                    if (e.getFaultInfo() != null && e.getFaultInfo().contains("already exist")) {
                        alreadyExist++;
                    } else {
                        throw new VoiceConsoleServiceException(e);
                    }
                }
            }
            // Index 0 counts uploads and index 1 counts duplicates. When no exception occurs,
            // their sum equals the number of templates.
            return new int[]{sentCount, alreadyExist};
        } catch (WebServiceException e) {
            // exception already contains the fault string. use cause entry
            throw new VoiceConsoleServiceException(e);
        } catch (VoiceConsoleServiceException e) {
            throw e;
        } catch (Exception e) {
            throw new VoiceConsoleServiceException(MessageFormat.format(SERVICE_ERROR_PROMPT, e.getMessage()), e);
        }
    }
    
    /**
     * Create a proxy instance of the {@link OperatorWebService}.
     * @return {@link OperatorWebService} interface.
     * @throws WebServiceException on invalid URL or server error
     */
    private OperatorWebService createOperatorWebServiceProxy() throws WebServiceException {
        OperatorWebServiceImplService service;
        URL serviceUrl = null; 

        try {
        // The WSDL path is appended to the base URL, so a base ending in "/" yields a double
        // slash.
        serviceUrl = new URL(this.vcRef.getUrl() + "/services/OperatorService?wsdl");
        service = new OperatorWebServiceImplService(serviceUrl);
        } catch (MalformedURLException e) {
            throw new WebServiceException(MessageFormat.format(Messages.VoiceConsoleService_invalidServiceURLError, serviceUrl), e);
        } catch (Exception e2) {
            VoiceArtisanLogger.logError(e2);
            Throwable exceptionToDisplay = e2;

            // Try to find the "real" cause of the exception
            while (exceptionToDisplay.getCause() != null) {
                exceptionToDisplay = exceptionToDisplay.getCause();
            }

            // Only the root cause's message is kept; this exception carries no cause.
            throw new WebServiceException(MessageFormat.format(SERVICE_ERROR_PROMPT, exceptionToDisplay.getMessage()));
        }

        OperatorWebService ws;
        ws = service.getOperatorWebServiceImplPort();
        // Timeouts stay at the client defaults here; only credentials are attached.
        setProperties(ws, false);
        return ws;
    }
    
    /**
     * Performs a lookup for the specified site id against a list of
     * sites and returns true if it exists in the list.
     * @param siteId the id of the site to search for
     * @param sites a list of sites to search
     * @return true if the site id is in the list, false otherwise
     */
    private boolean idInSiteList(Long siteId, List<Site> sites) {
        if (sites != null) {
            for (Site site : sites) {
                if (siteId.equals(site.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Set all the properties of service.
     * @param ws Object
     * @param setTimeOut - flag
     */
     private void setProperties(Object ws, boolean setTimeOut) {

        Client client = ClientProxy.getClient(ws);

        // Zero for both timeouts means no limit, so an unresponsive server blocks the call
        // indefinitely.
        if (setTimeOut) {
            // set CXF client params;
            // disable the connection and receive timeouts
            HTTPConduit http = (HTTPConduit) client.getConduit();
            HTTPClientPolicy httpClientPolicy = new HTTPClientPolicy();
            httpClientPolicy.setConnectionTimeout(0);
            httpClientPolicy.setReceiveTimeout(0);
            http.setClient(httpClientPolicy);
        }

        // pass password using WSS4J
        // username and password node in request
        Endpoint cxfEndpoint = client.getEndpoint();
        Map<String, Object> outProps = new HashMap<String, Object>();
        outProps.put("action", "UsernameToken");
        outProps.put("user", this.vcRef.getAuthName());
        // PasswordText puts the password itself in the UsernameToken, not a digest.
        outProps.put("passwordType", "PasswordText");
        outProps.put("passwordCallbackClass", ClientPasswordHandler.class.getName());
        // The password goes through a static method on the handler class, not through this proxy's
        // properties.
        ClientPasswordHandler.setPassword(this.vcRef.getPassword());
        // we need to use the 'help' of Apache WSS class
        WSS4JOutInterceptor wssOut = new WSS4JOutInterceptor(outProps);
        // Attached to this proxy's endpoint, so every outgoing request carries the username token.
        cxfEndpoint.getOutInterceptors().add(wssOut);
    }

    /**
     * Transform web service templates into the native format.
     * 
     * @param cxfTemplates
     *            list of web service templates.
     * @return list of archive templates.
     */
    private List<VoiceTemplate> toArchiveTemplates(List<OperatorTemplate> cxfTemplates) {
        List<VoiceTemplate> templates = new ArrayList<VoiceTemplate>();
        
        for (OperatorTemplate operTemplate : cxfTemplates) {
            VoiceTemplate template = new VoiceTemplate();
            template.setPhrase(VoiceTemplate.fileNameToPhraseName(operTemplate.getWord(), false));
            // A type that setType rejects is logged and the template is dropped, so the result can
            // be shorter than the server's list.
            try {
                template.setType(operTemplate.getVersion());
                template.setData(operTemplate.getData());
                templates.add(template);
            } catch (IllegalArgumentException e) {
                VoiceArtisanLogger.logWarning("Unsupported template type:  " + operTemplate.getVersion());
            }
        }

        return templates;
    }
    
    /**
     * Transform the archive templates into the format consumable by the
     * web service.
     * 
     * @param archiveTemplates
     *            list of archive templates.
     * @return list of web service templates.
     * @throws IOException if template data cannot be read
     */
    private List<OperatorTemplate> toWebServiceTemplates(Collection<VoiceTemplate> archiveTemplates) 
        throws IOException {
        
        List<OperatorTemplate> templates = new ArrayList<OperatorTemplate>();
        
        for (VoiceTemplate archiveTemplate : archiveTemplates) {
            OperatorTemplate template = new OperatorTemplate();
            template.setWord(archiveTemplate.toFileBaseName());
            template.setVersion(archiveTemplate.getType().name());
            template.setData(archiveTemplate.getData());
            
            // use GMT timezone when importing templates
            Calendar gmtCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            // The instant is unchanged; only the calendar's zone is GMT, and the zone name set
            // below matches it.
            gmtCal.setTime(archiveTemplate.getModTime());
            template.setLastTrained(gmtCal);
            
            template.setTimeZone("GMT");

            templates.add(template);
        }
        return templates;
        
    }

}
