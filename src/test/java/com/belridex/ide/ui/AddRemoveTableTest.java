/*
 * Tests AddRemoveTable's row actions, selection handling and double-click handling on its
 * viewport, and the toolbar that AddRemoveTablePanel builds around a table. Each test builds a
 * table from comma-separated values and drives its actions or methods directly. It then compares
 * the resulting single-column data and the selected rows with literal arrays.
 */
package com.belridex.ide.ui;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.event.MouseEvent;
import javax.swing.*;
import org.junit.Test;

/** Tests of {@link AddRemoveTable} and {@link AddRemoveTablePanel}. */
public class AddRemoveTableTest {
    /**
     * Splits on commas, so "a,b,c" gives three one-word rows; the same helper builds constructor
     * input and expected results.
     */
    private static String[] data(String s) {
        return s.split(",");
    }

    @Test
    public void actionsEditTheSelectedRows() {
        AddRemoveTable table = new AddRemoveTable(data("a,b,c"));
        // With no row selected yet, Remove starts disabled.
        assertFalse(table.getRemoveAction().isEnabled());
        // Trace: row 1 ("b") moves up to give b,a,c. The selection follows it to row 0, which is
        // why Move Up is then disabled and Remove deletes "b".
        table.setRowSelectionInterval(1, 1);
        table.getMoveUpAction().actionPerformed(null);
        assertArrayEquals(data("b,a,c"), table.getSingleColumnData());
        assertFalse(table.getMoveUpAction().isEnabled());
        table.getRemoveAction().actionPerformed(null);
        // Add appends one row holding an empty string, so the rows become a, c and "".
        table.getAddAction().actionPerformed(null);
        assertArrayEquals(new String[][]{ data("a"), data("c"), { "" } }, table.getTableData());
        assertFalse(table.getMoveDownAction().isEnabled());
    }

    @Test
    public void blocksMoveTogetherAndRemovalSelectsTheRowAbove() {
        AddRemoveTable table = new AddRemoveTable(data("a,b,c,d,e,f"));
        // Rows 2 and 3 ("c", "d") move up together past "b", and the selection moves with them
        // from 2..3 to 1..2.
        table.setRowSelectionInterval(2, 3);
        table.moveSelection(-1);
        assertArrayEquals(data("a,c,d,b,e,f"), table.getSingleColumnData());
        assertArrayEquals(new int[]{ 1, 2 }, table.getSelectedRows());

        table.setRowSelectionInterval(2, 2);
        table.addRowSelectionInterval(4, 4);
        // Removing rows 2 ("d") and 4 ("e") leaves a,c,b,f, and the selection lands on row 1, the
        // row above the first removed one.
        table.removeSelectedRows();
        assertArrayEquals(data("a,c,b,f"), table.getSingleColumnData());
        assertArrayEquals(new int[]{ 1 }, table.getSelectedRows());
    }

    @Test
    public void doubleClickOnEmptyViewportAddsRow() {
        AddRemoveTable table = new AddRemoveTable(data("a"));
        JScrollPane pane = new JScrollPane(table);
        // Attaches, detaches and reattaches the table. The final count of 2 after one click on
        // empty space shows that each click is handled once, not once per attach.
        table.addNotify();
        table.removeNotify();
        table.addNotify();
        Component viewport = pane.getViewport();
        // A double click at y=2 lands on the existing row "a", so no row is added.
        viewport.dispatchEvent(new MouseEvent(viewport, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 2, 2,
            false));
        assertEquals(1, table.getRowCount());
        // A double click at y=500 falls below the single row, in empty viewport space, and adds
        // one row.
        viewport.dispatchEvent(new MouseEvent(viewport, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 500, 2,
            false));
        assertEquals(2, table.getRowCount());
    }

    @Test
    public void panelBuildsAButtonPerIcon() {
        AddRemoveTablePanel panel = new AddRemoveTablePanel();
        // The default panel's toolbar is not floatable and holds four buttons; the button at index
        // 1 carries the table's own Remove action.
        JToolBar bar = (JToolBar) Gui.find(panel, JToolBar.class, null);
        assertFalse(bar.isFloatable());
        assertEquals(4, bar.getComponentCount());
        assertSame(panel.getTable().getRemoveAction(),
            ((AbstractButton) bar.getComponent(1)).getAction());

        AddRemoveTable table = new AddRemoveTable();
        // With the four trailing arguments null, the panel builds no toolbar buttons at all.
        panel = new AddRemoveTablePanel(table, table, null, null, null, null);
        assertEquals(0, ((JToolBar) Gui.find(panel, JToolBar.class, null))
            .getComponentCount());
    }
}
