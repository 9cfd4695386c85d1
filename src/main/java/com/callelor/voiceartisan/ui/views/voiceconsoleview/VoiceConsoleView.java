/*
 * Shows the saved VoiceConsole references as a flat tree list, and lets the user add, edit and
 * delete them and move operators between one selected console and the local operator archive. The
 * tree's contents are re-read from workspace preferences by the content provider each time the
 * viewer asks for its elements. Changes go through the inherited console data store and are
 * followed by a refresh. createPartControl builds the viewer first, then the actions, then the
 * toolbar and menu, because the later steps add the actions that createActions made. Selection
 * changes decide which actions are enabled, and the context menu is rebuilt from the current
 * selection every time it opens.
 */
package com.callelor.voiceartisan.ui.views.voiceconsoleview;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.ui.views.operview.OperatorArchive;
import com.callelor.voiceartisan.util.SelectFromListDialog;
import com.callelor.voiceartisan.voiceconsole.VoiceConsoleService;
import com.callelor.voiceartisan.voiceconsole.VoiceConsoleServiceException;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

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
import org.eclipse.swt.widgets.Menu;

/**
 * Viewer for Voice Console configurations.  Each instance stores a URL for a
 * particular VoiceConsole user account.
 * 
 * 
 */
public class VoiceConsoleView extends ViewWithVoiceConsoleSupport {
    
    public static final String ID = 
        "com.callelor.voiceartisan.ui.views.VoiceConsoleView"; //$NON-NLS-1$
    
    /**
     * Every action method below reads its selection from this viewer, and createViewer also
     * publishes it as the site's selection provider.
     */
    private TreeViewer consoleViewer;
    private ConsoleContentProvider contentProvider;
    private ConsoleViewerLabelProvider labelProvider;
        
    /**
     * Created in createActions; all but add and refresh start disabled and are toggled by
     * handleSelectionChanged.
     */
    private AddConsoleAction addConsoleAction;
    private RemoveConsoleAction removeConsoleAction;
    private RefreshAction refreshAction;
    private ExportOperatorAction exportOperatorAction;
    private ImportOperatorAction importOperatorAction;
    /**
     * Declared as ConsolePropertiesAction but assigned an EditConsoleAction instance, so
     * EditConsoleAction must remain assignable to this type.
     */
    private ConsolePropertiesAction editConsoleAction;
    
    /**
     * Content provider for the configuration selection tree.
     * 
     * 
     */
    private static class ConsoleContentProvider implements ITreeContentProvider {

        /**
         * {@inheritDoc}
         */
        public void dispose() {
        }

        /**
         * {@inheritDoc}
         */
        public Object[] getChildren(Object resource) {
            // The list is flat: no element has children or a parent, so the tree shows a single
            // level of references.
            return null;
        }

        /**
         * {@inheritDoc}
         */
        public Object[] getElements(Object arg) {
            // Ignores the input argument and decodes the stored XML from preferences on every
            // call, so each refresh shows what was last persisted. If decoding fails, the loader
            // logs the error and returns an empty store, which gives an empty list rather than an
            // exception.
            return (VoiceConsoleStore.loadFromPreference()).
                getReferences().toArray();
        }

        /**
         * {@inheritDoc}
         */
        public Object getParent(Object resource) {
            return null;
        }

        /**
         * {@inheritDoc}
         */
        public boolean hasChildren(Object resource) {
            return false;
        }

        /**
         * {@inheritDoc}
         */
        public void inputChanged(Viewer viewer, Object arg1, Object arg2) {
        }
    }

    /**
     * Label provider for the configuration selection tree.
     * 
     * 
     */
    private static class ConsoleViewerLabelProvider extends ColumnLabelProvider {

        private List<ILabelProviderListener> listeners = 
            new ArrayList<ILabelProviderListener>();
        private Image propertyImage;
        /**
         * Both images are created from the same icon resource and belong to this provider, so
         * dispose must release each of them.
         */
        private Image vcInstanceImage =
            VoiceArtisanPlugin.getImageDescriptor(
                "icons/full/view16/monitor.gif").createImage(); //$NON-NLS-1$

