package com.belridex.ide.ui.swing;

import javax.swing.JComponent;

/**
 * Project-wide subclass of {@link JComponent}.
 */
public class XComponent extends JComponent {

    public XComponent() {
        super();
    }
}
