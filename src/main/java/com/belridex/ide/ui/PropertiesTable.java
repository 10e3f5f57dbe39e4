/*
 * Shows a Properties object as a read-only two-column table of keys and values sorted by key. The
 * constructor copies the entries into a fixed table model, turns off column selection and grid
 * lines, and reapplies the look-and-feel font through updateUI.
 */
package com.belridex.ide.ui;

import com.belridex.ide.ui.swing.XScrollPane;
import com.belridex.ide.ui.swing.XTable;
import com.belridex.ide.util.Dialogs;

import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.apache.openjpa.lib.util.Localizer;

/**
 * Read-only table for viewing java.util.Properties
 */
public class PropertiesTable 
    extends XTable
{
    private static final Localizer _loc = Localizer.forPackage
        (PropertiesTable.class);


    public PropertiesTable (Properties props) {
        setModel(createTableModel (props));

        setColumnSelectionAllowed(false);
        setRowSelectionAllowed(true);
        setShowGrid(false);

        // Called again after the model is set so the List.font override is applied once
        // construction is complete.
        updateUI ();
    }

    private static TableModel createTableModel (Properties props) {

        // The TreeSet sorts keys in natural order, so keys must be mutually comparable. keySet()
        // does not include keys that exist only in a defaults table.
        Set keys = new TreeSet(props.keySet ());
        Object[][] data = new Object[keys.size()][2];

        int row = 0;

        for (final Iterator i = keys.iterator(); i.hasNext(); ) {
            String key = i.next().toString ();
            data[row][0] = key;
            // getProperty returns null for a value that isn't a String, so such entries show an
            // empty value cell.
            data[row][1] = props.getProperty (key);
            row++;
        }

        DefaultTableModel tm = new DefaultTableModel (data, new Object[]
            { _loc.get("prop-column-key"), _loc.get("prop-column-value") }) {
                // Refusing every cell edit is what makes the table read-only.
                public boolean isCellEditable (int row, int column) {
                    return false;
                }
            };

        return tm;
    }


    /**
     * Runs on every look-and-feel change; when List.font is set it replaces the table's default
     * font, otherwise the table keeps it.
     */
    public void updateUI () {
        // always apply overriden L&F defaults
        super.updateUI ();
        if (UIManager.getFont ("List.font") != null)
            setFont (UIManager.getFont ("List.font"));
    }

    // quick test
    public static void main (String[] args) {
        Dialogs.showMessageDialog (null, new XScrollPane (new PropertiesTable
            (System.getProperties ())));
    }
}
