/*
 * Funnels many kinds of Swing change events into one abstract eventOccurred() callback. install()
 * checks a component against each supported type separately, so one component can be registered
 * several times. One example is a JComboBox with an editor, which also recurses into the editor
 * component. Every listener method wraps its event in a GenericEventObject and calls
 * eventOccurred(GenericEventObject). By default that calls the no-argument form, so a subclass can
 * override either one.
 */
package com.belridex.ide.util;

import java.awt.Component;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.EventObject;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.text.JTextComponent;

/**
 * Listener that listens for updates for any of a number of components.
 */
public abstract class GenericListener
    implements DocumentListener, ActionListener, ChangeListener,
    ItemListener, ListDataListener, TableModelListener, TreeModelListener
{
    /**
     * Returned by GenericEventObject.getComponent, even for events from other components passed to
     * install(Component).
     */
    private final JComponent component;

    public GenericListener(JComponent component)
    {
        this.component = component;
    }

    public void install()
    {
        install(component);
    }

    /**
     * The checks are not exclusive. A JCheckBox is both ItemSelectable and an AbstractButton, so
     * one click can call eventOccurred twice. Model listeners attach to the model current at the
     * time of the call. install never adds this as a ChangeListener, so stateChanged only runs
     * where a caller registers it.
     */
    public void install(Component comp)
    {
        if (comp instanceof JTextComponent)
            ((JTextComponent)comp).getDocument().addDocumentListener(this);
        if (comp instanceof ItemSelectable)
            ((ItemSelectable)comp).addItemListener(this);
        if (comp instanceof JComboBox && ((JComboBox)comp).getEditor() != null)
        {
            ((JComboBox)comp).getEditor().addActionListener(this);
            // The editor component, often a text field, gets its own listeners, so typing in an
            // editable combo box also fires document events.
            install(((JComboBox)comp).getEditor().getEditorComponent());
        }
        if (comp instanceof JTable)
            ((JTable)comp).getModel().addTableModelListener(this);
        if (comp instanceof JTree)
            ((JTree)comp).getModel().addTreeModelListener(this);
        if (comp instanceof JList)
            ((JList)comp).getModel().addListDataListener(this);
        if (comp instanceof AbstractButton)
            ((AbstractButton)comp).addActionListener(this);
    }

    /**
     * Called once per received event, with no detail about which event it was.
     */
    public abstract void eventOccurred();

    /**
     * Override this to inspect the wrapped event; the default ignores it.
     */
    public void eventOccurred(GenericEventObject ob)
    {
        eventOccurred();
    }

    public void insertUpdate(DocumentEvent event)
    {
        eventOccurred(new GenericEventObject(event));
    }

    public void removeUpdate(DocumentEvent event)
    {
        eventOccurred(new GenericEventObject(event));
    }
    public void changedUpdate(DocumentEvent event)
    {
        eventOccurred(new GenericEventObject(event));
    }

    public void actionPerformed(ActionEvent event)
    {
        eventOccurred(new GenericEventObject(event));
    }

    public void stateChanged(ChangeEvent event)
    {
        eventOccurred(new GenericEventObject(event));
    }

    public void itemStateChanged(ItemEvent event)
    {
        eventOccurred(new GenericEventObject(event));
    }

    public void intervalAdded(ListDataEvent event)
    {
        eventOccurred(new GenericEventObject(event));
    }

    public void intervalRemoved(ListDataEvent event)
    {
        eventOccurred(new GenericEventObject(event));
    }

    public void contentsChanged(ListDataEvent event)
    {
        eventOccurred(new GenericEventObject(event));
    }

    public void tableChanged(TableModelEvent event)
    {
        eventOccurred(new GenericEventObject(event));
    }

    public void treeNodesChanged(TreeModelEvent event)
    {
        eventOccurred(new GenericEventObject(event));
    }

    public void treeNodesInserted(TreeModelEvent event)
    {
        eventOccurred(new GenericEventObject(event));
    }

    public void treeNodesRemoved(TreeModelEvent event)
    {
        eventOccurred(new GenericEventObject(event));
    }

    public void treeStructureChanged(TreeModelEvent event)
    {
        eventOccurred(new GenericEventObject(event));
    }

    /**
     * The event source is the original Swing event object, not a component.
     */
    public class GenericEventObject
        extends EventObject
    {
        public GenericEventObject(Object event)
        {
            super(event);
        }

        public JComponent getComponent()
        {
            return component;
        }
    }
}
