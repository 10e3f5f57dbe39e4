/*
 * Tests that edits to each kind of object a DirtyAdapter manages (a text field, a table model, a
 * check box and a child DirtyAdapter) mark it dirty and fire exactly one event, and that turning
 * management off suppresses both. Every dirtyChanged call appends its source to the shared
 * _sources list. assertEdit checks that list and clears it, then resets the adapter to clean so
 * that each edit is judged on its own.
 */
package com.belridex.ide.util;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

public class DirtyAdapterTest
{
    /**
     * Holds the source of each dirtyChanged call in order; the tests check its size and first
     * element.
     */
    private final List _sources = new ArrayList();
    private final DirtyListener _listener = new DirtyListener() {
        public void dirtyChanged(Dirty source) {
            _sources.add(source);
        }
    };

    @Test(timeout = 10000)
    public void editsOfManagedComponentsMakeTheOwnerDirty()
    {
        Dirty owner = new DirtyAdapter();
        // Built with an owner, so the test expects each event to name that owner as its source
        // rather than the adapter itself.
        DirtyAdapter adapter = new DirtyAdapter(owner);
        adapter.addDirtyListener(_listener);
        JTextField text = new JTextField();
        DefaultTableModel model = new DefaultTableModel(1, 1);
        JCheckBox check = new JCheckBox();
        DirtyAdapter child = new DirtyAdapter();
        assertTrue(adapter.manage(text));
        assertTrue(adapter.manage(model));
        assertTrue(adapter.manage(check));
        assertTrue(adapter.manage(child));
        // manage returns false for an object it cannot watch, here a plain String.
        assertFalse(adapter.manage("no factory"));

        text.setText("x");
        assertEdit(adapter, owner);
        model.setValueAt("y", 0, 0);
        assertEdit(adapter, owner);
        check.setSelected(true);
        assertEdit(adapter, owner);
        child.setDirty(true);
        child.setDirty(false); // a clean child does not clear the parent
        assertEdit(adapter, owner);
    }

    /**
     * _sources is cleared before setDirty(false, false) runs, so any event fired by that reset
     * would be counted at the next check; the next check expects exactly one, so the reset must
     * fire none.
     */
    private void assertEdit(DirtyAdapter adapter, Dirty owner)
    {
        assertTrue(adapter.isDirty());
        assertEquals(1, _sources.size());
        assertSame(owner, _sources.get(0));
        _sources.clear();
        adapter.setDirty(false, false);
        assertFalse(adapter.isDirty());
    }

    @Test(timeout = 10000)
    public void notManagingSuppressesChangesAndEvents()
    {
        DirtyAdapter adapter = new DirtyAdapter();
        adapter.addDirtyListener(_listener);
        JTextField text = new JTextField();
        adapter.manage(text);
        // With management off, neither the text edit nor a direct setDirty(true) changes the state
        // or notifies listeners.
        adapter.setManage(false);
        text.setText("x");
        adapter.setDirty(true);
        assertFalse(adapter.isDirty());
        assertTrue(_sources.isEmpty());

        adapter.setManage(true);
        text.setText("y"); // remove + insert: one event each
        assertTrue(adapter.isDirty());
        assertEquals(2, _sources.size());
        // With no owner given, the adapter reports itself as the source.
        assertSame(adapter, _sources.get(0));
    }
}
