package com.callelor.voiceartisan.ui.views.odrlutview;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanPlugin;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ResponseQueueXmlParser {
    
    private List<Response> responseQueue;
    
    private Document dom;

    public static final String REQUEST_SETTINGS = "requestSettings"; //$NON-NLS-1$
    
    public static final String REQUEST_SETTINGS_EORS = "endOfRecordSet"; //$NON-NLS-1$
    
    public static final String RESPONSE_QUEUE = "responseQueue"; //$NON-NLS-1$
    
    public static final String RESPONSE_ELEMENT_NAME = "response"; //$NON-NLS-1$
    
    public static final String NAME_ELEMENT = "name"; //$NON-NLS-1$
    
    public static final String ENDOFRECORD_ELEMENT_NAME = "endOfRecord"; //$NON-NLS-1$
    
    public static final String RECORD_ELEMENT_NAME = "record"; //$NON-NLS-1$
    
    public static final String DATA_ELEMENT_NAME = "data"; //$NON-NLS-1$
    
    public static final String FILE_ELEMENT_NAME = "file"; //$NON-NLS-1$
    
    public static final String EXPRESSION_ELEMENT_NAME = "expression"; //$NON-NLS-1$

    
    /**
     * Constructor for ResponseQueueXmlParser class.
     * 
     * @param file
     *            the XML file containing the response queue entries
     */
    public ResponseQueueXmlParser(String file) {
        // Parsing happens once, here. If it fails, dom stays null, getRequestSettings returns null
        // and getResponses returns an empty list.
        parseXmlFile(file);
    }
    
    /**
     * Gets the entire ResponseFile object.
     * @return The entire XML file parsed as a ResponseFile object.
     */
    public ResponseFile getResponses() {

        // Reset on every call, because parseResponses appends into this field. Without the reset,
        // a second call would return each response twice.
        responseQueue = new ArrayList<Response>();
        ResponseFile responseFile = new ResponseFile();
        responseFile.setResponses(parseResponses());
        return responseFile;
    }
    
    /**
     * Parses an XML file and gets a Document object.
     * 
     * @param filePath
     *            the absolute filePath of the file we wish to parse
     */
    private void parseXmlFile(String filePath) {

        // get the factory
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

        File file = new File(filePath);
        try {
            // Do not resolve external entities or DTDs
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$

            // Use the factory to get a DOM parser instance
            DocumentBuilder db = dbf.newDocumentBuilder();

            // parse using builder to get DOM representation of the XML file
            dom = db.parse(file);

        } catch (ParserConfigurationException pce) {

            String msg = MessageFormat
                    .format(Messages.VoiceLUTODRView_fileParseException, file
                            .getName());

            VoiceArtisanPlugin.getDefault()
                    .reportError(
                            Messages.VoiceLUTODRView_parseException,
                            msg,
                            pce);

        } catch (SAXParseException spe) {

            String msg = MessageFormat
                    .format(Messages.VoiceLUTODRView_saxParseException, file
                            .getName(), spe.getColumnNumber(), spe
                            .getLineNumber(),
                            spe.getMessage());

            VoiceArtisanPlugin.getDefault()
                    .reportError(
                            Messages.VoiceLUTODRView_parseException,
                            msg,
                            spe);

        } catch (SAXException se) {

            String msg = MessageFormat
                    .format(Messages.VoiceLUTODRView_fileParseException, file
                            .getName());

            VoiceArtisanPlugin.getDefault()
                    .reportError(
                            Messages.VoiceLUTODRView_parseException,
                            msg,
                            se);

        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Gets the parsed requestSettings in the XML.
     * <br />
     * <br />
     * <strong>Example</strong>
     * <br />
     * <code>requestSettings endOfRecordSet="\"</code>
     * @return The request settings. Will be null if no requestSettings element is found.
     */
    public RequestSettings getRequestSettings() {

        RequestSettings settings = null;

        if (dom == null) {
            return settings;
        }

        NodeList requestSettings = dom.getElementsByTagName(REQUEST_SETTINGS);

        if (requestSettings.getLength() > 0) {

            // Only the first requestSettings element is read; any later ones are ignored.
            Element settingElement = (Element) requestSettings.item(0);

            settings = new RequestSettings();

            settings.setEndOfRecordSet(
                    settingElement.getAttribute(REQUEST_SETTINGS_EORS));

        }

        return settings;
    }
    
    /**
     * This is the main parse responses method.
     * 
     * @return a list of Response objects
     */
    private List<Response> parseResponses() {
        // A null dom yields the empty list set up by getResponses.
        if (dom != null) {
            // Get the item out of XML file
            NodeList responseQueueNodes = dom.getElementsByTagName(RESPONSE_QUEUE);

            for (int j = 0; j < responseQueueNodes.getLength(); j++) {

                Element docEle = (Element) responseQueueNodes.item(j);
                // getElementsByTagName matches descendants at any depth, not only direct children.
                NodeList nl = docEle.getElementsByTagName(RESPONSE_ELEMENT_NAME);
                if (nl != null && nl.getLength() > 0) {
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element el = (Element) nl.item(i);
                        Response e = getResponse(el);
                        responseQueue.add(e);
                    }
                }

            }

        }
        return responseQueue;
    }

    /**
     * This uses Nodes to convert to a single entry in the response queue.
     * Parses a single Response tag.
     * 
     * @param resEl
     *            the Element response node
     * @return the Response
     */
    private Response getResponse(Element resEl) {

        // get the name value
        String name = resEl.getAttribute(NAME_ELEMENT);
        
        // get the endofRecord value
        String endOfRecord = resEl.getAttribute(ENDOFRECORD_ELEMENT_NAME);

        List<Record> records = new ArrayList<Record>();
        
        // get the expression value
        String expression = resEl.getAttribute(EXPRESSION_ELEMENT_NAME);
        // Records are matched at any depth below this response, in document order.
        NodeList nl = resEl.getElementsByTagName(RECORD_ELEMENT_NAME);
        if (nl != null && nl.getLength() > 0) {
            for (int i = 0; i < nl.getLength(); i++) {
                Element el = (Element) nl.item(i);
                String data = el.getAttribute(DATA_ELEMENT_NAME);
                Record record = new Record();
                // The id is the record's position among this response's records, starting at 0.
                // The third record gets id 2.
                record.setId(i);
                record.setData(data);
                records.add(record);
            }
        }

        String fileName = null;
        NodeList file = resEl.getElementsByTagName(FILE_ELEMENT_NAME);
        
        if ( file != null && file.getLength() > 0) {
            // Each pass overwrites fileName, so the last file element wins. With no file element,
            // fileName stays null.
            for (int i = 0; i < file.getLength(); i++) {
                Element el = (Element) file.item(i);
                fileName = el.getAttribute(NAME_ELEMENT);
            }
        }
        
        return new Response(name, endOfRecord, records, fileName, expression);
    }
}
