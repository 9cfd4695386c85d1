/*
 * Collects record-and-playback phrases from two sources and lets the user pick which ones to add.
 * The constructor orders the referenced workspace projects by depth. getExtractedStrings then asks
 * for translation property files and a locale, and reads the chosen files in that project order,
 * keeping only text inside <RP>…</RP>. It also reads the locale's system strings, drops phrases
 * already held by existing recording files, and shows what is left, grouped, in a second selection
 * dialog. All state sits in instance fields filled in this fixed order, so the readers need
 * promptForResources to have set locale and selectedResources first.
 */
package com.callelor.voiceartisan.editors;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanLogger;
import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.properties.RecordPlaybackFile;
import com.callelor.voiceartisan.util.FilenameUtil;
import com.callelor.voiceartisan.util.LocaleUtil;
import com.callelor.voiceartisan.util.VCPCHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.jface.viewers.TreeNodeContentProvider;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class RecordAndPlayBackExtract {

    /**
     * Projects in read order, shallowest reference depth first, as built by getProjectReadOrder;
     * both the resource dialog and the file reader only consider projects in this list.
     */
    private final List<IProject> projects = new ArrayList<IProject>();
    /**
     * Keys are matched against project location portable strings; values are reference paths whose
     * '|'-separated segments give a project's depth.
     */
    private final Map<String, String> projectMap = new HashMap<String, String>();

    private IProject project;
    /**
     * Holds the raw result of the resource dialog, which can mix projects and files.
     */
    private List<Object> selectedResources = new ArrayList<Object>();
    private Locale locale = null;

    /**
     * Sorted sets, so duplicate phrases collapse and the selection tree lists them alphabetically.
     */
    private Set<String> resourceStrings = new TreeSet<String>();
    private Set<String> sysStrings = new TreeSet<String>();

    private List<RecordPlaybackFile> existing = null;
    private List<String> results = new ArrayList<String>();

    /**
     * Prompts for resource files and the phrases to add, and returns the
     * selected phrases.
     * @return List<String> the selected phrases
     */
    public List<String> getExtractedStrings() {
        // If the user cancels the first dialog, nothing is read and the empty results list is
        // returned.
        if (promptForResources() == Dialog.OK) {
            readResourceFiles();
            readSystemStrings();
            // Must run after both readers, since it prunes the sets they fill.
            removeExisting();
            if (resourceStrings.isEmpty() && sysStrings.isEmpty()) {
                MessageDialog.openInformation(VoiceArtisanPlugin
                        .getActiveWorkbenchWindow().getShell(),
                        Messages.RecordAndPlayBackExtract_NoPhrases_Title,
                        Messages.RecordAndPlayBackExtract_NoPhrases_Message);
            } else {
                selectParsedStrings();
            }
        }
        return results;
    }

    private void readSystemStrings() {
        // Get sys strings and read them into sysStrings
        List<String> sysstr;
        try {
            // The locale chosen in the resource dialog selects which system strings are fetched;
            // any failure here is swallowed, leaving sysStrings with whatever was added before it.
            sysstr = VCPCHelper.getSysStringForLocale(project, LocaleUtil
                    .fixedLocaleToString(locale));
            for (String s : sysstr) {
                boolean exclude = false;
                // Strings with any of these substrings, including embedded carriage returns or
                // line feeds, are dropped entirely rather than cleaned.
                exclude = exclude || s.contains("Callelor");
                exclude = exclude || s.contains("\r");
                exclude = exclude || s.contains("\n");
                exclude = exclude || s.contains("NOT USED");
                if (!exclude) {
                    // The " %1" placeholder is removed before cleaning, so "Press %1 now" becomes
                    // "Press now"; strings that clean down to empty are skipped.
                    String temp = cleanPhrase(s.replace(" %1", ""));
                    if (!temp.equals("")) {
                        sysStrings.add(temp);
                    }
                }
            }
        } catch (Exception e) {
            // Ignore the error.
        }
    }

    /**
     * Reads in the selected resource files and populates resourceStrings
     */
    private void readResourceFiles() {
        Map<String, String> properties = new HashMap<String, String>();
        readResourceKeyValuePairs(properties);
        // Only the values are kept; keys matter only for deciding which file's value wins in
        // readResourceKeyValuePairs.
        resourceStrings = new TreeSet<String>(properties.values());
        // Replaces the set with just the <RP>-tagged fragments, so a value without tags
        // contributes nothing.
        parseRPTags();
    }

    /**
     * Goes through existing record and play back files and removes phrases
     * that already exist among them
     */
    private void removeExisting() {
        // A phrase already used by an existing recording file is removed from both sources.
        for (RecordPlaybackFile rnp : existing) {
            if (resourceStrings.contains(rnp.getPhrase())) {
                resourceStrings.remove(rnp.getPhrase());
            }
            if (sysStrings.contains(rnp.getPhrase())) {
                sysStrings.remove(rnp.getPhrase());
            }
        }
        // Remove system strings that are already among the resource strings
        Iterator it = resourceStrings.iterator();
        // A phrase found in both sources is kept only under the resource group, so it is never
        // offered twice.
        while (it.hasNext()) {
            String phrase = (String) it.next();
            if (sysStrings.contains(phrase)) {
                sysStrings.remove(phrase);
            }
        }
    }

    private int promptForResources() {
        ResourceSelectionDialog dialog = new ResourceSelectionDialog(
                VoiceArtisanPlugin.getActiveWorkbenchWindow().getShell(), true,
                new WorkbenchLabelProvider(),
                new BaseWorkbenchContentProvider() {
                    // Override methods of BaseWorkbenchContentProvider
                    @Override
                    public Object getParent(Object element) {
                        Object result = null;
                        // Files map back to their project so the tree can locate and expand them;
                        // other elements report no parent.
                        if (element instanceof IFile) {
                            result = ((IFile) element).getProject();
                        }
                        return result;
                    }
                    @Override
                    public Object[] getChildren(Object element) {
                        List<Object> children = new ArrayList<Object>();
                        if (element instanceof IWorkspaceRoot) {
                            IWorkspaceRoot root = (IWorkspaceRoot) element;
                            IProject[] ps = root.getProjects();
                            for (int i = 0; i < ps.length; i++) {
                                // hasChildren calls back into getChildren, so a project is listed
                                // only if it has at least one properties file in its translations
                                // folder.
                                if (projects.contains(ps[i])
                                        && hasChildren(ps[i])) {
                                    children.add(ps[i]);
                                }
                            }
                        } else if (element instanceof IProject) {
                            getPropertyFiles((IProject) element, children);
                        }
                        return children.toArray();
                    }
                });
        dialog.setTitle(Messages.RecordAndPlayBackExtract_ResourceSelection_Title);
        dialog.setMessage(Messages.RecordAndPlayBackExtract_ResourceSelect_Message);
        dialog.setInput(ResourcesPlugin.getWorkspace().getRoot());
        // Every workspace project is passed for expansion, but only the listed ones appear in the
        // tree.
        dialog.setExpandedElements(ResourcesPlugin.getWorkspace().getRoot()
                .getProjects());
        int status = dialog.open();
        if(status == Dialog.OK) {
            locale = dialog.getSelectedLocale();

            Object[] resources = dialog.getResult();
            for (int i = 0; i < resources.length; i++) {
                if (resources[i] instanceof IFile) {
                    selectedResources.add(resources[i]);
                }
            }
            // The list is replaced by the whole dialog result, so readResourceKeyValuePairs
            // applies its own IFile check to skip selected projects.
            selectedResources = Arrays.asList(dialog.getResult());
        }
        return status;
    }

    private void getPropertyFiles(IProject searchProject, List<Object> files) {
        // Only the fixed resources/translations folder of a project is searched, not its
        // subfolders.
        IFolder folder = searchProject.getFolder("resources/translations");
        if (folder.exists()) {
            try {
                IResource[] res = folder.members();
                for (int i = 0; i < res.length; i++) {
                    if (res[i] instanceof IFile) {
                        IFile file = (IFile) res[i];
                        // The suffix check is case-insensitive, so "Prompts.PROPERTIES" is
                        // accepted; files already in the list are not added twice.
                        if (file.exists()
                                && file.getName().toLowerCase().endsWith(
                                        ".properties") && !files.contains(file)) {
                            files.add(file);
                        }
                    }
                }
            } catch (CoreException e) {
                // On failure the list keeps whatever files were added before the error.
                e.printStackTrace();
            }
        }
    }

    private TreeNode buildNode(Set<String> values, String title) {
        // Create top level node
        List<String> sorted = Arrays.asList(values
                .toArray(new String[] {}));
        Collections.sort(sorted);
        TreeNode node = new TreeNode(title);
        List<TreeNode> children = new ArrayList<TreeNode>();
        // Each phrase becomes a leaf under the titled group node; the leaf/group distinction is
        // what selectParsedStrings later uses to keep only phrases.
        for (String s : sorted) {
            TreeNode tn = new TreeNode(s);
            tn.setParent(node);
            children.add(tn);
        }
        TreeNode[] array = new TreeNode[children.size()];
        node.setChildren(children.toArray(array));
        return node;
    }

    /**
     * Lets the user select the record and play back strings to add.
     * @return the status the selection dialog was closed with
     */
    public int selectParsedStrings() {
        // create list for tree input
        List<TreeNode> nodes = new ArrayList<TreeNode>();
        // A group is built only for a non-empty source, so every group node in the tree has
        // children.
        if (resourceStrings.size() > 0) {
            nodes.add(buildNode(resourceStrings,
                    Messages.RecordAndPlayBackExtract_ResourceFileStrings));
        }
        if (sysStrings.size() > 0) {
            nodes.add(buildNode(sysStrings,
                    Messages.RecordAndPlayBackExtract_SystemStrings));
        }

        ResourceSelectionDialog dialog = new ResourceSelectionDialog(
                VoiceArtisanPlugin.getActiveWorkbenchWindow().getShell(),
                false, new LabelProvider() {
                    // Override the getText() method to get the value to display
                    @Override
                    public String getText(Object element) {
                        // Both group titles and phrases are stored as String values, so the label
                        // is the value itself.
                        return (String) ((TreeNode) element).getValue();
                    }
                }, new TreeNodeContentProvider());
        dialog.setTitle(Messages.RecordAndPlayBackExtract_RecordingStringSelection_Title);
        dialog.setMessage(Messages.RecordAndPlayBackExtract_RecordingStringsToAdd);
        TreeNode[] array = new TreeNode[nodes.size()];
        dialog.setInput(nodes.toArray(array));
        dialog.setExpandedElements(nodes.toArray(array));
        int status = dialog.open();
        if(status == Dialog.OK) {
            Object[] phrases = dialog.getResult();
            for (int i = 0; i < phrases.length; i++) {
                // Checked group nodes are skipped; only leaf phrases go into results, which
                // accumulates across calls.
                if (!((TreeNode) phrases[i]).hasChildren()) {
                    results.add((String) ((TreeNode) phrases[i]).getValue());
                }
            }
        }
        return status;
    }

    private void readResourceKeyValuePairs(Map<String, String> properties) {
        // Read through properties files from higher projects (if any) on down
        for (IProject p : projects) {
            // Process project
            for (Object o : selectedResources) {
                // Files are grouped by the project read order, so for a key defined in several
                // selected files, the one from the shallowest project is read first.
                if (o instanceof IFile && ((IFile) o).getProject().equals(p)) {
                    IFile f = (IFile) o;
                    if (f.exists()) {
                        try {
                            String line = null;
                            BufferedReader br = new BufferedReader(
                                    new InputStreamReader(f.getContents(), f.getCharset()));
                            while ((line = br.readLine()) != null) {
                                // Only lines whose first character is '#' count as comments; an
                                // indented "  # note" is parsed as a key.
                                if (!line.startsWith("#")
                                        && !line.trim().equals("")) {
                                    // The limit of 2 splits at the first '=' only, so "greeting =
                                    // a=b" gives key "greeting" and value "a=b"; a line with no
                                    // '=' gets an empty value.
                                    String values[] = line.split("=", 2);
                                    // First value seen for a key wins, so later files cannot
                                    // override earlier ones.
                                    if (!properties.containsKey(values[0].trim())) {
                                        properties.put(values[0].trim(),
                                                values.length > 1 ? values[1].trim() : "");
                                    }
                                }
                            }
                            br.close();
                        } catch (Exception e) {
                            // A read error in one file is logged and the loop moves on to the next
                            // file.
                            VoiceArtisanLogger.logError(e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Generate the Read Order of the Message File Properties Files.
     */
    protected void getProjectReadOrder() {
        int maxdepth = 0;
        // put references into a temporary store
        Map<String, IProject> temp = new HashMap<String, IProject>();
        IProject[] ps = ResourcesPlugin.getWorkspace().getRoot().getProjects();
        for (int i = 0; i < ps.length; i++) {
            // Builds a location-to-project lookup for only those workspace projects that appear in
            // the reference map.
            if (projectMap.containsKey(ps[i].getLocation().toPortableString())) {
                temp.put(ps[i].getLocation().toPortableString(), ps[i]);
            }
        }
        for (String key : projectMap.keySet()) {
            String refpath = projectMap.get(key);
            // Depth is the number of '|' separators: "A|B|C" splits into 3 parts, giving depth 2.
            int depth = refpath.split("\\|").length - 1;
            if (maxdepth < depth) {
                maxdepth = depth;
            }
        }
        // Projects are appended depth by depth from 1 up to the maximum, so an entry whose path
        // has no '|' (depth 0) is never added.
        for (int i = 1; i <= maxdepth; i++) {
            for (String key : projectMap.keySet()) {
                String refpath = projectMap.get(key);
                int depth = refpath.split("\\|").length - 1;
                if (depth == i) {
                    projects.add(temp.get(key));
                }
            }
        }
    }

    /**
     * Remove grammar and message file tags as well as punctuation marks from
     * the beginning of phrases.
     * @param input - the input string to be cleaned
     * @return the string with the tags and punctuation removed
     */
    private String cleanPhrase(String input) {
        String s = input;
        // The non-greedy pattern strips each tag separately, so "<b>Hi</b> there" becomes "Hi
        // there" rather than losing the text between tags.
        s = s.replaceAll("<.*?>", "").trim();
        // Remove Punctuation Marks from the beginning of strings
        String[] remove = { ".", ",", "?", "!" };
        // Marks are removed in the listed order: "?! Hello" loses "?" then "!" to give "Hello",
        // but "!. Hi" only loses "!" and stays ". Hi", because "." was already checked.
        for (int j = 0; j < remove.length; j++) {
            while (s.startsWith(remove[j])) {
                s = s.substring(1).trim();
            }
        }
        return s;
    }

    /*
     * A method that searches through phrases from resource files and keeps
     * only the text enclosed in <RP> and </RP> tags
     */
    private void parseRPTags() {
        List<String> temp = new ArrayList<String>();
        for (String s : resourceStrings) {
            // Everything before the first <RP> is discarded; for "Say <RP>Hi</RP> and
            // <RP>Bye</RP>" the parts after it yield "Hi" and "Bye".
            String[] parts = s.split("<RP>");
            for (int i = 1; i < parts.length; i++) {
                // An opening tag with no matching </RP> after it contributes nothing.
                if (parts[i].contains("</RP>")) {
                    String[] extracted = parts[i].split("</RP>");
                    temp.add(extracted[0].trim());
                }
            }
        }
        // The extracted fragments are not passed through cleanPhrase, unlike system strings.
        resourceStrings = new TreeSet<String>(temp);
    }

    /**
     * Constructor.
     * @param project - the project context
     * @param existing - the existing record and play back files
     */
    public RecordAndPlayBackExtract(IProject project,
            List<RecordPlaybackFile> existing) {
        this.project = project;
        this.existing = existing;
        try {
            // Build map of project references
            FilenameUtil.getAllProjectPaths(this.project, projectMap);
        } catch (CoreException e1) {
            e1.printStackTrace();
        }
        // generate reference order for search
        getProjectReadOrder();
    }
}
