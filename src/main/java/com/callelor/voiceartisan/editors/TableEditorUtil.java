package com.callelor.voiceartisan.editors;

import com.callelor.voiceartisan.properties.EmbeddedTraining;
import com.callelor.voiceartisan.properties.Phonetic;
import com.callelor.voiceartisan.properties.Property;
import com.callelor.voiceartisan.properties.RecordPlaybackFile;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Shared parts of the table based editors: the table layout, the content and
 * label providers for their row types and tabbing between cell editors.
 */
public class TableEditorUtil {

    private static final int MIN_COLUMN_WIDTH = 100;

    /**
     * Creates a table with one column per heading in the given composite,
     * which gets a one column grid layout.
     * @param parent - the composite that holds the table
     * @param columnHeadings - the column headings
     * @return the table
     */
    public Table createTableLayout(Composite parent, String[] columnHeadings) {
        parent.setLayout(new GridLayout(1, false));
        Table table = new Table(parent, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION
                | SWT.H_SCROLL | SWT.V_SCROLL);
        table.setLayoutData(new GridData(GridData.FILL_BOTH));
        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        TableLayout tableLayout = new TableLayout();
        for (String heading : columnHeadings) {
            tableLayout.addColumnData(new ColumnWeightData(1, MIN_COLUMN_WIDTH, true));
            TableColumn column = new TableColumn(table, SWT.LEFT);
            column.setText(heading);
        }
        table.setLayout(tableLayout);
        return table;
    }

    /**
     * Lets Tab and Shift-Tab move between the cell editors of the table.
     * @param tableViewer - the table viewer
     */
    public void addTabbingToTableViewer(TableViewer tableViewer) {
        TableViewerEditor.create(tableViewer,
                new ColumnViewerEditorActivationStrategy(tableViewer),
                ColumnViewerEditor.KEYBOARD_ACTIVATION
                        | ColumnViewerEditor.TABBING_HORIZONTAL
                        | ColumnViewerEditor.TABBING_MOVE_TO_ROW_NEIGHBOR
                        | ColumnViewerEditor.TABBING_VERTICAL);
    }

    /**
     * Content provider for tables whose input is a list of rows.
     */
    public class TableContentProvider extends ArrayContentProvider {
    }

    /**
     * Label provider for the rows of the table based editors.
     */
    public class TableLabelProvider extends LabelProvider implements ITableLabelProvider {

        /**
         * @param element - the row
         * @param columnIndex - the column
         * @return no image
         */
        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }

        /**
         * @param element - the row
         * @param columnIndex - the column
         * @return the text of the cell
         */
        public String getColumnText(Object element, int columnIndex) {
            String text = null;
            if (element instanceof Property) {
                Property property = (Property) element;
                switch (columnIndex) {
                    case 0:
                        text = property.getName();
                        break;
                    case 1:
                        text = property.getValue();
                        break;
                    case 2:
                        text = property.getType().name();
                        break;
                    default:
                        break;
                }
            } else if (element instanceof Phonetic) {
                Phonetic phonetic = (Phonetic) element;
                switch (columnIndex) {
                    case 0:
                        text = phonetic.getPhrase();
                        break;
                    case 1:
                        text = phonetic.getSubstitution();
                        break;
                    case 2:
                        text = phonetic.getDisplay();
                        break;
                    default:
                        break;
                }
            } else if (element instanceof EmbeddedTraining) {
                List<String> words = ((EmbeddedTraining) element).getWords();
                if (columnIndex < words.size()) {
                    text = words.get(columnIndex);
                }
            } else if (element instanceof RecordPlaybackFile) {
                RecordPlaybackFile file = (RecordPlaybackFile) element;
                text = columnIndex == 0 ? file.getPhrase() : file.getFilename();
            }
            return text == null ? "" : text; //$NON-NLS-1$
        }
    }
}
