package com.callelor.voiceartisan.ui.views;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanLogger;
import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.ui.views.deviceview.Filter;
import com.callelor.voiceartisan.ui.views.deviceview.FilterList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.ui.console.FileLink;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.console.IHyperlink;
import org.eclipse.ui.console.IOConsole;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.internal.console.ConsoleResourceBundleMessages;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.texteditor.FindReplaceAction;

/**
 * 
 * This class sets up the shared basic model for console views that show
 * filtered device output.
 *
 */
public abstract class DebugFilterView extends ViewPart {

    public static final String ID = "com.callelor.voiceartisan.ui.views.DebugFilterView"; //$NON-NLS-1$

    public static final String     BUTTON_PRESS_MARKER     = "$$";
    public static final String     RECOGNITION_MARKER      = "^^";
    public static final String     RECORD_PLAYBACK_MARKER  = "#R#";
    public static final String     VOICE_PROMPT_MARKER     = "##";

    private static final Pattern STACK_TRACE_PATTERN = Pattern.compile("^\\s*?File\\s"); //$NON-NLS-1$

    /**
     * Matches either the task runner's error line or an indented "File ... line ..." stack frame.
     */
    public static final Pattern ERROR_TEXT_PATTERN = Pattern.compile("(?:.*ERROR TaskRunner.VoiceArtisan.*)|(?:  File .* line .*)"); //$NON-NLS-1$

    private static final Pattern CODE_HYPERLINK_PATTERN = Pattern.compile("\\s*File\\s*\"(.*?)\",\\s*line\\s([0-9]+),"); //$NON-NLS-1$

    /**
     * Maximum number of messages kept for refiltering.
     */
    private static final int BUFFER_SIZE = 1000;

    private CallelorConsoleViewer viewData;

    private Table tableFilterList;

    private SashForm sash;
    
    private TextConsole textConsole;

    private ArrayList<String> buffer = new ArrayList<String>();
    
    // Action for Managing Filters
    private Action manageFilters;

    // Action for Refresh
    private Action refreshHistory;

    // Action for clear the data in the viewer
    private Action actionClear; 

    // Action for locking the view log scroll
    private Action actionScrollLock;

    // Map holding the actions that can be assigned to the global action handlers
    private Map<String, IAction> fGlobalActions = new HashMap<String, IAction>();
    
    // List of filters to be applied to the data captured. 
    private List<Filter> filters;

    // Whether the viewer is kept from scrolling to new messages
    private boolean lock = false;

    // Boolean value to hold if a stack trace has already begun
    private boolean errorFlag = false;

    // Action to hide/show tickCount
    private Action tickCount;

    // Action to hide/show process ID
    private Action processId;

    // Action to hide/show time stamp
    private Action timeStamp;

    // For hyperlinks
    private IProject project = null;

    /**
     * @return currently-configured IProject
     */
    public IProject getProject() {
        return project;
    }

    /**
     * @param project sets the project
     */
    public void setProject(IProject project) {
        this.project = project;
    }

    /**
     * Return the preference store for the VoicePlugin.
     * @return the preference store.
     */
    public IPreferenceStore getPreferenceStore() {
        return VoiceArtisanPlugin.getDefault().getPreferenceStore();
    }

