package com.belridex.ide.ui.swing;

import javax.swing.JTabbedPane;

/**
 * Project-wide subclass of {@link JTabbedPane}.
 */
public class XTabbedPane extends JTabbedPane {

    public XTabbedPane(int tabPlacement) {
        super(tabPlacement);
    }
}
