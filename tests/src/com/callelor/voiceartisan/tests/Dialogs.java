package com.callelor.voiceartisan.tests;

import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListSelectionDialog;

/**
 * Answers the dialogs that a test makes the plug-in open, as a user would: polls the shells
 * every 100 ms on the UI thread (timers also run inside a dialog's modal loop) and hands each
 * JFace dialog of the asked type, once it shows, to the test's step. Everything a test started
 * here ends with that test: {@link InHostTestRunner} calls {@link #testEnded()} after each test,
 * so that no test answers or closes the dialogs of the tests after it.
 */
public final class Dialogs {

    /** The running pollers of the current test. */
    private static final Set<AtomicBoolean> POLLERS = ConcurrentHashMap.newKeySet();

    /** The windows the current test opened without blocking, closed when it ends. */
    private static final Set<Window> OPENED = ConcurrentHashMap.newKeySet();

    private Dialogs() {
    }

    /** Hands the next dialogs of the type that show to the steps, one step per dialog in order. */
    @SafeVarargs
    public static <T extends Dialog> void answer(Class<T> type, Consumer<? super T>... steps) {
        // The deque is not thread-safe. It is used only by the poller, which always runs on the UI
        // thread.
        Deque<Consumer<? super T>> queue = new ArrayDeque<Consumer<? super T>>();
        for (Consumer<? super T> step : steps) {
            queue.add(step);
        }
        poll(type, dialog -> {
            Consumer<? super T> step = queue.poll();
            if (step != null) {
                step.accept(dialog);
            }
            // Returns false after the last step is used, which stops the polling, so later dialogs
            // of the type are left alone. With no steps at all, the first dialog gets nothing and
            // polling stops.
            return !queue.isEmpty();
        });
    }

    /** Hands each dialog of the type that shows, until the test ends, to the step. */
    public static <T extends Dialog> void answerEach(Class<T> type, Consumer<? super T> step) {
        poll(type, dialog -> {
            step.accept(dialog);
            // Always true, so this poller runs until testEnded stops it.
            return true;
        });
    }

    /**
     * Presses OK in the list dialog as a user would, leaving its check boxes as they are.
     *
     * @param dialog the open list dialog
     * @return the elements that were checked when OK was pressed
     * @throws ReflectiveOperationException if the dialog's viewer or OK cannot be reached
     */
    public static Object[] pressOk(ListSelectionDialog dialog) throws ReflectiveOperationException {
        // getViewer and okPressed are protected, so they are reached by reflection.
        Method viewer = ListSelectionDialog.class.getDeclaredMethod("getViewer");
        viewer.setAccessible(true);
        // The checked elements are read before okPressed, which closes the dialog and disposes its
        // viewer.
        Object[] checked = ((CheckboxTableViewer) viewer.invoke(dialog)).getCheckedElements();
        Method ok = ListSelectionDialog.class.getDeclaredMethod("okPressed");
        ok.setAccessible(true);
        ok.invoke(dialog);
        return checked;
    }

    /** Closes the window (opened by the test without blocking) when the test ends, if it is still open. */
    public static void closeWhenTestEnds(Window window) {
        OPENED.add(window);
    }

    /** Stops the pollers of the test that ended and closes the windows it left open. */
    public static void testEnded() {
        for (AtomicBoolean running : POLLERS) {
            running.set(false);
        }
        // A poller already scheduled sees false on its next tick and does not schedule itself
        // again.
        POLLERS.clear();
        Runnable close = () -> {
            for (Window window : OPENED) {
                Shell shell = window.getShell();
                if (shell != null && !shell.isDisposed()) {
                    window.close();
                }
            }
            OPENED.clear();
        };
        Display display = PlatformUI.getWorkbench().getDisplay();
        // Run directly on the UI thread. From any other thread, wait until the windows are closed
        // so the next test starts without them.
        if (Display.getCurrent() == display) {
            close.run();
        } else {
            display.syncExec(close);
        }
    }

    /**
     * Polls until the step returns false or the test ends. Dialogs already open are not
     * answered: they are none of the dialogs that the test's next action opens.
     */
    private static <T extends Dialog> void poll(Class<T> type, Predicate<T> step) {
        Display display = PlatformUI.getWorkbench().getDisplay();
        AtomicBoolean running = new AtomicBoolean(true);
        POLLERS.add(running);
        // Each shell is handed out at most once, though it stays open over many ticks.
        Set<Shell> answered = ConcurrentHashMap.newKeySet();
        Runnable poller = new Runnable() {
            public void run() {
                try {
                    for (Shell shell : display.getShells()) {
                        // running is checked for each shell, so once a step returns false, no
                        // further shell in the same tick is handed out.
                        if (running.get() && !shell.isDisposed() && shell.isVisible()
                                && type.isInstance(shell.getData()) && answered.add(shell)) {
                            running.set(step.test(type.cast(shell.getData())));
                        }
                    }
                } finally {
                    // This is in finally, so a step that throws still leaves the poller scheduled
                    // for the next tick.
                    if (running.get()) {
                        display.timerExec(100, this);
                    } else {
                        POLLERS.remove(running);
                    }
                }
            }
        };
        Runnable start = () -> {
            // Shells already open when polling starts are marked as answered and never handed to a
            // step.
            answered.addAll(List.of(display.getShells()));
            display.timerExec(100, poller);
        };
        if (Display.getCurrent() == display) {
            start.run();
        } else {
            // Queued before any later syncExec from this thread, so the snapshot is taken before
            // the test's next UI action can open a dialog.
            display.asyncExec(start);
        }
    }
}
