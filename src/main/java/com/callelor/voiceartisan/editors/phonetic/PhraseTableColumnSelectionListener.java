/*
 * Sorts the phrase table when a column header is clicked. The column and direction are stored in
 * the viewer's PhraseTableComparator and mirrored on the table's sort indicator. Clicks do nothing
 * unless the viewer's comparator is a PhraseTableComparator.
 */
package com.callelor.voiceartisan.editors.phonetic;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * SelectionListener for PhraseTable columns.
 */
public class PhraseTableColumnSelectionListener
    extends SelectionAdapter {

    private TableViewer phraseTableViewer;

    /**
     * Text of the last clicked column. It is static, so all instances of this listener share it.
     */
    private static String currentColumn = "";

    /**
     * Constructor.
     * @param phraseTableViewer - the table viewer object for this listener
     */
    public PhraseTableColumnSelectionListener(TableViewer phraseTableViewer) {
        this.phraseTableViewer = phraseTableViewer;
    }


    /*
     * (non-Javadoc)
     * @see org.eclipse.swt.events.SelectionAdapter
     *      #widgetSelected(org.eclipse.swt.events.SelectionEvent)
     */
    /**
     * {@inheritDoc}.
     * @param e the event that occurred
     */
    public void widgetSelected(SelectionEvent e) {
        if (phraseTableViewer.getComparator() instanceof PhraseTableComparator
            && e.widget instanceof TableColumn) {
            TableColumn column = (TableColumn) e.widget;
            Table table = column.getParent();
            table.setSortColumn(column);
            PhraseTableComparator phraseTableComparator =
                (PhraseTableComparator) phraseTableViewer.getComparator();
            // A second click on the same column flips UP to DOWN. Any other click sorts UP,
            // including a click on the same column while it is DOWN, so clicking one header three
            // times gives UP, DOWN, UP. When the table direction is neither UP nor DOWN, a repeat
            // click changes nothing.
            if (currentColumn.equals(column.getText()) && table.getSortDirection() != SWT.DOWN) {
                if (table.getSortDirection() == SWT.UP) {
                    phraseTableComparator.setDirection(SWT.DOWN);
                    phraseTableComparator.setColumn(column);
                    table.setSortDirection(SWT.DOWN);
                }
            } else {
                phraseTableComparator.setDirection(SWT.UP);
                phraseTableComparator.setColumn(column);
                table.setSortDirection(SWT.UP);
            }
            currentColumn = column.getText();
            // Refreshing makes the viewer sort again with the updated comparator.
            phraseTableViewer.refresh();
        }
    }

}
