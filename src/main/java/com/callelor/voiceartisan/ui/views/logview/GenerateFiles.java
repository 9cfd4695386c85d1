package com.callelor.voiceartisan.ui.views.logview;

import com.callelor.voiceartisan.util.LabelValuePair;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Generates API test script file and LUT data file.
 * 
 * @see com.callelor.voiceartisan.ui.views.logview.VoiceDeviceLogView
 */
public class GenerateFiles {

    /**
     * Matched against the whole line: either "^^" with no colon after it up to the end of the
     * line, or any line containing "ACCEPTED DUE TO HINT".
     */
    private static final Pattern UTTERANCE_PATTERN =
        Pattern.compile(".*\\^\\^[^:]*$|.*ACCEPTED DUE TO HINT.*");
    

    /**
     * Generate data for LUT Data file.
     * @param project the project where files will be generated
     * @param logs the log files
     * @throws Exception on any error
     */
    public void generateLutdataFile(IProject project,
                                    File[] logs) throws Exception {
            
        List<LabelValuePair> dialog = new ArrayList<LabelValuePair>();
        List<LabelValuePair> lutResponses = new ArrayList<LabelValuePair>();

        String fileContent =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<testData>\n"
            + "    <responseQueue>\n";
        
        String respString = null;
        getDialogAndLutResponses(dialog, lutResponses, logs);
        
        //-----------
        if (lutResponses.size() > 0) {
            for (LabelValuePair response : lutResponses) {
                String request = response.getLabel();
                // The raw request goes into an XML comment, so the <LF>/<CR> markers are dropped
                // and '>' and '"' are turned into entities.
                String commentRequest =
                    request.replace("<LF>", "").replace("<CR>", "").
                        replace(">", "&gt;").replace("\"", "&quot;");
                
                fileContent += "        <!-- " + commentRequest + " -->\n";

                //now make the response pairs
                respString = response.getValue();
                // Only responses holding a literal backslash-r or backslash-n pair (put there when
                // <CR>/<LF> markers are replaced while parsing) get a <response> element; the
                // others get just the comment.
                if (respString.length() > 0 
                    && (respString.contains("\\r") || respString.contains("\\n"))) {
                    
                    //if request contains either ( or , truncate request on 
                    // that value for request value.
                    int pos = request.indexOf("(");
                    // A '(' wins over a ',', and a separator at index 0 is ignored so the request
                    // never becomes empty, e.g. "GET(1,2)" gives "GET" and "A,B" gives "A".
                    if (pos > 0) {
                        request = request.substring(0, pos);
                    } else {
                        pos = request.indexOf(",");
                        if (pos > 0) {
                            request = request.substring(0, pos);
                        }
                    }
                    request = StringEscapeUtils.escapeXml(request);

                    
                    fileContent += 
                        "        <response  name=\"Request: " + request 
                        + "\" endOfRecord=\"\\n\" expression=\""
                        + request + ".*\">\n";
    
                    // Any back-to-back "\n\n" pair is removed, which joins the text around it
                    // instead of leaving an empty record.
                    String responseData = response.getValue().replace("\\n\\n", "");
                    // Escaping has to come before the split below, or the quotes and tags it
                    // inserts would be escaped too. The backslash pairs pass through unchanged.
                    responseData = StringEscapeUtils.escapeXml(responseData);
                    responseData = responseData.replace("\\r", "");
                    // Each "\n" closes one record and opens the next, e.g. "A\r\nB\r\n" gives
                    // records "A", "B" and a last empty "" because of the trailing newline.
                    responseData = responseData.replace("\\n", "\"/>\n"
                        + "            <record data=\"");
                    //A X M L outputted record always needs to end with a '/>' 
                    // such as <record data="1" />
                    // therefore tack on a \" (end double quote) to already added 
                    // beginning to partial xml record tag.
                    
                    fileContent += "            <record data=\"" + responseData + "\"/>\n"; 
                    fileContent += "        </response>\n";
                }
            }
            fileContent += "\n";
        }
        //------------

    
        fileContent +=
            "    </responseQueue>\n"
            + "</testData>";

        // An existing file of this name is overwritten.
        writeToFile(project, "lut_data_from_log.xml", fileContent);
    }


