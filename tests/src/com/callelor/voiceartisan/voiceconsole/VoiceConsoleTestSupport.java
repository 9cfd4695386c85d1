package com.callelor.voiceartisan.voiceconsole;

import com.callelor.voiceartisan.preferences.SettingsDelegate;
import com.callelor.voiceartisan.stubs.voiceconsole.VoiceConsoleStandIn;
import com.callelor.voiceartisan.tests.Dialogs;
import com.callelor.voiceartisan.ui.views.voiceconsoleview.VoiceConsoleReference;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.Dialog;

/**
 * Shared steps of the VoiceConsole and Operators view tests: a stand-in console, a
 * throw-away operator archive and answers to the dialogs the views open.
 */
public final class VoiceConsoleTestSupport {

    /** Preference keys the views keep their state in. */
    public static final String ARCHIVE_KEY = "com.callelor.voiceartisan.defaultOperatorArchive";
    public static final String REFS_KEY = "com.callelor.voiceartisan.voiceConsoleRefs";
    public static final String DEFAULT_OPER_KEY = "com.callelor.voiceartisan.defaultOperatorName";

    private VoiceConsoleTestSupport() {
    }

    /** @return a started stand-in console with login admin/secret. */
    public static VoiceConsoleStandIn startConsole(VoiceConsoleStandIn.Mode mode) throws Exception {
        VoiceConsoleStandIn console = new VoiceConsoleStandIn(mode, "admin", "secret");
        // The address is read back through getUrl(), so no test writes it down.
        console.start(0);
        return console;
    }

    /** @return a reference named Local to the console on site -1. */
    public static VoiceConsoleReference reference(VoiceConsoleStandIn console, String password) {
        VoiceConsoleReference ref = new VoiceConsoleReference();
        ref.setName("Local");
        ref.setUrl(console.getUrl());
        ref.setAuthName("admin");
        ref.setPassword(password);
        // Only operators added with site -1 are on this reference's site.
        ref.setSiteId(-1L);
        return ref;
    }

    /** Points the operator archive at a new empty folder and forgets saved consoles. */
    public static Path freshArchive() throws Exception {
        Path archive = Files.createTempDirectory("operators");
        SettingsDelegate settings = new SettingsDelegate();
        settings.setProperty(ARCHIVE_KEY, archive.toString());
        // Null for the console list and the default operator, so values saved by an earlier test
        // do not carry over into the views.
        settings.setProperty(REFS_KEY, null);
        settings.setProperty(DEFAULT_OPER_KEY, null);
        return archive;
    }

    /** Resets what {@link #freshArchive()} set. */
    public static void resetSettings() {
        SettingsDelegate settings = new SettingsDelegate();
        settings.setProperty(ARCHIVE_KEY, null);
        settings.setProperty(REFS_KEY, null);
        settings.setProperty(DEFAULT_OPER_KEY, null);
    }

    /**
     * Answers the next JFace dialogs that open, one step per dialog in order (also from
     * inside their modal loops), until the test ends. Call before the action opens them.
     */
    @SafeVarargs
    public static void answerDialogs(Consumer<Dialog>... steps) {
        Dialogs.answer(Dialog.class, steps);
    }

    /** Calls a method (also protected or private, also inherited) by name. */
    public static Object call(Object target, String name, Object... args) {
        // Walks from the runtime class up through its superclasses, so inherited private methods
        // are found as well.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // Matches on name and argument count only, and the first match wins.
                // getDeclaredMethods returns methods in no set order, so with two overloads of the
                // same arity the one called is not fixed.
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(target, args);
                    } catch (ReflectiveOperationException e) {
                        // Also wraps InvocationTargetException, so an exception thrown by the
                        // method itself fails the test with that exception as the cause.
                        throw new AssertionError(e);
                    }
                }
            }
        }
        throw new AssertionError("no method " + name);
    }
}
