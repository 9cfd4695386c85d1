package com.callelor.voiceartisan.deploy;

import com.callelor.voiceartisan.Messages;

import java.io.IOException;

import javax.xml.XMLConstants;
import javax.xml.bind.ValidationException;
import javax.xml.transform.Source;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.eclipse.osgi.util.NLS;
import org.xml.sax.SAXException;

/**
 * Validates XML documents against a W3C XML schema.
 */
public class XMLSchemaValidator {

    /**
     * Validates a document against a schema.
     * 
     * @param schema the W3C XML schema
     * @param xml the document to validate
     * @throws ValidationException if the document does not conform to the
     *             schema or cannot be read; its message reads
     *             "XML Document has Error: " and the parser's message, its
     *             linked exception is the parser's exception (a
     *             SAXParseException, with the line, when the document is at
     *             fault)
     */
    public void validate(Source schema, Source xml) throws ValidationException {
        try {
            SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
            Schema xmlSchema = factory.newSchema(schema);
            Validator validator = xmlSchema.newValidator();
            validator.validate(xml);
        } catch (SAXException | IOException e) {
            throw new ValidationException(NLS.bind(Messages.XMLSchemaValidator_xmlDocumentError,
                e.getMessage()), e);
        }
    }
}