    /**
     * Generate the API test script file.
     * @param project the project where file will be generated
     * @param logs the log files
     * @param scriptFileName the file name for the script file
     * @throws Exception on any error
     */
    public void generateScriptFile(IProject project,
                                   File[] logs,
                                   String scriptFileName) 
                                   throws Exception {
        
        List<LabelValuePair> dialog = new ArrayList<LabelValuePair>();
        List<LabelValuePair> lutResponses = new ArrayList<LabelValuePair>();
        String fileContent = "";
        

        // The logs are read again on every call, so both files can be generated without shared
        // state.
        getDialogAndLutResponses(dialog, lutResponses, logs);

        
        //-----------
        fileContent = "import mock_catalyst\n";
        if (lutResponses.size() > 0) {
            fileContent += "from callelor_lut_odr_test.mock_server import MockServer, BOTH_SERVERS\n";
        }
        fileContent += "from main import main\n";
        fileContent += "\n";
        
        if (lutResponses.size() > 0) {
            fileContent += "#============================================\n";
            fileContent += "#Queued up server responses\n";
            fileContent += "ms = MockServer(use_std_in_out = True)\n";
            fileContent += "ms.start_server(BOTH_SERVERS)\n";
    
            for (LabelValuePair response : lutResponses) {
                fileContent += "\n#" + response.getLabel() + "\n";
                if (response.getValue().length() > 0) {
                    // Single quotes become double quotes so they cannot end the single-quoted
                    // Python literal early.
                    String responseData = response.getValue().replace("'", "\"");
                    // Splits the value at each "\n" into adjacent Python literals on continuation
                    // lines. A value ending in "\n" leaves a trailing '' literal.
                    responseData = 
                        responseData.replace("\\n", "\\n'\n                       '");
                    
                    fileContent +=
                        "ms.set_server_response('" + responseData + "')\n";
                }
            }
            
            fileContent += "\n";
        }
        //------------
        
        
        fileContent = fileContent.replace("'')", ")");
        fileContent += "#============================================\n";
        fileContent += "#Dialog responses\n";
        fileContent +=
            "mock_catalyst.post_dialog_responses(";

        
        // The width uses raw values. The +4 covers the two quotes, the comma and one space, e.g.
        // longest "yes!" (4) gives "%-8s #%s". Values longer after escaping just push their
        // comment right.
        int maxLen = 0;
        for (LabelValuePair prompt : dialog) {
            if (prompt.getValue().length() > maxLen) {
                maxLen = prompt.getValue().length();
            }
        }
        maxLen += 4;
        String format = "%-" + Integer.toString(maxLen) + "s #%s"; 
        
        int i = 0;
        for (LabelValuePair prompt : dialog) {
            ++i;
            // Backslashes are doubled first, so the backslashes added for quotes are not doubled
            // again.
            String promptValue =
                prompt.getValue().replace("\\", "\\\\").replace("'", "\\'");
            String tempValue = "'" + promptValue + "',";
            // The last entry has no trailing comma. An empty dialog list produces a call with no
            // arguments.
            if (i >= dialog.size()) {
                tempValue = "'" + promptValue + "'";
            }
            fileContent +=
                String.format(format, tempValue, prompt.getLabel());
            // The 36 spaces line the next entry up under the column after
            // "mock_catalyst.post_dialog_responses(".
            fileContent += "\n                                    ";
        }

        fileContent += ")\n";
        fileContent += "\n";
        fileContent += "#run main application\n";
        fileContent += "main()\n";

        writeToFile(project, scriptFileName, fileContent);
    }


