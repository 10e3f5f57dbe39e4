/*
 * Subclass of JScrollPane that wraps a view, optionally with vertical and horizontal scroll bar
 * policies passed straight on.
 */
package com.belridex.ide.ui.swing;

import java.awt.Component;
import javax.swing.JScrollPane;

/**
 * Project-wide subclass of {@link JScrollPane}.
 */
public class XScrollPane extends JScrollPane {

    public XScrollPane(Component view) {
        super(view);
    }

    public XScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
        super(view, vsbPolicy, hsbPolicy);
    }
}
