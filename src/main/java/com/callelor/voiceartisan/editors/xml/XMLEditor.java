package com.callelor.voiceartisan.editors.xml;

import org.eclipse.ui.editors.text.TextEditor;

/**
 * Text editor for XML files with syntax colouring; the source page of the
 * voice configuration editor.
 */
public class XMLEditor extends TextEditor {

    /**
     * Creates the editor with the XML colouring configuration.
     */
    public XMLEditor() {
        super();
        setSourceViewerConfiguration(new XMLConfiguration(new ColorManager()));
    }
}