        /**
         * Default constructor.
         */
        public ConsoleViewerLabelProvider() {
            this.propertyImage =
                VoiceArtisanPlugin.getImageDescriptor(
                    "icons/full/view16/monitor.gif").createImage(); //$NON-NLS-1$
        }

        /**
         * {@inheritDoc}
         */
        public void addListener(ILabelProviderListener node) {
            this.listeners.add(node);
        }

        /**
         * {@inheritDoc}
         */
        public void dispose() {
            // Images hold operating system resources, so they are released here when the viewer
            // disposes its label provider.
            if (vcInstanceImage != null) {
                this.vcInstanceImage.dispose();
            }
            if (this.propertyImage != null) {
                this.propertyImage.dispose();
            }
        }

        /**
         * {@inheritDoc}
         */
        public Image getImage(Object node) {
            // Every reference gets the same icon, whatever the node.
            return this.vcInstanceImage;
        }

        /**
         * {@inheritDoc}
         */
        public String getText(Object node) {
            // The cast holds because getElements only ever supplies VoiceConsoleReference objects.
            VoiceConsoleReference ref = (VoiceConsoleReference) node;
            return ref.getName();
        }

        
        /**
         * {@inheritDoc}
         */
        public String getToolTipText(Object node) {
            VoiceConsoleReference ref = (VoiceConsoleReference) node;
            // Used only because tool tip support is enabled for the viewer in createViewer; the
            // message pattern receives the URL as argument 0 and the site ID as argument 1.
            return MessageFormat.format(
                Messages.VoiceConsoleView_tooltip, ref.getUrl(), 
                ref.getSiteId());
        }
        
        /**
         * {@inheritDoc}
         */
        public boolean isLabelProperty(Object arg0, String arg1) {
            return false;
        }

        /**
         * {@inheritDoc}
         */
        public void removeListener(ILabelProviderListener arg0) {
            this.listeners.remove(arg0);
        }

    }

    /**
     * Add a new VoiceConsole reference to the store.
     * 
     * @param ref A new instance to add.
     */
    public void addConsoleReference(VoiceConsoleReference ref) {
        // The store writes the change to preferences immediately, and the refresh then makes the
        // viewer re-read its elements from there.
        getConsoleDataStore().addReference(ref);
        refresh();
    }

    
    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public void createPartControl(Composite parent) {
        
        // Order matters: the viewer must exist before the actions are made, and the actions must
        // exist before the toolbar and menu add them.
        createViewer(parent);
        createActions();
        initializeToolBar();
        initializeMenu();
    }

    
    /**
     * Edit a reference in the store.
     * 
     * @param oldVersion The old version to replace.
     * @param newVersion The new version to replace the old version.
     */
    public void editedConsoleReference(VoiceConsoleReference oldVersion, 
                                   VoiceConsoleReference newVersion) {
        // Removing by the old name before adding means a renamed reference replaces the old entry
        // instead of sitting beside it. Each store call writes preferences, so one edit persists
        // twice.
        getConsoleDataStore().removeReference(
            oldVersion.getName());
        getConsoleDataStore().addReference(newVersion);
        refresh();
    }


