package com.belridex.ide.ui.swing;

import javax.swing.JMenu;

/**
 * Project-wide subclass of {@link JMenu}.
 */
public class XMenu extends JMenu {

    public XMenu(String text) {
        super(text);
    }
}
