/*
 * Subclass of JPanel built with the default layout or with a given layout manager.
 */
package com.belridex.ide.ui.swing;

import java.awt.LayoutManager;
import javax.swing.JPanel;

/**
 * Project-wide subclass of {@link JPanel}.
 */
public class XPanel extends JPanel {

    public XPanel() {
        super();
    }

    public XPanel(LayoutManager layout) {
        super(layout);
    }
}
