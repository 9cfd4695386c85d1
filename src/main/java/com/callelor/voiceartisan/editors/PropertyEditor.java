/*
 * Builds an editor page that shows a project's properties in a sorted, filterable single-level
 * tree, with a detail panel for editing the selected property. The properties list is supplied
 * through setInput or updateFromConfig, and the tree reads it through the content provider. A
 * selection change calls updatePropertyDetail, which fills the panel and enables or disables its
 * controls. Edits in the value box, the type combo or the editable checkbox go through
 * updateProperty, which writes the panel back into the current property. If that property is
 * inherited and has changed, updateProperty first replaces it with a local override, then marks
 * the page dirty. setProject must be called before any selection or label is worked out, because
 * locality is decided by comparing project names.
 */
package com.callelor.voiceartisan.editors;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.properties.IVoiceConfiguration;
import com.callelor.voiceartisan.properties.Property;
import com.callelor.voiceartisan.properties.PropertyType;
import com.callelor.voiceartisan.util.StringUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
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

public class PropertyEditor extends ConfigFormPage {

    /**
     * Used both as the filter field's hint and as its initial text. The filter listeners treat
     * this exact text the same as an empty field, meaning no filtering.
     */
    private static final String TYPE_FILTER_TEXT = Messages.
    GlobalWordTableEditor_typeFilterText;


    /**
     * Icon paths are resolved through VoiceArtisanPlugin.getImageDescriptor. Local marks a
     * property owned by this project that is not an override, override marks a local property
     * linked to an inherited one, and the third marks an inherited property.
     */
    private static final String ICON_LOCAL_PROP = "icons/full/view16/proplocal.gif"; //$NON-NLS-1$
    private static final String ICON_OVERRIDE_PROP = "icons/full/view16/propover.gif";   //$NON-NLS-1$
    private static final String ICON_INHERITED_PROP = "icons/full/view16/propref.gif";  //$NON-NLS-1$

    /**
     * Backs the tree, the name lookups and the add and remove actions. setInput stores the
     * caller's list object itself and getInput hands the same object back, so every add, remove or
     * replacement made here is visible to whoever holds that list.
     */
    private List<Property> properties;
    /**
     * The single property shown in the detail panel. It is null when nothing or more than one item
     * is selected, and every edit handler checks it before writing.
     */
    private Property currentProperty;
    private ScrolledForm form;

    private TreeViewer propertyTree;
    private Text textName;
    private Text textValue;
    private Text textFilter;
    private Combo comboType;
    private Label labelSourceProject;
    private Button checkEditable;

    private Button removeButton;

    /**
     * Dirty flag. Edits set it to true through setModified, and only a call to setModified(false)
     * clears it.
     */
    private boolean modified;
    /**
     * Its name is compared with each property's project name to split local properties from
     * inherited ones. It must be set before the tree shows anything.
     */
    private IProject project;

    /**
     * Supplies a flat list: every element comes from the properties field, and the viewer input
     * passed to it is ignored.
     */
    private ITreeContentProvider propTreeContentProvider = new ITreeContentProvider() {

        /**
         * {@inheritDoc}
         *
         */
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            //
        }

        /**
         * {@inheritDoc}
         *
         */
        public void dispose() {
            //
        }

        /**
         * {@inheritDoc}
         *
         */
        public Object[] getChildren(Object parentElement) {
            // Returns a fresh array from the current list on every call, so a refresh picks up
            // properties added, removed or replaced in place.
            return properties.toArray();
        }

        /**
         * {@inheritDoc}
         *
         */
        public Object getParent(Object element) {
            return null;
        }

        /**
         * {@inheritDoc}
         *
         */
        public boolean hasChildren(Object element) {
            // No element has children, so the tree shows a single level with no expand arrows.
            return false;
        }

