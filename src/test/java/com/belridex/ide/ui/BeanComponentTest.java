/*
 * Tests BeanComponent, which shows a bean's properties as key/value rows of a JTable in a scroll
 * pane. Those rows are read from and written back to a comma-separated property string. The tests
 * check type conversion, validation, the key-column combo editor and the Add and Remove buttons.
 * They also check what configureDialog returns after OK, Cancel and a window close, each run on
 * the event thread through Gui.modal.
 */
package com.belridex.ide.ui;

import static org.junit.Assert.*;

import com.belridex.ide.util.Validator.ValidationException;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.concurrent.Callable;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.junit.Test;

public class BeanComponentTest {

    /**
     * One property of each editor type: int, String, boolean and double. Rows are keyed by the
     * capitalized names, such as "Count".
     */
    public static class Bean {
        private int count;
        private String name;
        private boolean flag;
        private double ratio;
        public int getCount() { return count; }
        public void setCount(int c) { count = c; }
        public String getName() { return name; }
        public void setName(String n) { name = n; }
        public boolean isFlag() { return flag; }
        public void setFlag(boolean f) { flag = f; }
        public double getRatio() { return ratio; }
        public void setRatio(double r) { ratio = r; }
    }

    /**
     * Finds the first JScrollPane inside the component and returns the table it views.
     */
    static JTable tableOf(BeanComponent bc) {
        return (JTable) ((JScrollPane) Gui.find(bc.getComponent(), JScrollPane.class, null))
            .getViewport().getView();
    }

    /**
     * Finds a row by its key in column 0, so the tests do not depend on row order; a missing key
     * fails the test.
     */
    static int row(JTable table, String key) {
        for (int r = 0; r < table.getRowCount(); r++)
            if (key.equals(table.getValueAt(r, 0)))
                return r;
        throw new AssertionError("no row " + key);
    }

    /**
     * Prepares a renderer for both columns of every row without a screen, so a renderer that
     * cannot handle a null or converted value fails the test.
     */
    static void paintAll(JTable table) {
        for (int r = 0; r < table.getRowCount(); r++)
            for (int c = 0; c < 2; c++)
                table.prepareRenderer(table.getCellRenderer(r, c), r, c);
    }

    @Test(timeout = 20000)
    public void editsPropertiesStringAndValidates() {
        // "count=x" does not parse as an int, so Count shows null and getProperties leaves it out.
        // Every other key comes back capitalized, for example "name=abc" becomes "Name=abc".
        BeanComponent bc = new BeanComponent(Bean.class, "count=x,name=abc,flag=true,ratio=1.5");
        JTable table = tableOf(bc);
        assertEquals(4, table.getRowCount());
        assertEquals("abc", table.getValueAt(row(table, "Name"), 1));
        assertEquals(Boolean.TRUE, table.getValueAt(row(table, "Flag"), 1));
        assertEquals(new Double(1.5), table.getValueAt(row(table, "Ratio"), 1));
        assertNull(table.getValueAt(row(table, "Count"), 1));
        paintAll(table);

        String props = bc.getProperties();
        assertTrue(props, props.contains("Name=abc") && props.contains("Flag=true")
            && props.contains("Ratio=1.5") && !props.contains("Count"));
        try {
            // The null Count makes validation fail, and the exception names the table as the
            // failed component.
            bc.doValidation();
            fail();
        } catch (ValidationException ve) {
            assertSame(table, ve.getFailedComponent());
        }
        int count = row(table, "Count"), ratio = row(table, "Ratio");
        // The editor's string "7" is stored as Integer 7, and validation then passes.
        table.setValueAt("7", count, 1);
        bc.doValidation();
        assertEquals(new Integer(7), table.getValueAt(count, 1));

        // number editors commit Strings: stored as the property's type, blank as null
        table.setValueAt("2.5", ratio, 1);
        assertEquals(new Double(2.5), table.getValueAt(ratio, 1));
        paintAll(table);
        // A blank string is stored as null rather than as an unparsable number.
        table.setValueAt(" ", ratio, 1);
        assertNull(table.getValueAt(ratio, 1));
    }

    @Test(timeout = 20000)
    public void keyEditorRetainsTheRowKey() {
        BeanComponent bc = new BeanComponent(Bean.class, "name=a,flag=true,count=1,ratio=2");
        JTable table = tableOf(bc);
        Object key = table.getValueAt(0, 0);
        // Editing column 0 opens a combo box whose selected item is the row's current key.
        assertTrue(table.editCellAt(0, 0));
        JComboBox combo = (JComboBox) table.getEditorComponent();
        assertEquals(key, combo.getSelectedItem());
        // Cancelling empties the combo (0 items) and leaves the key unchanged.
        table.getCellEditor().cancelCellEditing();
        assertEquals(0, combo.getItemCount());
        assertEquals(key, table.getValueAt(0, 0));

        // a new row with no key left to choose: stopping cancels instead of committing null
        Gui.button((Container) bc.getComponent(), "Add").doClick();
        // The new fifth row has no key, because all four property names are already in use.
        assertEquals(5, table.getRowCount());
        assertTrue(table.editCellAt(4, 0));
        assertTrue(table.getCellEditor().stopCellEditing());
        assertFalse(table.isEditing());
        assertNull(table.getValueAt(4, 0));

        // a second Remove, with nothing selected any more, removes nothing
        table.setRowSelectionInterval(0, 0);
        Gui.button((Container) bc.getComponent(), "Remove").doClick();
        Gui.button((Container) bc.getComponent(), "Remove").doClick();
        // The first Remove takes row 0 out of the five rows, leaving 4; the second Remove finds no
        // selection and changes nothing.
        assertEquals(4, table.getRowCount());
    }

    /**
     * Runs configureDialog on the event thread. The dialog is answered by clicking the named
     * button or, for null, by sending WINDOW_CLOSING as the title-bar close does, and the returned
     * string is passed back.
     */
    private static String dialog(final String button) throws Exception {
        return (String) Gui.modal(JDialog.class, new Gui.Answer() {
            public void answer(Window w) {
                if (button != null)
                    Gui.button(w, button).doClick();
                else
                    w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
            }
        }, new Callable() {
            public Object call() {
                return BeanComponent.configureDialog(null, "T", Bean.class,
                    "name=abc,flag=true");
            }
        });
    }

    @Test(timeout = 30000)
    public void configureDialogOkCancelClose() throws Exception {
        // OK returns the rewritten string with capitalized keys.
        String ok = dialog("OK");
        assertTrue(ok, ok.contains("Name=abc") && ok.contains("Flag=true"));
        // Cancel returns the input string exactly as given.
        assertEquals("name=abc,flag=true", dialog("Cancel"));
        // The check is case-sensitive, so "Name=abc" shows that closing the window returns the
        // rewritten string, as OK does, not the original "name=abc".
        assertTrue(dialog(null).contains("Name=abc"));
    }
}
