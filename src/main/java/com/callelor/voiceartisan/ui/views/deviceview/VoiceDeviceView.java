package com.callelor.voiceartisan.ui.views.deviceview;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanLogger;
import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.ui.views.DebugFilterView;

import java.io.PrintWriter;
import java.net.Socket;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * View that simulates the buttons and the indicator light of a voice device.
 * It listens on a TCP socket for data from the remote device application and
 * sends button commands to it through another TCP socket.
 */

public class VoiceDeviceView extends DebugFilterView {

    /**
     * The ID of the view as specified by the extension.
     */
    public static final String ID = "com.callelor.voiceartisan.ui.views.VoiceDeviceView"; //$NON-NLS-1$
    
    /**
     * Definition of width used to initialize Toolbar.
     */
    private static final int TOOLBAR_WIDTH = 24;

    // Inner classes/interfaces

    class ViewLabelProvider extends LabelProvider implements
            ITableLabelProvider {
        /**
         * Every column shows the same text and image for a row.
         */
        public String getColumnText(Object obj, int index) {
            return getText(obj);
        }

        public Image getColumnImage(Object obj, int index) {
            return getImage(obj);
        }

        public Image getImage(Object obj) {
            return PlatformUI.getWorkbench().getSharedImages().getImage(
                    ISharedImages.IMG_OBJ_ELEMENT);
        }
    }

    // Private fields
    private Action actionSettings;

    private Action actionPlus;

    private Action actionMinus;

    private Action actionOperator;

    private Action actionPlayPause;

    private Action actionShutDown;

    private Action actionStartSocket;

    private Action actionStopSocket;

    private DeviceListener deviceSocket;

    private Label label;
    
    private Indicator indicator;

    /**
     * The constructor.
     */
    public VoiceDeviceView() {
        // The listener starts in the constructor, before any controls exist, on the listen port
        // stored at that moment.
        startListenSocket();
    }
    
    public void setLabelText (String text, IProject project) {
        setProject(project);
        // This uses label, so it is only valid after createPartControl has created it.
        label.setText("  " + Messages.VoiceDeviceView_lastLaunched + ": " + text);
    }

    /**
     * This is a callback that will allow us to create the viewer and initialize
     * it.
     */
    public void createPartControl(Composite parent) {
        // Two columns: the indicator sits beside the label on the first row, and the vertical
        // device toolbar takes the first column of the next row.
        GridLayout formGridLayout = new GridLayout(2, false);
        parent.setLayout(formGridLayout);
        
        // indicator
        GridData gdl = new GridData(SWT.FILL, SWT.NONE, false, false, 1, 1);
        // The indicator light gets a fixed 10 by 10 pixel cell.
        gdl.widthHint = 10;
        gdl.heightHint = 10;

        indicator = new Indicator(parent, SWT.NONE);
        indicator.setLayoutData(gdl);
        indicator.setOffSet(5, 0);
        indicator.setColor(indicator.getBaseColor());   
        
        GridData labelLayoutData = new GridData(SWT.FILL, SWT.NONE, true, false, 1, 1);
        label = new Label(parent, SWT.BORDER);
        label.setLayoutData(labelLayoutData);
        this.setLabelText(Messages.VoiceDeviceView_compiled, null);

        ToolBar toolBar = new ToolBar(parent, SWT.VERTICAL);
        GridData toolBarLayoutData = new GridData(SWT.FILL, SWT.FILL, false,
            true);
        toolBarLayoutData.widthHint = TOOLBAR_WIDTH;
        toolBar.setLayoutData(toolBarLayoutData);

        // The actions must exist before the menus and toolbars that add them are built.
        makeActions();

        createConsoleViewWithFilters(parent);

        // Add pull-down menu to the view.
        createDefaultMenuToolBars();
        
        // This runs last so the toolbar is packed after all its items are added.
        addActionsToDeviceToolBar(toolBar);

    }
    
