/*
 * Checks that the voiceartisan plug-in bundle can reach the ACTIVE state in the running host, and
 * that PyDev then lists a Python interpreter whose name begins with "VCE ".
 */
package com.callelor.voiceartisan.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.python.pydev.core.IInterpreterInfo;
import org.python.pydev.plugin.PydevPlugin;

/** The plug-in starts in the host, with its stand-ins. */
public class StartTest {

    @Test
    public void pluginBundleIsActive() throws Exception {
        Bundle bundle = Platform.getBundle("com.callelor.voiceartisan");
        assertNotNull(bundle, "bundle com.callelor.voiceartisan is not installed/resolved");
        // START_TRANSIENT starts the bundle for this run only and leaves its persistent autostart
        // setting unchanged.
        if (bundle.getState() != Bundle.ACTIVE) {
            // Bundle-ActivationPolicy: lazy: activate it as the first use of a class would
            bundle.start(Bundle.START_TRANSIENT);
        }
        assertEquals(Bundle.ACTIVE, bundle.getState(), "state of com.callelor.voiceartisan");
    }

    @Test
    public void vceInterpreterIsConfigured() throws Exception {
        // Runs the bundle check first, so the plug-in is started before the interpreter list is
        // read, whatever order the tests run in.
        pluginBundleIsActive();
        IInterpreterInfo[] infos = PydevPlugin.getPythonInterpreterManager(false).getInterpreterInfos();
        // Names that are null are skipped, and the trailing space means a bare "VCE" does not
        // match; on failure the message lists every interpreter found.
        assertTrue(Arrays.stream(infos).anyMatch(i -> i.getName() != null && i.getName().startsWith("VCE ")),
                "no interpreter named 'VCE ...' among " + Arrays.toString(infos));
    }
}
