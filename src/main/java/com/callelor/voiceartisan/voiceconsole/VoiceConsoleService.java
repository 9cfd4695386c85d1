package com.callelor.voiceartisan.voiceconsole;

import com.callelor.voiceartisan.ui.views.operview.VoiceTemplate;

import java.util.Collection;
import java.util.List;

/**
 * Interface for Voice Console services.
 * 
 */
public interface VoiceConsoleService {
    
    /**
     * Fetch current operator identifiers for the current site.
     * @return List of strings, each representing an operator identifier.
     * @throws VoiceConsoleServiceException on server error.
     */
    List<String> fetchOperatorIdentifiers() throws VoiceConsoleServiceException;
    
    /**
     * Fetch current operator templates for the given operator.
     * @param operIdent the operator to fetch templates for
     * @return A list of templates for the operator
     * @throws VoiceConsoleServiceException on server error or invalid operator.
     */
    List<VoiceTemplate> fetchTemplatesForOperator(String operIdent) throws VoiceConsoleServiceException;
    
    /**
     * Sends templates to the given operator on the current site.
     * If the operator does not exist, this 
     * method will create the operator on the current site.
     * 
     * @param operIdent the operator to specify templates with
     * @param templates the templates to send 
     * @return an array of int values indicating:<br/>
     *         [0] - number of templates successfully sent<br/>
     *         [1] - number of templates not sent due to operator/template already existing<br/>
     *         
     * @throws VoiceConsoleServiceException on server error or data exchange error.
     */
    int[] sendTemplates(String operIdent, Collection<VoiceTemplate> templates) 
    throws VoiceConsoleServiceException;
}
