package com.callelor.voiceartisan.dialog.diagram.part;

import com.callelor.voiceartisan.dialog.util.VoiceArtisanDialogLogger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.Diagnostician;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.gmf.runtime.notation.Diagram;

/**
 * Validation of dialog diagrams: checks the dialog a diagram shows against the
 * rules of the dialog model and puts a problem marker on the diagram's file
 * for each violation.
 */
public final class ValidateAction {

    /** Type of the markers of dialog diagram problems. */
    public static final String MARKER_TYPE =
        "com.callelor.voiceartisan.dialog.diagram.diagnostic"; //$NON-NLS-1$

    private ValidateAction() {
    }

    /**
     * Validates, without a user interface, the dialog a diagram shows, and
     * replaces the diagram problem markers of the diagram's workspace file by
     * markers of the problems found. Does nothing for a diagram that is not
     * in a workspace file.
     * 
     * @param diagram the diagram to validate
     */
    public static void runNonUIValidation(Diagram diagram) {
        IFile target = getFile(diagram);
        if (target == null || !target.exists()) {
            return;
        }
        try {
            target.deleteMarkers(MARKER_TYPE, false, IResource.DEPTH_ZERO);
            EObject element = diagram.getElement();
            if (element == null) {
                return;
            }
            Diagnostic diagnostic = new Diagnostician() {
                @Override
                public String getObjectLabel(EObject eObject) {
                    return getLabel(eObject);
                }
            }.validate(element);
            for (Diagnostic child : diagnostic.getChildren()) {
                createMarker(target, child);
            }
        } catch (CoreException e) {
            VoiceArtisanDialogLogger.log(e.getStatus());
        }
    }

    private static void createMarker(IFile target, Diagnostic diagnostic)
        throws CoreException {
        IMarker marker = target.createMarker(MARKER_TYPE);
        marker.setAttribute(IMarker.MESSAGE, diagnostic.getMessage());
        int severity = IMarker.SEVERITY_INFO;
        if (diagnostic.getSeverity() == Diagnostic.ERROR) {
            severity = IMarker.SEVERITY_ERROR;
        } else if (diagnostic.getSeverity() == Diagnostic.WARNING) {
            severity = IMarker.SEVERITY_WARNING;
        }
        marker.setAttribute(IMarker.SEVERITY, severity);
        if (!diagnostic.getData().isEmpty() && diagnostic.getData().get(0) instanceof EObject) {
            marker.setAttribute(IMarker.LOCATION,
                getLabel((EObject) diagnostic.getData().get(0)));
        }
    }

    /**
     * @return the class name of the object and its name, if it has one
     */
    private static String getLabel(EObject eObject) {
        EStructuralFeature nameFeature = eObject.eClass().getEStructuralFeature("name"); //$NON-NLS-1$
        Object name = nameFeature == null ? null : eObject.eGet(nameFeature);
        String label = eObject.eClass().getName();
        if (name != null) {
            label += " " + name; //$NON-NLS-1$
        } else if (eObject.eResource() != null) {
            label += " " + EcoreUtil.getURI(eObject).fragment(); //$NON-NLS-1$
        }
        return label;
    }

    /**
     * @return the workspace file the diagram was loaded from, or null
     */
    private static IFile getFile(Diagram diagram) {
        if (diagram.eResource() == null || diagram.eResource().getURI() == null) {
            return null;
        }
        URI uri = diagram.eResource().getURI();
        if (uri.isPlatformResource()) {
            return ResourcesPlugin.getWorkspace().getRoot().getFile(
                new Path(uri.toPlatformString(true)));
        }
        if (uri.isFile()) {
            return ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(
                new Path(uri.toFileString()));
        }
        return null;
    }
}
