package com.callelor.voiceartisan.preferences;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A read-only field editor: one label spanning all columns of the
 * page. It stores and loads nothing; its text is changed with
 * {@link #setLabelText(String)}.
 */
public class LabelFieldEditor extends FieldEditor {

    /**
     * Creates the label field editor.
     * 
     * @param name the name of the field editor
     * @param labelText the text to show
     * @param parent the parent of the label
     */
    public LabelFieldEditor(String name, String labelText, Composite parent) {
        super(name, labelText, parent);
    }

    /**
     * Sets the text and updates the label if it exists and the text changed
     * (the pages call this from paint listeners).
     * 
     * {@inheritDoc}
     */
    @Override
    public void setLabelText(String text) {
        if (text.equals(getLabelText())) {
            return;
        }
        super.setLabelText(text);
        Label label = getLabelControl();
        if (label != null && !label.isDisposed()) {
            label.setText(text);
            label.getParent().layout(true);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void adjustForNumColumns(int numColumns) {
        ((GridData) getLabelControl().getLayoutData()).horizontalSpan = numColumns;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doFillIntoGrid(Composite parent, int numColumns) {
        Label label = getLabelControl(parent);
        GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
        gridData.horizontalSpan = numColumns;
        label.setLayoutData(gridData);
    }

    /**
     * Nothing to load.
     */
    @Override
    protected void doLoad() {
    }

    /**
     * Nothing to load.
     */
    @Override
    protected void doLoadDefault() {
    }

    /**
     * Nothing to store.
     */
    @Override
    protected void doStore() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getNumberOfControls() {
        return 1;
    }
}
