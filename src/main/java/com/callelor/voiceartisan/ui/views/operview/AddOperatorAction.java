/*
 * Lets the user create a new operator: run asks for a name in a validated input dialog, then hands
 * that name to the owning view's addOperator on the UI thread and reports any IOException through
 * the plugin's error report. promptForOperatorName is static and opens its dialog inside a
 * synchronous UI-thread call, returning the entered text or null on cancel. The validator checks
 * length, characters and what the archive allows before a name is accepted.
 */
package com.callelor.voiceartisan.ui.views.operview;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanLogger;
import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.util.StringUtil;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * The action that performs 'new operator' operation.
 * 
 *
 */
public class AddOperatorAction extends Action {

    /** String identifier for this action. */
    public static final String ID = "com.callelor.voiceartisan.ui.views.OperatorsView.addOperator";  //$NON-NLS-1$

    /**
     * Used as the action label, the input dialog title and the title of error reports, so all
     * three show the same text.
     */
    static final String OPERATION_NAME = Messages.AddOperatorAction_actionLabel;
    
    /**
     * The owning view, set once in the constructor and the target of the actual add.
     */
    private OperatorsView view = null;
    
    /** 
     * Constructor.
     * @param theView the view owning this action
     */
    public AddOperatorAction(OperatorsView theView) {
        super(OPERATION_NAME, VoiceArtisanPlugin.getImageDescriptor("icons/full/view16/add.gif")); //$NON-NLS-1$
        
        this.view = theView;
        
        setToolTipText(Messages.AddOperatorAction_tooltip);
        setId(AddOperatorAction.ID);
    }
    
    /**
     * {@inheritDoc}
     * @see org.eclipse.jface.action.Action#run()
     */
    @Override
    public void run() {
        // A null result means the user cancelled, so no operator is added.
        String result = promptForOperatorName(Messages.AddOperatorAction_operatorNamePrompt);
        if (result == null) {
            return;
        }

        try {
            // The progress runnable only queues the add on the UI thread with asyncExec and
            // returns, so addOperator runs later and its IOException is handled inside the queued
            // runnable rather than by the catch blocks below.
            PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor) {
                    // Refresh user-interface on main thread
                    Display.getDefault().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                view.addOperator(result);
                            } catch (IOException e) {
                                VoiceArtisanPlugin.getDefault().reportError(OPERATION_NAME, e.getMessage(), e);
                            }
                        }
                    });
                }
            });
        } catch (InvocationTargetException e) {
            // InvocationTargetException wraps whatever the progress runnable itself throws; it is
            // only logged, not shown to the user.
            VoiceArtisanLogger.logError("Unhandled exception", e); //$NON-NLS-1$
        } catch (InterruptedException e) {
            VoiceArtisanLogger.logWarning("Operation interrupted"); //$NON-NLS-1$
        }
        
    }

    /**
     * Prompt user for name of new operator.
     * @param prompt the prompt to display to the user
     * @return the user-entered name, or {@code null} if user cancels
     */
    public static String promptForOperatorName(String prompt) {

        final Display display = Display.getDefault();
        final String finalPrompt = prompt;

        // A one-element array lets the inner runnable pass the name back out, and because syncExec
        // waits for the runnable to finish, result[0] is set or still null by the time it is read.
        final String [] result = new String[1];
        display.syncExec(new Runnable () {
            @Override
            public void run() {
                IInputValidator validator = new IInputValidator() {
                    private static final String OPER_NAME_ALLOWABLE_CHARS = "_-"; //$NON-NLS-1$
    
                    /**
                     * {@inheritDoc}
                     * @see org.eclipse.jface.dialogs.IInputValidator#isValid(java.lang.String)
                     */
                    public String isValid(String operName) {
                        // JFace treats a null return as valid and any non-null return as invalid,
                        // so a blank name is refused with an empty message rather than error text.
                        String result = null;
                        if (StringUtil.isNullOrBlank(operName)) {
                            result = ""; //$NON-NLS-1$
                        } else {
                            // Checks run in the order blank, length, characters, archive; the
                            // first failure picks the message, so a 65-character name reports the
                            // length error even if it also has bad characters.
                            if (operName.length() > 64) {
                                result = Messages.AddOperatorAction_operatorNameLengthError; 
                            } else {
                                if (containsDisallowedCharacters(operName)) {
                                    result = Messages.AddOperatorAction_invalidOperatorNameError; 
                                } else {
                                    if (OperatorArchive.canCreate(operName)) {
                                        result = null;
                                    } else {
                                        // Reached only when the archive refuses the name, so this
                                        // separates a duplicate operator from any other refusal.
                                        if (OperatorArchive.operatorExists(operName)) {
                                            result = Messages.AddOperatorAction_operatorAlreadyExistsError; 
                                        } else {
                                            result = Messages.AddOperatorAction_invalidOperatorNameError; 
                                        }
                                    }
                                }
                            }
                        }
    
                        return result;
                    }
    
                    /**
                     * Determine if string contains characters that are disallowed
                     * for operator names.
                     * @param operName string to test
                     * @return {@code true} if string contains any disallowed 
                     * characters, {@code false} if not
                     */
                    private boolean containsDisallowedCharacters(String operName) {
                        StringCharacterIterator iter = new StringCharacterIterator(operName);
                        for (char ch = iter.first(); ch != CharacterIterator.DONE; ch = iter.next()) {
                            // Letters and digits pass under Java's Unicode rules, plus underscore
                            // and hyphen; for example "op_1-a" passes, while "op 1" fails at the
                            // space.
                            if (!Character.isLetterOrDigit(ch) 
                                                && OPER_NAME_ALLOWABLE_CHARS.indexOf(ch) == -1) {
                                return true;
                            }
                        }
    
                        return false;
                    }
                };
                
                // Parented on the active shell, with an empty initial value.
                InputDialog dialog = new InputDialog(
                                            display.getActiveShell(),
                                            OPERATION_NAME,
                                            finalPrompt,
                                            "", //$NON-NLS-1$
                                            validator);
                // Only an OK press stores the value; cancelling or closing leaves result[0] null.
                if (dialog.open() == Window.OK) {
                    result[0] = dialog.getValue();
                }
            }
        });
        
        return result[0]; 
    }
}
