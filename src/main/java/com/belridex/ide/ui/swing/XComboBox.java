package com.belridex.ide.ui.swing;

import javax.swing.JComboBox;

/**
 * Project-wide subclass of {@link JComboBox}.
 */
public class XComboBox extends JComboBox {

    public XComboBox(Object[] items) {
        super(items == null ? new Object[0] : items);
    }
}
