/*
 * Subclass of JDialog whose constructors take a Frame or a Dialog owner, with the title and
 * modality, and pass them on.
 */
package com.belridex.ide.ui.swing;

import java.awt.Dialog;
import java.awt.Frame;
import javax.swing.JDialog;

/**
 * Project-wide subclass of {@link JDialog}.
 */
public class XDialog extends JDialog {

    public XDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
    }

    public XDialog(Dialog owner, String title, boolean modal) {
        super(owner, title, modal);
    }
}
