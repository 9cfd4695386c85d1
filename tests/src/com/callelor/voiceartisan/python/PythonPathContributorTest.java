/*
 * Checks which Python path entries get contributed when PyDev rebuilds a project's path: a project
 * with both the Python and voice natures gets exactly the Lib folder of the default VCE path, a
 * project with only the Python nature gets none.
 */
package com.callelor.voiceartisan.python;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.callelor.voiceartisan.plugin.nature.VoiceApplicationNature;
import com.callelor.voiceartisan.tests.Workspace;
import com.callelor.voiceartisan.util.VCPCHelper;
import com.callelor.voiceartisan.wizards.project.WizardDriver;

import java.io.File;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.python.pydev.plugin.nature.PythonNature;

/**
 * The Python path contributor, asked by PyDev (stand-in) when a project's Python path
 * is rebuilt.
 */
class PythonPathContributorTest {

    /**
     * Handles only; both projects are created inside the test and deleted after it.
     */
    private final IProject voice = ResourcesPlugin.getWorkspace().getRoot().getProject("PathVoiceTest");
    private final IProject plain = ResourcesPlugin.getWorkspace().getRoot().getProject("PathPlainTest");

    @AfterEach
    void deleteProjects() throws Exception {
        // the voice nature's validation build runs as a job: let it end before the project goes
        WizardDriver.waitForBuilds();
        voice.delete(true, true, null);
        plain.delete(true, true, null);
    }

    @Test
    void voiceProjectsGetTheVceLibFolderOtherPythonProjectsNothing() throws Exception {
        pythonProject(voice);
        VoiceApplicationNature.addNature(voice, null);
        pythonProject(plain);
        String vcPath = VCPCHelper.getDefaultVCPath();
        // Without a configured interpreter the expected Lib entry would be meaningless, so the
        // test fails here first.
        assertFalse(vcPath.isEmpty(), "no VCE interpreter is configured");

        // For a default path P the single expected entry is P, the file separator, then "Lib".
        assertEquals(List.of(vcPath + File.separator + "Lib"), rebuiltPath(voice));
        assertEquals(List.of(), rebuiltPath(plain));
    }

    private static void pythonProject(IProject project) throws Exception {
        Workspace.newProject(project.getName());
        IProjectDescription description = project.getDescription();
        // setNatureIds replaces the whole list, so the project ends with the Python nature alone.
        description.setNatureIds(new String[] {PythonNature.PYTHON_NATURE_ID});
        project.setDescription(description, null);
    }

    private static List<String> rebuiltPath(IProject project) {
        PythonNature nature = (PythonNature) PythonNature.getPythonNature(project);
        // Rebuilt first, so the contributed path reflects the natures set above.
        nature.rebuildPath();
        return nature.getContributedPythonPath();
    }
}
