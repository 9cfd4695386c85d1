package com.callelor.voiceartisan.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Utility class for common xml functions.
 *
 */
public final class XMLUtil {

	/**
	 * Disabled constructor.
	 */
	private XMLUtil() {
		
	}
	
	/**
	 * Converts a JDOM document to a UTF-8 encoded string of text.
	 * @param doc the Document to convert to an XML string.
	 * @return the Document as a UTF-8 encoded string of text.
	 * @throws IOException on write error.
	 * @throws UnsupportedEncodingException if UTF-8 is not supported.
	 */
	public static String convertDocumentString(Document doc)
	throws IOException, UnsupportedEncodingException {
		// The pretty format re-indents the output, so the text is not byte-identical to the parsed
		// source.
		XMLOutputter output = new XMLOutputter(Format.getPrettyFormat());
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		OutputStreamWriter writer = null;
		try {
			// The same charset encodes here and decodes below, so non-ASCII text survives the
			// round trip.
			writer = new OutputStreamWriter(baos, "UTF-8");
			output.output(doc, writer);
			return baos.toString("UTF-8");
		} finally {
			if (writer != null) { 
				// Closing the writer also closes the byte stream, which has already been read.
				writer.close(); 
			}
		}
	}
	

	/**
	 * Creates an XML JDOM Document object from an InputStream.
	 * @param inputStream the InputStream of XML to
	 * convert to JDOM Document object.
	 * @return the JDOM Document object.
	 * @throws JDOMException on XML reading/parsing error.
	 * @throws IOException if an error occurs reading the InputStream.
	 */
	public static Document createXMLDocument(InputStream inputStream) 
	throws JDOMException, IOException {
		// A new builder is made for each call, so the features set below apply to this parse only.
		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities or external DTDs
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// The features must be set before build; a builder configured after parsing has no effect
		// on that document.
		return builder.build(inputStream);
	}
}
