package com.callelor.voiceartisan.ui.views.odrlutview;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.dialog.util.MethodNameUtil;
import com.callelor.voiceartisan.util.ViewFilterByFileExtension;
import com.callelor.voiceartisan.util.ViewValidateByFileExtension;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Calendar;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.texteditor.ITextEditor;

public class VoiceLUTODRView extends ViewPart implements IResourceChangeListener {

    public static final String ID = "com.callelor.voiceartisan.ui.views.VoiceLUTODRView"; //$NON-NLS-1$

    private static final int CONTROL_GAP = 5;
    private static final int MIN_CONTROL_WIDTH = 10;
    private static final int CONTROL_HEIGHT = 15;

    private static final String NOT_CONNECTED = Messages.VoiceLUTODRView_labelNotConnected;

    private ImageDescriptor checkedImage = VoiceArtisanPlugin.getImageDescriptor("icons/full/view16/check.gif"); //$NON-NLS-1$

    private ImageDescriptor uncheckedImage = VoiceArtisanPlugin.getImageDescriptor("icons/full/view16/uncheck.gif"); //$NON-NLS-1$

    private boolean startOdr = false;

    private boolean startLut = false;

    private boolean allChecked = false;

    private Action actionClear;

    private Action actionCheck;

    private Action actionSettings;

    private Action actionChoose;

    private Action actionStartODR;

    private Action actionStartLUT;

    private TextViewer viewData;

    private CheckboxTreeViewer fileView;

    private ResponseFile responseFile;

    private LUTODRListener odrSocket;

    private LUTODRListener lutSocket;

    private static final int ODR_LISTEN_PORT = 15009;

    private static final int LUT_LISTEN_PORT = 15008;

    private final String defaultByteValue = "Y"; //$NON-NLS-1$

    private IFile file;

    private Response sentResponse;

    private IProject project;

    private Label label;

    private Composite composite;

    private RequestSettings requestSettings = null;

    private Composite composite2;

    private Label odrStatus;
    private Label lutStatus;

    private StyledText styledText;

    /**
     * @return the responsFile
     */
    public ResponseFile getResponsFile() {
        return this.responseFile;
    }

    /**
     * @param responsFile
     *            the responsFile to set
     */
    public void setResponsFile(ResponseFile responsFile) {
        this.responseFile = responsFile;
    }

    /**
     * This is a callback that will allow us to create the viewer and initialize
     * it.
     */
    @Override
    public void createPartControl(Composite parent) {

        ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
        SashForm sash = new SashForm(parent, SWT.HORIZONTAL);

        leftSideOfSash(sash);

        rightSideOfSash(sash);

        sash.setWeights(new int[] {1, 3 });

        makeActionCheck();
        makeActionClear();
        makeActionSettings();
        makeActionChooseFile();
        makeActionStartODR();
        makeActionStartLUT();
        hookContextMenu();
        contributeToActionBars();

        setDefaultSettings();

        // Register the context help for the view
        VoiceArtisanPlugin.getDefault().getWorkbench().getHelpSystem().setHelp(this.viewData.getControl(), ID);
    }

