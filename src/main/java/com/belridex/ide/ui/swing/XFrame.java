package com.belridex.ide.ui.swing;

import javax.swing.JFrame;

/**
 * Project-wide subclass of {@link JFrame}.
 */
public class XFrame extends JFrame {

    public XFrame(String title) {
        super(title);
    }
}