    /**
     * Read log file and return the dialog used as well as the responses sent
     * by LUT/ODR.
     * @param dialogs the dialogs parsed
     * @param responses the responses from LUT/ODR
     * @param logs the log files
     * @throws Exception on any error
     */
    private void getDialogAndLutResponses(List<LabelValuePair> dialogs, 
                                          List<LabelValuePair> responses,
                                          File[] logs)
        throws Exception {
        
        // This state carries over from one log file to the next, so a socket or a prompt can
        // continue across files.
        String sent = "";
        String received = "";
        String dialog = "";
        String lastPrompt = "";

        for (File log : logs) {
            // Log files that do not exist are skipped without an error.
            if (log.exists()) {
                BufferedReader br = null;
                InputStreamReader is =
                    new InputStreamReader(new FileInputStream(log), 
                                    Charset.forName("UTF-8"));
                br = new BufferedReader(is);
                
                try {
                    String line = br.readLine();
                    while (line != null) {
                        
                        //check for prompt line
                        int pos = line.indexOf("##");
                        // A prompt line is checked first and wins over the other markers. Pending
                        // utterances are filed under the old prompt, then the text from "##" on,
                        // with every "##" removed, becomes the new prompt.
                        if (pos >= 0) {
                            dialog = addDialogResponse(dialogs, dialog, lastPrompt);
                            lastPrompt = line.substring(pos).replace("##", "");
                            line = br.readLine();
                            continue;
                        }
                        
                        //check for utterance lines
                        if (UTTERANCE_PATTERN.matcher(line).matches()) {
                                // "ACCEPTED DUE TO HINT" lines without "^^" are used up here but
                                // add nothing.
                                pos = line.indexOf("^^");
                                if (pos >= 0 && goodUtterance(line)) {
                                    // The utterance runs from after "^^" to the first three-space
                                    // gap or the end of the line, e.g. "^^yes please   conf" gives
                                    // "yes please". Utterances under one prompt are joined with no
                                    // separator.
                                    int posEnd = line.indexOf("   ", pos);
                                    posEnd = posEnd < 0 ? line.length() : posEnd;
                                    dialog += line.substring(pos + 2, posEnd).trim();
                                }
                            line = br.readLine();
                            continue;
                        }
                        
                        //Now look for end of socket-- could be connection closed
                        // or could be new connection
                        
                        //Next if contains-- Data Sent, has sent data 
                        //Next if contains-- Data Received, has received data
                        pos = line.indexOf("Transient Socket:");
                        if (pos >= 0) {
                            // sent and received are cleared only on a new connection, not when one
                            // closes.
                            if (line.contains("] Connected")) {
                                //create new dialog
                                dialog = 
                                    addDialogResponse(dialogs, dialog, lastPrompt);
                                received = "";
                                sent = "";
                            } else if (line.contains("] Connection Closed")) {
                                //add response to show preceding socket call
                                responses.add(new LabelValuePair(sent, 
                                    received.replace("<LF>", "\\n")
                                    .replace("<CR>", "\\r")));
                            }
                            line = br.readLine();
                            continue;
                        }
                        
                        pos = line.indexOf("Data Sent:");
                        if (pos >= 0) {
                            // Skips the 10-character label plus one more character.
                            sent += line.substring(pos + 11);
                            line = br.readLine();
                            continue;
                        }
                        
                        pos = line.indexOf("Data Received:");
                        if (pos >= 0) {
                            // Skips the 14-character label plus one more character.
                            received += line.substring(pos + 15);
                        }
                        
                        //go to next line
                        line = br.readLine();
                    }
                } finally {
                    br.close();
                }
            }
        }
        // Files the utterances left after the last prompt. Its return value is not needed here.
        addDialogResponse(dialogs, dialog, lastPrompt);
    }

       
    /**
     * Add the most recent dialog response to the list of dialogs.
     * @param dialogs the list of previous dialogs from previous utterances
     * @param dialog most recently added dialog utterance
     * @param prevPrompt previous dialog prompt
     * @return empty string to reset 'utterances'
     */
    private String addDialogResponse(List<LabelValuePair> dialogs, 
                                   String dialog, 
                                   String prevPrompt) {
            
        // Each stored utterance gets "!" appended. The result is always "", and callers assign it
        // back to reset their buffer.
        if (!dialog.equals("")) {
            dialogs.add(new LabelValuePair(prevPrompt, dialog + "!"));
            dialog = "";
        }
        
        return dialog;
    }


    /**
     * Write to file.
     * @param project the project the file will be created in
     * @param fileName the file name
     * @param fileContent the text to write
     * @throws CoreException on error
     * @throws PartInitException on error
     */
    private void writeToFile(IProject project,
                             String fileName,
                             String fileContent) 
                             throws CoreException, PartInitException {
        IFile file = project.getFile(fileName);
        if (file.exists()) {
            file.setContents(
                new ByteArrayInputStream(
                    fileContent.getBytes(Charset.forName("UTF-8"))), 
                true, 
                true, 
                new NullProgressMonitor());
        } else {
            file.create(
                new ByteArrayInputStream(
                    fileContent.getBytes(Charset.forName("UTF-8"))), 
                true, 
                new NullProgressMonitor());
        }
        // Refreshes only the project and its direct children, where the file was written.
        project.refreshLocal(IResource.DEPTH_ONE, null);
        
        // getActiveWorkbenchWindow() is null off the UI thread, so this must be called from the UI
        // thread.
        IWorkbenchPage page = 
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        IDE.openEditor(page, file);
    }


    /**
     * Determine if user utterance should be used for dialog prompt.
     * @param line the line to examine
     * @return true if appropriate else false
     */
    private boolean goodUtterance(String line) {
        boolean ret = true;
        
        // Rejects utterances that start with '<' and any line that mentions IGNORING or REJECTED.
        ret = line.contains("^^<") ? false : ret;
        ret = line.contains("IGNORING") ? false : ret;
        ret = line.contains("REJECTED") ? false : ret;
        
        return ret;
    }    
}
