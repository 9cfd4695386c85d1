package com.callelor.voiceartisan.util;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListDialog;

/**
 * This class simplifies the ListDialog for selecting a single string from a list.
 *
 */
public class SelectFromListDialog extends ListDialog {

	/**
	 * Conscructor for SelectFromListDialog
	 * @param parent The parent shell
	 * @param title The title of the dialog
	 * @param list The list to select from
	 */
	public SelectFromListDialog(Shell parent, String title, List<String>list) {
		super(parent);
	
		// With a cancel button the user can dismiss the dialog, and open() then does not return
		// OK.
		setAddCancelButton(true);
				
		setContentProvider(new ArrayContentProvider());
		setLabelProvider(new LabelProvider());
		// The list is copied into an array here, so later changes to the list do not appear in the
		// dialog.
		setInput(list.toArray());		
		setTitle(title);
	}

	/**
	 * This method specifically returns a string only. This is just to
	 * simplify the result retrieval. 
	 * @return The selection as a string
	 */
	public String getStringResult() {
		Object[] result = this.getResult();
		// Returns null when there is no result. If several items were selected, only the first is
		// returned.
		if (result != null && result.length > 0) {
			// The input came from a List<String>, so the elements are strings.
			return (String) result[0];
		}
		return null;
	}
	
	/**
	 * A static method to simplify creating a selection dialog
	 * @param parent The parent shell
	 * @param title The title of the dialog
	 * @param list The list to select from
	 * @return The selection, null if canceled
	 */
	public static String selectFromListDialog(Shell parent, String title, List<String>list) {
		SelectFromListDialog dialog = new SelectFromListDialog(parent, title, list);
		// Returns null on cancel, and also when OK is pressed with nothing selected.
		if (dialog.open() == Dialog.OK) {
			return dialog.getStringResult();
		}
		return null;
	}

}