    /**
     * Creates the view with the filter options.
     * @param parent to create the console view in.
     */
    public void createConsoleViewWithFilters(Composite parent) {

        sash = new SashForm(parent, SWT.HORIZONTAL);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        sash.addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                int[] sashWeights = sash.getWeights();
                // Index 0 is the console on the left and index 1 is the filter table on the right.
                getPreferenceStore().setValue(getStorageLocation("callelorVoiceDeviceViewSashWeightLeft"), sashWeights[0]);
                getPreferenceStore().setValue(getStorageLocation("callelorVoiceDeviceViewSashWeightRight"), sashWeights[1]);
            }

        });

        //================= Construct the console display section ===============================
        Composite compLeft = new Composite(sash, SWT.BORDER);
        compLeft.setLayout(new GridLayout(1, false));
        GridData gdv = new GridData(SWT.FILL, SWT.FILL, true, true);

        textConsole = new IOConsole("", null, null, "utf-8", true); //$NON-NLS-1$ //$NON-NLS-2$
        viewData = new CallelorConsoleViewer(compLeft, textConsole);

        viewData.getControl().setLayoutData(gdv);
        createViewDataActions();

        VoiceArtisanPlugin.getDefault().getWorkbench().getHelpSystem().setHelp(viewData.getControl(), "com.callelor.voiceartisan.ui.views.voicedeviceview");

        //================= Construct the filter section ==========================================
        Composite compRight = new Composite(sash, SWT.BORDER);
        compRight.setLayout(new GridLayout(1, false));
        Label label = new Label(compRight, SWT.NONE);
        label.setText(Messages.VoiceDeviceView_filters);
        tableFilterList = new Table(compRight, SWT.SINGLE | SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION);
        tableFilterList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        createTableFilterListActions();
        // The menu is filled only when shown, so the actions created below exist by then.
        createViewDataContextMenu();

        //================= Set the sash weights ================================================
        try {
            // Weights saved per view on disposal. If applying them throws, the unscoped keys are
            // used instead.
            sash.setWeights(new int[] {
                    getPreferenceStore().getInt(getStorageLocation("callelorVoiceDeviceViewSashWeightLeft")),
                    getPreferenceStore().getInt(getStorageLocation("callelorVoiceDeviceViewSashWeightRight")) });
        } catch (Exception e1) {
            sash.setWeights(new int[] {
                    getPreferenceStore().getInt("callelorVoiceDeviceViewSashWeightLeft"),
                    getPreferenceStore().getInt("callelorVoiceDeviceViewSashWeightRight") });

        }


        // Must follow creation of viewData, because the find action targets it.
        makeDefaultActions();
        // Creates the option actions and then reads their stored state.
        makeFilterActions();

        // Runs last, because it needs both the table and the option actions created above.
        setFilters();

    }


    protected void createDefaultMenuToolBars(){
        IActionBars bars = getViewSite().getActionBars();
        fillMainToolBar(bars.getToolBarManager());
        fillContextMenu(bars.getMenuManager());

    }



    private void makeDefaultActions() {

        this.actionClear = new Action(Messages.VoiceDeviceView_labelClear, VoiceArtisanPlugin
                .getImageDescriptor("icons/full/view16/clear.gif")) {
            @Override
            public void run() {
                clearView();
            }
        };

        actionClear.setId(ID + ".clear"); //$NON-NLS-1$    
        this.actionClear.setToolTipText(Messages.VoiceDeviceView_tooltipClearContents);

        this.actionScrollLock = new Action(
                Messages.VoiceDeviceView_labelScrollLock, VoiceArtisanPlugin
                .getImageDescriptor("icons/full/view16/lock.gif")) {
            @Override
            public void run() {
                lock = !lock;
            }
        };

        this.actionScrollLock.setId(ID + ".scrolllock"); //$NON-NLS-1$    
        this.actionScrollLock.setToolTipText(Messages.VoiceDeviceView_tooltipScrollLock);
        this.actionScrollLock.setChecked(false);


        //Creation of the find/replace action for viewData
        ResourceBundle bundle = ConsoleResourceBundleMessages.getBundle();

        FindReplaceAction fandraction = new FindReplaceAction(bundle, "find_replace_action_", //$NON-NLS-1$
                viewData.getControl().getShell(), viewData.getFindReplaceTarget());

        fandraction.setEnabled(true);

        IActionBars actionBars = this.getViewSite().getActionBars();
        fGlobalActions.put(ActionFactory.FIND.getId(), fandraction);

        // Binds the workbench Find command to this view's console.
        actionBars.setGlobalActionHandler(ActionFactory.FIND.getId(), fandraction);

    }

    /**
     * @param message to be added to the buffer which contains all the message received by the viewer
     * @throws IOException
     */
    public void appendToBuffer(String message) throws IOException {

        // Keeps the newest 1000 messages, oldest first. Each message is stored unfiltered, so a
        // refresh can apply different filters.
        if (buffer.size() < BUFFER_SIZE) {
            buffer.add(message);
        } else {
            buffer.remove(0);
            buffer.add(message);
        }

        showMessage(message, true, 0);
    }

    /**
     * Creates the filter management, refresh and additional info actions.
     */
    private void makeFilterActions() {
        this.manageFilters = new Action(Messages.VoiceDeviceView_manageFiltersMenu, VoiceArtisanPlugin
                .getImageDescriptor("icons/full/view16/manage_filter.gif")) {
            @Override
            public void run() {

                // Persists this view's current enable states before the dialog can change the
                // shared master list.
                storePreferences();
                ManageFiltersDialog dialog = new ManageFiltersDialog(viewData.getControl().getShell());

                if (dialog.open() == Window.OK) {
                    // Reset Filter List
                    filters.clear();

                    // Make all DebugFilterViews reset their filter lists
                    IViewReference[] views = getSite().getWorkbenchWindow().getActivePage().getViewReferences();
                    // Every open filter view, this one included if it is on the active page, saves
                    // and then reloads. Because this view's list was just cleared, its own pass
                    // stores no enable states, so it reloads with the master list's states.
                    for (int i = 0; i < views.length; i++) {
                        IViewPart view = views[i].getView(false);
                        // getView(false) gives null for views that are not yet restored, and those
                        // are skipped.
                        if (view != null && view instanceof DebugFilterView) {
                            ((DebugFilterView) view).storePreferences();
                            ((DebugFilterView) view).setFilters();
                        }
                    }

                    // and refresh the filters for this view
                    filterMessages();
                    
                    
                }
                
            }
        };
        
        this.manageFilters.setId(ID + ".manageFilter"); //$NON-NLS-1$
        
        this.refreshHistory = new Action(Messages.VoiceDeviceView_refreshHistory,
                VoiceArtisanPlugin.getImageDescriptor("icons/full/view16/refresh.gif")) {
            @Override
            public void run() {
                filterMessages();
            }
        };
        
        this.tickCount = new Action(Messages.VoiceDeviceView_tickCountCheckbox) {
            @Override
            public void run() {
                // Only persists the choice. Lines already shown change on the next refresh.
                storePreferences();
            }
        };
        
        this.tickCount.setId(ID + ".tickCount"); //$NON-NLS-1$

        this.processId = new Action(Messages.VoiceDeviceView_processIdCheckbox) {
            @Override
            public void run() {
                storePreferences();
            }
        };
        
        this.processId.setId(ID + ".processId"); //$NON-NLS-1$

        this.timeStamp = new Action(Messages.VoiceDeviceView_timeStampCheckbox) {
            @Override
            public void run() {
                storePreferences();
            }
        };
        
        this.timeStamp.setId(ID + ".timestamp"); //$NON-NLS-1$

        // Needs the three option actions created just above.
        retrieveStoredPreferences();
    }


    /**
     * @param manager the tool bar manager
     */
    private void fillMainToolBar(IToolBarManager manager) {
        manager.add(actionScrollLock);
        manager.add(actionClear);
        manager.add(new Separator());
        manager.add(this.refreshHistory);
        manager.add(this.manageFilters);
        
        addAddtionalToolBarItems(manager);
    }

    /**
     * Add extensions to the view
     * @param manager the tool bar manager
     */
    public abstract void addAddtionalToolBarItems(IToolBarManager manager);

    /**
     * @param key for storage of data
     * @return the storage key specific to this view
     */
    public abstract String getStorageLocation(String key);

    /**
     * Constructs the context menu that will be used by the view.
     */
    private void createViewDataContextMenu() {
        MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
        // The menu is rebuilt on every show, so fillContextMenu adds items to an empty manager
        // each time.
        menuMgr.setRemoveAllWhenShown(true);

        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                fillContextMenu(manager);
            }
        });

        Menu menu = menuMgr.createContextMenu(viewData.getControl());
        viewData.getControl().setMenu(menu);
        // Registering lets other plug-ins contribute to this menu.
        getSite().registerContextMenu(menuMgr, viewData);
    }

    /**
     * @param manager the pull-down menu manager.
     */
    private void fillContextMenu(IMenuManager manager) {
        manager.add(new Separator("edit")); //$NON-NLS-1$
        manager.add(new Separator());

        //=========Items added to the Segment======================
        manager.add(actionClear);
        manager.add(actionScrollLock);
        // Relies on makeDefaultActions having stored the find action under this key.
        manager.add(fGlobalActions.get(ActionFactory.FIND.getId()));
        manager.add(this.manageFilters);
        
        MenuManager subMenu = new MenuManager(Messages.VoiceDeviceView_showAdditionalInfo);
        manager.add(subMenu);
        subMenu.add(this.tickCount);
        subMenu.add(this.processId);
        subMenu.add(this.timeStamp);

        addAddtionalContextMenuItems(manager);

    }

    /**
     * Add extensions to the context menu
     * @param manager the context menu
     */
    public abstract void addAddtionalContextMenuItems(IMenuManager manager);
    
    /** Populates the Filter List for the user to select.
     */
    public void setFilters() {
        retrieveStoredPreferences();
        // Rows follow the filter order. Row text is the name used to find the filter when it is
        // toggled.
        tableFilterList.removeAll();
        for (Filter filter : this.filters) {

            TableItem tItem = new TableItem(tableFilterList, SWT.NONE);
            tItem.setText(filter.getName());
            tItem.setChecked(filter.isEnabled());
        }
    }

    /**
     *  Gets the filter, tickcount, processID and time stamp values.  Allows a user
     *  to share filters between all open voice console views.
     */
    protected void retrieveStoredPreferences() {
        // The store holds a "hide" flag, so the action's checked state is its negation. An unset
        // key reads as false, so tick count, process ID and time stamp start out shown.
        this.tickCount.setChecked(!this.getPreferenceStore().getBoolean(getStorageLocation("callelorVoiceDeviceViewTickCount")));
        this.processId.setChecked(!this.getPreferenceStore().getBoolean(getStorageLocation("callelorVoiceDeviceViewProcessId")));
        this.timeStamp.setChecked(!this.getPreferenceStore().getBoolean(getStorageLocation("callelorVoiceDeviceViewTimeStamp")));

        // Master filter list is used to set the defaults
        FilterList filterListMaster = new FilterList(this.getPreferenceStore().getString(
        		"manage_filters_dialog_key"));

        List<Filter> filterMaster = filterListMaster.getFilters();
        ManageFiltersDialog.setDefaultFilters(filterMaster);

        // Local filter list is used to set the enables/disables
        FilterList filterListLocal = new FilterList(this.getPreferenceStore().getString(getStorageLocation("callelorVoiceDeviceViewFiltersEnabled")));
        List<Filter> filterLocal = filterListLocal.getFilters();

        // The master list supplies the filters and their order. The per-view list only overrides
        // enabled states, matched by name. Master filters missing locally keep their default
        // state, and local names missing from the master are dropped.
        for (Filter filterM: filterMaster) {
            for (Filter filterL: filterLocal) {
                if (filterM.getName().equals(filterL.getName())) {
                    filterM.setEnabled(filterL.isEnabled());
                }
            }
        }

        // Replaces the list object, so the table and selection listener use the new list from here
        // on.
        this.filters = filterMaster;
    }

    /**
     * Persist the state of the tick count, process ID and time stamp options and the filters. 
     */
    public synchronized void storePreferences() {
        // Inverse of retrieveStoredPreferences: a checked (shown) option is saved as false. Both
        // methods must keep the same negation.
        this.getPreferenceStore().setValue(getStorageLocation("callelorVoiceDeviceViewTickCount"), !this.tickCount.isChecked());
        this.getPreferenceStore().setValue(getStorageLocation("callelorVoiceDeviceViewProcessId"), !this.processId.isChecked());
        this.getPreferenceStore().setValue(getStorageLocation("callelorVoiceDeviceViewTimeStamp"), !this.timeStamp.isChecked());

        FilterList filterList = new FilterList();
        filterList.setFilters(filters);
        getPreferenceStore().setValue(getStorageLocation("callelorVoiceDeviceViewFiltersEnabled"), filterList.toXMLString());
    }

    /** Sets up the listeners for the user actions with the console view.
     * 
     */
    private void createViewDataActions() {
        viewData.getControl().addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent event) {
                // Only a bare F5 refreshes. Any modifier key is ignored.
                if (event.keyCode == SWT.F5 && event.stateMask == SWT.NONE) {
                    filterMessages();
                }
            }
        });
    }

    /** Sets up the listeners for the user actions with the Filter List view.
     * 
     */
    private void createTableFilterListActions() {
        tableFilterList.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent event) {
                if (event.keyCode == SWT.F5 && event.stateMask == SWT.NONE) {
                    filterMessages();
                }
            }
        });

        tableFilterList.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                if (e.item instanceof TableItem) {
                    TableItem t = (TableItem) e.item;
                    for (Filter filter : filters) {
                        // Matching is by name, so duplicate names are all toggled and saved once
                        // per match.
                        if (filter.getName().equals(t.getText())) {
                            boolean b = t.getChecked();
                            filter.setEnabled(b);
                            // save updated filters associated with the view
                            storePreferences();
                        }
                    }
                }
            }
            public void widgetDefaultSelected(SelectionEvent e) {}
        });

    }

    /**
     * Called by other classes to refilter the buffer. 
     */
    public synchronized void filterMessages() {

        viewData.getDocument().set ("");
        try {
            if (buffer.size() > 0) {
                for (int i = 0; i < buffer.size(); i++) {
                    // Re-appends each buffered message to the emptied document. The buffer itself
                    // is not changed, so nothing is duplicated.
                    showMessage(buffer.get(i), true, 0);
                }
            }
        } catch (Exception e) {
            VoiceArtisanLogger.logError("Error occurred while filtering", e);
        }

    }


    /**
     * Appends the message and a newline at the end of the document if it passes the filters
     * @param message contains the new data that should be displayed to the viewer (NOTE: only the first 4096 characters are used for filtering)
     * @param replaceDoc indicates if the message should be appended to the document
     * @param docCurrent If replaceDoc is false, then we use the value of docCurrent to put it at this point in the Document
     */
    protected void showMessage(String message, boolean replaceDoc, int docCurrent) {
        try {
            // Taken before the insert, so it is the offset where the new line begins and the base
            // for any hyperlink.
            int current = viewData.getDocument().getLength();
            // Truncate the message used for filtering to 4096 characters. 
            // Functions called from this method use length sensitve regular expressions. 
            String truncatedMsg = message.length() > 4096 ? message.substring(0, 4096) : message;
            // Filters and error tracking see the unstripped text, so they can still match tick
            // count, thread ID and time stamp. isError depends on "tickCount:" being present.
            boolean canReveal = canReveal(truncatedMsg);

            // Fields are stripped only when the line is inserted. Toggling an option changes
            // existing lines only after a refresh replays the raw buffer.
            if (canReveal) {
                if (!this.tickCount.isChecked()) {
                    // replaceFirst removes only the first occurrence. For example, "10:02:03
                    // [tickCount: 42] [tid: 7] go" becomes "go" when all three options are off.
                    message = message.replaceFirst(" \\[tickCount: [0-9]*\\]", "");
                }

                if (!this.processId.isChecked()) {
                    message = message.replaceFirst(" \\[tid: [0-9]*\\]", "");
                }

                if (!this.timeStamp.isChecked()) {
                    message = message.replaceFirst("^[0-9]{2}:[0-9]{2}:[0-9]{2} ", "");
                }

                if (replaceDoc) {
                    viewData.getDocument().replace(current, 0, message + "\n"); //$NON-NLS-1$
                } else {
                    // With replaceDoc false nothing is inserted. Only a hyperlink is placed, at
                    // docCurrent.
                    current = docCurrent;
                }

                // Tested on the stripped message, so a line that starts with a time stamp is only
                // detected once that time stamp is hidden.
                if (isAStackTrace(message)) {
                    createHyperLinkForMessage(message, current);
                }

                if (!lock) {
                    viewData.revealRange(viewData.getDocument().getLength() - message.length(), 0);
                }
            }
        } catch (Exception e) {
            VoiceArtisanLogger.logError("Error occurred while replacing data in text viewer", e);
        }

    }

    /**
     * @param message to be tested
     * @return true if the message constains a stack trace
     */
    private boolean isAStackTrace(String message) {
        return STACK_TRACE_PATTERN.matcher(message).find();
    }

    /**
     * performs filter match on the message
     * @param message to be tested
     * @return true if able to apply any of the filters on the message
     */
    private boolean canReveal(String message) {
        // Always show error messages, including the lines of a stack trace.
        // Always show if there are not filters loaded
        if (isError(message) || filters.size() == 0) {
            return true;
        }
        boolean noFiltersApplied = true;

        for (Filter f : filters) {
            if (f.isEnabled()) {
                if (f.getCompiledPattern().matcher(message).find()) {
                    return true;
                }
            }

            // Stays true only if every filter is disabled. For example, with filters A (off) and B
            // (off) every line shows, but with B on only lines matching B show.
            noFiltersApplied &= !f.isEnabled();
        }

        if (noFiltersApplied) {
            return true;
        }
        return false;
    }


    /**
     * @param message to be tested
     * @return true if the message is an error
     */
    private boolean isError(String message) {

        // a message with a tickCount ends an error in progress
        if (errorFlag && message.contains("tickCount:")) { //$NON-NLS-1$
            errorFlag = false;
        }

        // We are not in an error and have not found one
        if (!errorFlag && !ERROR_TEXT_PATTERN.matcher(message).find()) {
            return false;
        }

        // We are in an error or are starting a new error.
        errorFlag = true;
        return true;
    }


    /**
     * @param message to be tested
     * @param positionInConsole position of the message within the textViewer
     */
    private void createHyperLinkForMessage(String message, int positionInConsole) {
        try
        {
            // The link starts one character after the opening quote. If `".` is absent, start is
            // -1 and the link begins at the start of the line.
            int start = message.indexOf("\".");  //$NON-NLS-1$
            Matcher m = CODE_HYPERLINK_PATTERN.matcher(message);
            if (m.find() && m.groupCount() == 2)
            {
                String filename = m.group(1);
                String lineNumber = m.group(2);
                // Every literal ".\" becomes "src/", so ".\lib\x.py" becomes "src/lib\x.py".
                // Without a project set, getFile throws, and the catch below logs it, so no link
                // is made.
                IFile f = getFile(project, filename.replace(".\\", "src/"), new HashSet<String>()); //$NON-NLS-1$ //$NON-NLS-2$
                if (f != null)
                {
                    // Offset and length of -1 mean the link opens the file at the line number
                    // alone.
                    IHyperlink hyper = new FileLink(f, null, -1, -1, Integer.parseInt(lineNumber));
                    textConsole.addHyperlink(hyper, positionInConsole + start + 1, filename.length());
                    viewData.refresh();
                }
            }
        } catch (Exception e) {
            VoiceArtisanLogger.logError("Error occurred while building a link in text viewer", e);
        }

    }

    /**
     * @param project the project to search within
     * @param fileName name of the file
     * @param searchedProjects contains the list of searched projects so far
     * @return the IFile (if found)
     */
    private IFile getFile(IProject project, String fileName, Set<String> searchedProjects)
    {
        //Skip projects that were already searched
        if (searchedProjects.contains(project.getName())) {
            return null;
        }
        searchedProjects.add(project.getName());

        //Check this project for the file
        IFile f = project.getFile(fileName);

        if (f.exists()) {
            return f;
        }

        //Check this projects references to see if we have this file
        try {
            IProject[] refProjs = project.getReferencedProjects();

            for (int i = 0; i < refProjs.length; i++) {
                f = getFile(refProjs[i], fileName, searchedProjects);
                if (f != null) {
                    return f;
                }
            }
        } catch (CoreException e) {
            // A failure reading references ends only this project's branch. The caller keeps
            // trying its other references.
            return null;
        }
        return null;
    }


    /**
     * Sets the focus to this view.
     */
    public void setFocus() {
        viewData.getControl().setFocus();
    }

    /**
     *  Clear the message buffer and the viewer
     */
    public void clearView() {
        // The buffer is emptied too, so a refresh cannot bring the cleared lines back.
        buffer.clear();
        viewData.getDocument().set(""); //$NON-NLS-1$
    }

    /**
     * Stores the preferences before the view is disposed.
     */
    @Override
    public void dispose() {
        // Saving the view preferences before closing the session 
        storePreferences();
        
        // Preferences are saved before the widgets go away.
        super.dispose();
    }

}
