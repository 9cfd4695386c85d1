/*
 * Drives the Manage Filters dialog against a live Voice Device view and checks the view's console
 * text. The test closes any open view, clears the two stored filter preferences, and opens a fresh
 * view. It feeds two log lines, and only one of them matches the pattern later typed. Then it
 * creates a filter through the dialog's private createNewFilter, enables it, and types a valid and
 * then an invalid pattern. After OK, the view rereads its filters and refilters the lines. The
 * finally block closes the view and restores both preferences.
 */
package com.callelor.voiceartisan.ui.views;

import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.consoleText;
import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.field;
import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.hideView;
import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.page;
import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.showView;
import static com.callelor.voiceartisan.ui.views.ViewsTestSupport.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.tests.Dialogs;
import com.callelor.voiceartisan.ui.views.deviceview.Filter;
import com.callelor.voiceartisan.ui.views.deviceview.VoiceDeviceView;

import java.lang.reflect.Method;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/**
 * Manage Filters: a filter made and edited in the dialog changes what the device view
 * shows (through the stored filter list); an invalid pattern is refused.
 */
class ManageFiltersDialogTest {

    @Test
    void aFilterMadeInManageFiltersSelectsTheLinesTheViewShows() throws Exception {
        // a view left open stores its filters when it closes: close it before clearing them
        if (ui(() -> page().findView(VoiceDeviceView.ID)) != null) {
            hideView(ui(() -> page().findView(VoiceDeviceView.ID)));
        }
        // Both stored values are cleared so that the view opens with no enabled filter, as the
        // check on the unfiltered output expects.
        VoiceArtisanPlugin.getDefault().getPreferenceStore().setValue("manage_filters_dialog_key", "");
        VoiceArtisanPlugin.getDefault().getPreferenceStore().setValue("callelorVoiceDeviceViewFiltersEnabled", "");
        DebugFilterView view = (DebugFilterView) showView(VoiceDeviceView.ID);
        try {
            ui(() -> {
                // Only this line matches "aisle [0-9]+", so the final checks can tell filtered
                // output from unfiltered output.
                view.appendToBuffer("10:15:06 [tickCount: 1] [tid: 5] picked at aisle 12");
                view.appendToBuffer("10:15:07 [tickCount: 2] [tid: 5] battery 80%");
                return null;
            });
            assertTrue(consoleText(view).contains("battery"), "no filter enabled: all lines shown");

            ManageFiltersDialog dialog = ui(() -> new ManageFiltersDialog(view.getSite().getShell()));
            Filter made = ui(() -> {
                // A blocking open would run a modal loop inside this UI-thread step and hold up
                // the test.
                dialog.setBlockOnOpen(false);
                dialog.open();
                Dialogs.closeWhenTestEnds(dialog);
                // createNewFilter is private, so it is reached through reflection, giving the new
                // filter the name "Aisles".
                Method create = ManageFiltersDialog.class.getDeclaredMethod("createNewFilter", String.class);
                create.setAccessible(true);
                create.invoke(dialog, "Aisles");
                Table table = (Table) field(dialog, "tableFilterList");
                // The new filter is expected as the last row; selecting it and checking its box
                // makes it the edited and enabled filter.
                table.select(table.getItemCount() - 1);
                table.getItem(table.getItemCount() - 1).setChecked(true);
                Text pattern = (Text) field(dialog, "textPattern");
                type(pattern, "aisle [0-9]+");
                type(pattern, "aisle [0-9"); // invalid: refused, the filter keeps its pattern
                return dialog.getFilters().get(dialog.getFilters().size() - 1);
            });
            // The unclosed bracket in the second pattern was refused, so the first pattern
            // remains.
            assertEquals("aisle [0-9]+", made.getPattern());

            ui(() -> {
                dialog.okPressed();
                // The view rereads the filters the dialog stored on OK, then refilters the lines
                // it already holds.
                view.setFilters();
                view.filterMessages();
                return null;
            });
            String shown = consoleText(view);
            assertTrue(shown.contains("picked at aisle 12"), shown);
            assertFalse(shown.contains("battery"), shown);
        } finally {
            hideView(view);
            VoiceArtisanPlugin.getDefault().getPreferenceStore().setToDefault("manage_filters_dialog_key");
            VoiceArtisanPlugin.getDefault().getPreferenceStore().setToDefault("callelorVoiceDeviceViewFiltersEnabled");
        }
    }

    /** Types the text into the field as the user does (one key release at the end). */
    private static void type(Text field, String text) {
        // setText alone sends no key event, so one KeyUp is fired after the full text is set.
        field.setText(text);
        field.notifyListeners(SWT.KeyUp, new Event());
    }
}
