package com.callelor.voiceartisan.editors;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.dialog.util.MethodNameUtil;
import com.callelor.voiceartisan.properties.VocabularyWord;
import com.callelor.voiceartisan.util.StringUtil;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.fieldassist.AutoCompleteField;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.search.internal.ui.text.FileSearchQuery;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.search.ui.text.FileTextSearchScope;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Editor class for the vocabulary editor. 
 * @see ConfigFormPage
 *
 */
public class VocabularyEditor extends ConfigFormPage {
    
    private static final String TYPE_FILTER_TEXT  = Messages.GlobalWordTableEditor_typeFilterText;
    private static final String ICONS_GLOBAL_WORD  = "icons/global.gif";
    private static final String ICONS_BLANK  = "icons/full/view16/blank.gif";
    private static final String ICONS_FROM_XML  = "icons/full/view16/from_xml.gif";
    private static final String ICONS_FROM_VID  = "icons/full/view16/from_vid.gif";
    
    private List<Object> vocabularyWords;
    private VocabularyWord currentWord;
    
    private ScrolledForm formGW;
    private TreeViewer wordTree;
    private Text textWord;
    private Text textFunction;
    private Text textFilter;
    private Button removeButton;
    private Button chkEnabled;
    private Button chkEcho;
    private boolean modified;
    private IProject project;
    
    private AutoCompleteField autoComplete = null;
    
    /**
     * Content provider for word tree.
     */
    private ITreeContentProvider wordTreeContentProvider =  new ITreeContentProvider() {
        /**
         * Called when the input changes.
         * @param viewer The viewer changed.
         * @param oldInput The original input.
         * @param newInput The input to change to.
         */
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

        }
        /**
         * Called when bound elements are disposed.
         */
        public void dispose() {

        }
        
        /**
         * Get the children for a parent element.
         * @param parentElement The parent element to find children for.
         * @return The list of children.
         */
        public Object[] getChildren(Object parentElement) {
            // The tree is flat. Every parent gets the whole current list, and the list is read
            // from the field, not from the viewer input. A list swapped in by setInput therefore
            // shows after a plain refresh, with no new viewer input.
            return vocabularyWords.toArray();
        }
        
        /**
         * Get the parent for element.
         * @param element The element to get the parent for.
         * @return The parent.
         */
        public Object getParent(Object element) {
            return null;
        }
        
        /**
         * Check for children.
         * @param element The element to check.
         * @return True if there are children, false otherwise.
         */
        public boolean hasChildren(Object element) {
            // No element is expandable, so the tree behaves as a flat list.
            return false;
        }

