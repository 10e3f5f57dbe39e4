package com.belridex.ide.ui;

import java.awt.ItemSelectable;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * A component offering a set of items to choose from; choice changes are reported to
 * the item listeners of {@link ItemSelectable}.
 */
public interface Picker
    extends ItemSelectable
{
    /**
     * The component to place in a form.
     */
    public JComponent getComponent();

    public void addItem(Object item);

    public void addItem(Object item, Icon icon);

    /**
     * Selects the item without notifying the item listeners.
     */
    public void setSelectedItem(Object item);

    public Object getSelectedItem();

    public int getItemCount();

    public Object getItemAt(int index);

    public void setEnabled(boolean enabled);
}