    /**
     * @param sash
     *            Sash for xml response tree view
     */
    private void leftSideOfSash(SashForm sash) {
        this.composite = new Composite(sash, SWT.None);
        this.label = new Label(this.composite, SWT.None);
        this.fileView = new CheckboxTreeViewer(this.composite, 794);
        int width = this.fileView.getControl().getShell().getBounds().width;
        int height = this.fileView.getControl().getShell().getBounds().height;
        this.label.setBounds(0, 0, width, CONTROL_HEIGHT);
        Tree tree = this.fileView.getTree();
        tree.setLocation(0, CONTROL_HEIGHT);
        tree.setSize(width, height - CONTROL_HEIGHT);
        this.composite.addControlListener(new ControlListener() {
            public void controlMoved(ControlEvent e) {
                VoiceLUTODRView.this.fileView.getTree().setSize(
                    VoiceLUTODRView.this.composite.getBounds().width,
                    VoiceLUTODRView.this.composite.getBounds().height - CONTROL_HEIGHT);
            }

            public void controlResized(ControlEvent e) {
                VoiceLUTODRView.this.fileView.getTree().setSize(
                    VoiceLUTODRView.this.composite.getBounds().width,
                    VoiceLUTODRView.this.composite.getBounds().height - CONTROL_HEIGHT);
            }
        });
        this.fileView.getControl().setLayoutData(2);

        this.fileView.getTree().setSize(this.composite.getBounds().width, this.composite.getBounds().height - 20);
        this.fileView.setContentProvider(new FileTreeContentProvider());
        this.fileView.setLabelProvider(new FileTreeLabelProvider());
        this.fileView.setCheckStateProvider(new FileTreeCheckStateProvider());
        /**
         * double-click of a tree item opens the XML file in the editor. For a
         * <response> item the n-th response tag (n being the position of the
         * response in the list) is located and its name is selected and
         * highlighted.
         **/
        this.fileView.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                if (event.getSelection() instanceof TreeSelection) {
                    Object responseObj = ((TreeSelection) event.getSelection()).getFirstElement();
                    if (responseObj instanceof Response) {
                        int responseCnt = 1;
                        /* to find the 'n'th response, where n=responseCnt */
                        for (Response r : VoiceLUTODRView.this.responseFile.getResponses()) {
                            if (r.equals(responseObj)) {
                                break;
                            }
                            responseCnt++;
                        }
                        /* open the XML editor */
                        IWorkbenchPage page = openXMLInEditor();
                        if (page != null) {
                            Response response = (Response) responseObj;
                            IEditorReference editorRef = MethodNameUtil.getEditor(page,
                                VoiceLUTODRView.this.getFile());
                            selectResponse(editorRef.getEditor(false), response.getName(), responseCnt);
                        }
                    } else if (responseObj instanceof Record) {
                        openXMLInEditor();
                    } else if (responseObj instanceof RecordNextPrevious) {
                        RecordNextPrevious rec = (RecordNextPrevious) responseObj;
                        rec.getParent().changeDisplayed(rec);
                        refreshResponseTree(rec.getParent());
                    }
                }
            }
        });
        this.fileView.addCheckStateListener(new ICheckStateListener() {
            public void checkStateChanged(CheckStateChangedEvent event) {
                if (event.getElement() instanceof Response) {
                    ((Response) event.getElement()).setChecked(event.getChecked());
                    refreshResponseTree(event.getElement());
                } else if (event.getElement() instanceof Record) {
                    ((Record) event.getElement()).setChecked(event.getChecked());
                    ((Record) event.getElement()).getParent().setCheckBasedOnChildren();
                    refreshResponseTree(event.getElement());
                } else if (event.getElement() instanceof RecordNextPrevious) {
                    RecordNextPrevious rec = (RecordNextPrevious) event.getElement();
                    rec.getParent().changeDisplayed(rec);
                    refreshResponseTree(rec.getParent());
                }

            }
        });
    }

    /**
     * Opens the selected XML file in its editor.
     * @return the active page, or null if the editor could not be opened
     */
    public IWorkbenchPage openXMLInEditor() {
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        try {
            IDE.openEditor(page, getFile());
        } catch (PartInitException e1) {
            e1.printStackTrace();
            page = null;
        }
        return page;
    }

    /**
     * @param sash
     */
    private void rightSideOfSash(SashForm sash) {
        this.composite2 = new Composite(sash, SWT.None);
        this.composite2.addControlListener(new ControlListener() {
            public void controlMoved(ControlEvent e) {
                // width of the composite2
                int compWidth = VoiceLUTODRView.this.composite2.getBounds().width - CONTROL_GAP;
                // control width of individual status bars
                int statusWidth = Math.round(compWidth / 2);
                if (statusWidth < MIN_CONTROL_WIDTH) {
                    statusWidth = MIN_CONTROL_WIDTH;
                }
                VoiceLUTODRView.this.odrStatus.setSize(statusWidth, CONTROL_HEIGHT);
                VoiceLUTODRView.this.lutStatus.setSize(statusWidth, CONTROL_HEIGHT);
                VoiceLUTODRView.this.lutStatus.setLocation(statusWidth + CONTROL_GAP, 0);
                VoiceLUTODRView.this.styledText.setSize(compWidth,
                    VoiceLUTODRView.this.composite2.getBounds().height - CONTROL_HEIGHT);
            }

            public void controlResized(ControlEvent e) {
                // width of the composite2
                int compWidth = VoiceLUTODRView.this.composite2.getBounds().width;
                // control width of individual status bars
                int statusWidth = Math.round(compWidth / 2) - CONTROL_GAP;
                if (statusWidth < MIN_CONTROL_WIDTH) {
                    statusWidth = MIN_CONTROL_WIDTH;
                }
                VoiceLUTODRView.this.odrStatus.setSize(statusWidth, CONTROL_HEIGHT);
                VoiceLUTODRView.this.lutStatus.setSize(statusWidth, CONTROL_HEIGHT);
                VoiceLUTODRView.this.lutStatus.setLocation(statusWidth + CONTROL_GAP, 0);
                VoiceLUTODRView.this.styledText.setSize(VoiceLUTODRView.this.composite2.getBounds().width,
                    VoiceLUTODRView.this.composite2.getBounds().height - CONTROL_HEIGHT);
            }
        });
        this.odrStatus = new Label(this.composite2, SWT.None);
        this.odrStatus.setText("Odr [" + NOT_CONNECTED + "]"); //$NON-NLS-1$//$NON-NLS-2$
        this.odrStatus.setBounds(0, 0, 170, CONTROL_HEIGHT);
        this.lutStatus = new Label(this.composite2, SWT.None);
        this.lutStatus.setText("Lut [" + NOT_CONNECTED + "]"); //$NON-NLS-1$//$NON-NLS-2$
        this.lutStatus.setBounds(180, 0, 170, CONTROL_HEIGHT);

        this.viewData = new TextViewer(this.composite2, 2840);
        this.viewData.setInput(getViewSite());
        this.viewData.setDocument(new Document());
        this.viewData.getControl().setLayoutData(8);
        this.styledText = this.viewData.getTextWidget();
        this.styledText.setSize(434, 434);
        this.styledText.setLocation(0, CONTROL_HEIGHT);
    }

    /**
     * Register the actions for the context menu.
     */
    private void hookContextMenu() {
        MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                VoiceLUTODRView.this.fillContextMenu(manager);
            }
        });
        Menu menu = menuMgr.createContextMenu(this.viewData.getControl());
        this.viewData.getControl().setMenu(menu);
        getSite().registerContextMenu(menuMgr, this.viewData);
    }

    /**
     * Contribute to the menu and toolbar.
     */
    private void contributeToActionBars() {
        IActionBars bars = getViewSite().getActionBars();
        fillLocalPullDown(bars.getMenuManager());
        fillLocalToolBar(bars.getToolBarManager());
    }

    /**
     * Put the actions in the local pull down.
     * 
     * @param manager
     *            The manager for the pull down.
     */
    private void fillLocalPullDown(IMenuManager manager) {
        manager.add(new Separator());
        manager.add(this.actionClear);
        manager.add(this.actionSettings);
        manager.add(this.actionChoose);
    }

    /**
     * Put the actions in the context menu.
     * 
     * @param manager
     *            The manager for the context menu.
     */
    private void fillContextMenu(IMenuManager manager) {
        manager.add(new Separator());
        manager.add(this.actionClear);
        manager.add(this.actionSettings);
        manager.add(this.actionChoose);

        // Other plug-ins can contribute there actions here
        manager.add(new Separator("additions"));//$NON-NLS-1$ 
    }

    /**
     * Put the actions in the local toolbar.
     * 
     * @param manager
     *            The manager for the toolbar.
     */
    private void fillLocalToolBar(IToolBarManager manager) {
    	manager.add(this.actionCheck);
    	manager.add(this.actionClear);
        manager.add(this.actionSettings);
        manager.add(this.actionChoose);
        
        manager.add(this.actionStartODR);
        manager.add(this.actionStartLUT);
    }

    /**
     * Make the Action for "Start & Stop LUT".
     */
    private void makeActionStartLUT() {
        this.actionStartLUT = new Action(Messages.VoiceLUTODRView_labelLUT, VoiceArtisanPlugin
            .getImageDescriptor("icons/full/view16/lut_stop.gif")) { //$NON-NLS-1$

            public void run() {
                if (!VoiceLUTODRView.this.startLut) {
                    try {
                        startLutListenSocket();
                        VoiceLUTODRView.this.startLut = true;
                        VoiceLUTODRView.this.lutStatus.setText("Lut [" //$NON-NLS-1$
                            + getPreferenceStore().getString("callelorVoiceLUTODRViewLUTPort") + "]"); //$NON-NLS-1$ //$NON-NLS-2$

                        VoiceLUTODRView.this.lutStatus.setBackground(ColorConstants.lightGreen);
                        VoiceLUTODRView.this.actionStartLUT.setImageDescriptor(VoiceArtisanPlugin
                            .getImageDescriptor("icons/full/view16/lut_start.gif")); //$NON-NLS-1$
                        VoiceLUTODRView.this.actionStartLUT.setToolTipText(Messages.VoiceLUTODRView_tooltipStopLut);
                    } catch (CoreException e) {
                        stopLutListenSocket();
                    }
                } else {
                    VoiceLUTODRView.this.startLut = false;
                    VoiceLUTODRView.this.lutStatus.setText("Lut [" + NOT_CONNECTED + "]"); //$NON-NLS-1$//$NON-NLS-2$
                    VoiceLUTODRView.this.lutStatus.setBackground(null);
                    VoiceLUTODRView.this.actionStartLUT.setImageDescriptor(VoiceArtisanPlugin
                        .getImageDescriptor("icons/full/view16/lut_stop.gif")); //$NON-NLS-1$
                    VoiceLUTODRView.this.actionStartLUT.setToolTipText(Messages.VoiceLUTODRView_tooltipStartLut);
                    stopLutListenSocket();
                }
            }
        };
        this.actionStartLUT.setId(ID + ".startLut"); //$NON-NLS-1$
        this.actionStartLUT.setToolTipText(Messages.VoiceLUTODRView_tooltipStartLut);
    }

    /**
     * Make the Action for "Start & Stop ODR"
     */
    private void makeActionStartODR() {
        this.actionStartODR = new Action(Messages.VoiceLUTODRView_labelODR, VoiceArtisanPlugin
            .getImageDescriptor("icons/full/view16/odr_stop.gif")) { //$NON-NLS-1$

            public void run() {
                if (!VoiceLUTODRView.this.startOdr) {
                    try {
                        startOdrListenSocket();
                        VoiceLUTODRView.this.startOdr = true;
                        VoiceLUTODRView.this.odrStatus.setText("Odr [" //$NON-NLS-1$
                            + getPreferenceStore().getString("callelorVoiceLUTODRViewODRPort") + "]"); //$NON-NLS-1$ //$NON-NLS-2$
                        VoiceLUTODRView.this.odrStatus.setBackground(ColorConstants.lightGreen);
                        VoiceLUTODRView.this.actionStartODR.setImageDescriptor(VoiceArtisanPlugin
                            .getImageDescriptor("icons/full/view16/odr_start.gif")); //$NON-NLS-1$
                        VoiceLUTODRView.this.actionStartODR.setToolTipText(Messages.VoiceLUTODRView_tooltipStopOdr);
                    } catch (CoreException e) {
                        stopOdrListenSocket();
                    }
                } else {
                    VoiceLUTODRView.this.startOdr = false;
                    VoiceLUTODRView.this.odrStatus.setText("Odr [" + NOT_CONNECTED + "]"); //$NON-NLS-1$//$NON-NLS-2$
                    VoiceLUTODRView.this.odrStatus.setBackground(null);
                    VoiceLUTODRView.this.actionStartODR.setImageDescriptor(VoiceArtisanPlugin
                        .getImageDescriptor("icons/full/view16/odr_stop.gif")); //$NON-NLS-1$
                    VoiceLUTODRView.this.actionStartODR.setToolTipText(Messages.VoiceLUTODRView_tooltipStartOdr);
                    stopOdrListenSocket();
                }
            }
        };
        this.actionStartODR.setId(ID + ".startOdr"); //$NON-NLS-1$
        this.actionStartODR.setToolTipText(Messages.VoiceLUTODRView_tooltipStartOdr);
    }

    /**
     * Make the Action for "Choose Directory". The user will browse to set the
     * xml file to run the simulation on.
     */
    private void makeActionChooseFile() {
        this.actionChoose = new Action(Messages.VoiceLUTODRView_labelChooseDir, VoiceArtisanPlugin
            .getImageDescriptor("icons/full/view16/folder.gif")) { //$NON-NLS-1$

            public void run() {
                processFile();
            }
        };
        this.actionChoose.setId(ID + ".choose"); //$NON-NLS-1$
        this.actionChoose.setToolTipText(Messages.VoiceLUTODRView_tooltipChooseDir);
    }

    /**
     * Make the Action for "Settings". Brings up the Settings Dialog
     */
    private void makeActionSettings() {
        this.actionSettings = new Action(Messages.VoiceLUTODRView_labelSettings, VoiceArtisanPlugin
            .getImageDescriptor("icons/full/view16/properties.gif")) { //$NON-NLS-1$
            public void run() {
                SettingsDialog dialog = new SettingsDialog(VoiceLUTODRView.this.viewData.getControl().getShell());
                dialog.open();

                if (VoiceLUTODRView.this.responseFile != null) {
                    VoiceLUTODRView.this.responseFile.setMatchMode(getPreferenceStore().getBoolean(
                        "callelorVoiceLUTODRViewMatchMode")); //$NON-NLS-1$
                }
            }
        };
        this.actionSettings.setId(ID + ".settings"); //$NON-NLS-1$
        this.actionSettings.setToolTipText(Messages.VoiceLUTODRView_tooltipSettingsContent);
    }

    /**
     * Make the Action for "Clear".
     */
    private void makeActionClear() {
        this.actionClear = new Action(Messages.VoiceDeviceView_labelClear, VoiceArtisanPlugin
            .getImageDescriptor("icons/full/view16/clear.gif")) { //$NON-NLS-1$

            public void run() {
                clearView();
            }
        };
        this.actionClear.setId(ID + ".clear"); //$NON-NLS-1$
        this.actionClear.setToolTipText(Messages.VoiceDeviceView_tooltipClearContents);
    }

    /**
     * Make the action for "Check All".
     */
    private void makeActionCheck() {
        this.actionCheck = new Action(Messages.VoiceLUTODRView_labelCheck, VoiceArtisanPlugin
            .getImageDescriptor("icons/full/view16/check.gif")) { //$NON-NLS-1$

            public void run() {
                // nothing to check until a response file has been loaded
                if (VoiceLUTODRView.this.responseFile == null) {
                    return;
                }
                VoiceLUTODRView.this.responseFile.setAllCheckedUnchecked(!VoiceLUTODRView.this.allChecked);
                refreshResponseTree(null);
            }
        };
        this.actionCheck.setId(ID + ".check"); //$NON-NLS-1$
        this.actionCheck.setToolTipText(Messages.VoiceLUTODRView_tooltipCheckContents);
    }

    /**
     * Passing the focus request to the viewer's control.
     */
    public void setFocus() {
        this.viewData.getControl().setFocus();
    }

    /**
     * Start listening to the ODR using appropriate port.
     * 
     * @exception CoreException
     *                if there was an error
     */
    public void startOdrListenSocket() throws CoreException {

        int odrPort = getPreferenceStore().getInt("callelorVoiceLUTODRViewODRPort"); //$NON-NLS-1$
        if (this.odrSocket == null) {
            this.odrSocket = new LUTODRListener(this, odrPort);
        }
        this.odrSocket.startListening();
    }

    /**
     * Stop listening to the ODR port.
     */
    public void stopOdrListenSocket() {
        if (this.odrSocket != null) {
            this.odrSocket.stopListening();
        }
        this.odrSocket = null;
    }

    /**
     * Start listening to the LUT using appropriate port.
     * 
     * @exception CoreException
     *                if there was an error
     */
    public void startLutListenSocket() throws CoreException {

        int lutPort = getPreferenceStore().getInt("callelorVoiceLUTODRViewLUTPort"); //$NON-NLS-1$
        if (this.lutSocket == null) {
            this.lutSocket = new LUTODRListener(this, lutPort);
        }
        this.lutSocket.startListening();
    }

    /**
     * Stop listening to the LUT port.
     */
    public void stopLutListenSocket() {
        if (this.lutSocket != null) {
            this.lutSocket.stopListening();
        }
        this.lutSocket = null;
    }

    /**
     * clears the document in the viewData
     */
    public void clearView() {
        this.viewData.getDocument().set(""); //$NON-NLS-1$
    }

    /**
     * Dispose the Socket.
     */
    @Override
    public void dispose() {
        stopLutListenSocket();
        stopOdrListenSocket();
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);

        super.dispose();
    }

    public void showMessage(String message, boolean includeTimeStamp, Color displayColor) {
        try {
            int current = this.viewData.getDocument().getLength();
            if (includeTimeStamp) {
                Calendar cal = Calendar.getInstance();
                DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
                message = df.format(cal.getTime()) + "\t: " + message; //$NON-NLS-1$  
            }

            if (message.contains("##")) { //$NON-NLS-1$
                message = message.replaceAll("##", ""); //$NON-NLS-1$//$NON-NLS-2$
            }

            if (!message.endsWith("\n")) { //$NON-NLS-1$
                message += "\n"; //$NON-NLS-1$
            }
            this.viewData.getDocument().replace(current, 0, message);
            this.viewData.setTextColor(displayColor, current, message.length(), true);
            this.viewData.setSelectedRange(this.viewData.getDocument().getLength(), 0);
            this.viewData.revealRange(this.viewData.getDocument().getLength(), 0);
        } catch (BadLocationException e) {
            e.printStackTrace();
        }

    }

    public void processFile() {
        Shell shell = new Shell();
        ElementTreeSelectionDialog dialog
                = new ElementTreeSelectionDialog(
                    shell, 
                    new WorkbenchLabelProvider(), 
                    new WorkbenchContentProvider());
        dialog.setTitle(Messages.VoiceLUTODRView_selectFileDialogTitle);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(shell, "com.callelor.voiceartisan.VoiceLUTODRView"); //$NON-NLS-1$  

        dialog.setInput(ResourcesPlugin.getWorkspace().getRoot());
        dialog.setMessage(Messages.VoiceLUTODRView_tooltipChooseDir);
        dialog.setInput(ResourcesPlugin.getWorkspace());
        dialog.addFilter(new ViewFilterByFileExtension(".xml")); //$NON-NLS-1$ 
        dialog.setValidator(new ViewValidateByFileExtension(".xml")); //$NON-NLS-1$ 
        dialog.setDoubleClickSelects(true);
        if (dialog.open() == Dialog.OK) {
            Object[] xmlFile = dialog.getResult();
            if (xmlFile != null) {
                if (xmlFile[0] instanceof IFile) {
                    IFile elem = (IFile) xmlFile[0];
                    this.label.setText(MessageFormat.format(
                        Messages.VoiceLUTODRView_fileSelected, elem.getName()));
                    this.project = elem.getProject();
                    parseXMLFile(elem.getLocation().toString());
                    setFile(elem);
                }
            }
        }
    }

    /**
     * @param editor
     *            Editor where XML is opened
     * @param responseText
     *            final String, the response name to be matched
     * @param count
     *            count of which response tag should be matched
     */
    public static void selectResponse(IEditorPart editor, String responseText, int count) {
        /**
         * Walk through the '<response ' tags in the editor until the
         * 'count'-th one is reached.
         **/
        IRegion region = null;
        int offset = 0;
        for (int i = 0; i < count; i++) {
            region = MethodNameUtil.getRegionInEditor(editor, "<response ", offset, true); //$NON-NLS-1$
            if (region != null) {
                offset = region.getOffset() + 5;
            }
        }
        /**
         * finally the response name after that offset is selected & highlighted
         **/
        region = MethodNameUtil.getRegionInEditor(editor, responseText, offset, true);
        ITextEditor textEdit = editor.getAdapter(ITextEditor.class);
        if (region != null && textEdit != null) {
            IRegion regionFunc = MethodNameUtil.getRegionInEditor(textEdit, responseText, region.getOffset(), false);
            if (regionFunc == null) {
                regionFunc = region;
            }
            TextSelection sel = new TextSelection(regionFunc.getOffset(), regionFunc.getLength());
            textEdit.getSelectionProvider().setSelection(sel);
        }
    }

    /**
     * Update the tree view used by the view.
     * @param response
     *            Response indicating what needs to be updated.  If null, all will be updated
     */
    public void refreshResponseTree(Object response) {
        if (response == null) {
            this.fileView.refresh();
        } else {
            Response res;
            if (response instanceof Response) {
                res = (Response) response;
            } else {
                res = ((Record) response).getParent();
            }
            this.fileView.refresh(res);

            this.fileView.setSelection(new StructuredSelection(response), true);
        }

        if (this.allChecked != this.responseFile.allChecked()) {
            this.allChecked = this.responseFile.allChecked();
            if (this.allChecked) {
                this.actionCheck.setImageDescriptor(this.uncheckedImage);
            } else {
                this.actionCheck.setImageDescriptor(this.checkedImage);
            }
        }
    }

    /**
     * @return Preference store
     */
    public IPreferenceStore getPreferenceStore() {
        return VoiceArtisanPlugin.getDefault().getPreferenceStore();
    }

    /**
     * Offers to reload the response file when it has changed in the workspace.
     * @param event
     *            the resource change event
     * @see org.eclipse.core.resources.IResourceChangeListener#resourceChanged(org.eclipse.core.resources.IResourceChangeEvent)
     */
    public void resourceChanged(final IResourceChangeEvent event) {
        if (Display.getCurrent() == null) {
            // a change made by a background job: ask on the UI thread
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    resourceChanged(event);
                }
            });
            return;
        }
        IResourceDelta eventDelta = event.getDelta();
        if (eventDelta == null) {
            return;
        }
        /* getting the window to check if the view is active or not */
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        boolean visible = true;
        if (window != null) {
            /* ok this view has got a window */
            IWorkbenchPage page = window.getActivePage();
            IViewReference viewRef = page.findViewReference(ID);
            if (viewRef != null) {
                if (page.getPartState(viewRef) != IWorkbenchPage.STATE_RESTORED) {
                    visible = false;
                }
            } else {
                visible = false;
            }
        }
        if (getFile() != null) {
            IResourceDelta delta = eventDelta.findMember(getFile().getFullPath());
            if ((delta != null) && (delta.getKind() != IResourceDelta.REMOVED)) {
                if (visible) {
                    MessageBox mb = new MessageBox(new Shell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
                    mb.setMessage(MessageFormat.format(Messages.VoiceLUTODRView_fileChanged, this.file.getName()));
                    mb.setText(Messages.VoiceLUTODRView_reloadResponsePrompt);
                    if (mb.open() == SWT.YES) {
                        parseXMLFile(getFile().getLocation().toString());
                    }
                }
            }
        }
    }

    /**
     * parse the XML file
     * @param fileName  String, the location of the file
     */
    protected void parseXMLFile(String fileName) {
        ResponseQueueXmlParser dpe = new ResponseQueueXmlParser(fileName);
        this.requestSettings = dpe.getRequestSettings();
        this.responseFile = dpe.getResponses();
        
        /** set the match mode or exact match based on the settings dialog value **/
        this.responseFile.setMatchMode(getPreferenceStore().getBoolean("callelorVoiceLUTODRViewMatchMode")); //$NON-NLS-1$
        
        /** set the responses (all the <response=""> items **/
        this.fileView.setInput(this.responseFile.getResponses());
        this.allChecked = false;
        
        /** reset the check all action image **/
        this.actionCheck.setImageDescriptor(
                VoiceArtisanPlugin.getImageDescriptor("icons/full/view16/check.gif")); //$NON-NLS-1$
    }

    /**
     * getFile() - method to retrieve the selected response IFile
     * @return IFile
     */
    public IFile getFile() {
        return this.file;
    }

    /**
     * setFile(IFile) - method to set the IFile
     * @param file IFile
     */
    public void setFile(IFile file) {
        this.file = file;
    }

    /**
     * Sets the default values for the Port for ODR and LUT
     * sets other default about whether response should be displayed
     * or not, to singulate the byte value, to check whether exact 
     * match is expected between the returned odr and lut request.
     */
    public void setDefaultSettings() {
        /* getting the ODR port from the preferences */
        int odrPort = getPreferenceStore().getInt("callelorVoiceLUTODRViewODRPort"); //$NON-NLS-1$  
        if (odrPort == 0) {
            getPreferenceStore().setDefault("callelorVoiceLUTODRViewODRPort", ODR_LISTEN_PORT); //$NON-NLS-1$  
        }
        /* getting the LUT port from the preferences */
        int lutPort = getPreferenceStore().getInt("callelorVoiceLUTODRViewLUTPort"); //$NON-NLS-1$
        if (lutPort == 0) {
            getPreferenceStore().setValue("callelorVoiceLUTODRViewLUTPort", LUT_LISTEN_PORT); //$NON-NLS-1$
        }
        /* set default for unsingulation or no confirmation Y/N */
        String confirmation = getPreferenceStore().getString("callelorVoiceLUTODRViewConfirmationByte"); //$NON-NLS-1$
        if (confirmation == null || confirmation.equals("")) { //$NON-NLS-1$
            getPreferenceStore().setValue("callelorVoiceLUTODRViewConfirmationByte", false); //$NON-NLS-1$
        }
        /* set default for singulation byte value Y or any other value e.g. 50 */
        String byteValue = getPreferenceStore().getString("callelorVoiceLUTODRViewByteValue"); //$NON-NLS-1$
        if (byteValue == null || byteValue.equals("")) { //$NON-NLS-1$
            getPreferenceStore().setValue("callelorVoiceLUTODRViewByteValue", this.defaultByteValue); //$NON-NLS-1$
        }
        /* set default value for response confirmation in case of inexact match enabled */
        String matchMode = getPreferenceStore().getString("callelorVoiceLUTODRViewMatchMode"); //$NON-NLS-1$
        if (matchMode == null || matchMode.equals("")) { //$NON-NLS-1$
            getPreferenceStore().setValue("callelorVoiceLUTODRViewMatchMode", false); //$NON-NLS-1$
        }
        /* set default for showing of response that would be sent */
        String showResponse = getPreferenceStore().getString("callelorVoiceLUTODRViewShowResponses"); //$NON-NLS-1$
        if (showResponse == null || showResponse.equals("")) { //$NON-NLS-1$
            getPreferenceStore().setValue("callelorVoiceLUTODRViewShowResponses", false); //$NON-NLS-1$
        }
    }

    /**
     * getProject() - The IProject which has the XML file
     * 
     * @return IProject
     */
    public IProject getProject() {
        return this.project;
    }

    /**
     * setProject(IProject) - setting the IProject.
     * 
     * @param project 
     */
    public void setProject(IProject project) {
        this.project = project;
    }

    /**
     * getSentResponse(..) - method returns the sent response
     * @return Response
     */
    public Response getSentResponse() {
        return this.sentResponse;
    }
    
    /**
     * setSentResponse(..) - method to set the sent response to the one that is passed
     * @param sentResponse Response
     */
    public void setSentResponse(Response sentResponse) {
        this.sentResponse = sentResponse;
    }

    /**
     * @return the requestSettings
     */
    public RequestSettings getRequestSettings() {
        return this.requestSettings;
    }

}
