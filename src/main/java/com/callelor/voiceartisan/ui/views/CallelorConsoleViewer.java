/*
 * Colours each line of a text console by its content, on top of whatever styling the base viewer
 * gives it. As each line is painted, the viewer checks it against a fixed series of markers and,
 * on the first match, styles the whole line in that rule's colour. The rules run in order: an
 * application-log marker, the shared error pattern, the "##" or "#R#" prompt markers, a "^^"
 * marker with no later colon, then "$$".
 */
package com.callelor.voiceartisan.ui.views;

import com.callelor.voiceartisan.ui.views.deviceview.VoiceDeviceView;

import java.util.ArrayList;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.swt.custom.LineStyleEvent;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.console.TextConsoleViewer;

/**
 * Console viewer that colours lines according to their content.
 */
public class CallelorConsoleViewer extends TextConsoleViewer {

    /**
     * Creates a new console viewer by bridging to the StyledText constructor.
     * 
     * @param parent The parent Composite for the new viewer.
     * @param console The console this viewer will display.
     */
    public CallelorConsoleViewer(Composite parent, TextConsole console) {
        super(parent, console);
    }

    @Override
    public void lineGetStyle(LineStyleEvent event) {
        
        // Both values are read before the base call, so the range always spans the full line text.
        int offset = event.lineOffset;
        int length = event.lineText.length();

        // The base viewer runs first so that a matching rule below can replace its styles; when
        // nothing matches, its styles stay as they were.
        super.lineGetStyle(event);
        
        // The first rule that matches wins, so a line with both the application marker and "##"
        // turns dark blue, not blue.
        StyleRange sr = null;
        
        if (event.lineText.contains("TaskRunner.VoiceArtisan.Application")) { //$NON-NLS-1$
            sr = new StyleRange(offset, length, ColorConstants.darkBlue, null);
        }
        else if (VoiceDeviceView.ERROR_TEXT_PATTERN.matcher(event.lineText).find()) {
            sr = new StyleRange(offset, length, ColorConstants.red, null);
        }
        else if (event.lineText.contains("##")) { //$NON-NLS-1$
            sr = new StyleRange(offset, length, ColorConstants.blue, null);
        }
        else if (event.lineText.contains("#R#")) { //$NON-NLS-1$
            sr = new StyleRange(offset, length, ColorConstants.blue, null);
        }
        else if (event.lineText.contains("^^") &&  //$NON-NLS-1$
                event.lineText.substring(event.lineText.indexOf("^^")).indexOf(":") < 0) { //$NON-NLS-1$ //$NON-NLS-2$
            // The colon test looks only at text from the first "^^" onward: "a ^^ yes" is green,
            // but "a ^^ key: v" falls through to the "$$" check.
            sr = new StyleRange(offset, length, ColorConstants.darkGreen, null);
        }
        else if (event.lineText.contains("$$")) { //$NON-NLS-1$
            sr = new StyleRange(offset, length, ColorConstants.orange, null);
        }

        if (sr != null) {
            ArrayList<StyleRange> ranges = new ArrayList<StyleRange>();
            ranges.add(sr);
            if (ranges.size() > 0) {
                // This replaces any ranges set by the base viewer with one range that covers the
                // whole line.
                event.styles = ranges.toArray(new StyleRange[ranges.size()]);
            }
        }
    }
    

}
