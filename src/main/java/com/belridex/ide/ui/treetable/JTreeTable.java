/*
 * Builds a table over a tree table model by drawing one JTree in the tree column of every row. The
 * renderer is that tree, shifted while painting so each cell shows the tree row matching its table
 * row. An adapter turns the tree's visible rows into table rows and refreshes the table later on
 * the event queue after an expansion or a model change. A shared selection model keeps tree paths
 * and table rows selected together. The editor forwards mouse events in the tree column to the
 * tree, so its handles expand and collapse nodes.
 */
package com.belridex.ide.ui.treetable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/**
 * A table whose tree column shows a {@link JTree} over the rows: each visible tree row is a table
 * row, expanding or collapsing a node adds or removes rows, the selection is shared and clicks in
 * the tree column go to the tree.
 */
public class JTreeTable
    extends JTable
{
    /**
     * The tree drawn in the tree column; its model is the tree table model given.
     */
    protected JTree tree;

    public JTreeTable(TreeTableModel model)
    {
        TreeTableCellRenderer renderer = new TreeTableCellRenderer(model);
        // Assigned before the adapter is made, because the adapter's constructor adds a listener
        // to tree and reads rows from it.
        tree = renderer;
        super.setModel(new TreeTableModelAdapter(model));

        // one selection for both: the tree's model keeps the rows in the table's list model
        SharedSelectionModel selection = new SharedSelectionModel();
        tree.setSelectionModel(selection);
        setSelectionModel(selection.getListSelectionModel());

        setDefaultRenderer(TreeTableModel.class, renderer);
        setDefaultEditor(TreeTableModel.class, new TreeTableCellEditor());
        setShowGrid(false);
        setIntercellSpacing(new Dimension(0, 0));
        // Tree rows must be as tall as table rows, or the shift in the renderer's paint would
        // misalign every row after the first.
        tree.setRowHeight(getRowHeight());
    }

    public void updateUI()
    {
        super.updateUI();
        // JTable's constructor calls updateUI before tree is assigned, hence the null check.
        if (tree != null)
            tree.updateUI();
    }

    public void setRowHeight(int rowHeight)
    {
        super.setRowHeight(rowHeight);
        // JTable also sets the row height while it is being constructed, when tree is still null.
        if (tree != null)
            tree.setRowHeight(rowHeight);
    }

    /**
     * The tree, laid over the whole table height, painted shifted to the row being rendered.
     */
    private class TreeTableCellRenderer
        extends JTree
        implements TableCellRenderer
    {
        /**
         * The table row being rendered; paint shifts the tree up by this many rows.
         */
        private int _visibleRow;

        public TreeTableCellRenderer(TreeTableModel model)
        {
            super(model);
        }

        public void setBounds(int x, int y, int w, int h)
        {
            // Ignores the cell's y and height and makes the tree as tall as the whole table, so
            // every visible tree row lies within its bounds and paint can pick one out.
            super.setBounds(x, 0, w, JTreeTable.this.getHeight());
        }

        public void paint(Graphics g)
        {
            // With a row height of 16 and row 3 being rendered, the drawing moves up 48 pixels, so
            // tree row 3 lands at the top of the cell.
            g.translate(0, -_visibleRow * getRowHeight());
            super.paint(g);
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column)
        {
            setBackground(isSelected ? table.getSelectionBackground()
                : table.getBackground());
            // Set here because the table paints the returned component right after this call.
            _visibleRow = row;
            return this;
        }
    }

    /**
     * Never edits: a mouse event in the tree column is passed on to the tree, so its handles
     * expand and collapse nodes.
     */
    private class TreeTableCellEditor
        extends AbstractCellEditor
        implements TableCellEditor
    {
        public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column)
        {
            // Only satisfies the interface: isCellEditable returns false, so editing never starts.
            return tree;
        }

        public Object getCellEditorValue()
        {
            return null;
        }

        public boolean isCellEditable(EventObject e)
        {
            if (e instanceof MouseEvent)
            {
                MouseEvent me = (MouseEvent) e;
                // The column under the pointer, or -1 when the point is outside every column.
                int col = columnAtPoint(me.getPoint());
                if (col != -1)
                {
                    // Row 0 only supplies the column's x offset. The y coordinate is passed
                    // unchanged because the tree starts at the table's top and spans its whole
                    // height.
                    Rectangle cell = getCellRect(0, col, true);
                    tree.dispatchEvent(new MouseEvent(tree, me.getID(), me.getWhen(),
                        me.getModifiers(), me.getX() - cell.x, me.getY(),
                        me.getClickCount(), me.isPopupTrigger()));
                }
            }
            // The table never enters edit mode; the tree has already received the event.
            return false;
        }
    }

    /**
     * Shows the tree's visible rows as table rows. Tree changes reach the table after the tree
     * has laid itself out again.
     */
    private class TreeTableModelAdapter
        extends AbstractTableModel
    {
        private final TreeTableModel _model;

        public TreeTableModelAdapter(TreeTableModel model)
        {
            _model = model;
            tree.addTreeExpansionListener(new TreeExpansionListener() {
                public void treeExpanded(TreeExpansionEvent event)
                {
                    delayedFireTableDataChanged();
                }

                public void treeCollapsed(TreeExpansionEvent event)
                {
                    delayedFireTableDataChanged();
                }
            });
            // For an AbstractTreeTableModel, listeners are told last added first. This one is
            // added after the tree's own, so it runs before the tree updates its rows, which is
            // why each change is deferred.
            model.addTreeModelListener(new TreeModelListener() {
                public void treeNodesChanged(TreeModelEvent e)
                {
                    delayedFireTableDataChanged();
                }

                public void treeNodesInserted(TreeModelEvent e)
                {
                    delayedFireTableDataChanged();
                }

                public void treeNodesRemoved(TreeModelEvent e)
                {
                    delayedFireTableDataChanged();
                }

                public void treeStructureChanged(TreeModelEvent e)
                {
                    delayedFireTableDataChanged();
                }
            });
        }

        private void delayedFireTableDataChanged()
        {
            SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                    // Reports changed data, not a changed structure, so the table keeps its
                    // columns.
                    fireTableDataChanged();
                }
            });
        }

        public int getColumnCount()
        {
            return _model.getColumnCount();
        }

        public String getColumnName(int column)
        {
            return _model.getColumnName(column);
        }

        public Class getColumnClass(int column)
        {
            return _model.getColumnClass(column);
        }

        public int getRowCount()
        {
            // One table row for each visible tree row; children of collapsed nodes are not
            // counted.
            return tree.getRowCount();
        }

        private Object nodeForRow(int row)
        {
            // The row must be a visible tree row; for any other row getPathForRow returns null and
            // this call throws.
            return tree.getPathForRow(row).getLastPathComponent();
        }

        public Object getValueAt(int row, int column)
        {
            return _model.getValueAt(nodeForRow(row), column);
        }

        public boolean isCellEditable(int row, int column)
        {
            // Together with AbstractTreeTableModel, only the tree column is editable, which lets
            // its clicks reach the editor above.
            return _model.isCellEditable(nodeForRow(row), column);
        }

        public void setValueAt(Object value, int row, int column)
        {
            _model.setValueAt(value, nodeForRow(row), column);
        }
    }

    /**
     * The tree's selection model, whose row list is also the table's selection model: rows the
     * table selects become selected paths, and selected paths mark their rows.
     */
    private class SharedSelectionModel
        extends DefaultTreeSelectionModel
    {
        /**
         * Blocks re-entry while paths and rows are being synchronised, since each side's update
         * fires events that would rebuild the other.
         */
        private boolean _updating = false;

        public SharedSelectionModel()
        {
            // listSelectionModel is the row list inherited from DefaultTreeSelectionModel, and the
            // table uses it as its selection model, so every table selection change arrives here.
            listSelectionModel.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e)
                {
                    selectPathsOfRows();
                }
            });
        }

        public ListSelectionModel getListSelectionModel()
        {
            return listSelectionModel;
        }

        public void resetRowSelection()
        {
            // Skipped while selectPathsOfRows runs, so the table's row selection it is reading is
            // not rewritten from the half-built set of paths.
            if (_updating)
                return;
            _updating = true;
            try
            {
                // Rewrites the row list from the selected paths, which fires list events; the flag
                // makes selectPathsOfRows ignore them.
                super.resetRowSelection();
            }
            finally
            {
                _updating = false;
            }
        }

        private void selectPathsOfRows()
        {
            if (_updating)
                return;
            _updating = true;
            try
            {
                // clearSelection calls resetRowSelection, which the flag turns into a no-op, so
                // the rows the table chose survive to be read below.
                clearSelection();
                int min = listSelectionModel.getMinSelectionIndex();
                int max = listSelectionModel.getMaxSelectionIndex();
                // min is -1 when no row is selected, so the i >= 0 test skips the loop. With rows
                // 1 and 4 selected, i runs from 1 to 4, rows 2 and 3 fail isSelectedIndex, and the
                // paths of rows 1 and 4 are added.
                for (int i = min; i >= 0 && i <= max; i++)
                {
                    if (!listSelectionModel.isSelectedIndex(i))
                        continue;
                    TreePath path = tree.getPathForRow(i);
                    // Null when the row is past the tree's visible rows, for example after a
                    // collapse the table has not yet been told of.
                    if (path != null)
                        addSelectionPath(path);
                }
            }
            finally
            {
                _updating = false;
            }
        }
    }
}
