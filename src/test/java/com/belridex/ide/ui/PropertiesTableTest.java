/*
 * Checks that PropertiesTable lists the keys of a Properties object and its defaults, sorted by
 * key and read-only.
 */
package com.belridex.ide.ui;

import static org.junit.Assert.*;

import java.util.Properties;
import javax.swing.table.TableModel;
import org.junit.Test;

/** Tests of {@link PropertiesTable}. */
public class PropertiesTableTest {
    @Test
    public void showsPropertiesSortedByKeyReadOnly() {
        Properties defaults = new Properties();
        defaults.setProperty("b", "from defaults");
        Properties props = new Properties(defaults);
        props.setProperty("c", "3");
        // getProperty ignores a non-String value and falls back to the defaults, which is what the
        // row for b expects.
        props.put("b", Integer.valueOf(2));
        props.setProperty("a", "1");

        TableModel m = new PropertiesTable(props).getModel();
        assertEquals("Property", m.getColumnName(0));
        assertEquals("Value", m.getColumnName(1));
        // b shows once even though both maps hold it.
        assertEquals(3, m.getRowCount());
        assertEquals("a", m.getValueAt(0, 0));
        assertEquals("1", m.getValueAt(0, 1));
        assertEquals("b", m.getValueAt(1, 0));
        assertEquals("from defaults", m.getValueAt(1, 1));
        assertEquals("c", m.getValueAt(2, 0));
        assertFalse(m.isCellEditable(0, 1));
    }
}
