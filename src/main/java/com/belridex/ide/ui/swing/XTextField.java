/*
 * Subclass of JTextField built empty, with a column count, or with initial text and a column
 * count.
 */
package com.belridex.ide.ui.swing;

import javax.swing.JTextField;

/**
 * Project-wide subclass of {@link JTextField}.
 */
public class XTextField extends JTextField {

    public XTextField() {
        super();
    }

    public XTextField(int columns) {
        super(columns);
    }

    public XTextField(String text, int columns) {
        super(text, columns);
    }
}
