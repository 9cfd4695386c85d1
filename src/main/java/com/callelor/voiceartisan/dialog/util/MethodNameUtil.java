package com.callelor.voiceartisan.dialog.util;

import com.callelor.voiceartisan.VoiceArtisanPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.FindReplaceDocumentAdapter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Finds the Python functions a voice application can name, as
 * "module.function" (packages dotted, e.g. "main.main" for def main() in
 * src/main.py): the module-level "def"s of the .py files under the folder
 * "src" of the project and of the projects it references. A module of the
 * project hides a module of the same name in a referenced project. The
 * functions found per project are cached for auto completion until
 * {@link #removeAuoCompleteCache(IProject)}.
 */
public final class MethodNameUtil {

    /** Folder of the Python sources in a project. */
    public static final String SOURCE_FOLDER = "src"; //$NON-NLS-1$

    private static final String PYTHON_EXTENSION = "py"; //$NON-NLS-1$

    private static final String PACKAGE_MODULE = "__init__"; //$NON-NLS-1$

    private static final Pattern DEF_PATTERN = Pattern.compile(
        "^def[ \\t]+([A-Za-z_][A-Za-z0-9_]*)[ \\t]*\\(", Pattern.MULTILINE); //$NON-NLS-1$

    /** Per project name: module name to the functions it defines. */
    private static final Map<String, Map<String, Map<String, Definition>>> CACHE =
        new ConcurrentHashMap<String, Map<String, Map<String, Definition>>>();

    /**
     * Where a function is defined.
     */
    private static final class Definition {
        private final IFile file;
        private final int offset;
        private final int length;

        private Definition(IFile file, int offset, int length) {
            this.file = file;
            this.offset = offset;
            this.length = length;
        }
    }

    private MethodNameUtil() {
    }

    /**
     * @param methodName a dotted function name, e.g. "main.main"
     * @param project the project whose Python code should define it
     * @param useCache true to use the functions cached for the project, false
     *            to read its Python files again
     * @return true if the project (or a project it references) defines the
     *         function
     */
    public static boolean validMethodName(String methodName, IProject project,
        boolean useCache) {
        return getMethods(project, useCache).containsKey(methodName);
    }

    /**
     * Forgets the functions cached for a project (its Python files changed).
     * 
     * @param project the project
     */
    public static void removeAuoCompleteCache(IProject project) {
        if (project != null) {
            CACHE.remove(project.getName());
        }
    }

    /**
     * @param project the project whose functions are proposed
     * @param useCache true to use the functions cached for the project
     * @param prefix the text typed so far
     * @return the dotted names of the functions that start with the prefix
     *         (ignoring case), sorted
     */
    public static String[] getMethodProposals(IProject project, boolean useCache,
        String prefix) {
        String start = prefix == null ? "" : prefix.toLowerCase(Locale.ROOT); //$NON-NLS-1$
        List<String> proposals = new ArrayList<String>();
        for (String name : getMethods(project, useCache).keySet()) {
            if (name.toLowerCase(Locale.ROOT).startsWith(start)) {
                proposals.add(name);
            }
        }
        String[] result = proposals.toArray(new String[proposals.size()]);
        Arrays.sort(result);
        return result;
    }

    /**
     * Opens the Python file that defines a function and selects its name.
     * Does nothing if no such function is known.
     * 
     * @param methodName a dotted function name
     * @param project the project whose functions are searched
     */
    public static void gotoDefinition(String methodName, IProject project) {
        Definition definition = getMethods(project, true).get(methodName);
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (definition == null || window == null || window.getActivePage() == null) {
            return;
        }
        try {
            IEditorPart editor = IDE.openEditor(window.getActivePage(), definition.file);
            ITextEditor textEditor = editor == null ? null : editor.getAdapter(ITextEditor.class);
            if (textEditor != null) {
                textEditor.selectAndReveal(definition.offset, definition.length);
            }
        } catch (PartInitException e) {
            VoiceArtisanDialogLogger.log(e.getStatus());
        }
    }

    /**
     * @param page a workbench page
     * @param file a file
     * @return the reference of the editor of the page open on the file, or
     *         null
     */
    public static IEditorReference getEditor(IWorkbenchPage page, IFile file) {
        for (IEditorReference reference : page.getEditorReferences()) {
            try {
                IEditorInput input = reference.getEditorInput();
                if (input != null && file.equals(input.getAdapter(IFile.class))) {
                    return reference;
                }
            } catch (PartInitException e) {
                VoiceArtisanDialogLogger.log(e.getStatus());
            }
        }
        return null;
    }

    /**
     * Finds text (literally, case sensitive) in the document of a text
     * editor.
     * 
     * @param editor the editor
     * @param text the text to find
     * @param offset where the search starts
     * @param forwardSearch true to search forward, false backward
     * @return the region of the text, or null if it is not found or the
     *         editor has no text document
     */
    public static IRegion getRegionInEditor(IEditorPart editor, String text, int offset,
        boolean forwardSearch) {
        ITextEditor textEditor = editor == null ? null : editor.getAdapter(ITextEditor.class);
        if (textEditor == null || textEditor.getDocumentProvider() == null) {
            return null;
        }
        IDocument document = textEditor.getDocumentProvider().getDocument(
            textEditor.getEditorInput());
        if (document == null) {
            return null;
        }
        try {
            return new FindReplaceDocumentAdapter(document).find(offset, text,
                forwardSearch, true, false, false);
        } catch (BadLocationException e) {
            return null;
        }
    }

    /**
     * @return the functions visible to the project: its own modules first,
     *         then those of the projects it references (depth first)
     */
    private static Map<String, Definition> getMethods(IProject project, boolean useCache) {
        Map<String, Definition> methods = new LinkedHashMap<String, Definition>();
        Set<String> modules = new LinkedHashSet<String>();
        addMethods(project, useCache, methods, modules, new LinkedHashSet<String>());
        return methods;
    }

    private static void addMethods(IProject project, boolean useCache,
        Map<String, Definition> methods, Set<String> modules, Set<String> visited) {
        if (project == null || !project.isAccessible() || !visited.add(project.getName())) {
            return;
        }
        Map<String, Map<String, Definition>> projectModules = useCache
            ? CACHE.get(project.getName()) : null;
        if (projectModules == null) {
            projectModules = readModules(project);
            CACHE.put(project.getName(), projectModules);
        }
        for (Map.Entry<String, Map<String, Definition>> module : projectModules.entrySet()) {
            if (modules.add(module.getKey())) {
                for (Map.Entry<String, Definition> function : module.getValue().entrySet()) {
                    methods.put(module.getKey() + '.' + function.getKey(), function.getValue());
                }
            }
        }
        try {
            for (IProject referenced : project.getReferencedProjects()) {
                addMethods(referenced, useCache, methods, modules, visited);
            }
        } catch (CoreException e) {
            VoiceArtisanDialogLogger.log(e.getStatus());
        }
    }

    private static Map<String, Map<String, Definition>> readModules(IProject project) {
        Map<String, Map<String, Definition>> modules =
            new HashMap<String, Map<String, Definition>>();
        IContainer source = project.getFolder(SOURCE_FOLDER);
        if (source.exists()) {
            try {
                readModules(source, "", modules); //$NON-NLS-1$
            } catch (CoreException e) {
                VoiceArtisanDialogLogger.log(e.getStatus());
            }
        }
        return modules;
    }

    private static void readModules(IContainer container, String packageName,
        Map<String, Map<String, Definition>> modules) throws CoreException {
        for (IResource member : container.members()) {
            if (member instanceof IContainer) {
                readModules((IContainer) member, packageName + member.getName() + '.', modules);
            } else if (member instanceof IFile
                && PYTHON_EXTENSION.equals(member.getFileExtension())) {
                IFile file = (IFile) member;
                String baseName = file.getName().substring(0, file.getName().length() - 3);
                String module = PACKAGE_MODULE.equals(baseName) && packageName.length() > 0
                    ? packageName.substring(0, packageName.length() - 1)
                    : packageName + baseName;
                Map<String, Definition> functions = new LinkedHashMap<String, Definition>();
                Matcher matcher = DEF_PATTERN.matcher(readText(file));
                while (matcher.find()) {
                    if (!functions.containsKey(matcher.group(1))) {
                        functions.put(matcher.group(1), new Definition(file, matcher.start(1),
                            matcher.group(1).length()));
                    }
                }
                modules.put(module, functions);
            }
        }
    }

    private static String readText(IFile file) {
        try (InputStream in = file.getContents(true)) {
            return new String(in.readAllBytes(), Charset.forName(file.getCharset()));
        } catch (CoreException | IOException | RuntimeException e) {
            VoiceArtisanDialogLogger.log(new Status(IStatus.WARNING, VoiceArtisanPlugin.PLUGIN_ID,
                file.getFullPath().toPortableString(), e));
            return ""; //$NON-NLS-1$
        }
    }
}
