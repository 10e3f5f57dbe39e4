/*
 * Subclass of JSplitPane built with an orientation, and optionally with the left or top and right
 * or bottom components.
 */
package com.belridex.ide.ui.swing;

import java.awt.Component;
import javax.swing.JSplitPane;

/**
 * Project-wide subclass of {@link JSplitPane}.
 */
public class XSplitPane extends JSplitPane {

    public XSplitPane(int orientation) {
        super(orientation);
    }

    public XSplitPane(int orientation, Component left, Component right) {
        super(orientation, left, right);
    }
}
