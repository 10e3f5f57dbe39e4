/*
 * Subclass of JCheckBox whose constructors pass the text and the initial selected state straight
 * on.
 */
package com.belridex.ide.ui.swing;

import javax.swing.JCheckBox;

/**
 * Project-wide subclass of {@link JCheckBox}.
 */
public class XCheckBox extends JCheckBox {

    public XCheckBox() {
        super();
    }

    public XCheckBox(String text) {
        super(text);
    }

    public XCheckBox(String text, boolean selected) {
        super(text, selected);
    }
}
