/*
 * Covers TreePicker: its model base, node toggling and select-all, mouse presses on rows, and the
 * dialog that returns the checked objects. Model gives a fixed tree whose leaves return null
 * children. The picker test lays the tree out in a packed frame before pressing rows. The dialog
 * test runs through Gui.modal, which answers each window by clicking the default button, clicking
 * Cancel or closing it.
 */
package com.belridex.ide.ui;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.*;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import javax.swing.*;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import org.junit.Test;

/** Tests of {@link TreePicker}, its dialog and model base. */
public class TreePickerTest {
    /** The hidden root holds "a" and "b"; "a" holds "a1". */
    static class Model
        extends TreePicker.AbstractTreePickerModel {
        public Object[] getChildren(Object parent) {
            if (parent == getRoot())
                return new Object[]{ "a", "b" };
            // Null children mark a leaf, so a1 and b are leaves.
            return "a".equals(parent) ? new Object[]{ "a1" } : null;
        }

        public Icon getIcon(Object obj) { return null; }

        public String getDisplayName(Object obj) { return String.valueOf(obj); }
    }

    @Test
    public void modelAnswersTheTreeAndKeepsTheSelection() {
        Model m = new Model();
        final int[] changes = new int[1];
        m.addTreeModelListener(new TreeModelListener() {
            public void treeNodesChanged(TreeModelEvent e) { }
            public void treeNodesInserted(TreeModelEvent e) { }
            public void treeNodesRemoved(TreeModelEvent e) { }
            public void treeStructureChanged(TreeModelEvent e) { changes[0]++; }
        });
        assertEquals("b", m.getChild(m.getRoot(), 1));
        // An index past the children gives null.
        assertNull(m.getChild(m.getRoot(), 2));
        assertFalse(m.isLeaf("a"));
        assertTrue(m.isLeaf("b"));

        m.setSelected("a", true);
        // Selecting a twice keeps one entry, and deselecting b removes it.
        m.setSelected("a", true);
        m.setSelected("b", true);
        m.setSelected("b", false);
        assertEquals(Arrays.asList("a"), m.getSelectedObjects());
        // reload fires exactly one structure change.
        m.reload();
        assertEquals(1, changes[0]);
    }

    @Test(timeout = 30000)
    public void pickerTogglesNodesAndFiresItemEvents() {
        TreePicker picker = new TreePicker(new Model());
        final List events = new ArrayList();
        picker.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                events.add(e.getItem() + (e.getStateChange() == ItemEvent.SELECTED ? "+" : "-"));
            }
        });
        picker.toggleNodeSelected("a");
        // Select-all covers visible rows only, a and b, since a stays collapsed; it fires a+ again
        // although a was already selected.
        picker.toggleSelectAllVisible();
        assertArrayEquals(new Object[]{ "a", "b" }, picker.getSelectedObjects());
        // A second call deselects both, giving a- and b-.
        picker.toggleSelectAllVisible();
        assertEquals(Arrays.asList("a+", "a+", "b+", "a-", "b-"), events);

        // Painting a displayable tree lays out the row renderers, giving the checkbox its area.
        JFrame frame = new JFrame();
        frame.add(picker);
        frame.pack();
        try {
            picker.paint(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB).getGraphics());
            // The root is hidden and a is collapsed, so row 1 is b.
            Rectangle b = picker.getRowBounds(1);
            // A press near the left edge hits the checkbox and selects b.
            press(picker, b.x + 3, b.y + 3);
            assertArrayEquals(new Object[]{ "b" }, picker.getSelectedObjects());
            // A press near the right edge, on the label, changes nothing.
            press(picker, b.x + b.width - 2, b.y + 3);
            assertArrayEquals(new Object[]{ "b" }, picker.getSelectedObjects());
        } finally {
            frame.dispose();
        }
    }

    @Test(timeout = 30000)
    public void selectAllLeavesDisabledNodes() {
        TreePicker picker = new TreePicker(new Model() {
            // b refuses selection, so select-all picks a alone.
            public boolean isSelectionEnabled(Object node) { return !"b".equals(node); }
        });
        picker.toggleSelectAllVisible();
        assertArrayEquals(new Object[]{ "a" }, picker.getSelectedObjects());
    }

    private static void press(TreePicker picker, int x, int y) {
        // A plain button-1 press with a click count of 1.
        picker.dispatchEvent(new MouseEvent(picker, MouseEvent.MOUSE_PRESSED,
            System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false,
            MouseEvent.BUTTON1));
    }

    @Test(timeout = 30000)
    public void dialogReturnsCheckedObjectsOrNull() throws Exception {
        final TreePicker picker = new TreePicker(new Model());
        // b is checked before the dialog opens.
        picker.toggleNodeSelected("b");
        // The answer clicks the dialog's default button, which returns the checked objects.
        Object picked = Gui.modal(JDialog.class, new Gui.Answer() {
            public void answer(Window w) {
                ((JDialog) w).getRootPane().getDefaultButton().doClick();
            }
        }, new Callable() {
            public Object call() {
                return TreePicker.TreePickerDialog.newInstance(picker, null, "T", null)
                    .showPicker();
            }
        });
        assertArrayEquals(new Object[]{ "b" }, (Object[]) picked);

        // a later dialog over the same picker, cancelled: not the earlier picks
        assertNull(Gui.modal(JDialog.class, new Gui.Answer() {
            public void answer(Window w) {
                Gui.button(w, "Cancel").doClick();
            }
        }, new Callable() {
            public Object call() {
                return TreePicker.TreePickerDialog.newInstance(picker, null, "T", null)
                    .showPicker();
            }
        }));

        // Closing the window returns null as well, this time with a description given.
        assertNull(Gui.modal(JDialog.class, Gui.CLOSE, new Callable() {
            public Object call() {
                return TreePicker.TreePickerDialog.newInstance(new TreePicker(new Model()), null,
                    "T", "D").showPicker();
            }
        }));
    }
}
