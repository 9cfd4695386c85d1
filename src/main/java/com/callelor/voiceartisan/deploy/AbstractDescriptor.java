package com.callelor.voiceartisan.deploy;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.util.StringUtil;
import com.callelor.voiceartisan.util.XMLUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.Charset;

import javax.xml.bind.ValidationException;
import javax.xml.transform.stream.StreamSource;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Abstract XML Document.
 * 
 */
public abstract class AbstractDescriptor {

    /** The in memory XML document model. */
    private Document descriptor;

    /**
     * The string representation of the <code>descriptor</code>, updated during
     * the format phase of <code>createDocument</code>.
     */
    private String docStringRep;

    // The resource set associated with this descriptor.
    private ResourceSet resourceSet = new ResourceSetImpl();
    
    // The current project to build
    private final IProject project;

    public AbstractDescriptor(IProject project) {
        this.project = project;
    }
    
    /**
     * Converts the document to its string representation.
     * 
     * @throws IOException - if an error occurs while getting the string
     *             representation of the document
     */
    @SuppressWarnings("unchecked")
    protected void formatDocument() throws IOException {
        // Call only after initDescriptor. The string is a snapshot, so later edits to the element
        // tree are not seen until this runs again.
        docStringRep = XMLUtil.convertDocumentString(descriptor);
    }

    /**
     * Called by <code>createDocument()</code> after the descriptor document has been
     * created and formatted. Subclasses must implement this method and throw if
     * this descriptor is invalid.
     * 
     * @throws ValidationException if the document does not pass validation
     */
    protected abstract void validateDocument() throws ValidationException;

    /**
     * Called by <code>createDocument()</code> before the document is formatted
     * and validated. Subclasses must implement this method and build this
     * descriptor document and initialize it.
     * 
     * @throws IOException if a problem occurs in generating the document
     * @throws CoreException when an error occurs accessing resource.
     */
    protected abstract void buildDocument() throws IOException, CoreException;

    /**
     * Generates the XML document descriptor and formats it as well as
     * validating it.
     * 
     * @throws IOException if a problem occurs in generating the document
     * @throws ValidationException if the document does not pass validation
     * @throws CoreException when an error occurs accessing resource.
     */
    public void createDocument() throws IOException, ValidationException,
        CoreException {

        // Each instance builds its document once. initDescriptor sets descriptor inside
        // buildDocument, so a second call throws even if the first failed after that point.
        if (descriptor != null) {
            throw VoiceArtisanPlugin.createCoreException(
                Messages.AbstractDescriptor_alreadyCreated);
        }

        // Order matters: validateDocument checks docStringRep, which only formatDocument fills in.
        buildDocument();
        formatDocument();
        validateDocument();
    }

    /**
     * Sets the descriptor element.
     * 
     * @param root descriptor element
     */
    protected void initDescriptor(Element root) {
        // Replaces any document already held, and the root element becomes owned by the new
        // Document.
        descriptor = new Document(root);
    }

    /**
     * @return the descriptor as an input stream.
     * @throws IOException -
     *             if an error occurs while getting the string representation of
     *             the document
     */
    public InputStream getInputStream() throws IOException {
        // Each call returns a new stream over a freshly encoded byte array.
        return new ByteArrayInputStream(getDocStringRepBytes());
    }

    /**
     * @return the descriptor as a byte array.
     * @throws IOException -
     *             if an error occurs while getting the string representation of
     *             the document
     */
    public byte[] getDocStringRepBytes() throws IOException {
        // Make sure the string rep is up to date
        if (docStringRep == null) {
            // Formats lazily only when no string exists yet. An existing string is not refreshed
            // after later tree changes.
            formatDocument();
        }
        // Always UTF-8, whatever the platform default charset is.
        return docStringRep.getBytes(Charset.forName("UTF-8")); //$NON-NLS-1$
    }

