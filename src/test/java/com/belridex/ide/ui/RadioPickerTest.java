/*
 * Checks RadioPicker's item events, selection and enabling through its buttons; each picker holds
 * x, null and y.
 */
package com.belridex.ide.ui;

import static org.junit.Assert.*;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** Tests of {@link RadioPicker}. */
public class RadioPickerTest {
    /**
     * JUnit makes a new instance per test, so each test starts with no events.
     */
    private final List _events = new ArrayList();

    private RadioPicker newPicker() {
        RadioPicker picker = new RadioPicker(false, new Object[]{ "x", null, "y" });
        picker.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                _events.add(e);
            }
        });
        return picker;
    }

    @Test
    public void userClickSelectsItemAndFiresOnce() {
        RadioPicker picker = newPicker();
        // The second button stands for y, so the null item gets no button; clicking it a second
        // time fires nothing more.
        picker.getButtons()[1].doClick();
        picker.getButtons()[1].doClick();
        assertEquals(1, _events.size());
        ItemEvent e = (ItemEvent) _events.get(0);
        assertSame(picker, e.getItemSelectable());
        assertEquals("y", e.getItem());
        assertEquals(ItemEvent.SELECTED, e.getStateChange());
        assertEquals("y", picker.getSelectedItem());
    }

    @Test
    public void setSelectedItemIsSilentAndSetEnabledReachesButtons() {
        Picker picker = newPicker();
        // A selection set in code fires no event, and clicking the already selected button fires
        // none either.
        picker.setSelectedItem("x");
        ((RadioPicker) picker).getButtons()[0].doClick();
        assertEquals(0, _events.size());
        assertEquals("x", picker.getSelectedItem());

        picker.setEnabled(false);
        assertFalse(((RadioPicker) picker).getButtons()[1].isEnabled());
    }
}
