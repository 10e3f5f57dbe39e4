/*
 * Subclass of JTextPane built with a default document or over a given styled document.
 */
package com.belridex.ide.ui.swing;

import javax.swing.JTextPane;
import javax.swing.text.StyledDocument;

/**
 * Project-wide subclass of {@link JTextPane}.
 */
public class XTextPane extends JTextPane {

    public XTextPane() {
        super();
    }

    public XTextPane(StyledDocument doc) {
        super(doc);
    }
}
