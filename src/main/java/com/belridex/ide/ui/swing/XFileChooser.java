/*
 * Subclass of JFileChooser that opens in the directory it is given.
 */
package com.belridex.ide.ui.swing;

import java.io.File;
import javax.swing.JFileChooser;

/**
 * Project-wide subclass of {@link JFileChooser}.
 */
public class XFileChooser extends JFileChooser {

    public XFileChooser(File currentDirectory) {
        super(currentDirectory);
    }
}
