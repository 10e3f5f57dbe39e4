/*
 * Subclass of JButton whose constructors pass no argument, text or an Action straight on.
 */
package com.belridex.ide.ui.swing;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * Project-wide subclass of {@link JButton}.
 */
public class XButton extends JButton {

    public XButton() {
        super();
    }

    public XButton(String text) {
        super(text);
    }

    public XButton(Action action) {
        super(action);
    }
}
