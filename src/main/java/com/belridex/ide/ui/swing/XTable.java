/*
 * Subclass of JTable built empty or over a given table model.
 */
package com.belridex.ide.ui.swing;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Project-wide subclass of {@link JTable}.
 */
public class XTable extends JTable {

    public XTable() {
        super();
    }

    public XTable(TableModel model) {
        super(model);
    }
}
