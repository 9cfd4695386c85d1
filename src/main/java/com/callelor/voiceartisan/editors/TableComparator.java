package com.callelor.voiceartisan.editors;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Base sorter for table viewers that sorts by the column whose header was clicked.
 */
public abstract class TableComparator extends ViewerComparator {
    protected int direction = ASCENDING;
    protected int propertyIndex;

    protected static final int DESCENDING = 1;
    protected static final int ASCENDING = 0;

    protected TableViewer tableViewer;

    private boolean sortable;

    /**
     * @param tableViewer - is TableViewer object
     */
    public TableComparator(TableViewer tableViewer) {
        super();
        if (tableViewer != null) {
            this.tableViewer = tableViewer;
            setSortable(false);
        } else {
            throw new RuntimeException("Possible creating of the sorter before creating table view");
        }
    }

    /**
     * Set sorter for table
     */
    public void associateSorting() {
        tableViewer.setComparator(this);
        Table table = tableViewer.getTable();
        int columnCount = 0;
        TableColumn[] columns = table.getColumns();
        for (TableColumn column : columns) {
            column.addSelectionListener(new ColumnSelectionHandler(column, 
                                                                   columnCount++));
        }
        setSortable(false);   
    }
    /**
     * @param viewer - is TableViewer object
     * @param e1 - is objects for compare
     * @param e2 - is objects for compare
     * @return - result of comparing objects: negative / 0 / positive
     */
    abstract int compareData(Viewer viewer, Object e1, Object e2);
    /**
     * ColumnSelectionHandler class.
     */
    class ColumnSelectionHandler extends SelectionAdapter {
        private TableColumn column;
        private int columnIndex;
        
        /**
         * Constructor.
         * @param tableColumn TableColumn.
         * @param columnIndex int
         */
        public ColumnSelectionHandler(TableColumn tableColumn, int columnIndex) {
            this.column = tableColumn;
            this.columnIndex = columnIndex;
        }
        
        /**
         * Column selection handler: sort column.
         * @param e SelectionEvent
         */
        public void widgetSelected(SelectionEvent e) {
            setSortable(true);
            tableViewer.setComparator(TableComparator.this);

            setColumn(columnIndex);

            Table table = column.getParent();
            int dir = table.getSortDirection();
            if (table.getSortColumn() == column) {
                dir = dir == SWT.UP ? SWT.DOWN : SWT.UP;
            } else {
                dir = SWT.UP;
            }
            
            table.setSortColumn(column);
            table.setSortDirection(dir);
            
            tableViewer.refresh();
        }
    }
    
    /**
     * @param viewer - is viewer
     * @param e1 - is objects for comparing
     * @param e2 - is objects for comparing
     * @return - result of comparing objects: negative / 0 / positive
     */
    public int compare(Viewer viewer, Object e1, Object e2) {
        if (isSortable()) {
            if (e1 == null && e2 == null) {
                return 0;
            }

            int result;
            if (e1 == null) {
                result = compareData(viewer, e2, e1);
            } else {
                result = compareData(viewer, e1, e2);
            }
            
            if (direction == ASCENDING) {
                result = -result;
            }
            
            return result;
        }

        return 0;
    }

    /**
     * @param column - is column
     */
    public void setColumn(int column) {
        if (column == propertyIndex) {
            direction = 1 - direction;
        } else {
            propertyIndex = column;
            direction = DESCENDING;
        }
    }

    /**
     * Restore unsorted view.
     */
    public void removeSorting() {
        tableViewer.setComparator(null);
        Table table = tableViewer.getTable();
        table.setSortDirection(ASCENDING);
        tableViewer.refresh();
        direction = ASCENDING;
    }

    /**
     * @return - boolean true if it is sortable
     */
    public boolean isSortable() {
        return sortable;
    }

    /**
     * @param sortable - set value boolean true if it is sortable
     */
    public void setSortable(boolean sortable) {
        this.sortable = sortable;
        if (!this.sortable) {
            removeSorting();
        }
    }
}
