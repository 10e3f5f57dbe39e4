/*
 * Exercises LogTable as a JTable fed through OpenJPA's LogFactory interface, where each message
 * becomes a row with an icon, the truncated channel, a non-empty third column and the message.
 * Tests check the row layout, that only the newest rows are kept, that OpenJPA can create the
 * table by class name, and what a double-click opens. The doubleClick helper uses Gui.modal to
 * answer the dialog, and describe reports what that dialog held.
 */
package com.belridex.ide.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import org.apache.openjpa.jdbc.conf.JDBCConfigurationImpl;
import org.apache.openjpa.lib.log.Log;
import org.junit.Test;

/**
 * Tests LogTable as an OpenJPA LogFactory: rows, the row cap, plugin use and the double-click
 * dialogs.
 */
public class LogTableTest
{
    @Test(timeout = 20000)
    public void testLogBecomesRow() throws Exception
    {
        LogTable table = new LogTable();
        table.getLog("openjpa.jdbc.SQL").warn("m");
        Gui.drain();
        assertEquals(1, table.getRowCount());
        // Column 0 holds an icon 14 pixels wide, column 1 the channel after the last dot, and
        // column 3 the message.
        assertEquals(14, ((Icon) table.getValueAt(0, 0)).getIconWidth());
        assertEquals("SQL", table.getValueAt(0, 1));
        assertTrue(((String) table.getValueAt(0, 2)).length() > 0);
        assertEquals("m", table.getValueAt(0, 3));
    }

    @Test(timeout = 60000)
    public void testKeepsNewest10000Rows() throws Exception
    {
        LogTable table = new LogTable();
        Log log = table.getLog("c");
        // Writes 10001 messages, 0 through 10000, one more than the cap.
        for (int i = 0; i <= 10000; i++)
            log.trace(String.valueOf(i));
        Gui.drain();
        assertEquals(10000, table.getRowCount());
        // Only the oldest row, "0", is dropped, so "1" comes first and "10000" last.
        assertEquals("1", table.getValueAt(0, 3));
        assertEquals("10000", table.getValueAt(9999, 3));
    }

    /** A real OpenJPA configuration names the table as openjpa.Log and logs into it. */
    @Test(timeout = 60000)
    public void testOpenJPALogsIntoTable() throws Exception
    {
        JDBCConfigurationImpl conf = new JDBCConfigurationImpl();
        // Given by class name, OpenJPA builds the LogTable itself; the cast below picks up that
        // instance.
        conf.setLog(LogTable.class.getName());
        conf.setConnectionDriverName("org.hsqldb.jdbcDriver");
        conf.setConnectionURL("jdbc:hsqldb:mem:logtable");
        conf.setConnectionUserName("sa");
        LogTable table = (LogTable) conf.getLogFactory();
        // Building the dictionary makes OpenJPA log on its JDBC channel, naming HSQLDictionary.
        conf.getDBDictionaryInstance();
        conf.close();
        Gui.drain();
        boolean found = false;
        // Any one matching row is enough, so the result is ORed over all rows.
        for (int i = 0; i < table.getRowCount(); i++)
            found |= "JDBC".equals(table.getValueAt(i, 1))
                && ((String) table.getValueAt(i, 3)).contains("HSQLDictionary");
        assertTrue(found);
    }

    /** Double-clicks the row; returns what the dialog showed, closed by a Timer. */
    private static String doubleClick(final LogTable table, final int row) throws Exception
    {
        // Filled by the answer with one description per dialog, so a warning row returns a string
        // such as "[2 careful]", 2 being JOptionPane.WARNING_MESSAGE.
        final List seen = new ArrayList();
        Gui.modal(JDialog.class, new Gui.Answer()
        {
            public void answer(Window w)
            {
                seen.add(describe(((JDialog) w).getContentPane()));
                w.setVisible(false);
            }
        }, new Callable()
        {
            public Object call()
            {
                // Selects the row, then sends a click with count 2 five pixels inside its message
                // cell.
                table.setRowSelectionInterval(row, row);
                Rectangle r = table.getCellRect(row, 3, true);
                table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED,
                    System.currentTimeMillis(), 0, r.x + 5, r.y + 5, 2, false,
                    MouseEvent.BUTTON1));
                return null;
            }
        });
        return seen.toString();
    }

    /**
     * Searches depth first and returns the first ExceptionPanel or JOptionPane it meets, a pane as
     * its message type and message, or null when neither is found.
     */
    private static String describe(Component c)
    {
        if (c instanceof ExceptionPanel)
            return "ExceptionPanel";
        if (c instanceof JOptionPane)
            return ((JOptionPane) c).getMessageType() + " "
                + ((JOptionPane) c).getMessage();
        Component[] kids = ((Container) c).getComponents();
        for (int i = 0; i < kids.length; i++)
        {
            String found = describe(kids[i]);
            if (found != null)
                return found;
        }
        return null;
    }

    @Test(timeout = 30000)
    public void testDoubleClickShowsMessageOrException() throws Exception
    {
        LogTable table = new LogTable();
        // The table is shown in a frame so the cell rectangles used by doubleClick have real
        // positions.
        JFrame frame = new JFrame();
        frame.getContentPane().add(new JScrollPane(table));
        frame.setSize(600, 300);
        frame.setVisible(true);
        try
        {
            table.getLog("c").warn("careful");
            Gui.drain();
            assertEquals("[" + JOptionPane.WARNING_MESSAGE + " careful]",
                doubleClick(table, 0));
            // Row 1 becomes an info message with an exception, row 2 a fatal one.
            table.getLog("c").info("broke", new IllegalStateException("x"));
            table.getLog("c").fatal("fatal");
            Gui.drain();
            // A fatal row opens an error message pane, just as the warning row opened a warning
            // pane.
            assertEquals("[" + JOptionPane.ERROR_MESSAGE + " fatal]", doubleClick(table, 2));
            // A row with a throwable opens an ExceptionPanel, whatever its level.
            assertEquals("[ExceptionPanel]", doubleClick(table, 1));
        }
        finally
        {
            frame.dispose();
        }
    }
}