        /**
         * {@inheritDoc}
         *
         */
        public Object[] getElements(Object inputElement) {
            return getChildren(inputElement);
        }

    };

    /**
     * The three icons are created lazily the first time one is needed, cached in the fields below
     * for reuse, and released in dispose.
     */
    private LabelProvider propTreeLabelProvider = new LabelProvider() {

        private Image propLocalImage;
        private Image propRefImage;
        private Image propOverrideImage;

        /**
         * {@inheritDoc}
         *
         */
        @Override
        public String getText(Object element) {
            // For a property named rate with type String and value 5, this yields "rate  (String :
            // 5)". String.valueOf prints a null name as the text null.
            Property prop = (Property) element;
            return new StringBuilder(String.valueOf(prop.getName()))
            .append("  (") //$NON-NLS-1$
            .append(prop.getType()).append(" : ") //$NON-NLS-1$
            .append(prop.getValue())
            .append(")").toString(); //$NON-NLS-1$
        }

        /**
         * {@inheritDoc}
         *
         */
        public Image getImage(Object element) {
            Property prop = (Property) element;

            // Three cases are checked in order: local override, plain local, then inherited for
            // anything whose project name does not match.
            if (isLocalProperty(prop)) {
                if (prop.isOverride()) {
                    if (propOverrideImage == null) {
                        propOverrideImage = VoiceArtisanPlugin.getImageDescriptor(
                                ICON_OVERRIDE_PROP).createImage();
                    }
                    return propOverrideImage;
                }

                if (propLocalImage == null) {
                    propLocalImage = VoiceArtisanPlugin.getImageDescriptor(
                            ICON_LOCAL_PROP).createImage();
                }
                return propLocalImage;
            }

            if (propRefImage == null) {
                propRefImage = VoiceArtisanPlugin.getImageDescriptor(
                        ICON_INHERITED_PROP).createImage();
            }
            return propRefImage;
        }

        /**
         * {@inheritDoc}
         *
         */
        @Override
        public void dispose() {
            // Only images that were actually created are disposed; an icon that was never
            // requested is still null and is skipped.
            if (propRefImage != null) {
                propRefImage.dispose();
            }
            if (propLocalImage != null) {
                propLocalImage.dispose();
            }
            if (propOverrideImage != null) {
                propOverrideImage.dispose();
            }
        }
    };

    /**
     * Keeps properties whose name contains the filter text, ignoring case. The text is read live
     * on every call, so a refresh re-evaluates it.
     */
    private ViewerFilter propTreeFilter = new ViewerFilter() {
        /**
         * Selectively filters property tree (does the contains search).
         * Called when filter changes.
         * @param viewer the viewer displaying the tree
         * @param parentElement the parent element
         * @param element the element being filtered
         * @return true if the element is included in tree, false if not
         */
        @Override
        public boolean select(Viewer viewer, Object parentElement, Object element) {
            // An empty field lets every element through. The placeholder text is not checked here,
            // because filterModifyListener removes this filter while the placeholder is shown.
            if (textFilter.getText().length() == 0) {
                return true;
            }
            return ((Property) element).getName().toLowerCase().contains(
                    textFilter.getText().toLowerCase());
        }
    };

    /**
     * Sorts by lower-cased property name, with null elements placed first.
     */
    private ViewerComparator propTreeSorter = new ViewerComparator() {

        /** {@inheritDoc}
         * @see org.eclipse.jface.viewers.ViewerComparator
         * #compare(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
         */
        @Override
        public int compare(Viewer viewer, Object e1, Object e2) {
            // do null checks and protect against exceptions
            if (e1 == null && e2 == null) {
                return 0;
            }
            if (e1 == null) {
                return -1;
            }
            if (e2 == null) {
                return 1;
            }
            // An element that is neither a Property nor a String keeps the empty string as its
            // key, so it sorts ahead of every non-empty name. A String element is used as is,
            // without lower-casing.
            String w1 = ""; //$NON-NLS-1$
            String w2 = ""; //$NON-NLS-1$
            if (e1 instanceof Property) {
                Property prop = (Property) e1;
                w1 = prop.getName().toLowerCase();
            } else if (e1 instanceof String) {
                w1 = e1.toString();
            }
            if (e2 instanceof Property) {
                Property prop = (Property) e2;
                w2 = prop.getName().toLowerCase();
            } else if (e2 instanceof String) {
                w2 = e2.toString();
            }
            if (w1 == null) {
                return -1;
            } else if (w2 == null) {
                return 1;
            }
            // Example: names Beta and alpha become beta and alpha, so alpha sorts first, although
            // a plain comparison would put the uppercase B first.
            return w1.compareTo(w2);
        }
    };

    private ISelectionChangedListener propTreeSelectionListener = new ISelectionChangedListener() {

        /**
         * {@inheritDoc}
         *
         */
        public void selectionChanged(SelectionChangedEvent event) {
            // Each selected object is cast to Property, which holds because the content provider
            // supplies only Property elements.
            IStructuredSelection selection = (IStructuredSelection) event.getSelection();
            if (selection.size() != 0) {
                List<Object> selObjs = selection.toList();
                List<Property> selProps = new ArrayList<Property>();
                for (Object selObj : selObjs) {
                    selProps.add((Property) selObj);
                }
                // The whole selection is passed on; updatePropertyDetail decides whether one
                // property can be edited or several were picked.
                updatePropertyDetail(selProps);
            } else {
                // An empty selection clears the panel and disables the remove button.
                updatePropertyDetail(null);
            }
        }

    };

    /*
     * Listens for text modifications in the filter text field. Use
     * this to apply a filter to the tree and show only the words
     * that contain the filter string.
     */
    private ModifyListener filterModifyListener = new ModifyListener() {

        /**
         * {@inheritDoc}
         *
         */
        public void modifyText(ModifyEvent e) {
            // The filter is installed only for real input, that is text that is neither empty nor
            // the placeholder. setFilters replaces any existing filters with this one and
            // refreshes the viewer, so each keystroke re-runs select with the new text.
            if (!textFilter.getText().equals(TYPE_FILTER_TEXT)
                    && !textFilter.getText().isEmpty()) {
                propertyTree.setFilters(new ViewerFilter[] {
                        propTreeFilter });
            } else {
                propertyTree.removeFilter(propTreeFilter);
            }
        }
    };

    /*
     * Listens for mouse clicks to the filter text field.
     * Use this to reset the default off the type filter when the content
     * of the filter text field has not been modified
     */
    private MouseListener filterMouseListener = new MouseAdapter() {

        /**
         * {@inheritDoc}
         *
         */
        public void mouseDown(MouseEvent e) {
            // Only the first click, while the placeholder is still there, empties the field. The
            // resulting modify event then removes the filter, and later clicks leave the user's
            // text alone.
            if (textFilter.getText().equals(TYPE_FILTER_TEXT)) {
                textFilter.setText(""); //$NON-NLS-1$
            }
        }

    };

    /**
     * When the value box loses focus, the tree is redrawn only if the page is dirty, so the label
     * picks up the value typed.
     */
    private FocusListener propValueFocusListener = new FocusListener() {

        /**
         * {@inheritDoc}
         *
         */
        public void focusLost(FocusEvent e) {
            if (isModified()) {
                propertyTree.refresh();
            }
        }

        /**
         * {@inheritDoc}
         *
         */
        public void focusGained(FocusEvent e) {
            // no op
        }

    };

    private KeyListener propValueKeyListener = new KeyListener() {

        /**
         * {@inheritDoc}
         *
         */
        public void keyPressed(KeyEvent e) {
            // no op
        }

        /**
         * {@inheritDoc}
         *
         */
        public void keyReleased(KeyEvent e) {
            // Enter only refreshes the tree labels. The value check below runs on every key
            // release, Enter included.
            if (e.keyCode == SWT.CR && isModified()) {
                propertyTree.refresh();
            }

            // Any key release that leaves the box different from the stored value writes the panel
            // back. Example: with value 5, typing 0 gives 50, which differs, so updateProperty
            // runs. Arrow keys change nothing and are ignored.
            if (textValue != null && currentProperty != null
                    && !currentProperty.getValue().equals(textValue.getText())) {
                updateProperty();
                setModified(true);
            }

        }

    };

    private SelectionListener addButtonSelectionListener = new SelectionListener() {

        /** {@inheritDoc}
         * @see org.eclipse.swt.events.SelectionListener
         * #widgetSelected(org.eclipse.swt.events.SelectionEvent)
         */
        @Override
        public void widgetSelected(SelectionEvent e) {
            // Reset filter text.
            if (textFilter.getText().length() != 0) {
                // Clearing the text fires filterModifyListener, which removes the filter, so the
                // new property is not hidden when it is selected.
                textFilter.setText(""); //$NON-NLS-1$
            }

            // Prompt for the new property name and create the property
            String propName = promptForPropertyName();
            // A null name means the dialog was cancelled, and nothing is added.
            if (propName != null) {
                createNewProperty(propName);
            }
        }

        /** {@inheritDoc}
         * @see org.eclipse.swt.events.SelectionListener
         * #widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
         */
        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
            // Do nothing
        }

    };

    /**
     * The remove button is enabled only when updatePropertyDetail finds every selected property
     * local.
     */
    private SelectionListener removeButtonSelectionListener = new SelectionListener() {

        /**
         * {@inheritDoc}
         * @see org.eclipse.swt.events.SelectionListener
         *          #widgetSelected(org.eclipse.swt.events.SelectionEvent)
         */
        @Override
        public void widgetSelected(SelectionEvent e) {
            // Remove the selected properties
            removeSelectedProperties();
        }

        /**
         * {@inheritDoc}
         * @see org.eclipse.swt.events.SelectionListener
         *          #widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
         */
        @Override
        public void widgetDefaultSelected(SelectionEvent e) {
            // do nothing.
        }
    };


    /**
     * Mouse-up here and key-release in the next listener both call editableStatusChanged. That
     * method compares the checkbox with the property's flag, so an event that did not toggle the
     * box changes nothing.
     */
    private MouseListener editableMouseListener = new MouseListener() {

        @Override
        public void mouseDoubleClick(MouseEvent e) {
            // No action

        }

        @Override
        public void mouseDown(MouseEvent e) {
            // No action

        }

        @Override
        public void mouseUp(MouseEvent e) {
            editableStatusChanged();
        }
    };

    private KeyListener editableKeyListener = new KeyListener() {

        @Override
        public void keyPressed(KeyEvent e) {
            // No action.
        }

        @Override
        public void keyReleased(KeyEvent e) {
            editableStatusChanged();
        }

    };


    /**
     * Runs a text search for the name shown in the detail panel.
     */
    private IHyperlinkListener searchPythonLinkListener = new HyperlinkAdapter() {
        @Override
        public void linkActivated(HyperlinkEvent e) {
            searchPropInPython();
        }
    };



    /**
     * @param title parameter to title of page.
     * @param editor the form editor
     * @param id the id
     */
    public PropertyEditor(FormEditor editor, String id, String title) {
        // Only stores the page identity. Controls are built later in createFormContent, and the
        // project and properties arrive through setProject and setInput.
        super(editor, id, title);
    }

    /**
     * Creates all form controls.
     * {@inheritDoc}
     * @see IFormPage#createFormContent(IManagedForm)
     */
    @Override
    protected void createFormContent(IManagedForm managedForm) {
        // Controls are built into the managed form's body, and form is kept for getForm.
        super.createFormContent(managedForm);

        FormToolkit ftk = managedForm.getToolkit();

        form = managedForm.getForm();

        // Sets the layout of a body of the managed form
        GridLayout formLayout = new GridLayout();
        // Two columns: the property list section on the left and the detail section on the right.
        formLayout.numColumns = 2;
        form.getBody().setLayout(formLayout);

        // Set the title of the form
        form.setText(Messages.ConfigPropertyEditor_projectProperty);

        // Set the form title image and gradient
        ftk.decorateFormHeading(form.getForm());

        // Create section
        Section propertySection = ftk.createSection(form.getBody(),
                Section.TITLE_BAR);
        propertySection.setText(Messages.PropertyEditor_allProperties);

        // Create section
        Section detailSection = ftk.createSection(form.getBody(),
                Section.TITLE_BAR);
        detailSection.setText(Messages.PropertyEditor_propertyDetails);

        // Both sections fill the available space
        GridData sectionLayoutData = new GridData(GridData.FILL_BOTH);

        // Sets the layout of a body of set client
        GridLayout clientLayout = new GridLayout();
        clientLayout.numColumns = 2;

        // Both section clients use a two-column grid. On the list side the filter and a spacer
        // share the first row, and the tree and the button group share the second.
        Composite propertyClient = ftk.createComposite(propertySection);
        propertyClient.setLayout(clientLayout);
        propertySection.setLayoutData(sectionLayoutData);
        propertySection.setClient(propertyClient);

        Composite detailClient = ftk.createComposite(detailSection);
        detailClient.setLayout(clientLayout);
        detailSection.setLayoutData(sectionLayoutData);
        detailSection.setClient(detailClient);

        // Filter text field layout.
        GridData textFilterData =
            new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);

        // Filter text field
        textFilter = ftk.createText(propertyClient, "", SWT.LEFT | SWT.SINGLE | SWT.BORDER); //$NON-NLS-1$
        // The hint and the initial text are the same string. selectAll highlights that text so
        // typing replaces it.
        textFilter.setMessage(TYPE_FILTER_TEXT);
        textFilter.setText(TYPE_FILTER_TEXT);
        textFilter.selectAll();
        textFilter.setLayoutData(textFilterData);
        textFilter.addMouseListener(filterMouseListener);
        textFilter.addModifyListener(filterModifyListener);

        // Creating the spacer beside the filter text.
        Composite filterSpacer = ftk.createComposite(propertyClient);
        filterSpacer.setLayout(new GridLayout());

        // Creating the composite to hold the tree
        Composite propTreeComposite = ftk.createComposite(propertyClient);
        propTreeComposite.setLayout(new GridLayout());
        propTreeComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

        // Creating the tree
        propertyTree = new TreeViewer(propTreeComposite);
        propertyTree.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));

        // Tree setup
        propertyTree.setContentProvider(propTreeContentProvider);
        propertyTree.setLabelProvider(propTreeLabelProvider);
        // The content provider ignores this input object and reads the field directly, so a later
        // list replacement only needs a refresh.
        propertyTree.setInput(properties);
        // The comparator sorts the elements on every refresh, so new properties do not need to be
        // inserted in order.
        propertyTree.setComparator(propTreeSorter);
        propertyTree.addSelectionChangedListener(propTreeSelectionListener);

        // Creating the button group.
        GridLayout buttonGroupLayout = new GridLayout();
        GridData buttonGroupData = new
        GridData(SWT.LEFT, SWT.TOP, false, false);
        buttonGroupLayout.numColumns = 1;
        // The group sits in the column beside the tree, with the add and remove buttons stacked
        // one per row.
        Group buttonGroup = new Group(propertyClient, SWT.NONE);
        buttonGroup.setLayoutData(buttonGroupData);
        buttonGroup.setLayout(buttonGroupLayout);
        GridData buttonData = new GridData(GridData.FILL_BOTH);

        // Add button
        Button addButton =
            ftk.createButton(buttonGroup, Messages.GlobalWordTableEditor_addButton, SWT.NONE);
        addButton.setLayoutData(buttonData);
        addButton.addSelectionListener(addButtonSelectionListener);

        // Remove button
        removeButton =
            ftk.createButton(buttonGroup, Messages.GlobalWordTableEditor_removeButton, SWT.NONE);
        removeButton.setLayoutData(buttonData);
        removeButton.addSelectionListener(removeButtonSelectionListener);

        // Add the text boxes, and type combo for the detail section
        textName = addDetailTextBox(ftk, detailClient, Messages.PropertiesEditor_labelName, null, null);
        textName.setEnabled(false);
        // Only the value box gets listeners. Key releases write edits back, and losing focus
        // refreshes the labels.
        textValue = addDetailTextBox(ftk, detailClient, Messages.PropertiesEditor_labelValue,
                propValueKeyListener, propValueFocusListener);
        addTypeCombo(ftk, detailClient);

        // Creating the spacer before adding the editable box
        Composite typeSpacer = ftk.createComposite(detailClient);
        typeSpacer.setLayout(new GridLayout());

        //Add the editable section to the detail section.
        GridData checkBoxData =
            new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
        checkEditable = ftk.createButton(detailClient,
                Messages.PropertyEditor_editable, SWT.CHECK);
        checkEditable.setLayoutData(checkBoxData);
        checkEditable.addMouseListener(editableMouseListener);
        checkEditable.addKeyListener(editableKeyListener);

        // Creating the spacer after adding the editable box
        Composite editableSpacer = ftk.createComposite(detailClient);
        editableSpacer.setLayout(new GridLayout());
        // Spans both columns to add an empty row between the checkbox and the source line.
        editableSpacer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
                false, 2, 1));

        // Setup the source project
        ftk.createLabel(detailClient, Messages.PropertyEditor_sourceProject);
        int style = SWT.LEFT | SWT.SINGLE;
        labelSourceProject = ftk.createLabel(detailClient, "", style); //$NON-NLS-1$
        labelSourceProject.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // The owning project of the current property is shown in blue, as filled in by
        // updateSourcelLabel.
        labelSourceProject.setForeground(detailClient.getDisplay().getSystemColor(SWT.COLOR_BLUE));

        // Setup spacer before the link
        Composite sourceSpacer = ftk.createComposite(detailClient);
        sourceSpacer.setLayout(new GridLayout());
        sourceSpacer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
                false, 2, 1));

        // Prompt line for link to search Python files

        FormText linkDesc = ftk.createFormText(detailClient, false);
        // Both flags are false, so the prompt is shown as plain text, with no tag parsing and no
        // URL detection.
        linkDesc.setText(Messages.GlobalWordTableEditor_searchPrompt, false, false);
        linkDesc.setLayoutData(new GridData(SWT.LEFT,
                SWT.TOP, false, false, 2, 1));
        GridData linkData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);

        // Link to search Python files
        ImageHyperlink searchPythonLink = ftk.createImageHyperlink(detailClient,
                SWT.NONE);
        // Clicking the link calls searchPropInPython through searchPythonLinkListener.
        searchPythonLink.setImage(VoiceArtisanPlugin.getImageDescriptor(
                "icons/full/view16/python_file.gif").createImage()); //$NON-NLS-1$
        searchPythonLink.setText(Messages.GlobalWordTableEditor_pythonFilesLabel);
        searchPythonLink.setLayoutData(linkData);
        searchPythonLink.addHyperlinkListener(searchPythonLinkListener);
    }

    /**
     * Adds a label in the first column and a text box filling the second. A null listener is
     * simply not registered.
     */
    private Text addDetailTextBox(FormToolkit ftk, Composite detailClient, String label,
            KeyListener keyListener, FocusListener focusListener) {
        ftk.createLabel(detailClient, label);
        int style = SWT.LEFT | SWT.SINGLE | SWT.BORDER;
        Text text = ftk.createText(detailClient, "", style); //$NON-NLS-1$
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        if (keyListener != null) {
            text.addKeyListener(keyListener);
        }
        if (focusListener != null) {
            text.addFocusListener(focusListener);
        }

        return text;
    }

    /**
     * The read-only combo lists the PropertyType names and starts on String. adapt gives it the
     * toolkit look, with focus and keyboard tracking turned on.
     */
    private void addTypeCombo(FormToolkit ftk, Composite detailClient) {

        ftk.createLabel(detailClient, Messages.PropertiesEditor_typeValue);
        comboType = new Combo(detailClient, SWT.READ_ONLY);
        comboType.setItems(PropertyType.names());
        comboType.setText(PropertyType.String.name());
        comboType.addSelectionListener(new SelectionListener() {

            /**
             * {@inheritDoc}
             *
             */
            public void widgetSelected(SelectionEvent e) {
                // Both ordinary and default selection go through the same handler.
                propertyTypeChanged();
            }

            /**
             * {@inheritDoc}
             *
             */
            public void widgetDefaultSelected(SelectionEvent e) {
                propertyTypeChanged();
            }
        });
        ftk.adapt(comboType, true, true);
    }

    /**
     * Writes the whole panel into the current property, then refreshes so the label shows the new
     * type.
     */
    private void propertyTypeChanged() {
        updateProperty();
        propertyTree.refresh();
    }

    /**
     * With exactly one property selected, the panel is filled from it; otherwise the panel is
     * cleared. The remove button ends up enabled only when the selection is non-empty and every
     * selected property is local. Example: two local properties and one inherited property
     * selected disables it.
     */
    private void updatePropertyDetail(List<Property> selectedProps) {

        // Starts true and is cleared by the first inherited property found, or by an empty
        // selection.
        boolean isLocal = true;

        if (selectedProps != null && selectedProps.size() == 1) {
            // Single Selection, go ahead and set Detail
            currentProperty = selectedProps.get(0);
            // currentProperty is assigned first because updateSourcelLabel and enableControls both
            // read it.
            if (!isLocalProperty(currentProperty)) {
                isLocal = false;
            }
            textName.setText(currentProperty.getName());
            textValue.setText(currentProperty.getValue());
            updateSourcelLabel();
            // On a read-only combo, setText selects the matching item, and updateProperty later
            // reads that selection index.
            comboType.setText(currentProperty.getType().name());
            checkEditable.setSelection(currentProperty.isUserEditable());
            enableControls();
        } else {
            // No selection or multiple selection, so there is no single property to edit
            currentProperty = null;

            // Clear the detail controls
            textName.setText(""); //$NON-NLS-1$
            textValue.setText(""); //$NON-NLS-1$
            comboType.setText(PropertyType.String.name());
            labelSourceProject.setText(""); //$NON-NLS-1$
            checkEditable.setSelection(false);

            // disableControls turns the remove button off, but the final check below turns it back
            // on when every selected property is local, so several local properties can be removed
            // at once.
            disableControls();
            if (selectedProps != null && !selectedProps.isEmpty()) {
                for (Property property : selectedProps) {
                    if (!isLocalProperty(property)) {
                        isLocal = false;
                        break;
                    }
                }
            } else {
                isLocal = false;
            }

        }

        if (isLocal) {
            removeButton.setEnabled(true);
        } else {
            removeButton.setEnabled(false);
        }
    }

    /**
     * Needs a non-null currentProperty. A plain local property shows the local message, a local
     * override names the project of the property it overrides, and an inherited property shows its
     * own project name.
     */
    private void updateSourcelLabel() {


        if (isLocalProperty(currentProperty)) {
            if (currentProperty.isOverride()) {
                labelSourceProject.setText(MessageFormat.format(Messages.PropertyEditor_overrideFrom,
                        currentProperty.getOverriddenProperty().getProjectName()));
            } else {
                labelSourceProject.setText(Messages.PropertyEditor_local);
            }
        } else {
            labelSourceProject.setText(currentProperty.getProjectName());
        }

    }

    private boolean isLocalProperty(Property prop) {
        // A property whose project name is null counts as inherited, because equals returns false
        // for null.
        return project.getName().equals(prop.getProjectName());
    }

    /**
     * Used for empty or multiple selections. The name box stays disabled throughout, and the add
     * button is not touched.
     */
    private void disableControls() {
        removeButton.setEnabled(false);
        textValue.setEnabled(false);
        comboType.setEnabled(false);
        checkEditable.setEnabled(false);
    }

    /**
     * Inherited: the type is locked, the value is editable, and the checkbox is enabled only if
     * the property is user-editable. Local override: remove is on, the type is locked, and the
     * checkbox follows the overridden property's flag. Plain local: everything is enabled.
     */
    private void enableControls() {

        if (currentProperty != null) {
            if (!isLocalProperty(currentProperty)) {

                // Inherited
                comboType.setEnabled(false);
                textValue.setEnabled(true);

                if(currentProperty.isUserEditable()) {
                    checkEditable.setEnabled(true);
                } else {
                    checkEditable.setEnabled(false);
                }
            } else {
                removeButton.setEnabled(true);
                textValue.setEnabled(true);

                if (currentProperty.isOverride()) {
                    comboType.setEnabled(false);

                    if (currentProperty.getOverriddenProperty().isUserEditable()) {
                        checkEditable.setEnabled(true);
                    } else {
                        checkEditable.setEnabled(false);
                    }

                } else {
                    comboType.setEnabled(true);
                    checkEditable.setEnabled(true);
                }
            }
        }

    }

    /**
     * Copies the name, value, type and editable flag from the panel into currentProperty. An
     * inherited property whose value or editable flag differs from the panel is first replaced
     * with a new local Property, owned by this project and linked to the original, so removing the
     * override can bring the original back.
     */
    private void updateProperty() {

        if (currentProperty == null) {
            return;
        }

        Property prop = currentProperty;

        if (!isLocalProperty(prop)) {
            // For an inherited property, first check if we are making a change.
            int propIndex = properties.indexOf(prop);
            // If nothing differs, the code falls through and writes the same values back into the
            // inherited object; the type combo is locked for inherited properties, so the type is
            // unchanged.
            if (prop.getValue().equals(textValue.getText())
                    && prop.isUserEditable() == checkEditable.getSelection()) {
                // No change, do not bother with an override.
                prop = currentProperty;
            } else {
                // Wants to change an inherited property,
                // so make a new override.
                prop = new Property(currentProperty.getName(), textValue
                        .getText(), currentProperty.getType(), getProject()
                        .getName());
                prop.setOverriddenProperty(currentProperty);
                properties.remove(propIndex);
                properties.add(propIndex, prop);
                // The override becomes the current property, so the following writes and the
                // source label both apply to it.
                currentProperty = prop;
                updateSourcelLabel();
            }
        }

        prop.setName(textName.getText());
        prop.setValue(textValue.getText());
        // Looks up the enum by the selected item's text, which is one of the PropertyType.names()
        // entries set in addTypeCombo.
        prop.setType(PropertyType.valueOf(comboType
                .getItem(comboType.getSelectionIndex())));
        prop.setUserEditable(checkEditable.getSelection());

        setModified(true);

    }

    /**
     * The new property is local, typed String and given an empty value. Selecting it after the
     * refresh fires the selection listener, which loads it into the panel.
     */
    private void createNewProperty(String newPropName) {

        Property newProp =
            new Property(newPropName,
                    "", PropertyType.String, getProject().getName()); //$NON-NLS-1$

        properties.add(newProp);
        propertyTree.refresh();
        propertyTree.setSelection(new StructuredSelection(newProp));

        setModified(true);

    }

    /**
     * Each selected item is matched by name against the list, and only the first entry with that
     * name is removed. A removed override is replaced at the same index by the property it
     * overrode, so the inherited value comes back. Example: removing a local override of rate puts
     * the original inherited rate back in its slot.
     */
    private void removeSelectedProperties() {
        IStructuredSelection selection =
            (IStructuredSelection) propertyTree.getSelection();
        List<Object> selectedProps =
            selection.toList();

        boolean propRemoved = false;
        for (Object selectedProp : selectedProps) {

            for (int i = 0; i < properties.size(); i++) {
                Property prop = properties.get(i);

                // Matching is by name rather than by object identity, so the match still works if
                // the list now holds a different object with the same name.
                if (((Property) selectedProp).getName().equals(prop.getName())) {
                    properties.remove(i);
                    propRemoved = true;

                    if (prop.isOverride()) {
                        properties.add(i, prop.getOverriddenProperty());
                    }

                    // Stops after the first entry with this name and moves on to the next selected
                    // item.
                    break;
                }
            }
        }

        if (propRemoved) {
            setModified(true);
            // The removed items were the selection, so the panel is cleared before the tree is
            // redrawn.
            updatePropertyDetail(null);
            propertyTree.refresh();
        }

    }

    /**
     * Set the data in the property editor. Does the update in the UI thread so
     * the list should be fully baked.
     *
     * @param propList the properties to show
     */
    public void setInput(final List<Property> propList) {

        // The list is replaced only when dataChanged finds a difference in size, or in name or
        // value at any index. Otherwise the existing list and its objects are kept, even if types
        // or editable flags differ.
        if (dataChanged(propList)) {
            properties = propList;
        }

        // The refresh is queued for the UI thread, so this can be called from other threads.
        // Before createFormContent has run, propertyTree is null and only the list is stored.
        Display.getDefault().asyncExec(new Runnable() {

            /**
             * {@inheritDoc}
             *
             */
            @Override
            public void run() {
                if (propertyTree != null) {
                    // The selection is saved before the refresh and restored afterwards, so the
                    // detail panel keeps the same property.
                    IStructuredSelection selection = (IStructuredSelection) propertyTree.getSelection();
                    propertyTree.refresh();
                    propertyTree.setSelection(selection);
                }
            }
        });
    }

    /**
     * Compares index by index, by name and value only. A null current list counts as changed, and
     * propList itself must not be null.
     */
    private boolean dataChanged(List<Property> propList) {

        if (properties == null || propList.size() != properties.size()) {
            return true;
        }

        for (int i = 0; i < properties.size(); i++) {
            Property existingProp = properties.get(i);
            Property propToCheck = propList.get(i);

            if (!existingProp.getName().equals(propToCheck.getName())
                    || !existingProp.getValue().equals(propToCheck.getValue())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Search all Python files in the project and its referenced projects for
     * the selected property. Only files ending in .py are searched.
     */
    public void searchPropInPython() {

        // Uses the name box, so with nothing selected the text is empty and no search runs.
        String word = textName.getText();

        if (word.length() > 0) {
            String[] filenamePattern = new String[] { "*.py" }; //$NON-NLS-1$

            List<IProject> referencedProjects =
                getReferencedProjects(project);
            IResource[] referencedResource = referencedProjects.toArray(new
                    IResource[0]);
            // copyOf leaves one extra empty slot at the end, which the next line fills with the
            // project itself.
            IResource[] allResources = Arrays.copyOf(referencedResource,
                    referencedResource.length + 1);
            allResources[referencedResource.length] = project;

            FileTextSearchScope fileScope = FileTextSearchScope
            .newSearchScope(allResources, filenamePattern, false);

            // The pattern is a regular expression, matched case-insensitively, for the name in
            // double or single quotes. For the name rate it is "rate"|'rate'.
            FileSearchQuery searchQuery = new FileSearchQuery("\"" + word + "\"|'" + word + "'", true, //$NON-NLS-1$ //$NON-NLS-2$
                    false, fileScope);
            // The search runs in the foreground, then the search result view is brought to the
            // front.
            NewSearchUI.runQueryInForeground(null, searchQuery);
            NewSearchUI.activateSearchResultView();
        }
    }

    /**
     * @return the complete property list
     */
    public List<Property> getInput() {
        // Returns the live list, including any overrides and removals made in this page.
        return properties;
    }

    /**
     * Set whether or not the model has been modified.
     *
     * @param modified true if the model has changed
     */
    public void setModified(boolean modified) {
        // Only true fires a property change, with id 0. false clears the flag without notifying
        // anyone.
        this.modified = modified;
        if (modified) {
            firePropertyChange(0);
        }
    }

    /**
     * Tell if the model has been modified.
     *
     * @return true if the model has been modified
     */
    public boolean isModified() {
        return modified;
    }

    /**
     * @return the form
     */
    public ScrolledForm getForm() {
        return form;
    }

    /**
     * @return the current project
     */
    public IProject getProject() {
        return project;
    }

    /**
     * @param project The project to set.
     */
    public void setProject(IProject project) {
        // Must be set before the tree shows anything, because every locality check reads this
        // project's name.
        this.project = project;
    }

    /**
     * Updates property editor with configuration properties and inherited
     * properties.
     *
     * @param configSource from which properties are extracted
     */
    public void updateFromConfig(IVoiceConfiguration configSource) {

        // The page gets a new list, so adding or removing here does not change the configuration's
        // collection. The Property objects themselves are the same instances.
        List<Property> allProps = new LinkedList<Property>();
        allProps.addAll(configSource.getProperties());
        setInput(allProps);
    }

    /**
     * Acts only when the checkbox and the property's flag disagree. It writes the whole panel, so
     * an inherited property may become an override here.
     */
    private void editableStatusChanged() {

        if (currentProperty != null
                && currentProperty
                .isUserEditable() != checkEditable.getSelection()) {
            updateProperty();
            propertyTree.refresh();
            setModified(true);
        }
    }

    /**
     * syncExec runs the dialog on the UI thread and waits for it to close. The one-element array
     * carries the entered name out of the Runnable, and it stays null on cancel.
     */
    private String promptForPropertyName() {
        Display display = Display.getDefault();
        final String[] result = new String[1];

        display.syncExec(new Runnable() {

            @Override
            public void run() {

                IInputValidator validator = new IInputValidator() {

                    @Override
                    public String isValid(String propName) {
                        // Any non-null result keeps OK disabled in InputDialog, so a blank name
                        // cannot be accepted; no message text is shown for this case.
                        if (StringUtil.isNullOrBlank(propName)) {
                            return ""; //$NON-NLS-1$
                        }

                        // Duplicates are checked against the whole list, so a name held by an
                        // inherited property gets the second message rather than being accepted.
                        Property existingProp = findPropertyByName(propName);

                        // No duplicate is valid.
                        if (existingProp == null) {
                            return null;
                        }

                        if (isLocalProperty(existingProp)) {
                            return Messages.PropertyEditor_localPropAlreadyExists;
                        }

                        return Messages.PropertyEditor_overridePropAlreadyExists;

                    }
                };

                InputDialog dialog = new InputDialog(display.getActiveShell(),
                        Messages.PropertyEditor_titleAddProperty,
                        Messages.PropertyEditor_newPropertyName, "", validator); //$NON-NLS-1$
                if (dialog.open() == InputDialog.OK) {
                    result[0] = dialog.getValue();
                }
            }
        });

        return result[0];
    }

    /**
     * Returns the first property whose name matches exactly and case-sensitively, or null if there
     * is none. The sorter ignores case, so rate and Rate can both exist and sort next to each
     * other.
     */
    private Property findPropertyByName(String propName) {
        for (Property prop : properties) {
            if (prop.getName().equals(propName)) {
                return prop;
            }
        }

        return null;
    }
}
