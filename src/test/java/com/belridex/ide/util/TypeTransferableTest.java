/*
 * Tests that a TypeTransferable holds a type tag and a value, offers them in its own FLAVOR and as
 * string and plain text, and refuses other flavors. It also tests that installTypeListener lets a
 * text field or table accept drops only of the matching type. Drop fakes a drop event around a
 * given transferable and records the flag passed to dropComplete. The drop helper hands that event
 * to the component's DropTarget.
 */
package com.belridex.ide.util;

import static org.junit.Assert.*;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.BufferedReader;
import java.io.Reader;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

public class TypeTransferableTest
{
    /** A drop event that carries a transferable without a native drag. */
    static class Drop
        extends DropTargetDropEvent
    {
        private final Transferable _transferable;
        /**
         * Stays null until dropComplete is called.
         */
        Boolean completed;

        Drop(DropTarget target, Point p, Transferable transferable)
        {
            // Both the source actions and the drop action are COPY.
            super(target.getDropTargetContext(), p, DnDConstants.ACTION_COPY,
                DnDConstants.ACTION_COPY);
            _transferable = transferable;
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return _transferable.isDataFlavorSupported(flavor);
        }

        public Transferable getTransferable() { return _transferable; }

        public void acceptDrop(int action) { }

        public void rejectDrop() { }

        public void dropComplete(boolean success) {
            completed = Boolean.valueOf(success);
        }
    }

    @Test(timeout = 10000)
    public void offersThePayloadInEveryFlavor()
        throws Exception
    {
        TypeTransferable t = new TypeTransferable("class", Integer.valueOf(7));
        // The FLAVOR data is a wrapper that the static getType and getData unpack.
        Object data = t.getTransferData(TypeTransferable.FLAVOR);
        assertEquals("class", TypeTransferable.getType(data));
        assertEquals(Integer.valueOf(7), TypeTransferable.getData(data));
        // The string flavor gives the value's text, "7"; the plain text flavor gives a Reader over
        // the same text.
        assertEquals("7", t.getTransferData(DataFlavor.stringFlavor));
        assertEquals("7", new BufferedReader((Reader)t.getTransferData(
            DataFlavor.plainTextFlavor)).readLine());
        assertFalse(t.isDataFlavorSupported(DataFlavor.imageFlavor));
    }

    /**
     * Returns the flag passed to dropComplete, or null if it was never called.
     */
    private static Boolean drop(JComponent c, int x, int y, String type, String value)
    {
        Drop drop = new Drop(c.getDropTarget(), new Point(x, y), new TypeTransferable(type, value));
        c.getDropTarget().drop(drop);
        return drop.completed;
    }

    @Test(timeout = 10000)
    public void dropsOfTheSameTypeFillTextFieldAndTableCell()
    {
        JTextField field = new JTextField("old");
        TypeTransferable.installTypeListener("class", field);
        // A drop of another type must leave the text unchanged.
        drop(field, 1, 1, "other", "wrong");
        assertEquals("old", field.getText());
        assertEquals(Boolean.TRUE, drop(field, 1, 1, "class", "new"));
        assertEquals("new", field.getText());

        JTable table = new JTable(2, 2);
        TypeTransferable.installTypeListener("class", table);
        // A point 2 pixels inside cell (1, 1) must write the value into that cell.
        Rectangle cell = table.getCellRect(1, 1, true);
        assertEquals(Boolean.TRUE, drop(table, cell.x + 2, cell.y + 2, "class", "v"));
        assertEquals("v", table.getValueAt(1, 1));
        // 100 pixels below that cell lies past the last row, where there is no cell, so the drop
        // completes with false.
        assertEquals(Boolean.FALSE, drop(table, cell.x + 2, cell.y + 100, "class", "w"));
    }
}
