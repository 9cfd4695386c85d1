package com.callelor.voiceartisan.ui.views.operview;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.ui.views.voiceconsoleview.ViewWithVoiceConsoleSupport;
import com.callelor.voiceartisan.ui.views.voiceconsoleview.VoiceConsoleReference;
import com.callelor.voiceartisan.util.SelectFromListDialog;
import com.callelor.voiceartisan.util.VCPCHelper;
import com.callelor.voiceartisan.voiceconsole.VoiceConsoleService;
import com.callelor.voiceartisan.voiceconsole.VoiceConsoleServiceException;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFileFilter;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Class OperatorsView is the main view for VoiceArtisan Operators. It presents 
 * the operators and their voice training in the main UI.  A user can select an
 * operator node and export/import them to/from an associated Voice Console
 * instance.
 *
 */
public class OperatorsView extends ViewWithVoiceConsoleSupport {
    
    /**
     * This view's ID string:
     *  "com.callelor.voiceartisan.ui.views.OperatorsView"
     */
    public static final String ID = "com.callelor.voiceartisan.ui.views.OperatorsView"; //$NON-NLS-1$

    //the tree viewer used by this view
    private TreeViewer operatorViewer;

    //the content provider represents the contents of the operators viewer
    private OperatorContentProvider contentProvider;

    //the label provider for the operator viewer
    private OperatorViewerLabelProvider labelProvider;

    //context menu and tool bar actions used in the operator view
    private AddOperatorAction addOperatorAction;
    private RemoveSelectedAction removeOperatorAction;
    private RefreshAction refreshAction;
    private SetAsDefaultAction setAsDefaultAction;
    private ImportOperatorFromConsoleAction importFromConsoleAction;
    private ImportOperatorFromZipAction importFromZipAction;
    private ExportOperatorToConsoleAction exportToConsoleAction;

    /**
     * Method getViewer returns the TreeViewer for the operators.
     * @return the operatorViewer
     */
    @Override
    protected TreeViewer getViewer() {
        return operatorViewer;
    }

    /**
     * Content provider for the operator viewer input. This input is represented
     * as a tree of operator directories as nodes and VCE files as leaves.
     */
    private static class OperatorContentProvider implements ITreeContentProvider {

        /**
         * Method dispose has Nothing to dispose.
         * @see org.eclipse.jface.viewers.IContentProvider#dispose()
         */
        public void dispose() {
            // Nothing to dispose
        }

        /**
         * Method inputChanged is not needed.
         * @param oldInput old input element
         * @param newInput new input element
         * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(
         *     org.eclipse.jface.viewers.Viewer, java.lang.Object,
         *     java.lang.Object)
         */
        public void inputChanged(Viewer viewer, Object oldInput,
                Object newInput) {
            // Not needed
        }

        /**
         * Method getChildren returns VCE files under the specified data  
         * directory.
         * @param parentElement operator descriptor
         * @return the files below the specified operator directory, or
         * <code>null</code> if the element is not a directory
         * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren
         * (java.lang.Object)
         */
        public Object[] getChildren(Object parentElement) {
            // Only directories have children. For a file the result stays null, which hasChildren
            // treats as no children.
            Object[] result = null;
            if (((File) parentElement).isDirectory()) {
                // With a null directory filter, listFiles does not descend, so only the plain
                // files directly inside the operator directory are returned.
                result = FileUtils.listFiles(
                    (File) parentElement, FileFileFilter.FILE, null).toArray();
            }
            return result;
        }

        /**
         * Method getElements returns directories where operator information is 
         * kept. These are operator identification numbers for those who have
         * been trained.
         * @param inputElement the viewer input, which is ignored
         * @return an array of operator directories
         * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements
         * (java.lang.Object)
         */
        public Object[] getElements(Object inputElement) {
            // The viewer input is ignored; the top-level nodes always come from the archive.
            List<File> operators = OperatorArchive.getOperatorDirectories();
            return operators.toArray();
        }

