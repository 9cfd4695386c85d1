package com.callelor.voiceartisan.deploy;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanLogger;
import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.dialog.Dialog;
import com.callelor.voiceartisan.dialog.Link;
import com.callelor.voiceartisan.dialog.LinkConditional;
import com.callelor.voiceartisan.dialog.LinkDefault;
import com.callelor.voiceartisan.dialog.LinkVocabulary;
import com.callelor.voiceartisan.dialog.Node;
import com.callelor.voiceartisan.dialog.util.MethodNameUtil;
import com.callelor.voiceartisan.properties.VocabularyWord;
import com.callelor.voiceartisan.properties.VoiceApplicationConfiguration;
import com.callelor.voiceartisan.util.FilenameUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.ValidationException;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.jdom.Element;

/**
 * Descriptor that describes a complete Voice Application.
 *
 */
public class VoiceApplicationDescriptor extends AbstractDescriptor {

    /**
     * Starting function of the application.
     */
    public static final String START_FUNCTION_NAME = "main.main";

    // String constants for the global vocabulary
    /**
     * Global vocabulary element.
     */
    public static final String GLOBAL_VOCABULARY_ELEMENT_NAME = "vocabulary";
    /**
     * Global vocabulary word element.
     */
    public static final String GLOBAL_VOCAB_WORD_ATTR_NAME = "word";
    /**
     * Global vocabulary word function.
     */
    public static final String GLOBAL_VOCAB_FUNCTION_ATTR_NAME = "function";
    /**
     * Global vocabulary word enabled or not method.
     */
    public static final String GLOBAL_VOCAB_ENABLED_ATTR_NAME = "enabled";
    /**
     * Global vocabulary word echo.
     */
    public static final String GLOBAL_VOCAB_ECHO_ATTR_NAME = "echo";

    // Various String constants (these need not be edited)
    /**
     * Links.
     */
    public static final String VOCABULARY_LINK_ELEMENT_NAME = "linkVocabulary";
    /**
     * Conditional links.
     */
    public static final String CONDITIONAL_LINK_ELEMENT_NAME =
        "linkConditional";
    /**
     * Default links.
     */
    public static final String DEFAULT_LINK_ELEMENT_NAME = "linkDefault";
    /**
     * Vocabulary Element Name.
     */
    public static final String VOCABULARY_ELEMENT_NAME = "vocabulary";
    /**
     * Node Element Name.
     */
    public static final String NODE_ELEMENT_NAME = "node";
    /**
     * Help Prompt Element Name.
     */
    public static final String HELP_PROMPT_ELEMENT_NAME = "helpPrompt";
    /**
     * Prompt Element Name.
     */
    public static final String PROMPT_ELEMENT_NAME = "prompt";
    /**
     * Method Element Name.
     */
    public static final String METHOD_ELEMENT_NAME = "method";
    /**
     * Dialog element name.
     */
    public static final String DIALOG_ELEMENT_NAME = "dialog";
    /**
     * Dialog file extension.
     */
    public static final String DIALOG_FILE_EXTENSION = "vid";
    /**
     * startNode.
     */
    public static final String START_NODE_ELEMENT_NAME = "startNode";
    /**
     * Start.
     */
    public static final String APP_START_ELEMENT_NAME = "start";

    /**
     * Root element identifier and tag name.
     */
    public static final String ROOT_ELEMENT = "voiceApplication";

    /**
     * The default file name for this descriptor.
     */
    public static final String FILENAME = "application.xml";

    /**
     * Schema file used to validate this descriptor.
     * This must be an absolute path from the root of the classpath.
     */
    public static final String VOICE_APPLICATION_SCHEMA_LOCATION =
         "/com/callelor/voiceartisan/deploy/VoiceApplicationSchema.xsd";

    //Configuration file
    private VoiceApplicationConfiguration configuration;

   /**
     * Create a new instance of VoiceApplicationDescriptor.
     * @param theProject - project to create the descriptor on.
     */
    public VoiceApplicationDescriptor(IProject theProject) {
        super(theProject);
        }

