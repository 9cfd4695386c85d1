/*
 * Lists the installed libraries in a sortable three-column table and turns the selected ones into
 * workspace projects. A double click, the view menu, the toolbar and the context menu all lead to
 * addSelectionToProject. It confirms any overwrite and widens the selection with dependencies
 * through getListWithDependencies and recursiveDependencyLookup. It then creates the projects
 * inside a progress dialog, with workspace auto-build switched off and restored afterwards. A
 * workspace listener refreshes the table after resource changes, and a help listener shows
 * release-note help for a single selected library. The anonymous listeners read tvLibraries, so
 * createPartControl must run before they fire.
 */
package com.callelor.voiceartisan.ui.views.voiceartisanlibraries;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanLogger;
import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.extensions.IVLibExtension;
import com.callelor.voiceartisan.util.VALibHelper;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListSelectionDialog;
import org.eclipse.ui.help.IWorkbenchHelpSystem;
import org.eclipse.ui.part.ViewPart;

/**
 * View listing the installed VoiceArtisan libraries.
 */
@SuppressWarnings("deprecation")
public class VoiceArtisanLibView extends ViewPart {
    
    /**
     * Created in createPartControl and shared with every column-header adapter, which changes its
     * sort column.
     */
    private VoiceArtisanLibViewComparator comparator;
    
    /**
     * Assigned inside createTableViewer and again from its return value; every listener and action
     * in this class reads this field.
     */
    private TableViewer tvLibraries;

    private IStructuredContentProvider cpLibraries = new VALibraryInformationProvider();
    
    private IBaseLabelProvider lpLibraries = new VALibraryLabelProvider();
    
    /**
     * Acts on the viewer's whole current selection, not just the row that was double-clicked, so
     * several selected libraries are added together.
     */
    private IDoubleClickListener tvLibsDoubleClickListener = new IDoubleClickListener() {
        /**
         * Adds the selected libraries to the workspace as projects.
         * @param event trigger by a mouse click
         */
        public void doubleClick(DoubleClickEvent event) {
            ISelection selected = tvLibraries.getSelection();
            if (selected instanceof IStructuredSelection) {
                addSelectionToProject((IStructuredSelection) selected);
            }
        }
    };

