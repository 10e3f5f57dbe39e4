package com.belridex.ide.ui.swing;

import javax.swing.JRadioButton;

/**
 * Project-wide subclass of {@link JRadioButton}.
 */
public class XRadioButton extends JRadioButton {

    public XRadioButton(String text) {
        super(text);
    }
}
