/*
 * Tests FormPanel's GridBagLayout: it checks the row index, fill and anchor of each added control
 * and how each label is linked to its control. It also checks enable-state syncing between labels
 * and fields and the HTML tooltips taken from each SLabel.
 */
package com.belridex.ide.ui;

import static org.junit.Assert.*;

import com.belridex.ide.util.SLabel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.junit.Test;

public class FormPanelTest {

    @Test(timeout = 20000)
    public void rowsLabelsAndTooltips() {
        FormPanel panel = new FormPanel(new SLabel("Title", "Panel help"));
        JTextField field = panel.addTextField(new SLabel("Name", "The name"), "abc");
        JCheckBox box = panel.addCheckBox(new SLabel("Flag", null), true);
        // "c" is not one of the items a and b, yet it is still set as the combo's selected item.
        JComboBox combo = panel.addComboBox(new SLabel("Kind", "Kind"),
            new String[]{ "a", "b" }, "c");
        RadioPicker picker = panel.addRadioPicker(new SLabel("Mode", "Mode"),
            new String[]{ "x", "y" }, "y", true, false);
        JButton tall = new JButton("T");
        tall.setPreferredSize(new Dimension(100, 300));
        // Adds a button 300 pixels high as a row that fills both ways and is anchored top-left;
        // component 8 is expected to be anchored top-right.
        panel.addComponent(new SLabel("Big", "Big"), tall, false, 1, true, true);

        GridBagLayout layout = (GridBagLayout) panel.getLayout();
        GridBagConstraints c = layout.getConstraints(field);
        // The text field sits on row 1, the check box on row 2 and the radio picker on row 4, each
        // added on the next row.
        assertEquals(1, c.gridy);
        assertEquals(GridBagConstraints.HORIZONTAL, c.fill);
        JLabel label = (JLabel) panel.getComponent(0);
        assertSame(field, label.getLabelFor());
        assertEquals(GridBagConstraints.EAST, layout.getConstraints(label).anchor);
        assertEquals(2, layout.getConstraints(box).gridy);
        assertEquals("c", combo.getSelectedItem());
        assertEquals("y", picker.getSelectedItem());
        assertEquals(4, layout.getConstraints(picker).gridy);
        c = layout.getConstraints(tall);
        assertEquals(GridBagConstraints.BOTH, c.fill);
        assertEquals(GridBagConstraints.NORTHWEST, c.anchor);
        assertEquals(GridBagConstraints.NORTHEAST,
            layout.getConstraints(panel.getComponent(8)).anchor);

        Color own = field.getBackground();
        // Disabling the field also disables its label and sets the look-and-feel inactive
        // background. Enabling it restores the label and the field's own background.
        field.setEnabled(false);
        assertFalse(label.isEnabled());
        assertEquals(UIManager.getColor("TextField.inactiveBackground"), field.getBackground());
        field.setEnabled(true);
        assertTrue(label.isEnabled());
        assertEquals(own, field.getBackground());

        // Help text is wrapped in <html> tags, and a null help text leaves no tooltip.
        assertEquals("<html>The name</html>", field.getToolTipText());
        assertNull(box.getToolTipText());
        assertEquals("<html>Panel help</html>", panel.getToolTipText());
    }
}
