/*
 * Carries a type tag and a serializable value through drag and drop, and installs drop targets
 * that accept only drops with a matching tag. A Target checks the custom flavor and the tag,
 * accepts the drop and hands the value to its handleData. The two installTypeListener variants put
 * the value into a text component or into the table cell under the pointer. Besides the custom
 * flavor, the value is offered as text through its toString.
 */
package com.belridex.ide.util;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;

import javax.swing.JTable;
import javax.swing.text.JTextComponent;

public class TypeTransferable
    implements Transferable
{
    public static final DataFlavor FLAVOR =
        new DataFlavor(TypeTransferable.class, "Object");

    private Data _data;

    public TypeTransferable (String type, Serializable target) {
        _data = new Data (type, target);
    }

    /**
     * Both helpers cast their argument to Data, as returned by getTransferData for FLAVOR; any
     * other object causes a ClassCastException.
     */
    public static String getType (Object data) {
        return ((Data)data).type;
    }

    public static Object getData (Object data) {
        return ((Data)data).data;
    }

    public DataFlavor[] getTransferDataFlavors () {
        return new DataFlavor[] { FLAVOR, DataFlavor.stringFlavor,
            DataFlavor.plainTextFlavor };
    }

    public boolean isDataFlavorSupported (DataFlavor flavor) {
        if (FLAVOR.equals (flavor)) return true;
        if (DataFlavor.stringFlavor.equals (flavor)) return true;
        if (DataFlavor.plainTextFlavor.equals (flavor)) return true;
        return false;
    }

    /**
     * FLAVOR gives the Data holder itself, tag included; the string flavor gives the value's
     * toString, or null for a null value, and the plain text flavor gives a reader over that text,
     * empty for a null value.
     */
    public Object getTransferData (DataFlavor flavor)
        throws UnsupportedFlavorException {
        if (FLAVOR.equals (flavor)) return _data;
        String s = _data.data == null ? null : _data.data.toString ();
        if (DataFlavor.stringFlavor.equals (flavor)) return s;
        if (DataFlavor.plainTextFlavor.equals (flavor)) return new StringReader (s == null ? "" : s);
        throw new UnsupportedFlavorException (flavor);
    }

    /**
     * Replaces the component's whole text with the dropped value's string form, or null for a null
     * value; the drop always counts as done.
     */
    public static void installTypeListener(final String type, final JTextComponent jc) {
        new DropTarget (jc, DnDConstants.ACTION_COPY_OR_MOVE, new Target (type) {
                public boolean handleData (Object data, DropTargetDropEvent e) {
                    jc.setText (data == null ? null : data.toString ());
                    return true;
                }
            });
    }


    /**
     * Writes the value into the cell under the drop point. A point outside any row or column, such
     * as below the last row where rowAtPoint gives -1, makes handleData return false, so the drop
     * completes unsuccessfully.
     */
    public static void installTypeListener (final String type, final JTable table) {
        new DropTarget (table, DnDConstants.ACTION_COPY_OR_MOVE, new Target (type) {
                public boolean handleData (Object data, DropTargetDropEvent e) {
                    Point orig = e.getLocation ();
                    int row = table.rowAtPoint (orig);
                    int col = table.columnAtPoint (orig);
                    if (row < 0 || row >= table.getRowCount ()) return false;
                    if (col < 0 || col >= table.getColumnCount ()) return false;
                    table.setValueAt (data, row, col);
                    return true;
                }
            });
    }

    public static class Data
        implements Serializable
    {
        public String type;
        public Serializable data;

        public Data (String type, Serializable data) {
            this.type = type;
            this.data = data;
        }
    }
    
    /**
     * Subclasses only decide what to do with the value; drop does the checks and the accept and
     * complete steps.
     */
    public static abstract class Target
        extends DropTargetAdapter
    {
        protected String type;

        public Target (String type) {
            this.type = type;
        }

        public abstract boolean handleData (Object data, DropTargetDropEvent e);

        /**
         * Drops without the custom flavor or with another tag are rejected before accepting; once
         * accepted, every path ends in dropComplete, true only when handleData succeeds and false
         * also when reading the transfer data fails.
         */
        public void drop (DropTargetDropEvent de) {
            if (!de.isDataFlavorSupported (FLAVOR)) {
                de.rejectDrop ();
                return;
            }

            Object data = null;
            try {
                Transferable tr = de.getTransferable ();
                Data transfer = (Data)tr.getTransferData (FLAVOR);

                data = TypeTransferable.getData (transfer);
                if (!type.equals (TypeTransferable.getType (transfer))) {
                    de.rejectDrop ();
                    return;
                }
                de.acceptDrop (DnDConstants.ACTION_COPY_OR_MOVE);

                if (handleData (data, de)) {
                    de.dropComplete (true);
                    return;
                }
            } catch (IOException ioe) { }
              catch (UnsupportedFlavorException ufe) { }
            de.dropComplete (false);
        }
    }
}
