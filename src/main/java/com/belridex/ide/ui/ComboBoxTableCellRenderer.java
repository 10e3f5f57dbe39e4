package com.belridex.ide.ui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a table cell as a combo box showing the cell's value. When
 * editable, the value shows through the combo's editor, whose text colour
 * the caller may set before each use.
 */
public class ComboBoxTableCellRenderer
    extends JComboBox
    implements TableCellRenderer
{
    private final boolean _addUnknown;

    public ComboBoxTableCellRenderer(String[] items) {
        this(items, false, false);
    }

    /**
     * @param addUnknown whether a value not in the list is added to it
     */
    public ComboBoxTableCellRenderer(String[] items, boolean editable,
        boolean addUnknown) {
        super(items);
        setEditable(editable);
        _addUnknown = addUnknown;
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
        boolean selected, boolean focus, int row, int col) {
        if (value != null && _addUnknown && !contains(value))
            addItem(value);
        getModel().setSelectedItem(value);

        // the editor keeps the text colour the caller gave it
        Component editor = getEditor().getEditorComponent();
        Color fg = editor.getForeground();
        setBackground(selected ? table.getSelectionBackground()
            : table.getBackground());
        setForeground(selected ? table.getSelectionForeground()
            : table.getForeground());
        editor.setBackground(getBackground());
        editor.setForeground(fg);
        return this;
    }

    private boolean contains(Object value) {
        for (int i = 0; i < getItemCount(); i++)
            if (value.equals(getItemAt(i)))
                return true;
        return false;
    }
}