    /**
     * Export an operator from the selected VoiceConsole instance.  This method
     * is invoked after verifying that exactly one reference is selected in the
     * console list.
     */
    public void exportOperatorFromSelectedConsole() {
        // Null when zero or several references are selected, and in that case the method does
        // nothing.
        VoiceConsoleReference vcRef = getSingleSelected();
        try {
            if (vcRef != null) {
                VoiceConsoleService service = 
                    pickVoiceConsoleService(vcRef);
                // An empty identifier list is reported to the user with the console URL and site
                // ID instead of opening an empty selection dialog.
                List<String> vcOpers = service.fetchOperatorIdentifiers();
                if (vcOpers.isEmpty()) {
                    MessageDialog.openInformation(
                            parentShell(), 
                            Messages.VoiceConsoleView_noOperatorsTitle, 
                            MessageFormat.format(
                                Messages.VoiceConsoleView_noOperatorsAtSiteError, 
                                vcRef.getUrl(), vcRef
                                    .getSiteId()));
                } else {
                    // Null means the user closed the selection dialog without choosing, so nothing
                    // is exported.
                    String operIdent = selectFromList(vcOpers);
                    if (operIdent != null) {
                        if (!OperatorArchive.operatorExists(operIdent)) {
                            // The selected operator identifier does not have a 
                            // directory in the archive--go ahead and create 
                            // one implicitly.
                            OperatorArchive.createOperator(operIdent);
                        }
                        // Send all templates for the selected operator from
                        // the console to the archive.
                        sendTemplatesToArchive(
                            operIdent, 
                            service,
                            Messages.OperatorsView_operatorExported);
                    }
                }
            }
        } catch (VoiceConsoleServiceException vcse) {
            // Service failures from either fetching identifiers or sending templates are reported
            // with the selected reference for context, while archive I/O failures get the archive
            // save message instead.
            displayVoiceConsoleServiceException(vcRef, vcse);
        } catch (IOException ioe) {
            displayException(
                Messages.OperatorsView_archiveErrorDialogTitle,
                Messages.OperatorsView_archiveSaveError, ioe);
        }
    }

    /**
     * Retrieve the references currently selected in the viewer as
     * <code>VoiceConsoleReference</code> objects.
     * 
     * @return the currently selected configurations, an empty list if nothing
     *         is selected.
     */
    public List<VoiceConsoleReference> getSelected() {
        // Keeps only VoiceConsoleReference elements. For example, selecting two references yields
        // a list of two, and a selection that is not structured yields an empty list.
        ISelection selection = this.consoleViewer.getSelection();
        List<VoiceConsoleReference> result = new ArrayList<VoiceConsoleReference>();
        
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection sel = (IStructuredSelection) selection;
            for (Object obj : sel.toArray()) {
                if (obj instanceof VoiceConsoleReference) {
                    result.add((VoiceConsoleReference) obj);
                }
            }
            return result;
        }
        