    /**
     * Confirms overwrites, resolves dependencies, creates the projects, then reports the outcome;
     * each dialog that the user cancels ends the method with nothing changed.
     */
    private void addSelectionToProject(IStructuredSelection selection) {
        // Every element is cast to IVLibExtension below, so the selection is expected to hold only
        // library extensions.
        List objs = selection.toList();
        // Libraries whose workspace project, looked up by library name, already exists and would
        // be overwritten.
        List<IVLibExtension> lstExistingLib = new LinkedList<IVLibExtension>();
        for (Object obj : objs) {
            IProject projLibriary = ResourcesPlugin
                    .getWorkspace().getRoot()
                    .getProject(((IVLibExtension) obj).getLibraryName());
            if (projLibriary.exists()) {
                lstExistingLib.add((IVLibExtension) obj);
            }
        }

        // Picks the prompt: one existing project gives the single prompt, all selected existing
        // gives the plural one, otherwise the partial one; for example, 2 of 3 existing uses the
        // partial prompt.
        if (lstExistingLib.size() > 0) {
            String message = "";
            if (lstExistingLib.size() == 1) {
                message = Messages.VoiceArtisanLibView_overwriteLibraryPrompt;
            } else if (lstExistingLib.size() == objs.size()) {
                message = Messages.VoiceArtisanLibView_overwriteLibrariesPrompt;
            } else {
                message = Messages.VoiceArtisanLibView_overwriteSomeLibrariesPrompt;
            }
            boolean confirm = MessageDialog.openConfirm(getSite().getShell(),
                Messages.VoiceArtisanLibView_libraryDialogTitle, message);
            if (!confirm) {
                return;
            }
        }
        
        // A null result means the user declined one of the dependency dialogs.
        final List<IVLibExtension> complete = this.getListWithDependencies(objs);
        if (complete == null) {
            return;
        }
        // Auto-build is off while projects are created; the previous setting is kept so it can be
        // put back afterwards.
        final boolean currentAutoBuildSetting = enableAutoBuild(false);
        ProgressMonitorDialog monitorDialog = new ProgressMonitorDialog(this.getSite().getShell());
        IRunnableWithProgress createProjects = new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) throws InvocationTargetException, OperationCanceledException {            
                int worked = complete.size();
                // The total equals the number of libraries, and each library advances the monitor
                // by one unit.
                monitor.beginTask(Messages.VoiceArtisanLibView_CreatingWorkspaceProject, worked);
                worked = 0;
                for (IVLibExtension lib : complete) {
                    monitor.subTask(lib.getLibraryName());
                    VALibraryUtil.addProject(lib);
                    monitor.worked(1);                
                }
                monitor.done();
            }
        };
        try {
            // Runs forked in a non-UI thread and without a cancel button, so every library in the
            // list is attempted.
            monitorDialog.run(true, false, createProjects);
        } catch (InvocationTargetException e) {
           VoiceArtisanLogger.logError(e);
        } catch (InterruptedException e) {
            VoiceArtisanLogger.logError(e);
        } 
        // Restores whatever auto-build setting was in effect before the operation.
        enableAutoBuild(currentAutoBuildSetting);
        // Refresh tab.
        this.tvLibraries.refresh();
        // An empty list means nothing was added; the message then tells apart having libraries
        // available from having none installed at all.
        if (complete.size() > 0) {
            MessageDialog.openInformation(this.getSite().getShell(),
                    Messages.VoiceArtisanLibView_libraryDialogTitle,
                    Messages.VoiceArtisanLibView_librarySuccessMsg);
        } else {
            if (VALibHelper.getInstalledVALibarayList().size() > 0) {
                MessageDialog.openInformation(this.getSite().getShell(),
                    	Messages.VoiceArtisanLibView_libraryDialogTitle,
                        Messages.VoiceArtisanLibView_selectLibraryError);
            } else {
                MessageDialog.openInformation(this.getSite().getShell(),
                    	Messages.VoiceArtisanLibView_libraryDialogTitle,
                        Messages.VoiceArtisanLibView_installLibraryError);
            }
        }
    }
    
    /**
     * One action object serves the view menu, the toolbar and the context menu.
     */
    private Action addAsProjectAction = new Action(
            Messages.VoiceArtisanLibView_addProjectAction,
            VoiceArtisanPlugin.getImageDescriptor(
                "icons/full/view16/add_as_source.gif")) {
        /**
         * Adds the selected library to the eclipse workspace.
         */
        public void run() {
            if (tvLibraries.getSelection() instanceof IStructuredSelection) {
                IStructuredSelection selection = (IStructuredSelection) tvLibraries
                    .getSelection();
                addSelectionToProject(selection);
            }
        }
    };

    private IResourceChangeListener resourceChangeListener = new IResourceChangeListener() {
        /**
         * Refreshes the table viewer contents.
         * @param event containing the resource information
         */
        public void resourceChanged(IResourceChangeEvent event) {
            // Resource events may arrive off the UI thread, so the refresh is posted to the
            // display thread. The disposal check covers a view closed before the runnable
            // executes.
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    if (tvLibraries != null
                        && !tvLibraries.getControl().isDisposed()) {
                        tvLibraries.refresh();
                    }
                }
            });
        }
    };

    /**
     * Shows help only when exactly one library is selected; the help context id is the library id
     * followed by ".release_note".
     */
    private HelpListener helpListener = new HelpListener() {
        public void helpRequested(HelpEvent e) {
            ISelection selection = tvLibraries.getSelection();
            if (selection instanceof IStructuredSelection
                    && !selection.isEmpty()) {
                List lstData = ((IStructuredSelection) selection).toList();
                if (lstData.size() == 1) {
                    IVLibExtension library = (IVLibExtension) lstData.get(0);
                    IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench()
                            .getHelpSystem();
                    helpSystem.setHelp(tvLibraries.getControl(), library
                            .getLibraryId() + ".release_note");
                    helpSystem.displayDynamicHelp();
                }

            }
        }
    };

    /**
     * This is a callback that will allow us to create the viewer and initialize
     * it.
     */
    public void createPartControl(Composite parent) {
        // Builds the columns and the context menu; the providers and input follow once the viewer
        // exists.
        tvLibraries = createTableViewer(parent);
        createActions(this.getViewSite().getActionBars());
        tvLibraries.setContentProvider(cpLibraries);
        tvLibraries.setLabelProvider(lpLibraries);
        tvLibraries.addDoubleClickListener(tvLibsDoubleClickListener);
        tvLibraries.setInput(VALibHelper.getInstalledVALibarayList());
        // Registered for POST_CHANGE events only; dispose removes it again.
        ResourcesPlugin.getWorkspace().addResourceChangeListener(
            resourceChangeListener, IResourceChangeEvent.POST_CHANGE);
        tvLibraries.addHelpListener(helpListener);
        // The table starts sorted by the name column, with the direction reported by the
        // comparator.
        comparator = new VoiceArtisanLibViewComparator();
        comparator.setColumn(0);
        int dir = comparator.getDirection();
        tvLibraries.getTable().setSortDirection(dir);
        tvLibraries.getTable().setSortColumn(tvLibraries.getTable().getColumn(0));
        tvLibraries.setComparator(comparator);

     }
    
    /*
    * Create the table viewer for the library view. 
    */
    private TableViewer createTableViewer(Composite parent) {
        // MULTI allows the multi-library selection that addSelectionToProject handles.
        tvLibraries = new TableViewer(parent, SWT.MULTI | SWT.H_SCROLL
                | SWT.V_SCROLL | SWT.FULL_SELECTION);
        
        TableViewerColumn tvcName = new TableViewerColumn(tvLibraries, SWT.NONE);
        tvcName.getColumn().setText(Messages.VoiceArtisanLibView_nameColumn);
        tvcName.getColumn().setWidth(200);
        // Sort indices 0, 1 and 2 line up with the name, version and location cases in
        // VALibraryLabelProvider.getColumnText.
        tvcName.getColumn().addSelectionListener(getSelectionAdapter(tvcName.getColumn(), 0));
        TableViewerColumn tvcVersion = new TableViewerColumn(tvLibraries, SWT.NONE);
        tvcVersion.getColumn().setText(Messages.VoiceArtisanLibView_versionColumn);
        tvcVersion.getColumn().setWidth(150);
        tvcVersion.getColumn().addSelectionListener(getSelectionAdapter(tvcVersion.getColumn(), 1));
        TableViewerColumn tvcLocation = new TableViewerColumn(tvLibraries, SWT.NONE);
        tvcLocation.getColumn().setText(Messages.VoiceArtisanLibView_locationColumn);
        tvcLocation.getColumn().setWidth(500);
        tvcLocation.getColumn().addSelectionListener(getSelectionAdapter(tvcLocation.getColumn(), 2));
        Table table = tvLibraries.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        createLibTableMenu(table);
        
        return tvLibraries;
    }
    /**
     * A header click makes that column the comparator's sort column, copies the comparator's
     * direction to the table's sort indicator, and re-sorts by refreshing.
     */
    private SelectionAdapter getSelectionAdapter(final TableColumn column,
            final int index) {
        SelectionAdapter selectionAdapter = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Set the selected column as the sorter
                comparator.setColumn(index);
                // ...and resort using the new sorter
                int dir = comparator.getDirection();
                tvLibraries.getTable().setSortDirection(dir);
                tvLibraries.getTable().setSortColumn(column);
                tvLibraries.refresh();
            }
        };
        return selectionAdapter;
    }
    /**
     * Adds the context menu to the library table.
     * @param tab is the table that context menu to be added starts with.
     */
    private void createLibTableMenu(Table tab) {
        // The context menu's single item delegates to addAsProjectAction, so it behaves the same
        // as the toolbar button.
        Menu ctxMenu = new Menu(tab);
        // Add project menu item.
        MenuItem addLibItem = new MenuItem(ctxMenu, SWT.PUSH);
        addLibItem.setText(Messages.VoiceArtisanLibView_addProjectAction);
        addLibItem.addSelectionListener(new SelectionListener() {
            /**
             * @param e Event is that triggers the method to execute.
             */
            public void widgetSelected(SelectionEvent e) {
                // Call add as project action.
                addAsProjectAction.run();
            }
            
            // Default selection (such as Enter on the item) is ignored.
            public void widgetDefaultSelected(SelectionEvent e) {
                // Leave blank
            }
        });
        tab.setMenu(ctxMenu);
    }

    /**
     * Adds action for running in the view menu.
     * 
     * @param bars the action bars for the view
     */
    private void createActions(IActionBars bars) {
        // The same action goes into both the view's pull-down menu and its toolbar.
        IMenuManager menuManager = bars.getMenuManager();
        menuManager.add(addAsProjectAction);
        IToolBarManager toolBarManager = bars.getToolBarManager();
        toolBarManager.add(addAsProjectAction);
    }

    /**
     * Does nothing.
     */
    public void setFocus() {
        // Intentionally left blank.
    }

    /**
     * Removes the resource change listener and disposes the view.
     */
    public void dispose() {
        // Stops the workspace from calling back into a view whose table is gone.
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(
            resourceChangeListener);
        super.dispose();
    }
    
    /**
     * Returns the auto-build value from before the call and writes the description only when it
     * differs. For example, with auto-build on, enableAutoBuild(false) turns it off and returns
     * true, and a later enableAutoBuild(true) restores it. A failed write is logged, and the old
     * value is still returned.
     */
    private boolean enableAutoBuild(boolean enable) {
        IWorkspace workspace= ResourcesPlugin.getWorkspace();
        IWorkspaceDescription desc= workspace.getDescription();
        boolean isAutoBuilding= desc.isAutoBuilding();
        if (isAutoBuilding != enable) {
            desc.setAutoBuilding(enable);
            try {
                workspace.setDescription(desc);
            } catch (CoreException e) {
                VoiceArtisanLogger.logError(e);
            }
        }
        return isAutoBuilding;
    }
    
    private List<IVLibExtension> getListWithDependencies(List<Object> objs) {
        // first map all the installed libraries by their names:
        Map<String, IVLibExtension> installed = new HashMap<String, IVLibExtension>();
        // Indexes installed libraries by name; if two share a name, the later one in the list
        // wins.
        for (IVLibExtension lib : VALibHelper
                .getInstalledVALibarayList()) {
            installed.put(lib.getLibraryName(), lib);            
        }
        
        List<IVLibExtension> selectedLibs = new ArrayList<IVLibExtension>();
        List<String> selected = new ArrayList<String>();
        // Elements that are not library extensions are skipped rather than cast.
        for (Object obj : objs) {
            if (obj instanceof IVLibExtension) {
                selectedLibs.add((IVLibExtension) obj);
                selected.add(((IVLibExtension) obj).getLibraryName());
            }
        }
        List<String> requiredNotInstalled = new ArrayList<String>();
        List<String> requiredInstalled = new ArrayList<String>();
        // Gathers the dependency names of every selected library, split into installed and
        // not-installed lists.
        for (IVLibExtension lib : selectedLibs) {
            recursiveDependencyLookup(lib, requiredInstalled, requiredNotInstalled, selected, installed);
        }
        // keep only the dependencies that are not yet in the workspace
        requiredInstalled = removeInWorkSpace(requiredInstalled);
        // Dependencies that already have a workspace project need no action and are dropped from
        // both lists.
        requiredNotInstalled = removeInWorkSpace(requiredNotInstalled);
        
        // Names missing dependencies one per tab-indented line; declining returns null and aborts
        // the whole add.
        if (requiredNotInstalled.size() > 0) {
            // confirm with user and ask if they wish to continue
            String message = Messages.VoiceArtisanLibView_LibraryDependencyMessage;
            for (String s: requiredNotInstalled) {
                message += "\t" + s + "\n";
            }
            message += Messages.VoiceArtisanLibView_ContinueQuestion;
            if (!MessageDialog.openQuestion(this.getSite().getShell(),
                    Messages.VoiceArtisanLibView_UninstalledLibraries,
                    message)) {
                return null;
            }
        }
        
        // Installed dependencies are offered in a checklist with all items pre-checked; each
        // checked name is appended after the user's own selection.
        if (requiredInstalled.size() > 0) {
            ListSelectionDialog dialog = 
                new ListSelectionDialog(getSite().getShell(), 
                    requiredInstalled, new ArrayContentProvider(), 
                    new LabelProvider(), 
                    Messages.VoiceArtisanLibView_InstallRequiredLibraries);
            dialog.setInitialElementSelections(requiredInstalled);
            dialog.open();                

            // Cancel returns null, which also aborts the add. OK with nothing checked still
            // returns the original selection.
            if (dialog.getReturnCode() == IDialogConstants.OK_ID) {
                Object[] o = dialog.getResult();
                for (int i = 0; i < o.length; i++) {
                    String s = (String) o[i];
                    selectedLibs.add(installed.get(s));
                }
                return selectedLibs;
            } else {
                return null;
            }
        } else {
            return selectedLibs;
        }
    }

    /**
     * Depth-first walk of dependency names. Names already seen or already selected are skipped,
     * which also stops cycles. Only installed libraries are descended into, since only they have
     * an extension to query. For example, selecting A that needs installed B, which needs
     * uninstalled C, yields requiredInstalled [B] and requiredNotInstalled [C].
     */
    private void recursiveDependencyLookup(IVLibExtension lib, 
            List<String> requiredInstalled, List<String> requiredNotInstalled,
            List<String> selected, Map<String, IVLibExtension> installed) {
        for (String s : VALibraryUtil.getDependencies(lib)) {
            if (requiredInstalled.contains(s) || requiredNotInstalled.contains(s)) {
                // its' been processed
                continue;
            }
            if (selected.contains(s)) {
                // it's in the list we're processing
                continue;
            }
            if (installed.containsKey(s)) {
                requiredInstalled.add(s);
                recursiveDependencyLookup(installed.get(s), requiredInstalled, requiredNotInstalled, selected, installed);
                continue;
            } else {
                requiredNotInstalled.add(s);                
            }
        }
    }

    /**
     * Keeps, in their original order, only the names that have no existing workspace project.
     */
    private List<String> removeInWorkSpace(List<String> projects) {
        List<String> results = new ArrayList<String>();
        for (String project : projects) {
            IProject proj = ResourcesPlugin.getWorkspace().getRoot().getProject(project);
            if (!proj.exists()) {
                results.add(project);
            }
        }
        return results;
    }
}