    /**
     * Creates a new element with a single attribute and adds it to the parent.
     * 
     * @param parent The Element that is the parent of the new element
     * @param elementName The name of the new element
     * @param attrName The name of the attribute
     * @param attrValue The value of the attribute
     * @return The new element
     */
    protected Element addElementWithAttribute(Element parent,
        String elementName, String attrName, String attrValue) {
        
        Element child = new Element(elementName);
        // The value is trimmed, so attrValue must not be null, since trim on null throws
        // NullPointerException.
        child.setAttribute(attrName, attrValue.trim());
        parent.addContent(child);
        return child;
    }
    
    /**
     * Returns a new element with a single attribute. Will return null if the required
     * attribute is not filled.
     * @param parent The Element that is the parent of the new element
     * @param elementName The name of the new element
     * @param attrName The name of the attribute
     * @param attrValue The value of the attribute
     * @return The new element
     */
    protected Element addOptionalElementWithRequiredAttribute(Element parent,
        String elementName, String attrName, String attrValue) {
        // A null or blank value adds nothing and returns null, so callers must check the result
        // before using it.
        if (!StringUtil.isNullOrBlank(attrValue)) {
            return addElementWithAttribute(parent, elementName, attrName, attrValue);
        }
        return null;
    }
    
    /**
     * Adds a single optional attribute to an element
     * @param elem The element to add the attribute to
     * @param attrName The name of the attribute
     * @param attrValue The value of the attribute
     */
    protected void addOptionalAttribute(Element elem, String attrName, String attrValue) {
        // A blank value leaves the element as it is, including any attribute of that name already
        // set.
        if (!StringUtil.isNullOrBlank(attrValue)) {
            elem.setAttribute(attrName, attrValue.trim());
        }
    }

    /**
     * Creates a new element and adds it to the parent.
     * 
     * @param parent The Element that is the parent of the new element
     * @param elementName The name of the new element
     * @return The new element
     */
    protected Element addElement(Element parent, String elementName) {
        Element child = new Element(elementName);
        parent.addContent(child);
        return child;
    }

    /**
     * This method adds a new child element to the specified parent element,
     * setting the element name and value to the specified argurment string
     * values.
     * 
     * @param parent The parent element for the new child element.
     * @param elementName The name of the new child element.
     * @param elementValue The value of the new child element.
     * @return Element - The handle to the child element that was added.
     */
    protected Element addElement(Element parent, String elementName,
        String elementValue) {
        Element child = new Element(elementName);
        // Text content is added as given, without the trimming that the attribute helpers apply.
        child.addContent(elementValue);
        parent.addContent(child);
        return child;
    }

    /**
     * Returns the {@link ResourceSet} associated with this deployable.
     * 
     * @return the resourceSet A {@link ResourceSet}.
     */
    public ResourceSet getResourceSet() {
        return resourceSet;
    }

    /**
     * Sets the {@link ResourceSet} associated to this Deployable resource.
     * 
     * @param resourceSet The {@link ResourceSet} to set.
     */
    public void setResourceSet(ResourceSet resourceSet) {
        // Replacing the set does not affect a document that has already been built.
        this.resourceSet = resourceSet;
    }

    /**
     * Validates the document with the given XSD.
     * 
     * @param schemaLocation the location of the XSD to validate against
     * @throws ValidationException Incase of any errors encountered during
     *             validation
     */
    protected void validateDocument(String schemaLocation)
            throws ValidationException {
        // The schema is loaded through the runtime subclass. A path starting with "/" resolves
        // from the classpath root, and any other path resolves against that subclass's package.
        XMLSchemaValidator v = new XMLSchemaValidator();
        v.validate(new StreamSource(this.getClass().getResourceAsStream(
            schemaLocation)), new StreamSource(new StringReader(docStringRep)));
    }

    /**
     * @return The JDOM document descriptor model
     * @throws CoreException if an exception occurs
     */
    public Document getDescriptor() throws CoreException {
        // Builds on first access. Any failure, checked or not, is wrapped in a CoreException.
        if (descriptor == null) {
            try {
                createDocument();
            } catch (Exception e) {
                throw VoiceArtisanPlugin.createCoreException(e,
                    Messages.AbstractDescriptor_creationFailure);
            }
        }
        return descriptor;
    }

    /**
     * @return The IProject for the project, if there is one.
     */
    protected IProject getProject() {
        return project;
    }

}
