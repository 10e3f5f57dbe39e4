package com.belridex.ide.ui.swing;

import javax.swing.JMenuItem;

/**
 * Project-wide subclass of {@link JMenuItem}.
 */
public class XMenuItem extends JMenuItem {

    public XMenuItem(String text) {
        super(text);
    }
}
