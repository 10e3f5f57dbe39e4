/*
 * Subclass of JTree built with JTree's default model or over a given tree model.
 */
package com.belridex.ide.ui.swing;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

/**
 * Project-wide subclass of {@link JTree}.
 */
public class XTree extends JTree {

    public XTree() {
        super();
    }

    public XTree(TreeModel model) {
        super(model);
    }
}