        /**
         * Method getParent returns the directory containing the specified file.
         * @param element a file
         * @return the parent directory of the given file
         * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent
         * (java.lang.Object)
         */
        public Object getParent(Object element) {
            return ((File) element).getParentFile();
        }

        /**
         * Method hasChildren checks if the item has any child elements.
         * @param element the element in the operator directory tree
         * @return <code>true</code> if the specified input path has any contents
         * <code>false</code> otherwise
         * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren
         * (java.lang.Object)
         */
        public boolean hasChildren(Object element) {
            // Each call lists the directory on disk, so an operator folder holding no plain files
            // shows no expand arrow.
            if (((File) element).isDirectory()) {
                Object[] children = getChildren(element);
                // The result is true exactly when the listing is non-null and has at least one
                // entry.
                return (children != null && children.length != 0)
                    ? (children.length > 0) : false;
            }
            return false;
        }
    }

    /**
     * Label provider to display images and text for the operator tree.
     */
    private static class OperatorViewerLabelProvider extends
        ColumnLabelProvider  {

        private List<ILabelProviderListener> listeners = new ArrayList<ILabelProviderListener>();

        /**
         * Every provider instance creates its own two images. They hold native resources until
         * dispose() releases them.
         */
        private Image fileImage = VoiceArtisanPlugin
            .getImageDescriptor("icons/full/view16/sound.jpg")  //$NON-NLS-1$
            .createImage();

        private Image dirImage = VoiceArtisanPlugin
            .getImageDescriptor("icons/full/view16/operators.png")  //$NON-NLS-1$
            .createImage();

        /**
         * Method addListener allows for the addition of a new listener to view.
         * @param listener An ILabelProviderListener object to add to the list.
         * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener
         * (org.eclipse.jface.viewers.ILabelProviderListener)
         */
        @Override
        public void addListener(ILabelProviderListener listener) {
            listeners.add(listener);
        }

        /**
         * Method dispose disposes all images loaded for this viewer.
         * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
         */
        public void dispose() {
            if (dirImage != null) {
                dirImage.dispose();
            }
            if (fileImage != null) {
                fileImage.dispose();
            }
        }

        /**
         * Method getImage returned a directory image of the element is a
         * directory. If the specified element is a file, return an audio 
         * image.
         * @param element directory name which is either operator id
         * or VCE template filename.
         * @return image for the specified element
         * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
         */
        @Override
        public Image getImage(Object element) {
            return ((File) element).isDirectory() ? dirImage : fileImage;
        }

        /**
         * Method getText is used to provide user friendly labels 
         * for TreeViewer items. For operator identification numbers, we 
         * return the name of the directory.   For VCE filesystem files, we 
         * do have to extract the phrase from the file name.  Also, if 
         * this operator id is the default, we add a (default) tag to the 
         * end of the operator name.
         * @param element is a directory name or a file name
         * @return the text to display
         * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
         */
        @Override
        public String getText(Object element) {
            String text = ((File) element).getName();
            // File.getName() is empty for a filesystem root such as new File("/"), so the full
            // path is shown instead.
            if (text.length() == 0) {
                text = ((File) element).getPath();
            }
            if (((File) element).isDirectory()) {
                // The match against the default operator is exact and case-sensitive, and it
                // applies to directory nodes only.
                String defaultOper = OperatorArchive.getDefaultOperator();
                if (text.equals(defaultOper)) {
                    text = text + " (" + Messages.OperatorsView_default + ")"; //$NON-NLS-1$ //$NON-NLS-2$
                }
                return text;
            }
            // Template files show the phrase derived from their name rather than the raw file
            // name.
            return VoiceTemplate.fileNameToPhraseName(text, true);
        }

        /**
         * Method getToolTipText returns text to be added to a tool tip when the
         * cursor hovers over the element passed to this method. Only 
         * operator directory elements will have a tool tip, VCE templates will
         * not have a tool tip.
         * @param element the element to get the tool tip for
         * @return String to display for the tool tip.
         */
        @Override
        public String getToolTipText(Object element) {
            if (((File) element).isDirectory()) {
                String name = ((File) element).getName();
                int count = OperatorArchive.templateCount(name);
                // Zero also takes the plural message; only exactly one uses the singular text.
                // MessageFormat formats the count as a localized number, so 1500 appears as
                // "1,500" in an English locale.
                if (count != 1) {
                    return MessageFormat.format(Messages.OperatorsView_multiTemplatesTrained, count);
                } else {
                    return Messages.OperatorsView_oneTemplateTrained;
                }
            }
            // Returning null gives template leaves no tool tip.
            return null;
        }

        /**
         * Method isLabelProperty no label properties are used.
         * @param element is the imaged element
         * @param property is the element property
         * @return true if the specified property effects the label for the 
         * element, false otherwise.
         * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty
         * (java.lang.Object, java.lang.String)
         */
        @Override
        public boolean isLabelProperty(Object element, String property) {
            return false;
        }

        /**
         * Method removeListener allows for the removal of a listener from 
         * the view.
         * @param listener An ILabelProviderListener object to remove from the list.
         * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener
         * (org.eclipse.jface.viewers.ILabelProviderListener)
         */
        @Override
        public void removeListener(ILabelProviderListener listener) {
            listeners.remove(listener);
        }
    }

