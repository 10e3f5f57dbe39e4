/*
 * Shows items as a row or column of mutually exclusive radio buttons and reports user choices to
 * ItemListeners. addItem keeps _items and _buttons as parallel lists, so index i in one matches
 * index i in the other; selection queries scan the buttons and map back to items. _current holds
 * the last chosen button so that clicking the same button again, or selecting one in code, sends
 * no event.
 */
package com.belridex.ide.ui;

import com.belridex.ide.ui.swing.XLabel;
import com.belridex.ide.ui.swing.XPanel;
import com.belridex.ide.ui.swing.XRadioButton;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.EventListenerList;

/**
 * A panel that displays objects using radio buttons.
 */
public class RadioPicker
    extends ComponentPicker
    implements Picker
{
    private final Box _box;
    private final List _items = new ArrayList();
    private final List _buttons = new ArrayList();
    private final ButtonGroup _group = new ButtonGroup();
    private final EventListenerList _listeners = new EventListenerList();

    /**
     * Last button reported or set through setSelectedItem; null until one is chosen.
     */
    private JRadioButton _current;

    public RadioPicker(boolean horizontal) {
        setLayout(new BorderLayout());
        _box = new Box((horizontal) ? BoxLayout.X_AXIS : BoxLayout.Y_AXIS);
        // Placing the box WEST keeps the buttons at their preferred width instead of stretching
        // them across the panel.
        add(_box, BorderLayout.WEST);
    }

    public RadioPicker(boolean horizontal, Object[] items) {
        this(horizontal);

        // A null array is treated as empty.
        for (int i = 0; items != null && i < items.length; i++)
            addItem(items[i]);
    }

    public JComponent getComponent() {
        return this;
    }

	public JRadioButton[] getButtons() {
		return (JRadioButton[]) _buttons.toArray(new JRadioButton[_buttons.size()]);
	}

    public void addItem(Object item) {
        addItem(item, null);
    }

    /**
     * Null items are ignored; the button label is the item's toString(), and an icon is placed to
     * the right with 10 pixels of left padding.
     */
    public void addItem(Object item, Icon icon) {
        if (item == null)
            return;

        JRadioButton radio = new XRadioButton(item.toString());
        radio.addActionListener(new ButtonActionListener(radio));
        // The group lets only one button be selected at a time.
        _group.add(radio);

        JPanel internal = new XPanel(new BorderLayout());
        if (icon != null) {
            XLabel label = new XLabel(icon);
            label.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
            internal.add(label, BorderLayout.EAST);
        }
        internal.add(radio, BorderLayout.CENTER);
        _box.add(internal);
        _buttons.add(radio);
        _items.add(item);
    }

    public void addItemListener(ItemListener l) {
        _listeners.add(ItemListener.class, l);
    }

    public void removeItemListener(ItemListener l) {
        _listeners.remove(ItemListener.class, l);
    }

    /**
     * Repeat clicks on the current button are dropped. Listeners are called from last added to
     * first, walking the listener array's type/listener pairs backward, and all share one event
     * with id 0 carrying the selected item.
     */
    protected void fireButtonClicked(JRadioButton button) {
        if (button == _current)
            return;

        _current = button;

        Object[] listeners = _listeners.getListenerList();
        ItemEvent event = null;
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ItemListener.class) {
                if (event == null) {
                    event = new ItemEvent(this, 0, getSelectedItem(), ItemEvent.SELECTED);
                }
                ((ItemListener) listeners[i + 1]).itemStateChanged(event);
            }
        }
    }

    /**
     * Finds the first item equal to the argument and selects its button without notifying
     * listeners; updating _current means a later click on that button fires nothing. Unknown or
     * null items leave the selection unchanged.
     */
    public void setSelectedItem(Object item) {
        if (item == null)
            return;

        int index = _items.indexOf(item);
        if (index != -1) {
            JRadioButton button = (JRadioButton) _buttons.get(index);
            if (button != null) {
                button.setSelected(true);
                _current = button;
            }
        }
    }

    public int getItemCount() {
        return _items.size();
    }

    public Object getItemAt(int index) {
        return _items.get(index);
    }

    /**
     * Returns at most one element, or an empty array when nothing is selected.
     */
    public Object[] getSelectedObjects() {
        Object ob = getSelectedItem();
        if (ob == null)
            return new Object[0];
        return new Object[]{ ob };
    }

    /**
     * Returns the item of the first selected button, or null when none is selected, as with a new
     * picker.
     */
    public Object getSelectedItem() {
        for (int i = 0; i < _buttons.size(); i++) {
            if (((JRadioButton) _buttons.get(i)).isSelected())
                return _items.get(i);
        }
        return null;
    }

    /**
     * The panel and each button are enabled or disabled together.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (Iterator i = _buttons.iterator(); i.hasNext();)
            ((JRadioButton) i.next()).setEnabled(enabled);
    }

    /**
     * Connects a button's action to fireButtonClicked for that button.
     */
    private class ButtonActionListener
        implements ActionListener
    {
        private final JRadioButton _button;

        public ButtonActionListener(JRadioButton button) {
            _button = button;
        }

        public void actionPerformed(ActionEvent e) {
            fireButtonClicked(_button);
        }
    }
}
