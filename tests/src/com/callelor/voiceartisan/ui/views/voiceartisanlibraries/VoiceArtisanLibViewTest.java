/*
 * Opens the libraries view, reads its table as "name version" rows and checks that both libraries
 * are listed. It then selects VoiceUtilities and runs the view's add-as-project action, with every
 * dialog answered by answerDialogs, which records the dialogs' texts in order. Next it checks the
 * two projects the action creates, their files and their project reference. Last, a fourth project
 * that references both is shown to pick up a property from them. The view field is shared with the
 * after-each hook, which hides the view and deletes all three projects so that no run leaves them
 * behind for the next.
 */
package com.callelor.voiceartisan.ui.views.voiceartisanlibraries;

import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.field;
import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.hideView;
import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.showView;
import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.extensions.IVLibExtension;
import com.callelor.voiceartisan.properties.NormalizedVoiceConfiguration;
import com.callelor.voiceartisan.properties.Property;
import com.callelor.voiceartisan.tests.Dialogs;
import com.callelor.voiceartisan.tests.Workspace;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.dialogs.ListSelectionDialog;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The VoiceArtisan Libraries view over the libraries contributed to com.callelor.library
 * (the sample library stand-in: VoiceUtilities, which depends on VoiceBase).
 */
class VoiceArtisanLibViewTest {

    private static final String VIEW_ID = "com.callelor.voiceartisan.ui.views.VoiceArtisanLibView";

    /**
     * Kept in a field so the after-each hook can hide the view even when an assertion fails
     * partway; it stays null if showView never returned.
     */
    private IViewPart view;

    @AfterEach
    void closeViewAndDeleteProjects() throws Exception {
        // Skipped when showView failed before the field was set.
        if (view != null) {
            hideView(view);
        }
        // Deletes by name, so projects made by the action and the one made by the test are removed
        // alike; the first true also deletes their content on disk.
        for (String name : new String[] {"LibraryUser", "VoiceUtilities", "VoiceBase"}) {
            ResourcesPlugin.getWorkspace().getRoot().getProject(name).delete(true, true, null);
        }
    }

    @Test
    void listsTheLibrariesAndAddsOneAsProjectWithItsDependency() throws Exception {
        view = showView(VIEW_ID);
        // The view's table viewer is reached through field by its member name, as the view exposes
        // no getter for it.
        TableViewer viewer = (TableViewer) field(view, "tvLibraries");
        List<String> rows = ui(() -> {
            List<String> names = new ArrayList<String>();
            for (TableItem item : viewer.getTable().getItems()) {
                // Each row joins column 0 and column 1 with a space, giving for example "VoiceBase
                // 1.0.0".
                names.add(item.getText(0) + " " + item.getText(1));
            }
            return names;
        });
        // containsAll rather than equals, so other contributed libraries may also be listed; the
        // rows are printed if the check fails.
        assertTrue(rows.containsAll(List.of("VoiceBase 1.0.0", "VoiceUtilities 1.2.0")), rows.toString());

        // The answers must be in place before the action runs, because the action opens the
        // dialogs itself.
        List<String> dialogs = answerDialogs();
        IAction addAsProject = (IAction) field(view, "addAsProjectAction");
        ui(() -> {
            for (TableItem item : viewer.getTable().getItems()) {
                // Rows are matched by the extension held as item data, and the selection is set
                // with that element rather than with the table item.
                if ("VoiceUtilities".equals(((IVLibExtension) item.getData()).getLibraryName())) {
                    viewer.setSelection(new StructuredSelection(item.getData()));
                }
            }
            // Runs in the same ui call right after the selection, so the action sees
            // VoiceUtilities selected.
            addAsProject.run();
            return null;
        });
        // The order matters: the list of required libraries comes first and is accepted with
        // [VoiceBase], then the success message is shown.
        assertEquals(List.of("required: [VoiceBase]", Messages.VoiceArtisanLibView_librarySuccessMsg), dialogs);

        IProject utilities = ResourcesPlugin.getWorkspace().getRoot().getProject("VoiceUtilities");
        IProject base = ResourcesPlugin.getWorkspace().getRoot().getProject("VoiceBase");
        // Both must be open: adding VoiceUtilities also added the library it depends on.
        assertTrue(utilities.isOpen() && base.isOpen());
        assertTrue(utilities.getFile("voice_utilities.py").exists());
        // The resource file name carries the library name, a space and the version.
        assertTrue(utilities.getFile("resources/VoiceUtilities 1.2.0.txt").exists());
        assertTrue(base.getFile("voice_base.py").exists());
        // The dependency becomes the first referenced project of VoiceUtilities.
        assertEquals("VoiceBase", utilities.getDescription().getReferencedProjects()[0].getName());

        // a project that uses the libraries merges their voiceconfig.xml into its configuration
        IProject user = ResourcesPlugin.getWorkspace().getRoot().getProject("LibraryUser");
        user.create(null);
        user.open(null);
        IProjectDescription description = user.getDescription();
        description.setReferencedProjects(new IProject[] {utilities, base});
        user.setDescription(description, null);
        Workspace.write(user, "voiceconfig.xml", "<voiceApplicationConfig/>");
        // The user's own voiceconfig.xml is an empty root element, so VoiceUtilitiesVersion, the
        // only property expected, must come from the referenced projects.
        assertEquals(List.of("VoiceUtilitiesVersion"), new NormalizedVoiceConfiguration(user).getProperties()
            .stream().map(Property::getName).toList());
    }

    /**
     * Until the test ends: accepts the list of required libraries, closes message dialogs.
     * @return what the dialogs showed, in order
     */
    private static List<String> answerDialogs() {
        // CopyOnWriteArrayList allows the dialog handler to append while the list is read, without
        // locking.
        List<String> shown = new CopyOnWriteArrayList<String>();
        // The handler is registered for every Dialog type; a dialog that is neither a list
        // selection nor a message dialog is left untouched and not recorded.
        Dialogs.answerEach(Dialog.class, dialog -> {
            try {
                if (dialog instanceof ListSelectionDialog) {
                    // pressOk accepts the dialog and returns its choice; wrapping it in List.of
                    // gives the "[VoiceBase]" text the test expects.
                    shown.add("required: " + List.of(Dialogs.pressOk((ListSelectionDialog) dialog)));
                } else if (dialog instanceof MessageDialog) {
                    // The text is read through field from the dialog's message member, then the
                    // dialog is closed so the action can go on.
                    shown.add((String) field(dialog, "message"));
                    dialog.close();
                }
            } catch (ReflectiveOperationException e) {
                // A reflection failure is recorded as text, so it shows up in the assertEquals,
                // and the dialog is still closed so the action is not left waiting.
                shown.add(e.toString());
                dialog.close();
            }
        });
        return shown;
    }
}