    /**
     * Method createPartControl creates the main viewer and context menu 
     * actions and adds them to this view.  This method is called 
     * by the Eclipse Platform.
     * @param parent the Composite on which to build this view's contents.
     * @see org.eclipse.ui.part.ViewPart#createPartControl
     * (org.eclipse.swt.widgets.Composite)
     */
    public void createPartControl(Composite parent) {
        // Order matters. The viewer must exist before the archive listener can refresh it, and the
        // tool bar and menu need the actions that createActions builds.
        createTemplateViewer(parent);
        createActions();
        initializeToolBar();
        initializeMenu();
     }

    
    /**
     * This method adds an operator to the set of operators.
     * @param operName
     *            the name of the new operator
     * @throws IOException
     *             if the new operator cannot be saved
     */
    public void addOperator(String operName) throws IOException {
        OperatorArchive.createOperator(operName);
    }

    /**
     * This method exports the selected operator from the voice artisan
     * dataStore to a Voice Console chosen by the user.
     */
    public void exportSelectedOperatorToConsole() {
        // Export goes ahead only when exactly one existing operator directory is selected.
        // Otherwise the method does nothing.
        File operDir = singleSelectedOperatorDir();

        // This is declared outside the try so the console exception handler can name the console
        // that failed. It is still null if the failure happens before a console has been chosen.
        VoiceConsoleReference vcRef = null;
        try {
            if (operDir != null) {
                String operIdent = operDir.getName();

                vcRef = getConsoleReference();
                // A null reference means no console was resolved, for example because none is
                // configured and the user has already been told. In that case nothing is sent.
                if (vcRef != null){
                    sendOperatorToVoiceConsole(vcRef, operIdent,
                            Messages.OperatorsView_operatorExported);
                }
            }
        } catch (VoiceConsoleServiceException e) {
            displayVoiceConsoleServiceException(vcRef, e);
        } catch (IOException e) {
            displayException(Messages.OperatorsView_archiveError,
                             Messages.OperatorsView_readTemplatesError, e);
        }
    }

    /**
     * Method to import an operator with the operator ID pulled from the 
     * operatorId element of the first XML descriptor found in the zip file.
     * The templates in the zip file are then added to that operator in the
     * voice artisan data store.
     * @param zipFileName the name of the zip file to import
     */
    public void importOperatorFromZip(String zipFileName) {

        // This is declared outside the try so the finally block can close the archive on every
        // path, including the early return below.
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipFileName);
            