    /**
     * Build the JDOM document will all the data contained in this class.
     * @throws IOException
     *  - if an IO error occurs while creating the document
     * @throws CoreException
     *  - if there is an error reading the project properties
     */
    protected void buildDocument() throws IOException, CoreException {
        // Children are appended in call order, so the document holds the start element first, then
        // the global vocabulary words, then one element per dialog.
        Element root = new Element(ROOT_ELEMENT);

        initDescriptor(root);
        // Throws before anything else is added when the start function is missing, so no partial
        // document is built.
        addAppStartElement(root);
        addConfiguration(root);

        // One name list is shared across every project path, so a dialog name met in an earlier
        // path keeps later dialogs of the same name out of the document.
        List<String> dialogs = new ArrayList<String>();
        List<String> projectPaths = new ArrayList<String>();

        // Fills projectPaths; each path is then searched separately.
        FilenameUtil.getAllProjectPaths(getProject(), projectPaths);

        for (String path : projectPaths) {
            addDialogElements(root, path, dialogs);
        }

    }
   /**
     * Method for adding vocabulary elements to the document.
      * @param parent Will get the vocabulary element.
     * @throws IOException an IO exception
     * @throws CoreException a core exception
     */
    private void addConfiguration(Element parent) throws CoreException,
        IOException {
        try {
            // The configuration is reloaded on every build. Only a missing file is tolerated,
            // leaving the document without global vocabulary; any other IOException aborts the
            // build.
            configuration = new VoiceApplicationConfiguration(getProject());
            configuration.loadFromFile();
            addVocabulary(parent);
        } catch (FileNotFoundException e) {
            VoiceArtisanLogger.logWarning("Project " + getProject().getName()
                + " has no config file");
        }
    }
    /**
     * @param parent Add the vocabulary from the config file to the descriptor.
     */
    private void addVocabulary(Element parent) {
        //get the vocabulary information from the config file.
        List<VocabularyWord> words = configuration.getVocabularyWords();

        for (VocabularyWord word : words) {
            Element elem = new Element(GLOBAL_VOCABULARY_ELEMENT_NAME);

            elem.setAttribute(GLOBAL_VOCAB_WORD_ATTR_NAME, word.getWord());
            // The function attribute is left out when null, because JDOM rejects a null attribute
            // value. Word, enabled and echo are always written.
            if (word.getFunction() != null) {
                elem.setAttribute(GLOBAL_VOCAB_FUNCTION_ATTR_NAME,
                    word.getFunction());
            }
            elem.setAttribute(GLOBAL_VOCAB_ENABLED_ATTR_NAME, String
                .valueOf(word.isEnable()));
            elem.setAttribute(GLOBAL_VOCAB_ECHO_ATTR_NAME, String
                    .valueOf(word.isEcho()));
            parent.addContent(elem);
        }

    }
    /**
     * Build the JDOM document for the start element.
     * @param root - root of the JDOM document
     * @throws CoreException
     * - if the start function is missing from the project
     */
    private void addAppStartElement(Element root)
        throws CoreException {

        // A project without main.main cannot be described at all, so the whole build fails here
        // with a CoreException.
        if (!MethodNameUtil.validMethodName(START_FUNCTION_NAME, this
            .getProject(), false)) {
            throw VoiceArtisanPlugin
                    .createCoreException(MessageFormat.format(Messages
                            .VoiceApplicationDescriptor_missingStartFunction,
                            START_FUNCTION_NAME));
        } else {
            Element startElement = addElementWithAttribute(root,
                APP_START_ELEMENT_NAME, "type", "script");
            startElement.setAttribute("value", START_FUNCTION_NAME);
        }

    }

    /**
     * Validate the Document.
     * @throws ValidationException
     * - if the Document is invalid
     */
    protected void validateDocument() throws ValidationException {
        validateDocument(VOICE_APPLICATION_SCHEMA_LOCATION);
    }

    /**
     * Add all the dialog elements found in a particular path to the document.
     * @param root - The root of the document
     * @param projRoot - The absolute path to search
     * @param dialogs - names of all discovered dialogs (@modifies dialogs)
     */
    private void addDialogElements(Element root, String projRoot,
        List<String> dialogs) {

        // Append 'dialogs' to the path to distinguish VoiceArtisan projects
        // from others.
        String searchRoot = projRoot + "/dialogs";

        // Paths without a dialogs folder are skipped silently, so projects of other kinds add
        // nothing.
        if (!new File(searchRoot).exists()) {
            // We do nothing for those projects that are not VoiceArtisan
            // projects
            return;
        }

        // The search is recursive and matches only the vid extension. File listing order is not
        // guaranteed, so when two dialog files share a name, which one is kept can vary.
        Collection<File> dialogFiles = FileUtils.listFiles(
            new File(searchRoot), new String[] {DIALOG_FILE_EXTENSION}, true);

        for (File dialogFile : dialogFiles) {
            URI fileURI = URI.createFileURI(dialogFile.getAbsolutePath());
            // Loads the file on demand into the shared resource set; contents that are not Dialog
            // objects are ignored below.
            Resource resource = getResourceSet().getResource(fileURI, true);

            for (EObject obj : resource.getContents()) {
                if (obj instanceof Dialog) {
                    Dialog dialog = (Dialog) obj;

                    // Don't add any dialog more than once
                    if (!dialogs.contains(dialog.getName())) {
                        // Deduplication is by name only; a later dialog with the same name is
                        // dropped whole, with all its nodes and links.
                        dialogs.add(dialog.getName());
                        Element dialogElement = new Element(DIALOG_ELEMENT_NAME);
                        dialogElement.setAttribute("name", dialog
                            .getName());

                        Element startNode = new Element(START_NODE_ELEMENT_NAME);
                        // Every dialog must have a start node; a null start node or id throws
                        // here.
                        startNode.setAttribute("id", dialog
                            .getStartNode().getId().toString());
                        dialogElement.addContent(startNode);

                        // Each node's links are written right after it, as siblings of the node
                        // inside the dialog element, not nested in the node.
                        for (Node n : dialog.getNodes()) {
                            addNode(dialogElement, n);

                            // Add every kind of valid link type
                            addDefaultLink(dialogElement, n.getExitDefaultLink());
                            addConditionalLinks(dialogElement, n
                            .getExitConditionalLinks());
                            addVocabularyLinks(dialogElement, n
                                .getExitVocabularyLinks());
                        }

                        root.addContent(dialogElement);
                    }
                }
            }
        }
    }