        return result;
    }
    
    /**
     * Return the singleton selection, null if not singleton.
     * 
     * @return the singleton selection, null if not singleton.
     */
    public VoiceConsoleReference getSingleSelected() {
        VoiceConsoleReference ref = null;
        List<VoiceConsoleReference> selected = getSelected();
        
        // For example, one selected reference is returned as is, while two selected return null,
        // which disables the single-item actions.
        if (!selected.isEmpty() && selected.size() == 1) {
            ref = selected.get(0);
        }
        
        return ref;
    }
    
    /**
     * Import the selected operator to the selected VoiceConsole instance.  
     * This method is invoked after verifying that exactly one reference is
     * selected in the console list.
     */
    public void importOperatorToSelectedConsole() {
        VoiceConsoleReference vcRef = getSingleSelected();
        try {
            if (vcRef != null) {
                // Operators come from the local archive here, the reverse direction of export.
                List<String> archiveOpers = OperatorArchive.getOperators();
                if (archiveOpers.isEmpty()) {
                    MessageDialog.openInformation(
                        parentShell(),
                        Messages.VoiceConsoleView_noOperatorsTitle,
                        Messages.VoiceConsoleView_noOperatorsInArchiveError);
                } else {
                    String operIdent = selectFromList(archiveOpers);
                    if (operIdent != null) {
                        // Make sure operator desired is really there
                        // (Should be a trivial check)
                        if (OperatorArchive.operatorExists(operIdent)) {
                            // Sent only if the archive still holds the chosen operator; otherwise
                            // the method ends without any message.
                            sendOperatorToVoiceConsole(
                                vcRef, operIdent, 
                                Messages.OperatorsView_operatorImported);
                        }
                    }
                }
            }
        } catch (VoiceConsoleServiceException vcse) {
            displayVoiceConsoleServiceException(vcRef, vcse);
        } catch (IOException ioe) {
            // Here an IOException means the operator's templates could not be read from the
            // archive.
            displayException(
                Messages.OperatorsView_archiveErrorDialogTitle,
                Messages.OperatorsView_readTemplatesError, ioe);
        }
    }
    
    /**
     * Remove the selected resources from the viewer.
     */
    public void removeSelectedResources() {
        boolean deleteFlag = false;
        // The selection is captured before the confirmation dialog opens. If nothing is selected,
        // the dialog still appears and confirming it removes nothing.
        List<VoiceConsoleReference> selected = getSelected();
        deleteFlag =
            MessageDialog
                .openQuestion(
                    parentShell(),
                    Messages.VoiceConsoleView_deleteDialogPromptTitle,
                Messages.VoiceConsoleView_deleteDialogPrompt);
        if (deleteFlag) {
            // Each removal writes preferences separately, so deleting three references persists
            // three times before the single refresh.
            for (VoiceConsoleReference vcRef : selected) {
                getConsoleDataStore().removeReference(
                    vcRef.getName());
            }
            refresh();
            // Clears the selection and re-runs the enablement logic, so actions tied to the
            // deleted items become disabled.
            setViewSelectionAfterDeletion();
        }
    }

    

    
    /**
     * Internal utility to initialize actions associated with this view.  
     */
    private void createActions() {
        this.addConsoleAction = new AddConsoleAction(this);
        this.refreshAction = new RefreshAction(this);
        this.removeConsoleAction = new RemoveConsoleAction(this);
        // Every action except add and refresh starts disabled until handleSelectionChanged sees a
        // suitable selection.
        this.removeConsoleAction.setEnabled(false);
        this.exportOperatorAction = new ExportOperatorAction(this);
        this.exportOperatorAction.setEnabled(false);
        this.importOperatorAction = new ImportOperatorAction(this);
        this.importOperatorAction.setEnabled(false);
        this.editConsoleAction = new EditConsoleAction(this);
        this.editConsoleAction.setEnabled(false);
    }
    
    private void createContextMenu(Viewer viewer) {
        Control menuControl = viewer.getControl();
        MenuManager menuMgr = new MenuManager("#PopUp"); //$NON-NLS-1$
        // Because the menu is emptied each time it is shown, fillContextMenu rebuilds it from the
        // current selection on every open.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager mgr) {
                VoiceConsoleView.this.fillContextMenu(mgr);
            }
        });

        Menu menu = menuMgr.createContextMenu(menuControl);
        menuControl.setMenu(menu);
    }

    
    /**
     * Creates/initializes UI elements in this view.
     * 
     * @param parent Parent composite to contain/organize UI widgets.
     */
    private void createViewer(Composite parent) {
        // SWT.MULTI allows several references to be selected at once; removal accepts several,
        // while the single-item actions require exactly one.
        this.consoleViewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL
            | SWT.V_SCROLL | SWT.BORDER);
        this.contentProvider = new ConsoleContentProvider();
        this.consoleViewer.setContentProvider(this.contentProvider);
        this.labelProvider = new ConsoleViewerLabelProvider();
        this.consoleViewer.setLabelProvider(this.labelProvider);
        // getElements ignores the input, but setting an input is what triggers the viewer's first
        // population.
        this.consoleViewer.setInput(""); //$NON-NLS-1$
        ColumnViewerToolTipSupport.enableFor(this.consoleViewer);

        this.consoleViewer
            .addSelectionChangedListener(new ISelectionChangedListener() {
                public void selectionChanged(SelectionChangedEvent event) {
                    // The cast relies on a TreeViewer reporting an IStructuredSelection.
                    VoiceConsoleView.this.handleSelectionChanged(
                        (IStructuredSelection) event.getSelection());
                }
            });

        this.consoleViewer.getControl().addKeyListener(
            new KeyAdapter() {
                public void keyPressed(KeyEvent event) {
                    VoiceConsoleView.this.handleViewerKeyPress(event);
                }   
            });

        createContextMenu(this.consoleViewer);
        // Publishes this viewer's selection to the workbench so other parts can observe it.
        getSite().setSelectionProvider(this.consoleViewer);
    }


    /**
     * Populate context-sensitive menu for console selection tree.
     * 
     * @param menu manager to populate (provided by menu listener).
     */
    private void fillContextMenu(IMenuManager menu) {
        ISelection selection = this.consoleViewer.getSelection();

        if (selection instanceof IStructuredSelection) {
            IStructuredSelection sel = (IStructuredSelection) selection;
            // Add and refresh always appear; edit, export and import appear only with exactly one
            // selection, and remove appears with one or more.
            menu.add(this.addConsoleAction);
            if (sel.size() == 1) {
                menu.add(this.editConsoleAction);
                menu.add(this.exportOperatorAction);
                menu.add(this.importOperatorAction);
            }
            if (sel.size() >= 1) {
                menu.add(this.removeConsoleAction);
            }
            menu.add(this.refreshAction);
        }
    }
    
    
    /**
     * Actions to perform when selection changes.
     * 
     * @param selection current selection.
     */
    private void handleSelectionChanged(IStructuredSelection selection) {
        // Reads the viewer's own selection rather than the argument, so it still works when the
        // argument is null after a deletion.
        VoiceConsoleReference singleSelected = getSingleSelected();
        
        if (singleSelected == null) {
            this.importOperatorAction.setEnabled(false);
            this.exportOperatorAction.setEnabled(false);
            this.editConsoleAction.setEnabled(false);
        } else {
            this.importOperatorAction.setEnabled(true);
            this.exportOperatorAction.setEnabled(true);
            this.editConsoleAction.setEnabled(true);
        }
        
        // A null selection, as passed after a deletion, disables removal the same way an empty one
        // does.
        if (selection == null || selection.toArray().length <= 0) {
            this.removeConsoleAction.setEnabled(false);
        } else {
            this.removeConsoleAction.setEnabled(true);
        }
    }    

    /**
     * Only the bare Delete key and bare F5 are handled. Any modifier, such as Ctrl, makes
     * stateMask non-zero, and the key press is then ignored here.
     */
    private void handleViewerKeyPress(KeyEvent event) {
        // Delete key removes, F5 refreshes.
        if ((event.character == SWT.DEL) && (event.stateMask == 0)) {
            this.removeConsoleAction.run();
        } else if ((event.keyCode == SWT.F5) && event.stateMask == 0) {
            this.refreshAction.run();
        }
    
    }

    
    /**
     * Internal utility to initialize menu for this view.  
     */
    private void initializeMenu() {
        // The pull-down menu lists every action, including remove and refresh.
        IMenuManager manager = getViewSite().getActionBars().getMenuManager();
        manager.add(this.addConsoleAction);
        manager.add(this.editConsoleAction);
        manager.add(this.importOperatorAction);
        manager.add(this.exportOperatorAction);
        manager.add(this.removeConsoleAction);
        manager.add(this.refreshAction);
    }

    private void initializeToolBar() {
        IToolBarManager manager = getViewSite().getActionBars()
            .getToolBarManager();
        // Clearing first stops the toolbar from collecting duplicate items if it is initialized
        // again. Remove and refresh are left to the menus and keys.
        manager.removeAll();
        manager.add(this.addConsoleAction);
        manager.add(this.editConsoleAction);
        manager.add(this.importOperatorAction);
        manager.add(this.exportOperatorAction);
        // Without forcing, the manager updates only if its contents are marked as changed, which
        // the adds above do.
        manager.update(false);
    }

    /**
     * Encapsulate raising the select from a list dialog.
     * 
     * @param listElements The elements to select from.
     * @return The string selected or null if no selection.
     */
    private String selectFromList(List<String> listElements) {
        // Returns null if the user cancels, and both callers treat that as no choice.
        String operIdent = 
            SelectFromListDialog.selectFromListDialog(
                parentShell(), 
                Messages.VoiceConsoleView_selectOperatorDialogTitle, 
                listElements);
        return operIdent;
    }

    /**
     * Reset the selection in the tree viewer after we deleted resources.
     */
    private void setViewSelectionAfterDeletion() {
        // handleSelectionChanged is called directly with null, so the actions are disabled right
        // away for the cleared selection.
        consoleViewer.setSelection(null);
        handleSelectionChanged(null);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected TreeViewer getViewer() {
        return this.consoleViewer;
    }
    
}