    /**
     * Create the actions.
     */
    private void makeActions() {
        actionPlayPause = new Action(Messages.VoiceDeviceView_labelPlayPause,
                VoiceArtisanPlugin
                        .getImageDescriptor("icons/full/view16/play_pause.gif")) { //$NON-NLS-1$
            public void run() {
                // The first argument is appended to the view's buffer as a log line. The second is
                // the single-letter key sent to the remote application.
                sendAction("$$play/pause button pressed", "y"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        };
        actionPlayPause.setId("com.callelor.voiceartisan.ui.views.VoiceDeviceView.playPause"); //$NON-NLS-1$
        actionPlayPause.setToolTipText(Messages.VoiceDeviceView_tooltipPlayPause);

        actionPlus = new Action(Messages.VoiceDeviceView_labelPlus, VoiceArtisanPlugin
                .getImageDescriptor("icons/full/view16/plus.gif")) { //$NON-NLS-1$
            public void run() {
                sendAction("$$plus button pressed", "p"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        };
        actionPlus.setId("com.callelor.voiceartisan.ui.views.VoiceDeviceView.plus"); //$NON-NLS-1$
        actionPlus.setToolTipText(Messages.VoiceDeviceView_tooltipPlus);

        actionMinus = new Action(Messages.VoiceDeviceView_labelMinus, VoiceArtisanPlugin
                .getImageDescriptor("icons/full/view16/minus.gif")) { //$NON-NLS-1$
            public void run() {
                sendAction("$$minus button pressed", "m"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        };
        actionMinus.setId("com.callelor.voiceartisan.ui.views.VoiceDeviceView.minus"); //$NON-NLS-1$
        actionMinus.setToolTipText(Messages.VoiceDeviceView_tooltipMinus);

        actionOperator = new Action(Messages.VoiceDeviceView_labelOperator, VoiceArtisanPlugin
                .getImageDescriptor("icons/full/view16/operator.gif")) { //$NON-NLS-1$
            public void run() {
                sendAction("$$operator button pressed", "o"); //$NON-NLS-1$ //$NON-NLS-2$

            }
        };
        actionOperator.setId("com.callelor.voiceartisan.ui.views.VoiceDeviceView.operator"); //$NON-NLS-1$
        actionOperator.setToolTipText(Messages.VoiceDeviceView_tooltipOperator);

        actionShutDown = new Action(Messages.VoiceDeviceView_labelTerminate, VoiceArtisanPlugin
                .getImageDescriptor("icons/full/view16/terminate.gif")) { //$NON-NLS-1$
            public void run() {
                // The shut-down key is sent first, then the launched voice project processes are
                // terminated.
                sendAction("$$shut down button pressed", "r"); //$NON-NLS-1$ //$NON-NLS-2$
                stopRemoteCommander();
            }
        };
        actionShutDown.setId("com.callelor.voiceartisan.ui.views.VoiceDeviceView.terminate"); //$NON-NLS-1$
        actionShutDown.setToolTipText(Messages.VoiceDeviceView_tooltipTerminate);

        actionStartSocket = new Action(Messages.VoiceDeviceView_labelStartListener) {
            public void run() {
                startListenSocket();
            }
        };
        actionStartSocket.setId("com.callelor.voiceartisan.ui.views.VoiceDeviceView.startSocket"); //$NON-NLS-1$

        actionStopSocket = new Action(Messages.VoiceDeviceView_labelStopListener) {
            public void run() {
                stopListenSocket();
            }
        };
        actionStopSocket.setId("com.callelor.voiceartisan.ui.views.VoiceDeviceView.stopSocket"); //$NON-NLS-1$

        actionSettings = new Action(Messages.VoiceDeviceView_labelSettings, VoiceArtisanPlugin
                .getImageDescriptor("icons/full/view16/properties.gif")) {
            public void run() {
                VoiceDeviceSettingsDialog dialog = new VoiceDeviceSettingsDialog(
                    getViewSite().getShell());
                dialog.open();
            }
        };
        actionSettings.setId("com.callelor.voiceartisan.ui.views.VoiceDeviceView.settings"); //$NON-NLS-1$
        actionSettings.setToolTipText(Messages.VoiceLUTODRView_tooltipSettingsContent);

    }

    /**
     * Add the external actions to the device tool bar.
     * 
     * @param toolBar The tool bar to add the items to.
     */
    private void addActionsToDeviceToolBar(ToolBar toolBar) {
        ToolBarManager mgr = new ToolBarManager(toolBar);
        mgr.add(actionPlayPause);
        mgr.add(actionPlus);
        mgr.add(actionMinus);
        mgr.add(actionOperator);
        mgr.add(new Separator());
        mgr.add(actionShutDown);
        // update(true) forces the toolbar to be rebuilt from the items just added.
        mgr.update(true);
        toolBar.pack();
    }

    /**
     * Adds this view's menu items to the context menu.
     * 
     * @param menuManager the menu manager whose items to include on the context
     *            menu.
     */
    @Override
    public void addAddtionalContextMenuItems(IMenuManager menuManager) {
        menuManager.add(new Separator());
        menuManager.add(actionStartSocket);
        menuManager.add(actionStopSocket);
        menuManager.add(actionSettings);
        menuManager.add(new Separator());
        menuManager.add(actionPlayPause);
        menuManager.add(actionPlus);
        menuManager.add(actionMinus);
        menuManager.add(actionOperator);
        menuManager.add(actionShutDown);
    }

    /**
     * Adds this view's additional items to the tool bar.
     * 
     * @param manager the tool bar manager whose items to include on the tool
     *        bar.
     */
    @Override
    public void addAddtionalToolBarItems(IToolBarManager manager) {
        manager.add(new Separator());
        manager.add(actionSettings);
    }

    /**
     * Send a key value to the remote BlueStreak application through TCP
     * socket.
     * 
     * @param value is text to be logged.
     * @param blueStreakCommand is the key to use for BlueStreak command.
     */
    public void sendAction(String value, String blueStreakCommand) {
        try {
            this.appendToBuffer(value);
            // Each command opens a new loopback connection. The command port is read from the
            // preference store every time, so a changed setting applies on the next button press.
            Socket drSocket = new Socket("127.0.0.1", //$NON-NLS-1$
                this.getPreferenceStore().getInt(
                    "callelorVoiceDeviceViewCommandPort")); //$NON-NLS-1$
            PrintWriter out = new PrintWriter(drSocket.getOutputStream(), true);
            // The key is written with no line terminator. close() flushes it, because print does
            // not trigger the auto-flush.
            out.print(blueStreakCommand);
            out.close();
            drSocket.close();
        } catch (Exception e) {
            // Any failure, such as nothing listening on the command port, is shown as a message
            // instead of being thrown.
            this.showMessage(e.getMessage(), true, 0);
        }
    }
    
    /**
     * Start a TCP socket to listen for data from the remote BlueStreak
     * application.
     */
    public void startListenSocket() {
        // The listen port is read only when no listener exists. Restarting an existing listener
        // keeps its original port, so a new port takes effect only after Stop and then Start.
        if (this.deviceSocket == null) {
            int port = this.getPreferenceStore().getInt(
                "callelorVoiceDeviceViewListenPort"); //$NON-NLS-1$
            this.deviceSocket = new DeviceListener(this, port);
        } else {
            this.deviceSocket.stopListening();
        }
        this.deviceSocket.startListening();
    }
    
    /**
     * Stop an existing listener.
     */
    public void stopListenSocket() {
        if (deviceSocket != null) {
            deviceSocket.stopListening();
        }
        // Clearing the field makes the next startListenSocket create a listener on the currently
        // stored port.
        deviceSocket = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dispose() {
        // Stop the listening socket.
        this.stopListenSocket();
        // indicator is created in createPartControl.
        indicator.stopBlinking();
        super.dispose();
    }

    /**
     * Terminate all launched processes that belong to a voice project.
     */
    private void stopRemoteCommander() {
        IProcess[] processes = DebugPlugin.getDefault().getLaunchManager().getProcesses();

        for (IProcess p : processes) {
            try {
                // Only processes whose launch configuration carries the voice project attribute
                // are terminated. Processes without a configuration are skipped.
                if (p.getLaunch().getLaunchConfiguration() != null
                        && p.getLaunch().getLaunchConfiguration().getAttributes().containsKey(
                        "com.callelor.voiceartisan.ATTR_VC_PROJECT")) { //$NON-NLS-1$
                    try {
                        p.terminate();
                    } catch (DebugException e) {
                        e.printStackTrace();
                    }
                }
            } catch (CoreException e) {
                // A failure reading one configuration is logged, and the loop continues with the
                // next process.
                VoiceArtisanLogger.logError(e);
            }
        }
    }
    
    /**
     * Update color indicator.
     * @param data the data coming in on the socket.
     */
    public void updateIndicator(String data) {
        // The checks are independent, not else-if. Data holding several events applies them in
        // this order, and the last match decides the light.
        if(data.contains("EVENT: RED_FLASH")) {
            changeTitleIconTo(VoiceArtisanPlugin
                  .getImageDescriptor("icons/full/view16/red_on.gif")); //$NON-NLS-1$ 
            // Blinking is stopped before every color change and restarted only for the FLASH
            // events.
            indicator.stopBlinking();
            indicator.setColor(255, 0, 0);
            indicator.startBlinking();          
        }
        if(data.contains("EVENT: RED_ON")) {
            changeTitleIconTo(VoiceArtisanPlugin
                  .getImageDescriptor("icons/full/view16/red_on.gif")); //$NON-NLS-1$ 
            indicator.stopBlinking();
            indicator.setColor(255, 0, 0);               
        }
        if(data.contains("EVENT: GREEN_FLASH")) {
            changeTitleIconTo(VoiceArtisanPlugin
                  .getImageDescriptor("icons/full/view16/green_on.gif")); //$NON-NLS-1$
            indicator.stopBlinking();
            indicator.setColor(0, 255, 0);
            indicator.startBlinking();          
        }
        if(data.contains("EVENT: GREEN_ON")) {
            changeTitleIconTo(VoiceArtisanPlugin
                  .getImageDescriptor("icons/full/view16/green_on.gif")); //$NON-NLS-1$
            indicator.stopBlinking();
            indicator.setColor(0, 255, 0);
        }           
        if(data.contains("SHUTDOWN - Done")) {
            changeTitleIconTo(VoiceArtisanPlugin
                    .getImageDescriptor("icons/full/view16/device.gif")); //$NON-NLS-1$
            indicator.stopBlinking();
            // Both shutdown messages return the light to its base color and the tab icon to the
            // device image.
            indicator.setColor(indicator.getBaseColor());
        }
        if(data.contains("EVENT_shutdown success")) {
            changeTitleIconTo(VoiceArtisanPlugin
                    .getImageDescriptor("icons/full/view16/device.gif")); //$NON-NLS-1$
            indicator.stopBlinking();
            indicator.setColor(indicator.getBaseColor());
        }
    }
    
    /**
     * Allows changing of Icon for tab.
     * @param imageDescriptor the new image to set as the title.
     */
    public void changeTitleIconTo(ImageDescriptor imageDescriptor) {
        // A new Image is created on every call.
        this.setTitleImage(imageDescriptor.createImage());
    }

    
    /**
     * Overridden to have all the data for the device view in one location.
     * {@inheritDoc}
     */
    @Override
    public String getStorageLocation(String defaultLocation) {
        // The default location is returned unchanged.
        return defaultLocation;
    }

}
