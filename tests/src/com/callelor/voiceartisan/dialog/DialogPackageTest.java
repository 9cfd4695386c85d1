package com.callelor.voiceartisan.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.emf.ecore.EFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.junit.jupiter.api.Test;

/**
 * The dialog model's package and factory load in either order: after a restart the builder's
 * .vid checks and the restored editor load DialogPackage first.
 */
class DialogPackageTest {

    @Test
    void packageLoadedBeforeTheFactoryGivesAWorkingFactory() throws Exception {
        // The bundle's loader is both the parent and the source of the class bytes.
        ClassLoader bundle = DialogPackage.class.getClassLoader();
        // the dialog model's classes loaded afresh, as in a new session; all else from the bundle
        ClassLoader fresh = new ClassLoader(bundle) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Classes outside the dialog package, and ones this loader already defined, take
                // the usual path; defining a class twice in one loader throws LinkageError.
                if (!name.startsWith("com.callelor.voiceartisan.dialog.") || findLoadedClass(name) != null) {
                    return super.loadClass(name, resolve);
                }
                try (InputStream in = bundle.getResourceAsStream(name.replace('.', '/') + ".class")) {
                    byte[] code = in.readAllBytes();
                    // Defined here, the dialog classes are new copies whose static state starts
                    // empty.
                    return defineClass(name, code, 0, code.length);
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }
        };
        try {
            // DialogPackage is initialized first, the order the builder and a restored editor use.
            Object dialogPackage = Class.forName(DialogPackage.class.getName(), true, fresh)
                .getField("eINSTANCE").get(null);
            EFactory factory = (EFactory) Class.forName(DialogFactory.class.getName(), true, fresh)
                .getField("eINSTANCE").get(null);
            // The factory must belong to the same fresh package instance.
            assertSame(dialogPackage, factory.getEPackage());
            EObject dialog = (EObject) factory.getClass().getMethod("createDialog").invoke(factory);
            assertEquals("Dialog", dialog.eClass().getName());
        } finally {
            // the fresh package registered itself: give the registry back the bundle's
            EPackage.Registry.INSTANCE.put(DialogPackage.eNS_URI, DialogPackage.eINSTANCE);
        }
    }
}
