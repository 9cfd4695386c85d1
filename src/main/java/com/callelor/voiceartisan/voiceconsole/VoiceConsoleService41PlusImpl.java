package com.callelor.voiceartisan.voiceconsole;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanLogger;
import com.callelor.voiceartisan.ui.views.operview.VoiceTemplate;
import com.callelor.voiceartisan.ui.views.voiceconsoleview.VoiceConsoleReference;
import com.callelor.voiceartisan.voiceconsole.rest.Operator;
import com.callelor.voiceartisan.voiceconsole.rest.OperatorRestService;
import com.callelor.voiceartisan.voiceconsole.rest.OperatorTemplate;
import com.callelor.voiceartisan.voiceconsole.rest.OperatorTemplates;
import com.callelor.voiceartisan.voiceconsole.rest.Operators;
import com.callelor.voiceartisan.voiceconsole.rest.RestService;
import com.callelor.voiceartisan.voiceconsole.rest.Site;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import javax.activation.DataHandler;
import javax.mail.util.ByteArrayDataSource;
import javax.xml.bind.UnmarshalException;

/**
 * Implementation of the {@link VoiceConsoleService} 
 * interface using REST services.
 * 
 */
public class VoiceConsoleService41PlusImpl implements VoiceConsoleService {
    private static final String SERVICE_ERROR_PROMPT = Messages.VoiceConsoleService_serviceErrorPrompt;
    
    /**
     * Supplies the URL, credentials, site id and the cached REST-support flag.
     */
    private VoiceConsoleReference vcRef;
    
    /**
     * Constructor.
     * @param consoleRef VoiceConsoleReference
     */
    public VoiceConsoleService41PlusImpl(VoiceConsoleReference consoleRef) {
        this.vcRef = consoleRef;
    }

        
    /**
     * Checks whether the Voice Console supports the REST services.
     * @return true if REST is supported, false if the server answers 404
     * @throws VoiceConsoleServiceException on any other error
     */
    public boolean isRestSupported() throws VoiceConsoleServiceException {
        // first, return the cached value, if it exists
        if (vcRef.getSupportsRest() != null) {
            // Both true and false are cached on the reference, so the server is probed at most
            // once per reference.
            return vcRef.getSupportsRest(); 
        }
        
        try {
            OperatorRestService proxy = createOperatorRestServiceProxy();
            // The probe is a full operator fetch, and its result is discarded.
            proxy.fetchAllOperators(Operators.class, RestService.XML_TYPE);
            vcRef.setSupportsRest(true);
            return true;
        } catch (Exception e) {
            // Only failure text containing "404" means REST is unsupported. Any other error is
            // thrown and nothing is cached.
            if (e.toString().contains("404")) {
                vcRef.setSupportsRest(false);
                return false;
            } else {
                throw new VoiceConsoleServiceException(e);
            }
        }
    }
    
