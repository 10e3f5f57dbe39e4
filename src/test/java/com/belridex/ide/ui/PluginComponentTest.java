/*
 * Edits a PluginListValue through PluginComponent's table and checks the list string it keeps and
 * fires to action listeners. Column 0 picks a plugin alias and column 1 holds its properties. Each
 * accepted edit fires the new string as the action command.
 */
package com.belridex.ide.ui;

import static org.junit.Assert.*;

import com.belridex.ide.IdeConstants;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.apache.openjpa.lib.conf.PluginListValue;
import org.junit.Test;

public class PluginComponentTest {

    /**
     * Prepares the class renderer for the row and reads the foreground of its editor text, which
     * tells valid classes from invalid ones.
     */
    private static Color classColor(JTable table, int row) {
        ComboBoxTableCellRenderer r = (ComboBoxTableCellRenderer) table.getCellRenderer(row, 0);
        table.prepareRenderer(r, row, 0);
        return ((JTextComponent) r.getEditor().getEditorComponent()).getForeground();
    }

    @Test(timeout = 20000)
    public void editsPluginListAndFiresItsString() {
        PluginListValue value = new PluginListValue("foo");
        // Aliases come in name and class pairs; "missing" names a class that cannot load.
        value.setAliases(new String[]{ "integer", Integer.class.getName(),
            "missing", "no.such.Cls", "string", String.class.getName() });
        value.setString("integer(x=1),missing");
        PluginComponent pc = new PluginComponent(value, getClass().getClassLoader());
        assertEquals("integer(x=1),missing", pc.getString());
        final List commands = new ArrayList();
        pc.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                commands.add(e.getActionCommand());
            }
        });
        JTable table = (JTable) ((JScrollPane) Gui.find(pc, JScrollPane.class, null))
            .getViewport().getView();

        assertEquals(IdeConstants.VALID_COLOR, classColor(table, 0));
        // "integer" loads and shows the valid color; "missing" does not.
        assertEquals(IdeConstants.INVALID_COLOR, classColor(table, 1));
        table.prepareRenderer(table.getCellRenderer(1, 1), 1, 1);
        // The loadable and the unloadable plugin are expected to get different property editors.
        assertNotSame(table.getCellEditor(0, 1).getClass(), table.getCellEditor(1, 1).getClass());

        assertTrue(table.editCellAt(1, 0));
        JComboBox combo = (JComboBox) table.getEditorComponent();
        // The combo offers all three aliases.
        assertEquals(3, combo.getItemCount());
        combo.setSelectedItem("string");
        // Picking an item ends the edit at once and fires the new list.
        assertFalse(table.isEditing());
        assertEquals("integer(x=1),string", commands.get(commands.size() - 1));

        // Properties set in column 1 appear in parentheses after the alias.
        table.setValueAt("y=2", 1, 1);
        assertEquals("integer(x=1),string(y=2)", pc.getString());
        assertEquals(pc.getString(), commands.get(commands.size() - 1));

        table.setRowSelectionInterval(0, 0);
        Gui.button(pc, IdeConstants.REMOVE).doClick();
        assertEquals("string(y=2)", commands.get(commands.size() - 1));
        // The second click is expected to leave the list unchanged.
        Gui.button(pc, IdeConstants.REMOVE).doClick();
        assertEquals("string(y=2)", pc.getString());
    }
}
