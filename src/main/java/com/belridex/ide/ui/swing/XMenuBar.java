package com.belridex.ide.ui.swing;

import javax.swing.JMenuBar;

/**
 * Project-wide subclass of {@link JMenuBar}.
 */
public class XMenuBar extends JMenuBar {

    public XMenuBar() {
        super();
    }
}
