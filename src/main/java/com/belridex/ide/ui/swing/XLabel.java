/*
 * Subclass of JLabel whose constructors build an empty label, a text label or an icon label.
 */
package com.belridex.ide.ui.swing;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * Project-wide subclass of {@link JLabel}.
 */
public class XLabel extends JLabel {

    public XLabel() {
        super();
    }

    public XLabel(String text) {
        super(text);
    }

    public XLabel(Icon icon) {
        super(icon);
    }
}
