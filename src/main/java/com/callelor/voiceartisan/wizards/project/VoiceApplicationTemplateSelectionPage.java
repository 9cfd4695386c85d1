/*
 * Wizard page that lets the user decide whether to build the project from a template and pick one
 * from a tree of the templates it was given. The canFlip flag decides whether the wizard allows
 * Next: Next is allowed when the checkbox is unchecked, or when it is checked and a template is
 * selected. The page is always marked complete, so only Next, not completeness, depends on the
 * choice. getSelectedTemplate returns the chosen template only while the checkbox is checked.
 */
package com.callelor.voiceartisan.wizards.project;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.extensions.IProjectTemplate;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class VoiceApplicationTemplateSelectionPage extends WizardPage {
    // List of templates to choose from.
    private List<IProjectTemplate>   templates         = new LinkedList<IProjectTemplate>();
    // Selected template.
    private IProjectTemplate          selectedTemplate = null;
    // Check button; indicating whether template will be used.
    private Button                   useTemplateChkBox;
    /**
     * Starts false because the checkbox starts checked and nothing is selected yet;
     * canFlipToNextPage returns this value unchanged.
     */
    private boolean canFlip          = false;
    
    /**
     * @return the selected template; null if none was selected.
     */
    public IProjectTemplate getSelectedTemplate() {
        
        IProjectTemplate template = null;
        // Before createControl the checkbox is null, so this returns null instead of failing.
        if (this.useTemplateChkBox != null) {
            if (this.useTemplateChkBox.getSelection()) {
                template = this.selectedTemplate;
            }
        }
        return template;
    }

    /**
     * This constructor keeps the empty default list, so the tree shows no templates.
     */
    protected VoiceApplicationTemplateSelectionPage(String pageName) {
        super(pageName);
        
    }

    protected VoiceApplicationTemplateSelectionPage(String pageName, List<IProjectTemplate> templates) {
        super(pageName);
        this.templates = templates;
    }

    @Override
    public void createControl(Composite parent) {

        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout(1, false);
        GridData gridData = new GridData();
        composite.setLayout(gridLayout);
        composite.setLayoutData(gridData);
        this.useTemplateChkBox = new Button(composite, SWT.CHECK | SWT.RIGHT); 
        this.useTemplateChkBox.setText(Messages.VoiceApplicationTemplateSelectionPage_createUsingTemplate);
        // Because the box starts checked, the tree starts enabled and a template must be picked
        // before Next is allowed.
        this.useTemplateChkBox.setSelection(true);
        Label label = new Label(composite, SWT.NONE);
        GridData labelGridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        label.setLayoutData(labelGridData);
        label.setText(Messages.VoiceApplicationTemplateSelectionPage_availableTemplates);
        final TreeViewer templateViewer = new TreeViewer(composite);
        GridData viewerGridData = new GridData(GridData.FILL, GridData.FILL, true, true);
        templateViewer.getControl().setLayoutData(viewerGridData);

        templateViewer.setContentProvider(new TemplateContentProvider());
        templateViewer.setLabelProvider(new TemplateLabelProvider());
        templateViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override

            public void selectionChanged(SelectionChangedEvent event) {
                IStructuredSelection selection = (IStructuredSelection) (event.getSelection());
                Object selectedObject = selection.getFirstElement();
                // Clearing the selection makes getFirstElement return null, which resets the
                // template and blocks Next again.
                if (selectedObject == null) {
                    selectedTemplate = null;
                    canFlip = false;
                } else {
                    selectedTemplate = (IProjectTemplate) selectedObject;
                    canFlip = true;
                }
                // Calling setPageComplete makes the wizard container update its buttons when this
                // is the current page, which reads canFlipToNextPage again.
                setPageComplete(true);
            }
        });
        
        this.useTemplateChkBox.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                // Nothing to do here.
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Unchecking disables the tree but keeps selectedTemplate; getSelectedTemplate
                // ignores it while the box is unchecked.
                templateViewer.getControl().setEnabled(useTemplateChkBox.getSelection());
                // Unchecked gives true; checked with no selection gives false; checked with a
                // selection gives true.
                canFlip = !useTemplateChkBox.getSelection() || selectedTemplate != null;
                setPageComplete(true);
            }
        });
        
        // The input is set after both providers are set, because the viewer needs them to show the
        // list.
        templateViewer.setInput(this.templates);
        setControl(composite);
        setPageComplete(true);
    }
    
    @Override
    public boolean canFlipToNextPage() {
        return this.canFlip;
    }


}
