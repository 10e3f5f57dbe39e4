/*
 * Installs one GenericListener on six kinds of Swing component, then edits each and counts
 * eventOccurred calls. assertCount checks the counter and resets it to zero, so each edit is
 * judged alone. Text, editable combo, table, tree and list edits each count once. setSelected on
 * the check box counts once, while doClick counts twice.
 */
package com.belridex.ide.util;

import static org.junit.Assert.*;

import java.awt.Component;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.junit.Test;

public class GenericListenerTest
{
    private int _count;

    @Test(timeout = 10000)
    public void everyEditReachesEventOccurred()
        throws Exception
    {
        JTextField text = new JTextField();
        JCheckBox check = new JCheckBox();
        JComboBox combo = new JComboBox(new Object[]{ "a" });
        combo.setEditable(true);
        JTable table = new JTable(1, 1);
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("r");
        JTree tree = new JTree(root);
        DefaultListModel listModel = new DefaultListModel();
        JList list = new JList(listModel);

        GenericListener listener = new GenericListener(new JPanel()) {
            public void eventOccurred() {
                _count++;
            }
        };
        Object[] all = { text, check, combo, table, tree, list };
        for (int i = 0; i < all.length; i++)
            listener.install((Component)all[i]);

        text.setText("x");
        assertCount(1);
        check.setSelected(true); // item event only
        assertCount(1);
        check.doClick(0); // item and action events
        assertCount(2);
        ((JTextComponent)combo.getEditor().getEditorComponent()).getDocument()
            .insertString(0, "b", null);
        // Inserting into the combo editor's own document must count once, like a typed edit.
        assertCount(1);
        // A change made through the table's model counts once.
        table.setValueAt("v", 0, 0);
        assertCount(1);
        ((DefaultTreeModel)tree.getModel()).insertNodeInto(
            new DefaultMutableTreeNode("c"), root, 0);
        // Inserting a node through the tree model counts once.
        assertCount(1);
        listModel.addElement("e");
        assertCount(1);
    }

    /**
     * Compares and then zeroes the counter, so the next edit starts from 0.
     */
    private void assertCount(int expected)
    {
        assertEquals(expected, _count);
        _count = 0;
    }
}
