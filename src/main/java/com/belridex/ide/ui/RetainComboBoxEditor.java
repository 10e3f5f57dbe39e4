package com.belridex.ide.ui;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

/**
 * A combo box cell editor for a list the owner takes used items out of: the
 * cell's current item is added to the list for the edit, so it shows
 * selected, and taken out again if the edit is cancelled.
 */
public class RetainComboBoxEditor
    extends DefaultCellEditor
{
    private final JComboBox _combo;
    private Object _start = null;
    private boolean _added = false;

    public RetainComboBoxEditor(JComboBox combo) {
        super(combo);
        _combo = combo;
    }

    public Component getTableCellEditorComponent(JTable table, Object value,
        boolean selected, int row, int col) {
        _start = value;
        _added = false;
        if (value != null && indexOf(value) < 0) {
            _combo.addItem(value);
            _added = true;
        }
        return super.getTableCellEditorComponent(table, value, selected, row,
            col);
    }

    /**
     * The chosen item, else the item the edit started with.
     */
    public Object getCellEditorValue() {
        Object val = _combo.getSelectedItem();
        return (val == null) ? _start : val;
    }

    /**
     * With nothing chosen and nothing to keep, the edit is cancelled instead.
     */
    public boolean stopCellEditing() {
        if (getCellEditorValue() == null) {
            cancelCellEditing();
            return true;
        }
        return super.stopCellEditing();
    }

    public void cancelCellEditing() {
        boolean added = _added;
        _added = false;
        super.cancelCellEditing();
        if (added)
            _combo.removeItem(_start);
    }

    private int indexOf(Object item) {
        for (int i = 0; i < _combo.getItemCount(); i++)
            if (item.equals(_combo.getItemAt(i)))
                return i;
        return -1;
    }
}