    /**
     * Add the node element to the document.
     * @param dialogElement - dialog element
     * @param n - node
     */
    private void addNode(Element dialogElement, final Node n) {
        Element node = new Element(NODE_ELEMENT_NAME);

        node.setAttribute("id", n.getId().toString());
        node.setAttribute("name", n.getName());

        // Make sure we don't put a null value into an attribute if prompt is
        // null
        String nodePrompt = n.getPrompt() == null ? "" : n.getPrompt();
        Element prompt = addElementWithAttribute(node, PROMPT_ELEMENT_NAME,
            "value", nodePrompt);

        if (prompt != null) {
            addOptionalAttribute(prompt, "priority",
                Boolean.toString(n.isPriorityPrompt()));
        }

        addOptionalElementWithRequiredAttribute(node, HELP_PROMPT_ELEMENT_NAME,
            "value", n.getHelpPrompt());
        addOptionalElementWithRequiredAttribute(node, METHOD_ELEMENT_NAME,
            "name", n.getMethodName());

        dialogElement.addContent(node);
    }

    /**
     * Use addLink() to add the default link to the document.
     * @param dialogElement - link is child of this element
     * @param link - link to add
     */
    private void addDefaultLink(Element dialogElement, LinkDefault link) {
        // A node without a default link gets no linkDefault element.
        if (link != null) {
            Element linkElement = new Element(DEFAULT_LINK_ELEMENT_NAME);

            addLink(dialogElement, link, linkElement);
        }
    }

    /**
     * Use addLink() to add conditional links to the document.
     * @param dialogElement - links are children of this element
     * @param links - links to add
     */
    private void addConditionalLinks(Element dialogElement,
        List<LinkConditional> links) {
        for (LinkConditional l : links) {
            Element linkElement = new Element(CONDITIONAL_LINK_ELEMENT_NAME);

            // The method child is added before addLink attaches the element, so it is the link's
            // first child.
            addElementWithAttribute(linkElement, METHOD_ELEMENT_NAME,
                "name", l.getMethodName());
            addLink(dialogElement, l, linkElement);
        }
    }

    /**
     * Use addLink() to add vocabulary links to the document.
     * @param dialogElement - links are child of this element
     * @param links - links to add
     */
    private void addVocabularyLinks(Element dialogElement,
        List<LinkVocabulary> links) {
        for (LinkVocabulary l : links) {
            Element linkElement = new Element(VOCABULARY_LINK_ELEMENT_NAME);

            // The echo attribute is written only when true, so echo="false" never appears.
            if (l.isEcho()) {
                linkElement.setAttribute(GLOBAL_VOCAB_ECHO_ATTR_NAME, l.isEcho()
                    + "");
            }
            // One vocabulary child per word, in list order; an empty list gives a link with no
            // vocabulary children.
            for (String v : l.getVocabulary()) {
                addElement(linkElement, VOCABULARY_ELEMENT_NAME, v);
            }
            addLink(dialogElement, l, linkElement);
        }
    }

    /**
     * Adds all the standard link data.
     * @param dialogElement - link is child of this element
     * @param link - link to add
     * @param linkElement - link's node in document
     */
    private void addLink(Element dialogElement, Link link,
        Element linkElement) {
        // Source and destination are written as node ids, matching the id attribute of the node
        // elements; both nodes must be non-null.
        linkElement.setAttribute("id", link.getId().toString());
        linkElement.setAttribute("name", link.getName());
        linkElement.setAttribute("sourceNode", link.getOriginNode().getId()
            .toString());
        linkElement.setAttribute("destinationNode", link.getDestinationNode()
            .getId().toString());

        dialogElement.addContent(linkElement);
    }
}
