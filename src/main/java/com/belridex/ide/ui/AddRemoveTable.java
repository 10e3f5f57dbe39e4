package com.belridex.ide.ui;

import com.belridex.ide.ui.swing.XTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 *  A JTable with some extra functionality:
 *
 * <ul>
 * 
 *  <li> Optionally populates the table with the
 *       {@link #setSingleColumnData} method.  </li>
 *
 *  <li> Adds a row of empty cells when an empty part of the JViewport
 *       in which it resides is double clicked.  </li>
 *
 *  <li> Provides {@link Action} objects to (a) add a blank row to the
 *       table and (b) remove the selected rows from the table.  </li>
 *
 * </ul>
 *
 *  Contains all of the listeners necessary to enable these fuctions.
 *
 */
public class AddRemoveTable
    extends XTable
{
    private static final Font DEFAULT_FONT = new Font("Monospaced", Font.PLAIN,
        11);

    
    private final Action addAction;
    private final Action removeAction;
    private final Action moveUpAction;
    private final Action moveDownAction;
    private boolean doubleClickAddsRow = true;
    private boolean syncEditorAndTableFont = true;
    private MouseListener viewportListener = null;


    /**
     *  Creates an empty table with a single column.
     */
    public AddRemoveTable()
    {
        // Null skips setTableModel in the main constructor. The one-column default model is
        // installed afterwards, which makes setTableModel hide the header.
        this ((DefaultTableModel) null);
        setTableModel((DefaultTableModel) createDefaultDataModel());
    }


    /**
     *  Creates a table with the specified column data.
     */
    public AddRemoveTable(String[] data)
    {
        this();
        setSingleColumnData(data);
    }


    /**
     *  Creates a table to operate on the given table model.
     */
    public AddRemoveTable(DefaultTableModel model)
    {
        // With a null model the table keeps whatever model the superclass created.
        if (model != null)
            setTableModel(model);
        setFont(DEFAULT_FONT);

        // The header can already be null, since setTableModel removes it for models with fewer
        // than two columns.
        JTableHeader header = getTableHeader();
        if (header != null)
            header.setReorderingAllowed(false);

        setCellSelectionEnabled(false);
        setColumnSelectionAllowed(false);
        setRowSelectionAllowed(true);
        setShowGrid(true);
        setShowHorizontalLines(true);

        addAction = new AbstractAction()
            {
                public void actionPerformed(ActionEvent e)
                {
                    addNewRow();
                }
            };

        removeAction = new AbstractAction()
            {
                public void actionPerformed(ActionEvent e)
                {
                    removeSelectedRows();
                }
            };

        moveUpAction = new AbstractAction()
            {
                public void actionPerformed(ActionEvent e)
                {
                    moveSelection(-1);
                }
            };

        moveDownAction = new AbstractAction()
            {
                public void actionPerformed(ActionEvent e)
                {
                    moveSelection(1);
                }
            };

        // These start disabled; the selection listener below turns them on once rows are selected.
        removeAction.setEnabled(false);
        moveUpAction.setEnabled(false);
        moveDownAction.setEnabled(false);
        getSelectionModel().addListSelectionListener(
            new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent e)
                {
                    // Rows are sorted so sel[0] is the topmost selected row and the last entry is
                    // the bottommost. With no selection, enabled is false and the && stops sel[0]
                    // being read from an empty array.
                    int[] sel = getSelectedRows();
                    boolean enabled = getSelectedRows() != null &&
                        sel.length > 0;

                    if (enabled != removeAction.isEnabled())
                        removeAction.setEnabled(enabled);

                    Arrays.sort(sel);
                    moveUpAction.setEnabled(enabled && sel[0] != 0);
                    // Down is disabled when the bottom selected row is the final row. For example,
                    // with 5 rows and {1, 4} selected, up is enabled and down is not.
                    moveDownAction.setEnabled(enabled &&
                        sel[sel.length - 1] != (getRowCount() - 1));
                }
            });

        setDefaultRenderer(
            Object.class,
            new DefaultTableCellRenderer()
            {
                // These hold only colours set from outside through setForeground/setBackground.
                // Null means the table's own colours are used.
                private Color unselectedForeground = null;
                private Color unselectedBackground = null;

                public void setForeground (Color c)
                {
                    super.setForeground (c);
                    unselectedForeground = c;
                }
          
                public void setBackground (Color c)
                {
                    super.setBackground (c);
                    unselectedBackground = c;
                }

                public Component getTableCellRendererComponent(JTable table,
                    Object value, boolean isSelected, boolean hasFocus,
                    int row, int column)
                {   
                    if (isSelected)
                    {   
                        // super is called directly so the selection colours are not stored as the
                        // unselected colours.
                        super.setForeground(table.getSelectionForeground());
                        super.setBackground(table.getSelectionBackground());
                    }
                    else
                    {   
                        super.setForeground((unselectedForeground != null) ?
                            unselectedForeground : table.getForeground());
                        super.setBackground((unselectedBackground != null) ?
                            unselectedBackground : table.getBackground());
                    }

                    setFont(table.getFont());
                    if (hasFocus)      
                    {   
                        setBorder(UIManager.getBorder(
                            "Table.focusCellHighlightBorder"));
                        if (table.isCellEditable(row, column))
                        {
                            Color foreground = UIManager.getColor(
                                "Table.focusCellForeground");
                            Color background = UIManager.getColor(
                                "Table.focusCellBackground");
                          
                            // If the focus background matches the table background, a focused
                            // editable cell would not stand out, so the selection colours are used
                            // instead.
                            if ((background != null) && (background.equals(
                                table.getBackground())))
                            {
                                foreground =
                                    table.getSelectionForeground();
                                background =
                                    table.getSelectionBackground();
                            }
                            super.setForeground(foreground);
                            super.setBackground(background);
                        }
                    }           
                    else
                    {
                        setBorder(noFocusBorder);
                    }

                    setValue(value);
                    return this;
                }
            });
    }


    /**
     *  Replaces current table data with the given data.
     */
    public void setSingleColumnData(String[] data)
    {
        // Rows are removed from index 0 until the model is empty. A null data array leaves the
        // table empty.
        while (getTableModel().getRowCount() > 0)
            getTableModel().removeRow(0);

        for (int i = 0; data != null && i < data.length; i++)
            getTableModel().addRow(new Vector(Arrays.asList(new String[]
                { data[i] })));
    }


    /**
     *  Sets the table model to the given model, which must be a
     *  {@link DefaultTableModel}.
     */
    public void setTableModel(TableModel model)
    {
        // The model must be a DefaultTableModel, because getTableModel casts to it for adding,
        // removing and swapping rows.
        super.setModel(model);
        if (model.getColumnCount() < 2)
        {
            // This hides the table header.
            setTableHeader(null);
        }
    }


    /**
     *  Creates a {@link DefaultTableModel} suitable for use as a data
     *  model..
     */
    protected TableModel createDefaultDataModel()
    {
        // Zero rows and one column, so setTableModel hides the header.
        return new DefaultTableModel(0, 1);
    }


    /**
     *  Overridden to add the ability to add a row when an empty part
     *  of the JViewport in which this table resides is double clicked.
     */
    protected void configureEnclosingScrollPane()
    {
        super.configureEnclosingScrollPane();
        Container parent = getParent();
        // The double-click listener is attached only when the table sits directly in a JViewport.
        // This runs on every addNotify, so the listener added last time is taken off first.
        if (parent instanceof JViewport)
        {
            parent.removeMouseListener(viewportListener);
            parent.addMouseListener(viewportListener =
                new MouseAdapter()
                {
                    public void mouseClicked(MouseEvent e)
                    {
                        if (!getDoubleClickAddsRow())
                            return;

                        if (e.getClickCount() < 2)
                            return;

                        Point p = e.getPoint();
                        // Only a double click that hits no row adds a new one.
                        if (rowAtPoint(p) != -1)
                            return;

                        addNewRow();
                    }
                });
        }
    }


    /**
     *  Returns the table model as a {@link DefaultTableModel}.
     */
    DefaultTableModel getTableModel()
    {
        return (DefaultTableModel) getModel();
    }


    /**
     *  Adds an empty row to the table and scrolls to the new row.
     */
    public void addNewRow()
    {
        addNewRow(new Vector());
    }


    /**
     *  Adds a row to the table with the specified data and scrolls to
     *  the new row.
     */
    public void addNewRow(Vector rowData)
    {
        // The new row is always the last one. Selecting it fires the selection listener, which
        // refreshes the remove and move actions.
        getTableModel().addRow(rowData);

        int size = getTableModel().getRowCount();
        setRowSelectionInterval(size - 1, size - 1);
        scrollRectToVisible(getCellRect(size - 1, 0, true));
        requestFocus();
    }


    /**
     *  Removes one or more selected rows from the table.
     */
    public void removeSelectedRows()
    {
        int[] rows = getSelectedRows();
        // Rows are removed from the highest index down, so earlier removals do not shift rows
        // still to be removed. For example, with {1, 3} selected, row 3 is removed before row 1.
        Arrays.sort(rows);

        int lastRow = -1;
        for (int i = rows.length - 1; i >= 0; i--)
            getTableModel().removeRow(lastRow = rows[i]);

        // lastRow ends as the topmost removed index, and the row above it is selected. For
        // example, removing rows 2 and 4 from 6 selects row 1. Removing row 0, or removing nothing
        // (which leaves -1), falls back to row 0.
        if (--lastRow < 0)
            lastRow = 0;
        // Once the table is empty, nothing is selected.
        if (lastRow < getTableModel().getRowCount())
        {
            setRowSelectionInterval(lastRow, lastRow);
            scrollRectToVisible(getCellRect(lastRow, 0, true));
        }
        requestFocus();
    }


    /**
     *  Returns a component that will be used to edit the currently
     *  selected cell.
     */
    public Component getEditorComponent()
    {
        Component ed = super.getEditorComponent();
        // The table font is applied each time the editor is fetched, so the editor matches the
        // table's current font.
        if (ed != null && getSyncEditorAndTableFont())
            ed.setFont(getFont());
        return ed;
    }


    /**
     *  Moves the selected rows by the given direction.
     *
     *  @param direction >0 for down, 0 for none, <0 for up
     */
    public void moveSelection(int direction)
    {
        // There is no bounds check here. The move actions are disabled when the topmost or
        // bottommost selected row is at the edge.
        int[] rows = getSelectedRows();
        Arrays.sort(rows);

        // Moving up goes top to bottom and moving down goes bottom to top, so adjacent selected
        // rows move as a block. For example, moving {2, 3} up swaps 2 with 1, then 3 with 2, which
        // leaves the data in rows 1 and 2.
        if (direction < 0)
        {
            for (int i = 0; i < rows.length; i++)
                swapRow(rows[i], rows[i] + direction);
        }
        else if (direction > 0)
        {
            for (int i = rows.length - 1; i >= 0; i--)
                swapRow(rows[i], rows[i] + direction);
        }

        ListSelectionModel model = getSelectionModel();
        // The selection is rebuilt at the shifted indices. A direction of 0 reselects the same
        // rows.
        model.clearSelection();

        for (int i = 0; i < rows.length; i++)
            model.addSelectionInterval(rows[i] + direction,
                rows[i] + direction);

        // getSelectedRow gives the lowest selected index, so the view scrolls to the top of the
        // moved block.
        if (getSelectedRow() >= 0)
            scrollRectToVisible(getCellRect(getSelectedRow(), 0, true));
    }


    /**
     *  Swaps the two rows in the table.  No bounds checking.  This is
     *  a helper method to moveSelection.
     */
    private void swapRow(int fromRow, int toRow)
    {
        // Both rows are read in full before any write, so no value is overwritten before it has
        // been copied. Cell values are swapped one by one. Both indices must lie within 0 to
        // rowCount - 1.
        TableModel model = getTableModel();
        Object from[] = new Object[model.getColumnCount()];
        Object to[] = new Object[model.getColumnCount()];

        for (int i = 0; i < from.length; i++)
        {
            from[i] = model.getValueAt(fromRow, i);
            to[i] = model.getValueAt(toRow, i);
        }

        for (int i = 0; i < from.length; i++)
        {
            model.setValueAt(to[i], fromRow, i);
            model.setValueAt(from[i], toRow, i);
        }
    }


    /**
     *  Returns the data in the table in row major order.
     */
    public String[][] getTableData()
    {
        TableModel model = getModel();
        int rows = model.getRowCount();
        int cols = model.getColumnCount();
        String[][] data = new String[rows][cols];

        for (int row = 0; row < rows; row++)
        {
            for (int col = 0; col < cols; col++)
            {
                Object val = model.getValueAt(row, col);
                // Null cells become "", so every entry in the result is non-null.
                if (val == null)
                    val = "";
                data[row][col] = val.toString();
            }
        }
        return data;
    }


    /**
     *  Return the data in single-column form (much like the argument
     *   of {@link #setSingleColumnData}).
     */
    public String[] getSingleColumnData()
    {
        String[][] data = getTableData();
        String[] single = new String[data.length];
        for (int i = 0; i < data.length; i++)
            single[i] = data[i][0];
        return single;
    }


    /** Returns an Action object that adds a new row. */
    public Action getAddAction()
    {
        return addAction;
    }


    /** Returns an Action object that removes one or more rows. */
    public Action getRemoveAction()
    {
        return removeAction;
    }


    /** Returns an Action object that moves the selected data up. */
    public Action getMoveUpAction()
    {
        return moveUpAction;
    }


    /** Returns an Action object that moves the selected data down. */
    public Action getMoveDownAction()
    {
        return moveDownAction;
    }


    /**
     *  If <code>doubleClickAddsRow</code> is <code>true</code>, then
     *  <code>AddRemoveTable</code> will add a row when the user
     *  double-clicks on an empty portion of the JViewport in which
     *  this table resides.  The default setting is <code>true</code>.
     */
    public void setDoubleClickAddsRow(boolean doubleClickAddsRow)
    {
        this.doubleClickAddsRow = doubleClickAddsRow;
    }


    /**
     *  Returns the value of the doubleClickAddsRow property.
     *
     *  @see #setDoubleClickAddsRow
     */
    public boolean getDoubleClickAddsRow()
    {
        return doubleClickAddsRow;
    }


    /**
     *  If the syncEditorAndTableFont property is true then the font
     *  for the cell editor component will be set to the font for the
     *  table.
     */
    public void setSyncEditorAndTableFont(boolean syncEditorAndTableFont)
    {
        this.syncEditorAndTableFont = syncEditorAndTableFont;
    }


    /** @see #setSyncEditorAndTableFont */
    public boolean getSyncEditorAndTableFont()
    {
        return syncEditorAndTableFont;
    }

}
