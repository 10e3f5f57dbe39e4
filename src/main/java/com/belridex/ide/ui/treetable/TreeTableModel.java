package com.belridex.ide.ui.treetable;

import javax.swing.tree.TreeModel;

/**
 * A tree model whose nodes also have column values, for {@link JTreeTable}. The tree column is
 * the one whose {@link #getColumnClass} is <code>TreeTableModel.class</code>.
 */
public interface TreeTableModel
    extends TreeModel
{
    public int getColumnCount();

    public String getColumnName(int column);

    public Class getColumnClass(int column);

    public Object getValueAt(Object node, int column);

    public boolean isCellEditable(Object node, int column);

    public void setValueAt(Object value, Object node, int column);
}
