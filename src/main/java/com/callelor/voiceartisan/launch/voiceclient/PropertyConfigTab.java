/*
 * Launch configuration tab that edits a list of Property objects in a table and persists them as
 * one string attribute, under the attribute name passed to the constructor. On apply the list is
 * serialized to UTF-8 XML with java.beans XMLEncoder, and on initialize it is decoded with
 * XMLDecoder. Empty text, or text not accepted as a property-list XML, gives an empty table. Mouse
 * and paint events on the table ask the launch dialog to refresh while the tab is dirty, and a
 * dispose listener stops the paint path once the table is gone. createControl must run before any
 * method that touches the table editor.
 */
package com.callelor.voiceartisan.launch.voiceclient;

import com.callelor.voiceartisan.VoiceArtisanLogger;
import com.callelor.voiceartisan.VoiceArtisanPlugin;
import com.callelor.voiceartisan.editors.PropertyTableEditor;
import com.callelor.voiceartisan.properties.Property;
import com.callelor.voiceartisan.util.DeployUtil;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;

/**
 * PropertyConfigTab is the base tab for property configuration in
 * launch configurations. Each property tab has on table that contains the property names
 * and descriptions. Subclasses should implement specific tables.
 * 
 */
public class PropertyConfigTab extends AbstractLaunchConfigurationTab {

    /**
     * Created in createControl and null until then, so every input getter and setter needs the
     * control to exist.
     */
    private PropertyTableEditor propertyEditor;
    /**
     * Attribute name in the launch configuration under which the XML text is stored and read.
     */
    private String propertyStore;
    private String tabName;    
    private boolean visible;
    /**
     * Set once the table is disposed, so late paint callbacks no longer touch the dialog.
     */
    private boolean formDisposed;
    
    /**
     * Constructor.
     * @param propertyStore field to store properties to
     * @param tabName name of tab
     */
    public PropertyConfigTab(String propertyStore, String tabName) {
        this.propertyStore = propertyStore;
        this.tabName = tabName;
        formDisposed = false;
    }
    
    
    /** {@inheritDoc} */
    public void createControl(final Composite parent) {
        propertyEditor = new PropertyTableEditor(false);
        setControl(propertyEditor.createContents(parent));

        Table propertyTable = propertyEditor.getTableViewer().getTable();
        GridData gridData = (GridData) propertyTable.getLayoutData();
        // Widens the table's layout hint; the cast requires createContents to have given the table
        // GridData.
        gridData.widthHint = 300;        
        addListeners(propertyEditor.getTableViewer().getTable());
    }


    /** {@inheritDoc} */
    @Override
    public Image getImage() {
        return VoiceArtisanPlugin.getImageDescriptor("icons/callelor_icon_16x16.gif").createImage();
    }


    /**
     * {@inheritDoc}
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#getName()
     */
    public String getName() {
        return tabName;
    }
    
    /**
     * Gets the project properties shown in the table.
     * @return List of Property objects.
     */
    public List<Property> getProjectPropertyInput() {
        return (List<Property>) propertyEditor.getTableViewer().getInput();
    }
    
    /**
     * Gets store for project property properties.
     * @return XML formatted String containing properties data.
     */
    public String getProjectPropertyInputXML() {
        
        // Encodes whatever input the viewer currently holds, so an input must have been set
        // through initializeFrom or one of the setters first.
        List<Property> projectProperties = (List<Property>) propertyEditor.getTableViewer().getInput();
        ByteArrayOutputStream baosProjectProperties = new ByteArrayOutputStream();
        XMLEncoder encoder = new XMLEncoder(baosProjectProperties);
        encoder.writeObject(projectProperties);
        // Closing flushes and completes the XML document; the buffer is read only after this.
        encoder.close();
        String data = "";
        try {
            // UTF-8 matches the encoding used for decoding in setProjectPropertyInputXML; if
            // conversion throws, the empty string is returned.
            data = baosProjectProperties.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            VoiceArtisanLogger.logError(e);
        }
        return data;
    }

