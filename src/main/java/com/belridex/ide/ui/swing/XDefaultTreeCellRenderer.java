/*
 * Subclass of DefaultTreeCellRenderer whose only constructor calls the superclass constructor.
 */
package com.belridex.ide.ui.swing;

import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Project-wide subclass of {@link DefaultTreeCellRenderer}.
 */
public class XDefaultTreeCellRenderer extends DefaultTreeCellRenderer {

    public XDefaultTreeCellRenderer() {
        super();
    }
}
