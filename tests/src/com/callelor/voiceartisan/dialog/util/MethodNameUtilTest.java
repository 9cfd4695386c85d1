/*
 * Builds an application project and a library project it references, with Python sources covering
 * module functions, nested defs, class methods and a package. It then checks which
 * "module.function" names MethodNameUtil accepts and proposes, with and without its per-project
 * cache. Both projects are created before each test and deleted after it.
 */
package com.callelor.voiceartisan.dialog.util;

import static com.callelor.voiceartisan.tests.Workspace.newProject;
import static com.callelor.voiceartisan.tests.Workspace.write;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Python functions a voice application can name ("module.function"), read from the
 * workspace projects' src folders as the builder and the vocabulary editor use them.
 */
class MethodNameUtilTest {

    private IProject app;
    private IProject library;

    @BeforeEach
    void createProjects() throws CoreException {
        library = newProject("MethodNameLib");
        write(library, "src/main.py", "def other():\n    pass\n");
        write(library, "src/lib.py", "def helper():\n    pass\n");
        // The app's main.py holds a module-level main, a def nested inside it and a method of
        // class Task. Both projects have a main.py, which sets up the shadowing checked below.
        app = newProject("MethodNameApp");
        write(app, "src/main.py", "def main():\n    def inner():\n        pass\n"
            + "class Task:\n    def method(self):\n        pass\n");
        write(app, "src/task/__init__.py", "def pkgfn():\n    pass\n");
        // A space between the function name and its parameters still has to count as a def.
        write(app, "src/task/helpers.py", "def go (x):\n    pass\n");
        IProjectDescription description = app.getDescription();
        description.setReferencedProjects(new IProject[] {library});
        app.setDescription(description, null);
    }

    @AfterEach
    void deleteProjects() throws CoreException {
        app.delete(true, true, null);
        library.delete(true, true, null);
    }

    @Test
    void functionsAreModuleLevelDefsOfTheProjectAndItsReferences() throws CoreException {
        // task.pkgfn comes from the package's __init__.py, task.helpers.go from a submodule, and
        // lib.helper only from the referenced library.
        for (String name : new String[] {"main.main", "task.pkgfn", "task.helpers.go", "lib.helper"}) {
            assertTrue(MethodNameUtil.validMethodName(name, app, false), name);
        }
        // nested and class functions are not module functions; the project's main module
        // hides the referenced project's one
        for (String name : new String[] {"main.inner", "main.method", "main.Task.method", "main.other"}) {
            assertFalse(MethodNameUtil.validMethodName(name, app, false), name);
        }
        // The prefix TASK. matches the lowercase task names, and the two proposals come back in
        // alphabetical order.
        assertArrayEquals(new String[] {"task.helpers.go", "task.pkgfn"},
            MethodNameUtil.getMethodProposals(app, true, "TASK."));
    }

    @Test
    void cachedFunctionsLastUntilTheCacheIsRemoved() throws CoreException {
        // The first cached lookup builds the cache. Writing ready() afterwards leaves the cached
        // answer false, while the uncached read sees the new def. After main.py is rewritten
        // without ready() and the cache is removed, the cached lookup reflects the current file.
        assertFalse(MethodNameUtil.validMethodName("main.ready", app, true));
        write(app, "src/main.py", "def main():\n    pass\ndef ready():\n    pass\n");
        assertFalse(MethodNameUtil.validMethodName("main.ready", app, true));
        assertTrue(MethodNameUtil.validMethodName("main.ready", app, false));
        write(app, "src/main.py", "def main():\n    pass\n");
        MethodNameUtil.removeAuoCompleteCache(app);
        assertFalse(MethodNameUtil.validMethodName("main.ready", app, true));
    }
}
