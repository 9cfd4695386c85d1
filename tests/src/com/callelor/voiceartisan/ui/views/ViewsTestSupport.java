package com.callelor.voiceartisan.ui.views;

import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.tests.Dialogs;
import com.callelor.voiceartisan.ui.views.deviceview.Filter;
import com.callelor.voiceartisan.ui.views.deviceview.FilterList;

import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Runs test steps on the workbench's UI thread, whichever thread the test runs on,
 * and waits for asynchronous UI updates of the views under test.
 */
public final class ViewsTestSupport {

    private ViewsTestSupport() {
    }

    /**
     * @return the value computed on the UI thread; an Error (a failed assertion) of the step
     *         is thrown as it is, an exception wrapped in an AssertionError.
     */
    public static <T> T ui(Callable<T> step) {
        Display display = PlatformUI.getWorkbench().getDisplay();
        // The step runs inside a Runnable, so its outcome is carried out through these references.
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> error = new AtomicReference<Exception>();
        AtomicReference<Error> failure = new AtomicReference<Error>();
        Runnable run = () -> {
            try {
                result.set(step.call());
            } catch (Exception e) {
                error.set(e);
            } catch (Error e) {
                failure.set(e);
            }
        };
        // Already on the UI thread: the step runs inline, through the same capture path.
        if (Display.getCurrent() != null) {
            run.run();
        } else {
            display.syncExec(run);
        }
        if (failure.get() != null) {
            throw failure.get();
        }
        if (error.get() != null) {
            // Wraps checked exceptions, so steps can throw them and callers need not declare them.
            throw new AssertionError(error.get());
        }
        return result.get();
    }

    /** Waits (up to 10 s) until the condition, checked on the UI thread, holds. */
    public static boolean waitUntil(Callable<Boolean> condition) throws InterruptedException {
        // A wall-clock deadline 10 s from now. A slow condition check counts against it too.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // When called on the UI thread, pending asyncExec updates run only if dispatched here.
            // Sleeping alone would never let the awaited change happen.
            if (Display.getCurrent() != null) {
                while (Display.getCurrent().readAndDispatch()) {
                    // process pending UI events
                }
            }
            // A null result counts as not yet true.
            if (Boolean.TRUE.equals(ui(condition))) {
                return true;
            }
            Thread.sleep(50);
        }
        // The timeout is not thrown; callers must assert the returned value.
        return false;
    }

    /** @return the active workbench page. */
    public static IWorkbenchPage page() {
        return ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage());
    }

    /** Opens the view with the given id through the workbench. */
    public static IViewPart showView(String id) {
        return ui(() -> page().showView(id));
    }

    /** Closes a view opened by a test. */
    public static void hideView(IViewPart view) {
        ui(() -> {
            page().hideView(view);
            return null;
        });
    }

    /** Closes the view with the given id if it is open. */
    public static void hideView(String id) {
        ui(() -> {
            if (page().findView(id) != null) {
                page().hideView(page().findView(id));
            }
            return null;
        });
    }

    /**
     * Connects to the port on the loopback address, retrying every 100 ms for about 5 s
     * while it refuses (the view under test may not listen yet).
     */
    public static Socket connectLoopback(int port) throws Exception {
        Socket socket = null;
        // Only a refusal is retried; other I/O errors propagate at once. It throws on the 52nd
        // refusal (i = 51), after 51 sleeps of 100 ms, about 5.1 s.
        for (int i = 0; socket == null; i++) {
            try {
                socket = new Socket(InetAddress.getLoopbackAddress(), port);
            } catch (ConnectException e) {
                if (i > 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
        return socket;
    }

    /** @return the value of a private field of the object (declared in its class or a superclass). */
    public static Object field(Object target, String name) throws ReflectiveOperationException {
        // Walks up to Object. The first declaration met, the most derived one, wins over a
        // shadowed field of the same name.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** @return the text the filtered console of a DebugFilterView shows. */
    public static String consoleText(DebugFilterView view) throws Exception {
        // viewData must be a TextViewer. Its document is read on the UI thread.
        Object viewer = field(view, "viewData");
        return ui(() -> ((org.eclipse.jface.text.TextViewer) viewer).getDocument().get());
    }

    /**
     * Stores the Voice Device view's default filters, each enabled as the predicate says, for the
     * view to read when it next opens, and clears the filter dialog's saved state.
     */
    public static void storeDeviceViewFilters(Predicate<Filter> enabled) {
        List<Filter> filters = new ArrayList<Filter>();
        // The list is filled with the defaults by setDefaultFilters.
        ManageFiltersDialog.setDefaultFilters(filters);
        for (Filter f : filters) {
            f.setEnabled(enabled.test(f));
        }
        FilterList list = new FilterList();
        list.setFilters(filters);
        IPreferenceStore store = VoiceArtisanPlugin.getDefault().getPreferenceStore();
        // Written where the view reads its filters when it opens, so the view must be closed now
        // and opened afterwards.
        store.setValue("callelorVoiceDeviceViewFiltersEnabled", list.toXMLString());
        store.setValue("manage_filters_dialog_key", "");
    }

    /**
     * Closes, until the test ends, every error dialog that the plug-in opens (with
     * VoiceArtisanPlugin.reportError), also from inside a modal loop.
     * @return the messages of the closed dialogs' statuses, filled as they close.
     */
    public static List<String> closeErrorDialogs() {
        // Filled by the handler on the UI thread while the test reads it from its own thread.
        List<String> messages = new CopyOnWriteArrayList<String>();
        Dialogs.answerEach(ErrorDialog.class, dialog -> {
            try {
                messages.add(((IStatus) field(dialog, "status")).getMessage()); //$NON-NLS-1$
            } catch (ReflectiveOperationException e) {
                // When the dialog has no status field, its shell title is recorded instead.
                messages.add(dialog.getShell().getText());
            }
            // Closed after the message is read, so a modal loop that opened it returns.
            dialog.close();
        });
        return messages;
    }
}
