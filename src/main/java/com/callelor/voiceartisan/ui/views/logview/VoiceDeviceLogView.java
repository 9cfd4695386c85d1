/*
 * Finds log files, shows them in the console that DebugFilterView provides, and can delete them,
 * zip them, or turn them into a script or LUT data file inside a workspace project. The log source
 * comes from three places: interpreters whose executable folder passes validCallelorVoicePath, a
 * directory, or a set of hand-picked files. The combo's text is the one shared selection: the
 * browse and show-logs buttons write to it through addToCombo, and every action reads it when it
 * runs, through getLogs. getLogs picks one of three lookups (an interpreter's Log folder, a ';'
 * list whose zips are extracted to a temp folder, or a directory scan) and returns the files
 * oldest first. The combo is only created in createPartControl, so getLogs and the actions only
 * work after the view's controls exist.
 */
package com.callelor.voiceartisan.ui.views.logview;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanLogger;
import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.launch.voiceclient.VoiceAppOnPCRunner;
import com.callelor.voiceartisan.ui.views.DebugFilterView;
import com.callelor.voiceartisan.util.VCPCHelper;
import com.callelor.voiceartisan.util.ViewFilterByFileExtension;
import com.callelor.voiceartisan.util.ViewValidateByFileExtension;
import com.callelor.voiceartisan.util.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JFileChooser;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.python.pydev.core.IInterpreterInfo;
import org.python.pydev.plugin.PydevPlugin;

/**
 * This class extends DebugFilterView class to display logs for VoiceConsole
 * (development and voice client)
 */