    /**
     * Returns the visible for this tab.
     * 
     * @return visible.
     */
    public boolean getVisible() {
        return visible;
    }


    /**
     * {@inheritDoc}
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#initializeFrom(org.eclipse.debug.core.ILaunchConfiguration)
     */
    public void initializeFrom(ILaunchConfiguration configuration) {
        try {
            // A missing attribute reads as empty text, which leaves an empty table.
            String projProperties = configuration.getAttribute(propertyStore, "");
            setProjectPropertyInputXML(projProperties);
        } catch (CoreException e) {
            VoiceArtisanLogger.logError(e);
        }
    }


    /**
     * Returns the visible for this tab.
     * 
     * @return visible.
     */
    public boolean isVisible() {
        return visible;
    }


    /**
     * {@inheritDoc}
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#performApply(org.eclipse.debug.core.ILaunchConfigurationWorkingCopy)
     */
    public void performApply(ILaunchConfigurationWorkingCopy configuration) {
        // The current table is written as XML on every apply, replacing the stored value even when
        // nothing changed.
        configuration.setAttribute(propertyStore, getProjectPropertyInputXML());
    }


    /**
     * {@inheritDoc}
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#setDefaults(org.eclipse.debug.core.ILaunchConfigurationWorkingCopy)
     */
    public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
        try {
            String projProperties = configuration.getAttribute(propertyStore, "");
            // Unlike initializeFrom, an empty stored value leaves the current table input
            // untouched.
            if (projProperties.length() > 0) {
                setProjectPropertyInputXML(projProperties);
            }
        } catch (CoreException e) {
            VoiceArtisanLogger.logError(e);
        }
    }

    
    /**
     * Sets input data for property table.
     * @param projectProperty List of Property objects
     */
    public void setProjectPropertyInput(List<Property> projectProperty) {
        propertyEditor.getTableViewer().setInput(projectProperty);
    }

    
    /**
     * Sets input data for property table using XML format
     * @param projectPropertiesXML XML string serialized property data
     */
    public void setProjectPropertyInputXML(String projectPropertiesXML) {
        // Empty text, and text that DeployUtil does not accept as a property list, both reset the
        // table to a new empty list instead of being decoded.
        if (projectPropertiesXML.length() == 0
                || !DeployUtil.isPropertyListXML(projectPropertiesXML.getBytes(Charset.forName("UTF-8")))) {
            propertyEditor.getTableViewer().setInput(new ArrayList<Property>());
            return;
        }
        ByteArrayInputStream bistProjectProperties = 
            new ByteArrayInputStream(projectPropertiesXML.getBytes(Charset.forName("UTF-8")));
        XMLDecoder decoder = new XMLDecoder(bistProjectProperties);
        
        // Only the first object in the XML is read, and it is cast to a list of properties.
        List<Property> projectProperties = (List<Property>) decoder.readObject();
        decoder.close();
        propertyEditor.getTableViewer().setInput(projectProperties);
    }

    /**
     * Sets the visible for this tab.
     * 
     * @param visible
     *            The visible to set.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
    
    
    private void addListeners(Control control) {

        control.addMouseListener(new MouseListener() {
            public void mouseDoubleClick(MouseEvent e) {
                // Every mouse action and every paint may signal a change; firePropertyChange
                // passes on only those made while the tab is dirty.
                firePropertyChange();
            }

            public void mouseDown(MouseEvent e) {
                firePropertyChange();
            }

            public void mouseUp(MouseEvent e) {
                firePropertyChange();
            }
        });

        control.addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e) {
                // Paint events can arrive during teardown, so they are ignored once the dispose
                // listener has set the flag.
                if (!formDisposed) {
                    firePropertyChange();
                }
            }
        });

        control.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                formDisposed = true;
            }
        });

    }

    private void firePropertyChange() {
        // The dialog's buttons and messages are refreshed only when the tab is dirty, which avoids
        // a refresh on every repaint of an unchanged table.
        if (isDirty()) {
            updateLaunchConfigurationDialog();
        }
    }

}
