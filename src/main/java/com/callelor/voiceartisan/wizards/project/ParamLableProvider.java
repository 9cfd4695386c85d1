package com.callelor.voiceartisan.wizards.project;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider of the task parameter table: column 0 shows the name,
 * column 1 the default value.
 */
public class ParamLableProvider extends LabelProvider implements ITableLabelProvider {

    @Override
    public Image getColumnImage(Object element, int columnIndex) {
        return null;
    }

    /**
     * @param element a {@link TaskParameter}
     * @param columnIndex 0 for the name, 1 for the default value
     * @return the text of the cell
     */
    @Override
    public String getColumnText(Object element, int columnIndex) {
        if (!(element instanceof TaskParameter)) {
            return ""; //$NON-NLS-1$
        }
        TaskParameter tp = (TaskParameter) element;
        switch (columnIndex) {
        case 0:
            return tp.getName();
        case 1:
            return tp.getDefaultValue();
        default:
            return ""; //$NON-NLS-1$
        }
    }
}