        /**
         * Get elements for the tree.
         * @param inputElement The input.
         * @return The array of top level elements for the tree.
         */
        public Object[] getElements(Object inputElement) {
            // Top-level elements ignore the input and come from the same list as getChildren.
            return getChildren(inputElement);
        }
    };
    
    /**
     * Label provider for word tree.
     */
    private LabelProvider wordTreeLabelProvider = new LabelProvider() {
        private Image wordFromConfigImage;
        private Image wordFromDialogImage;
        
        /**
         * Get the label for an object.
         * @param element The element to get the label for.
         * @return The element's label.
         */
        public String getText(Object element) {
            if (element instanceof VocabularyWord) {
                String word = ((VocabularyWord) element).getWord();
                if (word != null) {
                    return word;
                } 
            }
            if (element instanceof String) {
                return element.toString();
            }
            // Other element types, and VocabularyWord entries with a null word, get an empty
            // label.
            return "";
        }
        
        /**
         * Get the image for an object.
         * @param element The element to get the image for.
         * @return The element's image.
         */
        public Image getImage(Object element) {
            if (element instanceof VocabularyWord) {
                // Images are created lazily once per provider and reused. They are freed in
                // dispose.
                if (wordFromConfigImage == null) {
                    ImageDescriptor image1 = VoiceArtisanPlugin.getImageDescriptor(ICONS_BLANK);
                    ImageDescriptor image2 = VoiceArtisanPlugin.getImageDescriptor(ICONS_FROM_XML);    
                    // Blank base with the overlay at 0,0. VocabularyWord entries get the from_xml
                    // overlay and String entries the from_vid overlay.
                    wordFromConfigImage = VoiceArtisanPlugin.getCompositeImageDescriptor(image1, image2, 0, 0).createImage();
                }
                return wordFromConfigImage;
            }
            if (element instanceof String) {
                if (wordFromDialogImage == null) {
                    ImageDescriptor image1 = VoiceArtisanPlugin.getImageDescriptor(ICONS_BLANK);
                    ImageDescriptor image2 = VoiceArtisanPlugin.getImageDescriptor(ICONS_FROM_VID);    
                    wordFromDialogImage = VoiceArtisanPlugin.getCompositeImageDescriptor(image1, image2, 0, 0).createImage();
                }
                return wordFromDialogImage;
            }

            return null;
        }
        
        /**
         * Called when bound elements are disposed.
         */
        public void dispose() {
            if (wordFromDialogImage != null) {
                wordFromDialogImage.dispose();
            }
            if (wordFromConfigImage != null) {
                wordFromConfigImage.dispose();
            }
        }
    };
     
    /**
     * Label decorator for word tree.
     */
    private ILabelDecorator wordLabelDecorator = new ILabelDecorator() {
        private Image globalWordImage;
        
        /**
         * Get the image for an object.
         * @param image The image to decorate.
         * @param element The element to get the image for.
         * @return The element's image decorated.
         */
        public Image decorateImage(Image image, Object element) {
            if (element instanceof VocabularyWord) {
            	// Only words bound to a non-empty function get the overlay, placed at offset 7,7
            	// on the base image.
            	if (((VocabularyWord) element).getFunction().length() > 0) {
            		// Built once, from the first base image passed in, and reused for every later
            		// element. This holds only because every VocabularyWord gets the same base
            		// image from the label provider.
            		if (globalWordImage == null) {
            			 ImageDescriptor image1 = ImageDescriptor.createFromImage(image);
            			 ImageDescriptor image2 = VoiceArtisanPlugin.getImageDescriptor(ICONS_GLOBAL_WORD);
            			 globalWordImage = VoiceArtisanPlugin.getCompositeImageDescriptor(image1, image2, 7, 7).createImage();
            		}
            		return globalWordImage;
            	}
            }

            // Returning null makes the decorating label provider keep the undecorated image.
            return null;
        }

        /**
         * Get the text for an element.
         * @param text The text.
         * @param element The element to get text for.
         * @return The element's text.
         */
        public String decorateText(String text, Object element) {
            // Null leaves the label text undecorated.
            return null;
        }
        
        /**
         * Add a listener for changes.
         * @param listener The listener to add.
         */
        public void addListener(ILabelProviderListener listener) {
            
        }

        /**
         * Called when bound elements are disposed.
         */
        public void dispose() {
            if (globalWordImage != null) {
                globalWordImage.dispose();
            }
        }

        
        /**
         * @param element The element to check.
         * @param property The property to check.
         * @return False.
         */
        public boolean isLabelProperty(Object element, String property) {
            return false;
        }

        /**
         * Remove a listener for changes.
         * @param listener The listener to remove.
         */
        public void removeListener(ILabelProviderListener listener) {
            
        }

    };
    
    /**
     * View filter for word tree items.
     */
    private ViewerFilter wordTreeFilter = new ViewerFilter() {
        
        /**
         * Check if a word passes the filter.
         * @param viewer The viewer.
         * @param parentElement The root element.
         * @param element The element to check.
         * @return True if the element is shown.
         */
        public boolean select(Viewer viewer, Object parentElement, Object element) {
            // Empty filter text passes every element.
            if (textFilter.getText().length() == 0) {
                return true;
            }
            String word = "";
            if (element instanceof VocabularyWord) {
                word = ((VocabularyWord) element).getWord();
            } else if (element instanceof String) {
                word = element.toString();
            }
            // Case-insensitive substring match, for example a filter of "op" keeps "Open".
            return word.toLowerCase().contains(textFilter.getText().toLowerCase());
        }
    };
    
    /**
     * Comparator for sorting the word tree.
     */
    private ViewerComparator wordTreeSorter = new ViewerComparator() {
        /**
         * Compare elements for sorting.
         * @param viewer The viewer.
         * @param e1 The left level element.
         * @param e2 The right level element.
         * @return Negative for left less than right, 0 for equal, positive for left greater than right
         */
        public int compare(Viewer viewer, Object e1, Object e2) {
            if (e1 == null && e2 == null) {
                return 0;
            }
            if (e1 == null) {
                return -1;
            }
            if (e2 == null) {
                return 1;
            }
            String w1 = "";
            String w2 = "";
            if (e1 instanceof VocabularyWord) {
                VocabularyWord gw = (VocabularyWord) e1;
                // The sort key is word|function, so equal words order by function. A bare String
                // sorts before a word with the same text: "open" comes before "open|x". compareTo
                // is case-sensitive, so uppercase sorts before lowercase.
                w1 =  gw.getWord() + "|" + gw.getFunction();
            } else if (e1 instanceof String) {
            	w1 = e1.toString();
            }
            if (e2 instanceof VocabularyWord) {
                VocabularyWord gw = (VocabularyWord) e2;
                w2 =  gw.getWord() + "|" + gw.getFunction();
            } else if (e2 instanceof String) {
            	w2 = e2.toString();
            }
            if (w1 == null) {
                return -1;
            } else if (w2 == null) {
                return 1;
            } else {
                return w1.compareTo(w2);
            }
        }
    };
    
    /**
     * Event listener for when the selection is changed in the word tree.
     */
    private ISelectionChangedListener wordTreeSelectionListener = new ISelectionChangedListener() {
        /**
         * Callback for when the word tree selection changes.
         * @param event The selection changed event.
         */
        public void selectionChanged(SelectionChangedEvent event) {
            IStructuredSelection selection = (IStructuredSelection) event.getSelection();
            // Clearing first resets currentWord to null and blanks every field and checkbox. A
            // String selection only fills textWord, so without this it would keep the function
            // text and check states of the previously shown VocabularyWord. An empty selection
            // gives a null first element, which just clears again.
            updateWordDetail(null);
            updateWordDetail(selection.getFirstElement());
        }
    };
    
    /**
     * Event listener for when the filter text is changed in the word tree.
     */
    private ModifyListener filterModifyListener = new ModifyListener() {
        /**
         * Callback for when the filter text is changed in the word tree.
         * @param e The event.
         */
        public void modifyText(ModifyEvent e) {
    		// The filter is attached only for real filter text. The placeholder and empty text
    		// both show the full list.
    		if (!textFilter.getText().equals(TYPE_FILTER_TEXT) && !textFilter.getText().isEmpty()) {
                wordTree.setFilters(new ViewerFilter[] {wordTreeFilter});
            } else {
                wordTree.removeFilter(wordTreeFilter);
            }
        }
    };
    
    /**
     * Event listener for mouse event in the filter text box.
     */
    private MouseListener filterMouserListener = new MouseAdapter() {
        /**
         * Callback for when the mouse is clicked in the filter text box.
         * @param e The event.
         */
        public void mouseDown(MouseEvent e) {
    		if (textFilter.getText().equals(TYPE_FILTER_TEXT)) {
    			textFilter.setText("");            
    		}
        }
    };
    
    /**
     * Event listener for key events in the word text box.
     */
    private KeyListener wordKeyListener = new KeyListener() {
        /**
         * Callback for key press event.
         * @param e The event.
         */
        public void keyPressed(KeyEvent e) {
        }

        /**
         * Callback for key released event.
         * @param e The event.
         */
        public void keyReleased(KeyEvent e) {    
        	// Enter refreshes the tree only when something is already modified, so the label and
        	// sort order follow the edit.
        	if (e.keyCode == SWT.CR && isModified()) {
        		wordTree.refresh();
        	}
            // Compares with the model so the editor is marked modified only on a real change. A
            // null model word always counts as changed.
            if (currentWord != null && 
                    (currentWord.getWord() == null 
                        || !currentWord.getWord().equals(textWord.getText()))) {
                updateVocabularyWord();
                setModified(true);
            }
        }
    };
    
    /**
     * Event listener for focus events in the word text box.
     */
    private FocusListener wordFocusListener  = new FocusListener() {
        /**
         * Callback for focus lost event.
         * @param e The event.
         */
        public void focusLost(FocusEvent e) {
        	if (isModified()) {
        		wordTree.refresh();
        	}
        }

        /**
         * Callback for focus gained event.
         * @param e The event.
         */
        public void focusGained(FocusEvent e) {
        }
    };

    /**
     * Event listener for focus events in the function text box.
     */
    private FocusListener functionFocusListener  = new FocusListener() {
        /**
         * Callback for focus lost event.
         * @param e The event.
         */
        public void focusLost(FocusEvent e) {
        	if (isModified()) {
        		wordTree.refresh();
        	}
        }

        /**
         * Callback for focus gained event.
         * @param e The event.
         */
        public void focusGained(FocusEvent e) {
        	// Proposals are recomputed from the current text on focus. The modify listener keeps
        	// them current while typing.
        	if (e.getSource().equals(textFunction)){
                autoComplete.setProposals(MethodNameUtil.getMethodProposals(project, true, textFunction.getText()));
        	}        		
        }
    };

    /**
     * Event listener for key events in the function text box.
     */
    private KeyListener functionKeyListener = new KeyListener() {
        /**
         * Callback for key press event.
         * @param e The event.
         */
        public void keyPressed(KeyEvent e) {
        }

        /**
         * Callback for key released event.
         * @param e The event.
         */
        public void keyReleased(KeyEvent e) {
        	// F3 opens the definition of the method named in the field.
        	if (e.keyCode == SWT.F3) {
        		MethodNameUtil.gotoDefinition(textFunction.getText(), project);
        	}
        	if (e.keyCode == SWT.CR && isModified()) {
        		wordTree.refresh();
        	}
            if (currentWord != null && 
                    (!currentWord.getFunction().equals(textFunction.getText()))) {
                updateVocabularyWord();
                setModified(true);
            }
        }
        
    };
    
    /**
     * Event listener for when the text is changed in the function text box.
     */
    private ModifyListener funtionModifyListener = new ModifyListener() {
        /**
         * Callback for when the text in the function text box changes.
         * @param e The event.
         */
        public void modifyText(ModifyEvent e) {
            // Recomputed on every change in the function field, including setText calls from
            // updateWordDetail.
            autoComplete.setProposals(MethodNameUtil.getMethodProposals(project, true, textFunction.getText()));
        }        
    };

    /**
     * Event listener for mouse events in the enable checkbox.
     */
    private MouseListener enableMouseListener = new MouseListener() {
        /**
         * Callback for double click event.
         * @param e The event.
         */
        public void mouseDoubleClick(MouseEvent e) {
        }

        /**
         * Callback for mouse down event.
         * @param e The event.
         */
        public void mouseDown(MouseEvent e) {
        }

        /**
         * Callback for mouse up event.
         * @param e The event.
         */
        public void mouseUp(MouseEvent e) {
            // Mouse up covers clicks and the key listener covers keyboard toggles. Both compare
            // with the model so only a real change marks the editor modified.
            if (currentWord != null && 
                    currentWord.isEnable() != chkEnabled.getSelection()) {
                updateVocabularyWord();
                setModified(true);
            }
        }
    };
    
    /**
     * Event listener for key events in the enable checkbox.
     */
    private KeyListener enableKeyListener = new KeyListener() {
        /**
         * Callback for key press event.
         * @param e The event.
         */
        public void keyPressed(KeyEvent e) {
        }

        /**
         * Callback for key released event.
         * @param e The event.
         */
        public void keyReleased(KeyEvent e) {
            // Keyboard counterpart of the mouse listener, with the same comparison.
            if (currentWord != null && 
                    currentWord.isEnable() != chkEnabled.getSelection()) {
                updateVocabularyWord();
                setModified(true);
            }
        }
    };
    
    /**
     * Event listener for mouse events in the echo checkbox.
     */
    private MouseListener echoMouseListener = new MouseListener() {
        /**
         * Callback for double click event.
         * @param e The event.
         */
        public void mouseDoubleClick(MouseEvent e) {
        }

        /**
         * Callback for mouse down event.
         * @param e The event.
         */
        public void mouseDown(MouseEvent e) {
        }

        /**
         * Callback for mouse up event.
         * @param e The event.
         */
        public void mouseUp(MouseEvent e) {
            if (currentWord != null && 
                    currentWord.isEcho() != chkEcho.getSelection()) {
                updateVocabularyWord();
                setModified(true);
            }
        }
    };
    
    
    /**
     * Event listener for key events in the echo checkbox.
     */
    private KeyListener echoKeyListener = new KeyListener() {
        /**
         * Callback for key press event.
         * @param e The event.
         */
        public void keyPressed(KeyEvent e) {
        }

        /**
         * Callback for key released event.
         * @param e The event.
         */
        public void keyReleased(KeyEvent e) {
            if (currentWord != null && 
                    currentWord.isEcho() != chkEcho.getSelection()) {
                updateVocabularyWord();
                setModified(true);
            }
        }
    };

    /**
     * Event listener for when the add button is clicked.
     */
    private SelectionListener addButtonSelectionListener = new SelectionListener() {
        /**
         * Callback for when the add button is clicked.
         * @param e The event.
         */
        public void widgetSelected(SelectionEvent e) {
        	// The filter is cleared first so the new word is not hidden when it is selected.
        	// Setting the text to empty also removes the filter through the modify listener.
        	if (textFilter.getText().length() != 0) {
                textFilter.setText("");
    		}
            String newWord = promptForNewWord();
            if (newWord != null) {
                createNewVocabularyWord(newWord);
            }
        }

        /**
         * Callback for when a widget is selected by default.
         * @param e The event.
         */
        public void widgetDefaultSelected(SelectionEvent e) {}
    };
    
    /**
     * Event listener for when the remove button is clicked.
     */
    private SelectionListener removeButtonSelectionListener = new SelectionListener() {
        /**
         * Callback for when the remove button is clicked.
         * @param e The event.
         */
        public void widgetSelected(SelectionEvent e) {
            // The tree is refreshed after removal, and the detail fields are already cleared by
            // removeVocabularyWord.
            removeVocabularyWord();
            setModified(true);
            wordTree.refresh();
        }

        /**
         * Callback for when a widget is selected by default.
         * @param e The event.
         */
        public void widgetDefaultSelected(SelectionEvent e) {}
    };
    
    
    
    
    /**
     * Event listener for hyperlink events for when then Python search link is
     * clicked.
     */
    private IHyperlinkListener searchPythonLinkListener = new HyperlinkAdapter() {
        /**
         * Callback for link event.
         * @param e The event.
         */
        public void linkActivated(HyperlinkEvent e) {
            searchWordInPython();
        }
    };

    
    
    
    /**
     * Event listener for hyperlink events for when then VID search link is
     * clicked.
     */
    private IHyperlinkListener searchVIDLinkListener = new HyperlinkAdapter() {
        /**
         * Callback for link event.
         * @param e The event.
         */
        public void linkActivated(HyperlinkEvent e) {
            searchWordInVID();
        }
    };
    
    
    
    /**
     * Constructor.
     * @param editor The editor.
     * @param id The ID
     * @param title The title.
     */
    public VocabularyEditor(FormEditor editor, String id, String title) {
        super(editor, id, title);
    }

    /**
     * Create the editor.
     *  @param managedForm The form.
     */
    protected void createFormContent(IManagedForm managedForm) {
        super.createFormContent(managedForm);
        
        FormToolkit ftk = managedForm.getToolkit();
        formGW = managedForm.getForm();

        GridLayout formGWLayout = new GridLayout();
        // Two columns: the word list section on the left and the detail section on the right.
        formGWLayout.numColumns = 2;
        formGW.getBody().setLayout(formGWLayout);
        formGW.setText(Messages.GlobalWordTableEditor_vocabularyLabel);

        ftk.decorateFormHeading(formGW.getForm());

        Section sectionWords = ftk.createSection(formGW.getBody(), Section.TITLE_BAR);
        sectionWords.setText(Messages.GlobalWordTableEditor_allWordsLabel);

        Section sectionDetail = ftk.createSection(formGW.getBody(), Section.TITLE_BAR);
        sectionDetail.setText(Messages.GlobalWordTableEditor_wordDetailsLabel);

        GridData sectionData = new GridData(GridData.FILL_BOTH);

        GridLayout clientLayout = new GridLayout();
        clientLayout.numColumns = 2;

        Composite wordsClient = ftk.createComposite(sectionWords);
        wordsClient.setLayout(clientLayout);
        sectionWords.setLayoutData(sectionData);
        sectionWords.setClient(wordsClient);

        Composite detailClient = ftk.createComposite(sectionDetail);
        detailClient.setLayout(clientLayout);
        sectionDetail.setLayoutData(sectionData);
        sectionDetail.setClient(detailClient);

        GridData textFilterData = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
        textFilter = ftk.createText(wordsClient, "", SWT.SINGLE | SWT.BORDER | SWT.LEAD);
        textFilter.setMessage(TYPE_FILTER_TEXT);
        // Placeholder text, selected so the first keystroke replaces it. The modify and mouse
        // listeners treat this exact text as an empty filter.
        textFilter.setText(TYPE_FILTER_TEXT);
        textFilter.selectAll();
        textFilter.setLayoutData(textFilterData);
        textFilter.addMouseListener(filterMouserListener);
        // Attached only after the placeholder text is set, because wordTree does not exist yet.
        // Triggering this listener now would call removeFilter on a null viewer.
        textFilter.addModifyListener(filterModifyListener);
        
        
        //Holder to keep blank space above the Add/Remove buttons
        Composite blankComposite1 = ftk.createComposite(wordsClient);
        // Fills the second cell of the first row, so the tree and the button group share the next
        // row.
        blankComposite1.setLayout(new GridLayout());
        
        Composite wordTreeComposit = ftk.createComposite(wordsClient);
        wordTreeComposit.setLayout(new GridLayout());
        wordTreeComposit.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        wordTree = new TreeViewer(wordTreeComposit);
        wordTree.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
        wordTree.setContentProvider(wordTreeContentProvider);
        wordTree.setLabelProvider(new DecoratingLabelProvider(wordTreeLabelProvider, wordLabelDecorator));
        wordTree.setInput(vocabularyWords);
        wordTree.setComparator(wordTreeSorter);
        wordTree.addSelectionChangedListener(wordTreeSelectionListener);

        GridLayout buttonGroupLayout = new GridLayout();
        GridData buttonGroupData = new GridData(SWT.LEFT, SWT.TOP, false, false);
        buttonGroupLayout.numColumns = 1;
       
        Group buttonGroup = new Group(wordsClient, SWT.NONE);
        buttonGroup.setLayoutData(buttonGroupData);
        buttonGroup.setLayout(buttonGroupLayout);

        GridData buttonData = new GridData(GridData.FILL_BOTH);
        Button addButton = ftk.createButton(buttonGroup, Messages.GlobalWordTableEditor_addButton, SWT.NONE);
        addButton.setLayoutData(buttonData);
        addButton.addSelectionListener(addButtonSelectionListener);

        removeButton = ftk.createButton(buttonGroup, Messages.GlobalWordTableEditor_removeButton, SWT.NONE);
        removeButton.setLayoutData(buttonData);
        removeButton.addSelectionListener(removeButtonSelectionListener);

        ftk.createLabel(detailClient, Messages.GlobalWordTableEditor_wordLabel);

        textWord = ftk.createText(detailClient, "", SWT.SINGLE | SWT.BORDER | SWT.LEAD);
        textWord.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        textWord.addKeyListener(wordKeyListener);
        textWord.addFocusListener(wordFocusListener);
        
        ftk.createLabel(detailClient, Messages.GlobalWordTableEditor_functionLabel);
        
        textFunction = ftk.createText(detailClient, "", SWT.SINGLE | SWT.BORDER | SWT.LEAD);
        textFunction.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        textFunction.addKeyListener(functionKeyListener);
        textFunction.addFocusListener(functionFocusListener);
        
        // Starts with no proposals. They are filled on focus and on each text change.
        autoComplete = new AutoCompleteField(textFunction,
                new TextContentAdapter(), null);
        textFunction.addModifyListener(funtionModifyListener);
        

       //Creates an empty composite just to add spacing between components
        Composite blankComposite2 = ftk.createComposite(detailClient);
        blankComposite2.setLayout(new GridLayout());
        
        // One cell grid data to force each checkbox on it's own line
        GridData checkBoxData = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
        
        chkEnabled = ftk.createButton(detailClient, Messages.GlobalWordTableEditor_enabledCheckbox, SWT.CHECK);
        chkEnabled.setLayoutData(checkBoxData);
        chkEnabled.addMouseListener(enableMouseListener);
        chkEnabled.addKeyListener(enableKeyListener);
        
      //Creates an empty composite just to add spacing between components
        Composite blankComposite3 = ftk.createComposite(detailClient);
        blankComposite3.setLayout(new GridLayout());

        chkEcho = ftk.createButton(detailClient, Messages.GlobalWordTableEditor_echoCheckbox, SWT.CHECK);
        chkEcho.setLayoutData(checkBoxData);
        chkEcho.addMouseListener(echoMouseListener);
        chkEcho.addKeyListener(echoKeyListener);
        
      //Creates an empty composite just to add spacing between components
        Composite blankComposite4 = ftk.createComposite(detailClient);
        blankComposite4.setLayout(new GridLayout());
        // This spacer spans both columns to put a full empty row before the search links.
        blankComposite4.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
        
        FormText linkDesc = ftk.createFormText(detailClient, false);
        linkDesc.setText(Messages.GlobalWordTableEditor_searchPrompt, false, false);
        linkDesc.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 2, 1));
        
        GridData linkData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);

        ImageHyperlink searchPythonLink = ftk.createImageHyperlink(detailClient, SWT.NONE);
        searchPythonLink.setImage(VoiceArtisanPlugin.getImageDescriptor("icons/full/view16/python_file.gif").createImage());
        searchPythonLink.setText(Messages.GlobalWordTableEditor_pythonFilesLabel);
        searchPythonLink.setLayoutData(linkData);
        searchPythonLink.addHyperlinkListener(searchPythonLinkListener);

        ImageHyperlink searchVIDLink = ftk.createImageHyperlink(detailClient, SWT.NONE);
        searchVIDLink.setImage(VoiceArtisanPlugin.getImageDescriptor("icons/full/view16/vid.gif").createImage());
        searchVIDLink.setText(Messages.GlobalWordTableEditor_dialogFilesLabel);
        searchVIDLink.setLayoutData(linkData);
        searchVIDLink.addHyperlinkListener(searchVIDLinkListener);

        
        
    }
    
    /**
     * Update the word detail for the specified word.
     * @param selectedWord The word to select.
     */
    private void updateWordDetail(Object selectedWord) {
       
        IStructuredSelection selection = (IStructuredSelection) wordTree.getSelection();

        // Remove stays enabled when any selected element is a VocabularyWord, even if the first
        // one is a String.
        List<Object> selectedWords = selection.toList();
        boolean enableRemove = false;
        for (Object word : selectedWords) {
            if (word instanceof VocabularyWord) {
                enableRemove = true;
                break;
            }
        }        
        
        // On null the enabled state of the controls is left as it was.
        if (selectedWord == null) {
            currentWord = null;
            textWord.setText("");
            textFunction.setText("");
            chkEnabled.setSelection(false);
            chkEcho.setSelection(false);
            return;
        }
        
        // Strings are shown read-only. currentWord stays null, so the edit listeners ignore any
        // changes.
        if (selectedWord instanceof String) {
        	disableControls();
        	removeButton.setEnabled(enableRemove);
            textWord.setText(selectedWord.toString());
            currentWord = null;
        } else if (selectedWord instanceof VocabularyWord) {
        	enableControls();
            VocabularyWord gwWord = (VocabularyWord) selectedWord;
            currentWord = gwWord;

            // A null word or function is shown as an empty field.
            String word = gwWord.getWord() == null ? "" : gwWord.getWord();
            String function = gwWord.getFunction() == null ? "" : gwWord.getFunction();
            textWord.setText(word);
            textFunction.setText(function);
            chkEnabled.setSelection(gwWord.isEnable());
            chkEcho.setSelection(gwWord.isEcho());
        }
    }
    
    /**
     * Prompt to get a new vocabulary word from the user.
     * Used in the add word function.
     * @return The new word.
     */
    private String promptForNewWord() {
        Display display = Display.getDefault();
        // A one-slot array lets the Runnable hand its result out. The slot stays null when the
        // dialog is cancelled, and the caller then adds nothing.
        final String [] result = new String[1];
        // syncExec runs the dialog on the UI thread and waits for it, so the result is set before
        // return.
        display.syncExec(new Runnable() {
            public void run() {
                IInputValidator validator = new IInputValidator() {
                    // Returning an empty string keeps OK disabled without showing an error
                    // message. Null accepts the word. Duplicates are rejected by an exact,
                    // case-sensitive match, so "Open" and "open" can coexist.
                    public String isValid(String theWord) {
                        if (StringUtil.isNullOrBlank(theWord)) {
                            return "";
                        }
                        String existingWord = findExistingWord(theWord);
                        if (existingWord == null) {
                            return null;
                        } else {
                            return MessageFormat.format(Messages.GlobalWordTableEditor_vocabAlreadyExists, theWord);
                        }
                    }
                };
                InputDialog dialog = new InputDialog(display.getActiveShell(), 
                        Messages.GlobalWordTableEditor_titleAddVocabulary, 
                        Messages.GlobalWordTableEditor_enterNewVocab, "", validator);
                if (dialog.open() == InputDialog.OK) {
                    result[0] = dialog.getValue();
                }
            }
        });
        return result[0];
    }
    
    /**
     * Search the list of vocabulary words for an existing word.
     * @param theWord The word to search for.
     * @return The existing word.
     */
    protected String findExistingWord(String theWord) {
        // The list holds only VocabularyWord and String elements. Any other type fails the cast.
        // The match is exact and case-sensitive.
        for (Object wordObj : vocabularyWords) {
            String word;
            if (wordObj instanceof VocabularyWord) {
                word = ((VocabularyWord) wordObj).getWord();
            } else {
                word = (String) wordObj; 
            }
            if (word.equals(theWord)) {
                return word;
            }
        }
        return null;
    }
    
    /**
     * Disable the UI controls.
     * Used when the word comes from a dialog file.
     */
    private void disableControls() {
        removeButton.setEnabled(false);
        textWord.setEnabled(false);
        textFunction.setEnabled(false);
        chkEcho.setEnabled(false);
        chkEnabled.setEnabled(false);
    }
    
    /**
     * Enable the UI controls.
     */
    private void enableControls() {
        removeButton.setEnabled(true);
        textWord.setEnabled(true);
        textFunction.setEnabled(true);
        chkEcho.setEnabled(true);
        chkEnabled.setEnabled(true);
    }
    
    /**
     * Update the current vocabulary word with
     * the values in the UI fields.
     */
    private void updateVocabularyWord() {
        // Precondition: currentWord is an element of the list. indexOf matches by equals, and get
        // fails on -1. The object is edited in place and written back at the same index, so list
        // order does not change.
        int indexOfWord = vocabularyWords.indexOf(currentWord);
        VocabularyWord gw = (VocabularyWord) vocabularyWords.get(indexOfWord);
        gw.setWord(textWord.getText());
        gw.setFunction(textFunction.getText());
        gw.setEcho(chkEcho.getSelection());
        gw.setEnable(chkEnabled.getSelection());
        vocabularyWords.set(indexOfWord, gw);
        currentWord = gw;
    }
    
    /**
     * Create a new vocabulary word using the supplied word for the word.
     * @param newVocab The word.
     */
    protected void createNewVocabularyWord(String newVocab) {
        // A new word has an empty function and both flags off.
        VocabularyWord newWord = new VocabularyWord(newVocab, "", false, false);
        vocabularyWords.add(newWord);
        // Refresh before selecting so the new element exists in the viewer. The selection then
        // fires the selection listener, which loads it into the detail fields.
        wordTree.refresh();
        wordTree.setSelection(new StructuredSelection(newWord));
        setModified(true);
    }
    
    /**
     * Remove the selected vocabulary word from the list of
     * vocabulary words.
     */
    private void removeVocabularyWord() {
        IStructuredSelection selection = (IStructuredSelection) wordTree.getSelection();
        List<Object> selectedWords = selection.toList();
        for (Object selectedWord : selectedWords) {
            if (selectedWord instanceof VocabularyWord) {
                for (int i = 0; i < vocabularyWords.size(); i++) {
                    Object objGW = vocabularyWords.get(i);
                    if (objGW instanceof VocabularyWord) {
                        VocabularyWord gw = (VocabularyWord) objGW;
                        VocabularyWord sw = (VocabularyWord) selectedWord;
                        // Removal matches by value on all four fields and removes only the first
                        // match per selected word. A second identical entry stays. String entries
                        // are never removed.
                        if (sw.getWord().equals(gw.getWord()) 
                                && sw.getFunction().equals(gw.getFunction())
                                && sw.isEcho() == gw.isEcho()
                                && sw.isEnable() == gw.isEnable()) {
                            vocabularyWords.remove(i);
                            break;
                        }
                    }
                }
            }
        }
        // Clears the detail fields and currentWord so later edits cannot target a removed word.
        updateWordDetail(null);
    }
    
    
    /**
     * Set the input for the editor.
     * @param vocabWords The vocabulary word list to load.
     */
    public void setInput(List<Object> vocabWords) {
        if (dataChanged(vocabWords)) {
        	vocabularyWords = vocabWords;        	
        }
        vocabularyWords = vocabWords;
        // Deferred to the UI thread. wordTree is null until createFormContent has run. The
        // selection is saved and restored across the refresh.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                if (wordTree != null) {
                    IStructuredSelection selection = (IStructuredSelection) wordTree.getSelection();
                    wordTree.refresh();
                    wordTree.setSelection(selection);
                }
            }
        });
    }
    
    /**
     * Check if the data has changed.
     * @param vocabWords The list to compare with the live vocabulary word list.
     * @return True if changes were made.
     */
    private boolean dataChanged(List<Object> vocabWords) {
        // Returns true when there was no previous list or the sizes differ. Otherwise elements are
        // compared by position. Two Strings at the same index count as unchanged whatever their
        // text.
        if (vocabularyWords != null
                && vocabWords.size() == vocabularyWords.size()) {
            for (int i = 0; i < vocabularyWords.size(); i++) {
            	Object existingWord = vocabularyWords.get(i);
            	Object wordToCheck = vocabWords.get(i);
            	                
                if (existingWord.getClass() != wordToCheck.getClass()) {
                	return true;
                }
                if ( existingWord instanceof VocabularyWord) {
                	VocabularyWord gwExistingWord = (VocabularyWord) existingWord;
                	VocabularyWord gwWordToCheck = (VocabularyWord) wordToCheck;
                	if (!(gwExistingWord.getWord().equals(gwWordToCheck.getWord())
                            && gwExistingWord.getFunction().equals(gwWordToCheck.getFunction())
                            && gwExistingWord.isEcho() == gwWordToCheck.isEcho()
                            && gwExistingWord.isEnable() == gwWordToCheck.isEnable())) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }
    
    /**
     * Search the Python files of the project and its referenced projects
     * for the current word.
     */
    public void searchWordInPython() {
        String word = textWord.getText();
        if (word.length() > 0) {
        	String[] filenamePattern = new String[] {"*.py"};

        	// The scope is the referenced projects plus this project, appended in the extra last
        	// slot. With two referenced projects the array has length 3 and the project sits at
        	// index 2.
        	IResource[] referencedResource = getReferencedProjects(project).toArray(new IResource[0]);
        	IResource[] allResources = Arrays.copyOf(referencedResource, referencedResource.length + 1);
        	allResources[referencedResource.length] = (IResource) project;
        	
        	// False excludes derived resources from the scope.
        	FileTextSearchScope ftss = FileTextSearchScope.newSearchScope(allResources, filenamePattern, false);
            // Regex, case-insensitive query that finds the word as a double- or single-quoted
            // literal. For "open" the pattern is "open"|'open'.
            FileSearchQuery fsq = new FileSearchQuery("\"" + word + "\"|'" + word + "'", true, false, ftss);
            NewSearchUI.runQueryInForeground(null, fsq);
            NewSearchUI.activateSearchResultView();
        }
    }  
    
    /**
     * Search the dialog files of the project and its referenced projects
     * for the current word.
     */
    public void searchWordInVID() {
        String word = textWord.getText();
        if (word.length() > 0) {
        	String[] filenamePattern = new String[] {"*.vid"};

        	IResource[] referencedResource = getReferencedProjects(project).toArray(new IResource[0]);
        	IResource[] allResources = Arrays.copyOf(referencedResource, referencedResource.length + 1);
        	allResources[referencedResource.length] = (IResource) project;
        	
        	FileTextSearchScope ftss = FileTextSearchScope.newSearchScope(allResources, filenamePattern, false);
        	
        	// Literal, case-insensitive match of the exact tag. For "open" this is
        	// <vocabulary>open</vocabulary>. Whitespace inside the tag prevents a match.
        	String searchString = "<vocabulary>"+word+"</vocabulary>";
            FileSearchQuery fsq = new FileSearchQuery(searchString, false, false, ftss);
            NewSearchUI.runQueryInForeground(null, fsq);
            NewSearchUI.activateSearchResultView();
        }
    }  

    /** 
     * @return The input.
     */
    public List<Object> getInput() {
        // This is the live list that edits modify in place.
        return vocabularyWords;
    }
    
    /**
     * Set the modified flag.
     * @param modified True to set modified, false for not modified.
     */
    public void setModified(boolean modified) {
        this.modified = modified;
        // Notifies property listeners on every call, even when the flag value does not change.
        firePropertyChange(0);
    }
    
    /**
     * @return True if modified, false otherwise.
     */
    public boolean isModified() {
        return modified;
    }

    /**
     * @return The form.
     */
    public ScrolledForm getForm() {
        return formGW;
    }

    /**
     * Get the project for which this editor is configuring.
     * @return the project
     */
    public IProject getProject() {
        return project;
    }

    /**
     * Set the project for which this editor is configuring.
     * @param project the project to set
     */
    public void setProject(IProject project) {
        this.project = project;
    }
    
}