            // errorMsg starts as the no-descriptor message and is overwritten as the search gets
            // further. The dialog therefore reports the last stage that was reached.
            String errorMsg = Messages.OperatorsView_noOperatorInZipError;
            Document doc = null;
            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries
                    .hasMoreElements();) {
                ZipEntry entry = entries.nextElement();
                // The suffix test is case-sensitive, so an entry ending in ".XML" is not treated
                // as a descriptor. Entries are visited in the order the zip lists them.
                if (entry.getName().endsWith(".xml")) { //$NON-NLS-1$
                    SAXBuilder builder = new SAXBuilder();
                    // the descriptor must not pull in external entities or DTDs
                    builder.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
                    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
                    builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
                    try {
                        doc = builder.build(zip.getInputStream(entry));
                    } catch (JDOMException e) {
                        // A parse failure leaves doc null. Because of the break below, no later
                        // XML entry is tried.
                        errorMsg = MessageFormat.format(
                            Messages.OperatorsView_operatorDescriptorError,
                            entry.getName());
                    }
                    // only the first XML entry is taken as the descriptor
                    break;
                }
            }

            String operIdent = null;
            if (doc != null) {
                // operatorId must be a direct child of the root element; deeper occurrences are
                // not found.
                Element operIdElem = doc.getRootElement()
                    .getChild("operatorId"); //$NON-NLS-1$
                if (operIdElem == null) {
                    errorMsg = Messages.OperatorsView_invalidOperatorDescriptorError;
                } else {
                    // The element text is taken as it stands, so any surrounding whitespace
                    // becomes part of the operator id.
                    operIdent = operIdElem.getText();
                }
            }
            // A null id here covers all three failures: no XML entry, unparsable XML, or a root
            // with no operatorId child.
            if (operIdent == null) {
                MessageDialog.openError(parentShell(),
                    Messages.OperatorsView_zipErrorDialogTitle, errorMsg);
                return;
            }

            // The zip is still open while its templates are added; it is closed only in the
            // finally block.
            OperatorArchive.addTemplates(operIdent, zip);

        } catch (IOException e) {
            displayException(Messages.OperatorsView_zipErrorDialogTitle,
                             Messages.OperatorsView_zipReadError, e);
        } finally {
            if (zip != null) {
                try {
                    // A failure to close is ignored so it cannot replace the outcome already
                    // reported to the user.
                    zip.close();
                } catch (IOException e) {
                    // do nothing.
                }
            }
        }
    }

    /**
     * This method brings the selected operator's templates from a Voice
     * Console chosen by the user into the voice artisan dataStore.
     */
    public void importSelectedOperatorFromConsole() {
        File operDir = singleSelectedOperatorDir();

        VoiceConsoleReference vcRef = null;
        try {

            if (operDir != null) {
                String operIdent = operDir.getName();

                vcRef = getConsoleReference();
                if (vcRef != null) {

                    // The service is resolved from the chosen console before any templates are
                    // copied into the archive.
                    VoiceConsoleService service = pickVoiceConsoleService(vcRef);

                    sendTemplatesToArchive(operIdent, service,
                        Messages.OperatorsView_operatorImported);
                }
            }
        } catch (VoiceConsoleServiceException e) {
            displayVoiceConsoleServiceException(vcRef, e);
        } catch (IOException e) {
            displayException(Messages.OperatorsView_archiveErrorDialogTitle,
                             Messages.OperatorsView_archiveSaveError, e);
        }
    }

    /**
     * Method removeSelectedResources removes all selected operators, 
     * operator templates, and their Voice Console equivalents, after
     * the user confirms the deletion.
     */
    public void removeSelectedResources() {
        List<String> vceTemplates = new ArrayList<String>();
        List<String> vceOperators = new ArrayList<String>();
        
        ISelection selection = operatorViewer.getSelection();
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection sel = (IStructuredSelection) selection;
            // Nothing is deleted until the user confirms. Declining leaves both the disk and the
            // consoles untouched.
            if (MessageDialog.openQuestion(parentShell(),
                    Messages.OperatorsView_deleteErrorDialogTItle,
                    Messages.OperatorsView_deletePrompt)) {
                boolean fileDeleted = false;
                boolean operatorDeleted = false;
                for (Object obj : sel.toArray()) {
                    if (obj instanceof File) {
                        File file = (File) obj;
                        // Items already gone from disk are skipped and are not passed on to the
                        // consoles.
                        if (file.exists()) {
                            if (file.isDirectory()) {
                                operatorDeleted = true;
                                vceOperators.add(file.getPath());
                                // Directories are operators and are deleted through the archive.
                                // Plain files are templates and are deleted directly, and
                                // deleteQuietly ignores any failure.
                                OperatorArchive.deleteOperator(file);
                            } else {
                                vceTemplates.add(file.getPath());
                                FileUtils.deleteQuietly(file);
                                fileDeleted = true;
                            }
                        }
                    }
                }
                // Local deletion comes first and the consoles are told afterwards, only for the
                // kinds actually deleted. The archive change notice is raised here only for
                // template deletions.
                if (fileDeleted) {
                    deleteVCETemplates(vceTemplates);
                    OperatorArchive.changeNotification();
                }
                if (operatorDeleted) {
                    deleteVCEOperators(vceOperators);
                }
                // The selected items no longer exist, so the selection is cleared and the actions
                // that depend on it are disabled.
                setViewSelectionAfterDeletion();
                
            }
        }
        
    }

    /**
     * This method sets the default operator in the voice artisan data store.
     */
    public void setSelectedAsDefault() {
        File operDir = singleSelectedOperatorDir();
        if (operDir != null) {
            // The default is recorded by directory name, and getText compares against that name.
            OperatorArchive.setDefaultOperator(operDir.getName());
        }
    }
    
    /**
     * This method overrides the Workbench part dispose method, cleaning up this
     * object.
     */
    @Override
    public void dispose() {
        // The listener set in createActions refreshes this view's viewer. It is cleared before the
        // part is disposed so that later archive changes cannot reach a disposed tree.
        OperatorArchive.setListener(null);
        super.dispose();
    }


    /**
     * Method createActions creates context menu and tool  bar actions for the 
     * view and sets the initial load state of the operator node widgets.
     */
    private void createActions() {
        
        addOperatorAction = new AddOperatorAction(this);
        refreshAction = new RefreshAction(this);
        removeOperatorAction = new RemoveSelectedAction(this);
        // Actions that need a selection start disabled, and handleSelectionChanged enables them.
        // Add, refresh and import from zip are enabled whatever is selected.
        removeOperatorAction.setEnabled(false);
        setAsDefaultAction = new SetAsDefaultAction(this);
        setAsDefaultAction.setEnabled(false);
        importFromConsoleAction = new ImportOperatorFromConsoleAction(this);
        importFromConsoleAction.setEnabled(false);
        importFromZipAction = new ImportOperatorFromZipAction(this);
        exportToConsoleAction = new ExportOperatorToConsoleAction(this);
        exportToConsoleAction.setEnabled(false);
        
        // refresh the viewer whenever the operator archive changes
        OperatorArchive.setListener(new Listener() {
            public void handleEvent(Event event) {
                Display display = Display.getDefault();
                display.syncExec(new Runnable() {
                    public void run() {
                        operatorViewer.refresh();
                    }
                });
            }
        });

    }

    /**
     * Method createContextMenu is used for the popup menu, which allows the user
     * to add operator templates and remove them.
     * @param viewer is the viewer to set the context menu on
     */
    private void createContextMenu(Viewer viewer) {
        final Control menuControl = viewer.getControl();
        MenuManager menuMgr = new MenuManager("#PopUp"); //$NON-NLS-1$
        // The menu is emptied before each showing and rebuilt by fillContextMenu, so its items
        // always match the current selection.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager mgr) {
                fillContextMenu(mgr);
            }
        });

        Menu menu = menuMgr.createContextMenu(menuControl);
        menuControl.setMenu(menu);
    }

    /**
     * Method createTemplateViewer creates a TreeViewer for the input 
     * templates.
     * @param parent is the Composite for the viewer
     */
    private void createTemplateViewer(Composite parent) {
        // SWT.MULTI allows several items to be selected. Removal handles all of them, while the
        // other selection actions need exactly one operator directory.
        operatorViewer = new TreeViewer(parent, SWT.BORDER | SWT.V_SCROLL
            | SWT.H_SCROLL | SWT.MULTI);
        contentProvider = new OperatorContentProvider();
        operatorViewer.setContentProvider(contentProvider);
        labelProvider = new OperatorViewerLabelProvider();
        operatorViewer.setLabelProvider(labelProvider);
        // getElements ignores the input, so the empty string only serves as a non-null input that
        // starts the viewer.
        operatorViewer.setInput(""); //$NON-NLS-1$
        // This is required for the label provider's getToolTipText to be shown at all.
        ColumnViewerToolTipSupport.enableFor(operatorViewer);
        operatorViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                handleSelectionChanged((IStructuredSelection) event.getSelection());
            }
        });

        operatorViewer.getControl().addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent event) {
                handleOperatorViewerKeyPress(event);
            }
        });

        createContextMenu(operatorViewer);

        // This publishes the viewer's selection to the workbench so other parts can follow it.
        getSite().setSelectionProvider(operatorViewer);
    }

    /**
     * Add item into the menu dependent on what is selected in the view.
     * @param menu menu to add actions to
     */
    private void fillContextMenu(final IMenuManager menu) {
        ISelection selection = operatorViewer.getSelection();
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection sel = (IStructuredSelection) selection;
            menu.add(addOperatorAction);

            // The operator actions appear only for a single existing operator directory. Zip
            // import is listed with them, although it takes the operator id from the archive's
            // descriptor.
            File operDir = singleSelectedOperatorDir();
            if (operDir != null) {
                menu.add(setAsDefaultAction);
                menu.add(importFromConsoleAction);
                menu.add(exportToConsoleAction);
                menu.add(importFromZipAction);
            }
 
            // Remove is offered for any non-empty selection, which may mix operators and
            // templates.
            if (sel.size() >= 1) {
                menu.add(removeOperatorAction);
            }
            menu.add(refreshAction);
        }
    }

    /**
     * Method getConsoleReference has a list component popup to get the
     * console reference that the user wants to use.
     * @return VoiceConsoleReference that user chose from the list
     */
    private VoiceConsoleReference getConsoleReference(){
        VoiceConsoleReference vcRef = null;
        List<String> vcRefNames = getVoiceConsoleRefNames();
        // With no consoles configured the user is told and null is returned; callers treat null as
        // nothing to do.
        if (vcRefNames.isEmpty()) {
            MessageDialog.openInformation(parentShell(), 
                Messages.OperatorsView_noConsoleDialogTitle, 
                Messages.OperatorsView_noConsoleError);
        } else {
            String vcRefName = selectFromList(vcRefNames);
            vcRef = getConsoleDataStore().getReference(vcRefName);
        }
        return vcRef;
    }
    
    /**
     * Method getVoiceConsoleRefNames returns the sorted list of names of all
     * VoiceConsoleReferences.
     * @return A list of VoiceConsoleReference names
     */
    private List<String> getVoiceConsoleRefNames() {
        ArrayList<String> names = new ArrayList<String>();
        for (VoiceConsoleReference vcRef : getConsoleDataStore().getReferences()) {
            names.add(vcRef.getName());
        }
        // Natural String order is case-sensitive, so "Zeta" sorts before "alpha".
        Collections.sort(names);
        return names;
    }

    /**
     * Method handleOperatorViewerKeyPress is used to process delete and 
     * refresh key strokes when the Operator View has focus.
     * @param event
     *            The KeyEvent to service.
     *
     */
    private void handleOperatorViewerKeyPress(KeyEvent event) {
        // A zero stateMask means no modifier is held, so Shift+Delete or Ctrl+F5 are ignored.
        // Delete is matched by character and F5 by key code, since function keys carry no
        // character. The actions are run directly, without checking whether they are enabled.
        if (event.character == SWT.DEL && event.stateMask == 0) {
            removeOperatorAction.run();
        } else if (event.keyCode == SWT.F5 && event.stateMask == 0) {
            refreshAction.run();
        }
    }

    /**
     * Method handleSelectionChanged enables or disables selection items in
     * the header information for this view.
     * @param selection the selection that changed.
     */
    private void handleSelectionChanged(IStructuredSelection selection) {
        // The operator actions follow the viewer's live selection rather than the parameter, which
        // may be null.
        File singleSelected = singleSelectedOperatorDir();
        if (singleSelected == null) {
            importFromConsoleAction.setEnabled(false);
            exportToConsoleAction.setEnabled(false);
            setAsDefaultAction.setEnabled(false);
        } else {
            importFromConsoleAction.setEnabled(true);
            exportToConsoleAction.setEnabled(true);
            setAsDefaultAction.setEnabled(true);
        } 
        // A null selection, as passed after a deletion, disables remove.
        if (selection != null && selection.toArray().length > 0) {
            removeOperatorAction.setEnabled(true);
        } else {
            removeOperatorAction.setEnabled(false);
        }
        
    }

    /**
     * Initialize the menu for this view.
     */
    private void initializeMenu() {
        IMenuManager manager = getViewSite().getActionBars().getMenuManager();
        manager.add(addOperatorAction);
        manager.add(importFromConsoleAction);
        manager.add(exportToConsoleAction);
        manager.add(importFromZipAction);
        manager.add(refreshAction);
    }

    /**
     * Initialize the toolbar for this view.
     */
    private void initializeToolBar() {
        IToolBarManager manager = getViewSite().getActionBars().getToolBarManager();
        manager.removeAll();
        manager.add(addOperatorAction);
        manager.add(importFromConsoleAction);
        manager.add(importFromZipAction);
        manager.add(exportToConsoleAction);
        manager.update(false);
    }
    
    /**
     * Method selectFromList presents a list of choices to the user in a popup 
     * dialog.
     * @param listElements list of elements to choose from
     * @return a string resulting from the selection of one item from 
     * listElements
     */
    private String selectFromList(List<String> listElements) {
        return SelectFromListDialog.selectFromListDialog(parentShell(), 
            Messages.OperatorsView_selectConsoleDialogTitle, listElements);
    }

    /**
     * Method setViewSelectionAfterDeletion sets the view to a sane selection
     * state after deletion.
     */
    private void setViewSelectionAfterDeletion() {
        // handleSelectionChanged is called directly so the actions are disabled at once, without
        // waiting for a selection event.
        operatorViewer.setSelection(null);
        handleSelectionChanged(null);
    }

    /**
     * Method singleSelectedOperatorDir tests the selection of one operator
     * directory
     * @return the one selected operator directory or <code>null</code> if
     * either operator unselected or too many things are selected.
     */
    private File singleSelectedOperatorDir() {
        ISelection selection = operatorViewer.getSelection();
        if (selection instanceof IStructuredSelection) {
            Object[] sel = ((IStructuredSelection) selection).toArray();
            if (sel.length == 1 && sel[0] instanceof File) {
                File file = (File) sel[0];
                // The exists check stops a directory that has been removed on disk, but is still
                // shown in the tree, from being returned.
                if (file.exists() && file.isDirectory()) {
                    return file;
                }
            }
        }
        return null;
    }
    
    /** 
     * Method deleteVCEOperators propagates deletion from the
     * local voice artisan file system to any Voice Console instance
     * that has been connected.
     * @param vceOperators the operator paths to delete from the 
     * Voice Console.
     */
    private void deleteVCEOperators(List<String> vceOperators) {
        // The true flag marks these paths as operator directories; deleteVCETemplates passes false
        // for template files.
        VCPCHelper.deleteFromVCE(vceOperators, true);
    }

    /** 
     * Method deleteVCETemplates propagates deletion from the
     * local voice artisan file system to any Voice Console instance
     * that has been connected.
     * @param vceTemplates the template paths to delete from the 
     * Voice Console.
     */
    private void deleteVCETemplates(List<String> vceTemplates) {
        VCPCHelper.deleteFromVCE(vceTemplates, false);
    }

}