    /**
     * {@inheritDoc}
     * @see com.callelor.voiceartisan.voiceconsole.VoiceConsoleService#fetchOperatorIdentifiers()
     */
    public List<String> fetchOperatorIdentifiers() throws VoiceConsoleServiceException {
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
            OperatorRestService proxy = createOperatorRestServiceProxy();
            Operators allOpers = proxy.fetchAllOperators(Operators.class, RestService.XML_TYPE);
            List<Operator> siteOpers = new ArrayList<Operator>();
            // A null response gives an empty result, not an error.
            if (allOpers != null) {
                // filter out operators that aren't on this site
                for (Operator operator : allOpers.getOperators()) {
                    // Operators with no site list are never included.
                    if (this.idInSiteList(
                             this.vcRef.getSiteId(), operator.getSites())) {
                        siteOpers.add(operator);
                    }
                }
            }
            return siteOpers;
        } catch (Exception e) {
            throw new VoiceConsoleServiceException(MessageFormat.format(SERVICE_ERROR_PROMPT, e.getMessage()), e);
        }
    }

    /**
     * @param operIdent operator identifer
     * @return list of templates for the operator
     * @throws VoiceConsoleServiceException on error
     */
    public List<VoiceTemplate> fetchTemplatesForOperator(String operIdent)
            throws VoiceConsoleServiceException {
        try {
            OperatorRestService proxy = createOperatorRestServiceProxy();
            // need to get the surrogate Id for this operator identifier
            Operator oper = 
                proxy.fetchOperatorByIdentifier(Operator.class, RestService.XML_TYPE,
                                                operIdent, vcRef.getSiteId());
            if (oper == null) {
                throw new VoiceConsoleServiceException(MessageFormat.format(
                        Messages.VoiceConsoleService_operatorNotFoundError,
                        operIdent, vcRef.getSiteId()));
            }
            OperatorTemplates restTemplates = 
                proxy.fetchTemplatesByOperatorId(
                    OperatorTemplates.class, RestService.XML_TYPE,
                    oper.getId());
            return toArchiveTemplates(restTemplates);
        } catch (VoiceConsoleServiceException e) {
            // Rethrown unchanged so the not-found message is not wrapped in the generic prompt.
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
    public int[] sendTemplates(String operIdent, 
                               Collection<VoiceTemplate> templates)
        throws VoiceConsoleServiceException {
        try {
            OperatorRestService proxy = createOperatorRestServiceProxy();
        
            // The first lookup is done against the site specified
            Operator oper = null;
            try {
                oper = proxy.fetchOperatorByIdentifier(
                    Operator.class, RestService.XML_TYPE, operIdent, vcRef.getSiteId());
            } catch (Exception e) {
                // An unmarshal failure is taken to mean no operator exists, and the operator is
                // then created. Any other lookup error aborts.
                if (e.getCause() != null 
                    && e.getCause() instanceof UnmarshalException) {
                    // ignore unmarshal errors; the operator is created below
                } else {
                    throw e;
                }
            }
            if (oper == null) {
                // create the operator if it doesn't exist for this site
                oper = new Operator();
                oper.setName(operIdent);
                oper.setOperatorID(operIdent);
                // For example, "john_doe.smith-2" gets the spoken name "john doe smith 2".
                oper.setSpokenName(operIdent.replace('_', ' ').replace('-', ' ').replace('.', ' '));
                oper = proxy.createOperator(Operator.class, RestService.XML_TYPE, oper, vcRef.getSiteId());
            }
            
            int sentCount = 0;
            int alreadyExist = 0;
            
            // All templates are converted before any upload, so a data read error sends nothing.
            List<OperatorTemplate> restTemplates = toRestTemplates(templates);
            for (OperatorTemplate template : restTemplates) {
                template.setOperatorId(oper.getId());
                // Any failed upload ends the loop through the outer catch. No duplicate case is
                // counted, so index 1 of the result is always 0.
                proxy.importTemplate(String.class, RestService.XML_TYPE, template, vcRef.getSiteId());
                sentCount++;
            }
            return new int[]{sentCount, alreadyExist};
        } catch (Exception e) {
            // Lookup errors rethrown above are also wrapped here with the generic prompt.
            throw new VoiceConsoleServiceException(MessageFormat.format(SERVICE_ERROR_PROMPT, e.getMessage()), e);
        }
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
     * Transform the rest templates into the archive format.
     * 
     * @param restTemplates
     *            the rest templates.
     * @return list of archive templates.
     * @throws IOException if the template data cannot be read
     */
    private List<VoiceTemplate> toArchiveTemplates(OperatorTemplates restTemplates) throws IOException {
        List<VoiceTemplate> templates = new ArrayList<VoiceTemplate>();
        
        for (OperatorTemplate operTemplate : restTemplates.getOperatorTemplates()) {
            VoiceTemplate template = new VoiceTemplate();
            template.setPhrase(VoiceTemplate.fileNameToPhraseName(operTemplate.getWord(), false));
            try {
                template.setType(operTemplate.getVersion());
                // An IOException while reading data is not caught here and aborts the whole fetch,
                // unlike an unsupported type.
                template.setData(dataHandlerToByteArray(operTemplate.getTemplateData()));
                templates.add(template);
            } catch (IllegalArgumentException e) {
                VoiceArtisanLogger.logWarning("Unsupported template type:  " + operTemplate.getVersion());
            }
        }
        return templates;
    }
    
    /**
     * Transform the archive templates into the format consumable by the
     * rest service.
     * 
     * @param archiveTemplates
     *            list of archive templates.
     * @return list of rest service templates.
     * @throws IOException if the template data cannot be read
     */
    private List<OperatorTemplate> toRestTemplates(Collection<VoiceTemplate> archiveTemplates) 
        throws IOException {
        
        List<OperatorTemplate> templates = new ArrayList<OperatorTemplate>();
        
        for (VoiceTemplate archiveTemplate : archiveTemplates) {
            OperatorTemplate template = new OperatorTemplate();
            template.setWord(archiveTemplate.toFileBaseName());
            template.setVersion(archiveTemplate.getType().name());
            template.setTemplateData(byteArrayToDataHandler(archiveTemplate.getData()));
            
            // use GMT timezone when importing templates
            GregorianCalendar gmtCal = (GregorianCalendar) GregorianCalendar.getInstance(TimeZone.getTimeZone("GMT"));
            // The instant is unchanged; only the calendar's zone is GMT, and the zone name set
            // below matches it.
            gmtCal.setTime(archiveTemplate.getModTime());
            template.setLastTrained(gmtCal);
            
            template.setTimeZone("GMT");

            templates.add(template);
        }
        return templates;
    }

    /**
     * Converts a DataHandler to a byte array.
     * @param dh the DataHandler
     * @return byte array from data handler
     * @throws IOException if the data cannot be written
     */
    private byte[] dataHandlerToByteArray(DataHandler dh) throws IOException {
        ByteArrayOutputStream buffOS = new ByteArrayOutputStream();        
        
        // use a DataHandler to write the binary data to output stream
        dh.writeTo(buffOS);
        
        // now, return the byte array
        byte[] buff = buffOS.toByteArray();    
        // The whole template payload is held in memory.
        return buff;
    }

    /**
     * Helper method to convert a byte array to a DataHandler.
     * @param data byte array to convert
     * @return DataHandler
     */
    protected DataHandler byteArrayToDataHandler(byte[] data) {
        // The content type is only a label; the bytes pass through unchanged.
        ByteArrayDataSource bds = new ByteArrayDataSource(data, "application/binary");
        return new DataHandler(bds);
    }

    
    /**
     * Create an instance of the {@link OperatorRestService}.
     * @return {@link OperatorRestService} for the current reference.
     */
    private OperatorRestService createOperatorRestServiceProxy() {
        // A new client is built for each call, so credential or URL changes on the reference take
        // effect on the next call.
        return new OperatorRestService(vcRef.getAuthName(), vcRef.getPassword(), vcRef.getUrl());
    }
}
