/*
 * Subclass of JToolBar built with the default orientation or a given one.
 */
package com.belridex.ide.ui.swing;

import javax.swing.JToolBar;

/**
 * Project-wide subclass of {@link JToolBar}.
 */
public class XToolBar extends JToolBar {

    public XToolBar() {
        super();
    }

    public XToolBar(int orientation) {
        super(orientation);
    }
}
