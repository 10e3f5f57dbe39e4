/*
 * Subclass of JTextArea built empty or holding initial text.
 */
package com.belridex.ide.ui.swing;

import javax.swing.JTextArea;

/**
 * Project-wide subclass of {@link JTextArea}.
 */
public class XTextArea extends JTextArea {

    public XTextArea() {
        super();
    }

    public XTextArea(String text) {
        super(text);
    }
}