public class VoiceDeviceLogView extends
        DebugFilterView {
    public static final String ID = "com.callelor.voiceartisan.ui.views.VoiceDeviceLogView"; //$NON-NLS-1$ 
    /**
     * Substring that marks a file as a log, matched anywhere in the name: getVceLogs keeps only
     * names containing it, and getDirectoryContents accepts it alongside names ending in txt or
     * zip.
     */
    private static final String LOG_FILE_INITIAL = "CallelorVoice.log";
    /**
     * File name passed to GenerateFiles.generateScriptFile and shown in the success message.
     */
    private static final String SCRIPT_FILENAME = "log_test.py";
    /**
     * Folder under the JVM temp directory that receives extracted zips; getSpecificLogFiles
     * empties it on every call, so extracted files last only until the next lookup.
     */
    private static final String CONSOLE_LOG_DIR = "VoiceArtisan-ConsoleLogs";

    /**
     * Filled once in the constructor and used only to seed the combo, so interpreters added later
     * do not appear until the view is created again.
     */
    private List<IInterpreterInfo> interpreters;
    private Button showLogs;
    private Button browseDirectory;
    /**
     * Created with SWT.NONE rather than READ_ONLY, so the user can also type into it; its text may
     * be an interpreter name, a directory path or a list of files, each ending in ';'.
     */
    private Combo vcInstalledCombo;

    private Action exportAll;
    private Action clearLogs;
    private Action generateScript;
    private Action generateLutData;

    public Combo getVcInstalledCombo() {
        return vcInstalledCombo;
    }

    /**
     * Registered as a mouse listener, so it fires when the button is released and passes whatever
     * text the combo holds at that moment.
     */
    private MouseListener viewLogListener = new MouseAdapter() {
        @Override
        public void mouseUp(MouseEvent e) {
            viewLog(vcInstalledCombo.getText());
        }
    };

    /**
     * Creates a new VoiceDeviceLogView, collecting the installed
     * Callelor Voice interpreters.
     */
    public VoiceDeviceLogView() {
        super();
        interpreters = new ArrayList<IInterpreterInfo>();
        IInterpreterInfo[] installedInterpreters = PydevPlugin
                .getPythonInterpreterManager(true).getInterpreterInfos();

        // An interpreter is kept only when the folder holding its executable is accepted; for an
        // executable at C:\VC\bin\python.exe the folder checked is C:\VC\bin.
        for (IInterpreterInfo interpreter : installedInterpreters) {
            final String executable = interpreter.getExecutableOrJar();
            File exeFile = new File(executable);
            File parentDir = exeFile.getParentFile();
            String parentDirString = parentDir.getAbsolutePath();
            if (VoiceAppOnPCRunner.validCallelorVoicePath(parentDirString)) {
                interpreters.add(interpreter);
            }
        }
    }

    @Override
    public void createPartControl(Composite parent) {
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        parent.setLayout(gridLayout);
        // Setting spacing after setLayout still takes effect, because the layout object is only
        // read when the parent lays out its children.
        gridLayout.verticalSpacing = 1;

        Group group = new Group(parent, SWT.NONE);
        group.setText(Messages.VoiceLogView_logFiles);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        GridLayout gridLayoutGroup = new GridLayout();
        // The four columns hold, in order, the location label, the combo, the browse button and
        // the show-logs button that createSelectLogFile creates.
        gridLayoutGroup.numColumns = 4;
        group.setLayout(gridLayoutGroup);
        group.setLayoutData(gridData);
        gridLayoutGroup.verticalSpacing = 1;

        // The action fields are set here, before the toolbar and menu setup below, so that
        // addAddtionalToolBarItems and addAddtionalContextMenuItems find them already built.
        createActions(getViewSite().getActionBars());
        // vcInstalledCombo stays null until this runs, and getLogs and every action read it.
        createSelectLogFile(group);

        // Now add the console view content.
        this.createConsoleViewWithFilters(parent);
        this.createDefaultMenuToolBars();
    }

    /**
     * Add any additional toolbar items, unique to this view.
     * {@inheritDoc}
     */
    @Override
    public void addAddtionalToolBarItems(IToolBarManager manager) {
        // The toolbar and the context menu get the same four actions in the same order, each group
        // placed after a separator.
        manager.add(new Separator());
        manager.add(clearLogs);
        manager.add(exportAll);
        manager.add(generateScript);
        manager.add(generateLutData);
    }

    /**
     * Add any additional context menu items, unique to this view.
     * {@inheritDoc}
     */
    @Override
    public void addAddtionalContextMenuItems(IMenuManager manager) {
        manager.add(new Separator());
        manager.add(clearLogs);
        manager.add(exportAll);
        manager.add(generateScript);
        manager.add(generateLutData);
    }

    /*
     * Create the components to allow user selection of the Callelor Voice
     * installation. 
     */
    private void createSelectLogFile(Group group) {
        Label lblInstalledVC = new Label(group, SWT.NONE);
        lblInstalledVC.setText(Messages.VoiceDeviceLogView_location);

        // Interpreter names are added in constructor order; paths the user browses to are appended
        // after them by addToCombo.
        vcInstalledCombo = new Combo(group, SWT.NONE);
        vcInstalledCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        for (IInterpreterInfo interpreter : interpreters) {
            vcInstalledCombo.add(interpreter.getName());
        }

        browseDirectory = new Button(group, SWT.NONE);
        browseDirectory.setText(Messages.VoiceDeviceLogView_buttonBrowse);

        // Selection event listening for button, brings up directory
        // chooser.
        browseDirectory.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                // Use the system look and feel for the file chooser
                try {
                    // UIManager sets the Swing look and feel for the whole JVM, not only for this
                    // chooser; a failure is just logged, and the chooser then opens with the
                    // current look and feel.
                    UIManager.setLookAndFeel(UIManager
                            .getSystemLookAndFeelClassName());
                } catch (ClassNotFoundException ex) {
                    VoiceArtisanLogger.logError(ex);
                } catch (InstantiationException ex) {
                    VoiceArtisanLogger.logError(ex);
                } catch (IllegalAccessException ex) {
                    VoiceArtisanLogger.logError(ex);
                } catch (UnsupportedLookAndFeelException ex) {
                    VoiceArtisanLogger.logError(ex);
                }
                // The combo text is built from the selection: each plain file is appended with a
                // trailing ';', and a directory replaces everything gathered before it. For
                // example, picking a.log and b.zip gives 'a.log;b.zip;'.
                String comboString = "";
                JFileChooser fc = new JFileChooser();
                fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
                fc.setMultiSelectionEnabled(true);
                // With a null parent the Swing dialog has no owner window; showOpenDialog returns
                // only when the user closes it, so this SWT handler waits until then.
                int returnVal = fc.showOpenDialog(null);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File[] selected = fc.getSelectedFiles();
                    for (File file : selected) {
                        if (file.isDirectory()) {
                            comboString = file.toString();
                        } else {
                            comboString = comboString + file.toString() + ";";
                        }

                    }
                    // Only reached on approval; cancelling leaves the combo as it was.
                    addToCombo(comboString);
                }
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        showLogs = new Button(group, SWT.NONE);
        showLogs.setText(Messages.VoiceDeviceLogView_buttonShowLogs);
        showLogs.addMouseListener(viewLogListener);
    }

    /**
     * Adds the text as a new last item, or selects the existing equal item. It does so only when
     * the text contains ';' or names an existing directory; an interpreter name or an unknown path
     * leaves the combo unchanged.
     */
    private void addToCombo(String logDir) {
        // If there is a ";" it is a list of specific files not found in a
        // Log dir (basically a back door to view logs which are archived)
        // Or they could have just picked a directory.
        boolean searchList = false;
        // Detect whether they selected individual files or a dir
        if (logDir.contains(";")) {
            searchList = true;
        } else {
            File fLogDir = new File(logDir);
            searchList = fLogDir.isDirectory();
        }

        if (searchList) {
            // See if the dir is in the combo box list.
            // If it is then move the focus there, else
            // add it.
            boolean itemExist = false;
            // foundAt counts the items passed before the match, so it ends as the index of the
            // first equal item; with items [A, B, C] and logDir B it ends at 1.
            int foundAt = 0;
            for (String s : getVcInstalledCombo().getItems()) {
                if (s.equals(logDir)) {
                    itemExist = true;
                    break;
                } else {
                    if (!itemExist) {
                        foundAt++;
                    }
                }
            }
            if (!itemExist) {
                // Inserting at index itemCount puts the entry last, and selecting that index makes
                // it the combo's text.
                int itemCount = getVcInstalledCombo().getItemCount();
                getVcInstalledCombo().add(logDir, itemCount);
                getVcInstalledCombo().select(itemCount);
            } else {
                getVcInstalledCombo().select(foundAt);
            }
            // Force the combo to be updated in the UI
            getVcInstalledCombo().redraw();
        }

    }

    /**
     * vcName is only used in the message texts; the files deleted come from getLogs, which reads
     * the combo itself. For a file list that names a zip, the files deleted are the copies
     * extracted into the temp folder, not the archive.
     */
    private void clearLogs(String vcName) {

        File[] logs = getLogs();

        if (logs.length == 0) {
            MessageDialog
                    .openInformation(
                            getViewSite().getShell(),
                            Messages.VoiceDeviceLogView_clearLogsTitle,
                            MessageFormat
                                    .format(
                                            Messages.VoiceDeviceLogView_noLogsToClear,
                                            vcName));
            return;
        }

        // The deletion only goes ahead after the user answers yes; any other answer returns with
        // every file left in place.
        boolean yes = MessageDialog
                .openQuestion(
                        getViewSite().getShell(),
                        Messages.VoiceDeviceLogView_cleanLogsTitle,
                        MessageFormat
                                .format(
                                        Messages.VoiceDeviceLogView_deleteAllLogsPrompt,
                                        vcName));
        if (!yes) {
            return;
        }

        // Only files whose delete returned true are counted, so the report can read, for example,
        // 3 of 5 when two deletions fail.
        int deleted = 0;
        for (File logFile : logs) {
            if (logFile.delete()) {
                ++deleted;
            }
        }

        MessageDialog
                .openInformation(
                        getViewSite().getShell(),
                        Messages.VoiceDeviceLogView_cleanLogsTitle,
                        MessageFormat
                                .format(
                                        Messages.VoiceDeviceLogView_deleteLogsSuccess,
                                        Integer.valueOf(deleted),
                                        Integer.valueOf(logs.length)));
    }

    /*
     * Create the actions for the toolbar and context menu.
     */
    private void createActions(IActionBars bars) {
        // Each action's run method reads the combo text when the action fires, not when the action
        // is built.
        exportAll = new Action(
                Messages.VoiceDeviceLogView_exportAllLogsTitle, VoiceArtisanPlugin
                        .getImageDescriptor("icons/full/view16/export_all.gif")) {
            @Override
            public void run() {
                exportAllLogs(vcInstalledCombo.getText());
            }
        };
        // The ids give each action an identifier of its own, apart from its translated label.
        exportAll
                .setId("com.callelor.voiceartisan.ui.views.VoiceDeviceLogView.exportAll");

        clearLogs = new Action(
                Messages.VoiceDeviceLogView_clearLogsAction, VoiceArtisanPlugin
                        .getImageDescriptor("icons/full/view16/clear_view.gif")) {
            @Override
            public void run() {
                clearLogs(vcInstalledCombo.getText());
            }
        };
        clearLogs
                .setId("com.callelor.voiceartisan.ui.views.VoiceDeviceLogView.clearLogs");

        generateScript = new Action(
                Messages.VoiceDeviceLogView_generateScriptAction, VoiceArtisanPlugin
                        .getImageDescriptor("icons/full/view16/python_script.gif")) {
            @Override
            public void run() {
                generateScript();
            }
        };
        generateScript
                .setId("com.callelor.voiceartisan.ui.views.VoiceDeviceLogView.generateScript");

        generateLutData = new Action(
                Messages.VoiceDeviceLogView_getLUTDataFileAction, VoiceArtisanPlugin
                        .getImageDescriptor("icons/full/view16/from_xml.gif")) {
            @Override
            public void run() {
                generateLutData();
            }
        };
        generateLutData
                .setId("com.callelor.voiceartisan.ui.views.VoiceDeviceLogView.generateLUTdata");
    }

    /**
     * Zips every file getLogs returns into one archive chosen through a save dialog, then reports
     * success or failure.
     */
    private void exportAllLogs(String vcName) {

        File[] logs = getLogs();

        if (logs.length == 0) {
            MessageDialog
                    .openInformation(
                            getViewSite().getShell(),
                            Messages.VoiceDeviceLogView_exportLogsTitle,
                            MessageFormat
                                    .format(
                                            Messages.VoiceDeviceLogView_noLogsToExport,
                                            vcName));
            return;
        }
        FileDialog fd = new FileDialog(getViewSite().getShell(), SWT.SAVE);
        // Suggests a name from the combo text; for example, MyVC gives MyVC_logs.zip.
        fd.setFileName(vcName + "_logs.zip");
        fd.open();
        // The folder and name are read from getFilterPath and getFileName after the dialog closes;
        // an empty filter path returns without writing anything.
        String path = fd.getFilterPath();
        if (path.length() == 0) {
            return;
        }
        String fileName = fd.getFileName();
        File zipFile = new File(path + File.separator + fileName);

        try {
            ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(
                    zipFile));
            FileInputStream in;
            // Each log is copied in 1 KB chunks into an entry named by the file's bare name, so
            // the archive is flat. Two logs with the same name make putNextEntry throw a
            // ZipException, which is handled below as an export error.
            byte[] buf = new byte[1024];
            int len;
            for (File logFile : logs) {
                in = new FileInputStream(logFile);
                zos.putNextEntry(new ZipEntry(logFile.getName()));
                while ((len = in.read(buf)) > 0) {
                    zos.write(buf, 0, len);
                }
                zos.closeEntry();
                in.close();
            }
            zos.close();
        } catch (FileNotFoundException e) {
            VoiceArtisanLogger.logError("Error exporting log file", e);
            MessageDialog.openInformation(
                    getViewSite().getShell(),
                    Messages.VoiceDeviceLogView_exportLogsTitle,
                    Messages.VoiceDeviceLogView_logExportError);
            return;
        } catch (IOException e) {
            VoiceArtisanLogger.logError("Error exporting log file", e);
            MessageDialog.openInformation(
                    getViewSite().getShell(),
                    Messages.VoiceDeviceLogView_exportLogsTitle,
                    Messages.VoiceDeviceLogView_logExportError);
            return;
        }

        MessageDialog.openInformation(getViewSite().getShell(),
                Messages.VoiceDeviceLogView_exportLogsTitle,
                Messages.VoiceDeviceLogView_logExportSuccess);
    }

    /**
     * Does nothing when the combo is empty; otherwise it first records the text in the combo
     * through addToCombo, then loads the logs.
     */
    private void viewLog(String vcName) {
        if (vcName.length() == 0) {
            return;
        }
        this.addToCombo(vcName);
        File[] logs = getLogs();

        if (logs.length == 0) {
            MessageDialog
                    .openInformation(
                            getViewSite().getShell(),
                            Messages.VoiceDeviceLogView_viewLogsTitle,
                            MessageFormat
                                    .format(
                                            Messages.VoiceDeviceLogView_noLogsToShow,
                                            vcName));
            // Focus goes back to the combo so the user can correct the text.
            vcInstalledCombo.setFocus();
            return;
        }
        // The console is emptied before ReadAndDisplayLogs receives this view and a fresh getLogs
        // result, built from the same combo text.
        clearView();
        new ReadAndDisplayLogs(this, getLogs());
    }

    /**
     * Only usable after createPartControl, because showLogs is created there.
     */
    public void enableShowLogs(boolean enabled) {
        showLogs.setEnabled(enabled);
    }

    /**
     * Turns the current combo text into log files, sorted oldest first; when nothing is found it
     * returns an empty array.
     */
    private File[] getLogs() {

        String comboText = vcInstalledCombo.getText();
        File[] logFiles;
        // A non-empty path from VCPCHelper sends the lookup to that path's Log folder. This test
        // comes before the ';' test, so a text that resolves to a path takes precedence over the
        // other two cases.
        String vcePath = VCPCHelper.getInterpreterPath(comboText);

        // If its a Callelor Voice module, then it can use the local log
        // file structure
        if (vcePath.length() > 0) {
            logFiles = getVceLogs(vcePath);
        }
        // It it contains a ; its a set of files to be consolidated
        else if (comboText.contains(";")) {
            logFiles = getSpecificLogFiles(comboText);
        }
        // A user just picked a directory to search for logs.
        else {
            logFiles = getDirectoryContents(comboText);
        }

        if (logFiles.length == 0) {
            return new File[0];
        }

        // Sorts by lastModified in ascending order; files modified at 100 and 50 come out as [50,
        // 100]. A file that no longer exists reports 0 and sorts to the front.
        Arrays.sort(logFiles, new Comparator<File>() {
            @Override
            public int compare(File file1, File file2) {
                Long mod1 = file1.lastModified();
                Long mod2 = file2.lastModified();
                return mod1.compareTo(mod2);
            }
        });

        return logFiles;
    }

    private File[] getVceLogs(String vcePath) {
        // Only direct children of <vcePath>/Log are checked; CallelorVoice.log and
        // CallelorVoice.log.1 pass the filter, while other.txt does not.
        String logDir = vcePath + File.separator + "Log";
        File fLogDir = new File(logDir);

        if (!fLogDir.exists() || !fLogDir.isDirectory()) {
            return new File[0];
        }

        File[] logFiles = fLogDir.listFiles(new FilenameFilter() {
            public boolean accept(File file, String name) {
                if (name.contains(LOG_FILE_INITIAL)) {
                    return true;
                }

                return false;
            }
        });

        return logFiles;
    }

    /**
     * Turns a ';' list into existing files. Listed plain files come first, in list order, followed
     * by every plain file that the listed zips produced in the temp folder.
     */
    private File[] getSpecificLogFiles(String fileList) {
        // Get the arrays of files, split on ";"
        String[] fileNames = fileList.split(";");
        // Make an array list to add the log files
        List<File> existingFiles = new ArrayList<File>();
        // Set the dir for any possible zips to be exploded into
        String tempDir = System.getProperty("java.io.tmpdir") + File.separator
                + CONSOLE_LOG_DIR;
        // clean the dir if it has files (no recursion, only files in this
        // root dir)
        cleanTempDir(tempDir);

        File tempDirFile = new File(tempDir);

        // Explode any zips into the tempDirectory.
        for (int i = 0; i < fileNames.length; i++) {
            String fileName = fileNames[i];
            // The test ignores case, so LOGS.ZIP is extracted too; an archive that fails is
            // reported and the loop moves on to the next name.
            if (fileName.toLowerCase().endsWith("zip")) {
                try {
                    ZipUtil.unzip(new File(fileName), tempDirFile);
                } catch (IOException e) {
                    VoiceArtisanPlugin.getDefault().reportError(
                            Messages.VoiceDeviceLogView_ZipExtractionTitle,
                            e.getMessage(), e);
                }
            } else {
                File theFile = new File(fileName);
                // Paths that are missing or that name directories are dropped without a message.
                if (theFile.exists() && theFile.isFile()) {
                    existingFiles.add(theFile);
                }
            }
        }

        // Now check the temp zip directory.
        existingFiles = appendExtractedZipFiles(existingFiles, tempDirFile);

        File[] returnFiles = new File[0];
        return existingFiles.toArray(returnFiles);
    }

    /**
     * Adds to the same list object it was given and returns it, appending only the plain files at
     * the temp folder's top level; files inside subfolders are not added.
     */
    private List<File> appendExtractedZipFiles(List<File> logs, File tempDir) {
        List<File> returnList = logs;
        if (!(tempDir.exists() && tempDir.isDirectory())) {

            return returnList;
        }

        File[] files = tempDir.listFiles();

        if (files == null) {
            return returnList;
        }

        for (File f : files) {
            if (!f.isDirectory()) {
                returnList.add(f);
            }
        }

        return returnList;
    }

    // Delete the plain files directly in the temp dir (sub dirs are left
    // alone), then try to remove the dir itself.
    private void cleanTempDir(String path) {

        File tempDir = new File(path);
        File[] files = tempDir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (!f.isDirectory()) {
                    f.delete();
                }
            }
        }
        // File.delete fails on a folder that still holds subfolders, so in that case the folder
        // stays in place.
        tempDir.delete();
    }

    /**
     * Collects the folder's direct files whose name contains LOG_FILE_INITIAL or ends in txt or
     * zip into a ';' list, then reuses getSpecificLogFiles so that zips inside the folder are
     * extracted too. A folder holding a.txt, b.zip and c.csv gives '<dir>/a.txt;<dir>/b.zip;'.
     */
    private File[] getDirectoryContents(String path) {
        File fLogDir = new File(path);
        String fileNames = "";

        if (!fLogDir.exists() || !fLogDir.isDirectory()) {
            return new File[0];
        }

        File[] files = fLogDir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (!f.isDirectory()) {
                    if (f.getName().contains(LOG_FILE_INITIAL)
                            || f.getName().endsWith("txt")
                            || f.getName().endsWith("zip")) {
                        fileNames = fileNames + f.getAbsolutePath() + ";";
                    }
                }
            }
        }

        return getSpecificLogFiles(fileNames);
    }

    /**
     * Writes SCRIPT_FILENAME into a project the user picks, built from the current logs.
     */
    private void generateScript() {

        File[] logs = getLogs();

        if (logs.length == 0) {

            MessageDialog
                    .openInformation(
                            getViewSite().getShell(),
                            Messages.VoiceDeviceLogView_generateTestScriptTitle,
                            Messages.VoiceDeviceLogView_generateScriptSelectLogFile);
            return;
        }

        // Any exception from validation, the project choice or generation is logged and reported;
        // when validateGeneration returns null, nothing is generated.
        try {
            IProject project = validateGeneration(
                    logs,
                    Messages.VoiceDeviceLogView_cleanAllLogsTitle);

            if (project != null) {
                GenerateFiles gs = new GenerateFiles();
                gs.generateScriptFile(project, logs, SCRIPT_FILENAME);
                // The preference key is separate from the LUT data one, so hiding one success
                // dialog does not hide the other.
                promptSuccess(
                        "callelorVoiceHideScriptDialogSuccess",
                        Messages.VoiceDeviceLogView_generateTestScript,
                        MessageFormat
                                .format(
                                        Messages.VoiceDeviceLogView_generateScriptSuccess,
                                        SCRIPT_FILENAME));
            }
        } catch (Exception e) {
            VoiceArtisanLogger.logError("Error occured generating test script",
                    e);
            VoiceArtisanPlugin
                    .getDefault()
                    .reportError(
                            Messages.VoiceDeviceLogView_generateTestScriptTitle,
                            Messages.VoiceDeviceLogView_scriptGenerationError,
                            e);
        }
    }

    /**
     * Works like generateScript but calls generateLutdataFile and uses its own preference key and
     * messages.
     */
    private void generateLutData() {

        File[] logs = getLogs();

        if (logs.length == 0) {

            MessageDialog
                    .openInformation(
                            getViewSite().getShell(),
                            Messages.VoiceDeviceLogView_generateLUTDataTitle,
                            Messages.VoiceDeviceLogView_generateScriptSelectLogFile);
            return;
        }

        try {
            IProject project = validateGeneration(
                    logs,
                    Messages.VoiceDeviceLogView_generateLUTDataTitle);

            if (project != null) {
                GenerateFiles gs = new GenerateFiles();
                gs.generateLutdataFile(project, logs);
                promptSuccess(
                        "callelorVoiceHideLutDataDialogSuccess",
                        Messages.VoiceDeviceLogView_generateLUTDataTitle,
                        Messages.VoiceDeviceLogView_generateLutDataSuccess);
            }
        } catch (Exception e) {
            VoiceArtisanLogger.logError(
                    Messages.VoiceDeviceLogView_91, e);
            VoiceArtisanPlugin
                    .getDefault()
                    .reportError(
                            "Generate LUT Data File",
                            Messages.VoiceDeviceLogView_lutDataGenerationError,
                            e);
        }
    }

    /**
     * Returns the chosen project. It returns null after a message when the combo is empty or no
     * logs are passed, and null with no message when the project dialog is cancelled.
     */
    private IProject validateGeneration(File[] logs, String title) {
        String vcName = vcInstalledCombo.getText();
        if (vcName.length() == 0) {
            MessageDialog.openInformation(getViewSite().getShell(), title,
                    Messages.VoiceDeviceLogView_selectInstalledVCE);
            vcInstalledCombo.setFocus();
            return null;
        }

        if (logs.length == 0) {

            MessageDialog
                    .openInformation(
                            getViewSite().getShell(),
                            title,
                            MessageFormat
                                    .format(
                                            Messages.VoiceDeviceLogView_noLogsToParse,
                                            vcName));
            vcInstalledCombo.setFocus();
            return null;
        }

        return selectProject();
    }

    /**
     * hideFlag is a preference key. Ticking the toggle and pressing OK makes the dialog store
     * ALWAYS under it, which is then rewritten to NEVER, so the next call with that key shows
     * nothing. Closing without the toggle leaves the stored value as it was.
     */
    private void promptSuccess(String hideFlag, String title, String message) {
        String answer = VoiceArtisanPlugin.getDefault().getPreferenceStore()
                .getString(hideFlag);

        if (!answer.equalsIgnoreCase(MessageDialogWithToggle.NEVER)) {
            MessageDialogWithToggle.openInformation(getViewSite().getShell(),
                    title, message,
                    Messages.VoiceApplicationExportWizardLocationPage_toggleDontShowAgain,
                    false, VoiceArtisanPlugin.getDefault().getPreferenceStore(),
                    hideFlag);

            if (VoiceArtisanPlugin.getDefault().getPreferenceStore()
                    .getString(hideFlag).equalsIgnoreCase(
                            MessageDialogWithToggle.ALWAYS)) {
                VoiceArtisanPlugin.getDefault().getPreferenceStore().setValue(
                        hideFlag, MessageDialogWithToggle.NEVER);
            }
        }
    }

    /**
     * Opens a tree of the workspace, filtered and validated by ViewFilterByFileExtension and
     * ViewValidateByFileExtension, and returns the first selected element cast to IProject, or
     * null when the dialog is not closed with OK.
     */
    private IProject selectProject() {
        ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(
                getViewSite().getShell(), new WorkbenchLabelProvider(),
                new WorkbenchContentProvider());
        dialog.setTitle(Messages.VoiceDeviceLogView_selectProjectTitle);
        dialog.setInput(ResourcesPlugin.getWorkspace().getRoot());
        dialog.setMessage(Messages.VoiceDeviceLogView_destinationProjectPrompt);
        // This second setInput replaces the workspace root set above, so the tree's input is the
        // workspace itself.
        dialog.setInput(ResourcesPlugin.getWorkspace());
        dialog.addFilter(new ViewFilterByFileExtension(true));
        dialog.setValidator(new ViewValidateByFileExtension(true));
        // A double click selects the element and closes the dialog in one step.
        dialog.setDoubleClickSelects(true);

        int result = dialog.open();
        if (result == Window.OK) {
            return (IProject) dialog.getResult()[0];
        } else {
            return null;
        }
    }

    @Override
    public String getStorageLocation(String defaultLocation) {
        // Derives this view's storage location from the default by replacing every
        // 'VoiceDeviceView' with 'VoiceLogView'; '.../VoiceDeviceView.xml' becomes
        // '.../VoiceLogView.xml'. replaceAll reads its first argument as a regex, and this one has
        // no special characters.
        return defaultLocation.replaceAll("VoiceDeviceView", "VoiceLogView"); //$NON-NLS-1$ //$NON-NLS-2$
    }

}
