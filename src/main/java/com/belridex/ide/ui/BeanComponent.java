/*
 * Builds a Swing panel for editing a comma-separated properties string for a bean class as a table
 * of key/value rows. introspect collects the bean's primitive and String properties under
 * capitalised names, and buildTable turns each known entry of the initial string into a row,
 * taking its name out of the key combo box so that each property appears in at most one row. Model
 * holds the rows and Table picks each value cell's renderer and editor from the property's wrapper
 * type. getComponent builds everything lazily, so _model, _table and _attrs stay null until it has
 * been called; getProperties, doValidation and the listeners depend on that. configureDialog wraps
 * the editor in an OK/Cancel dialog.
 */
package com.belridex.ide.ui;

import com.belridex.ide.IdeConstants;
import com.belridex.ide.IdeException;
import com.belridex.ide.ui.swing.XButton;
import com.belridex.ide.ui.swing.XComboBox;
import com.belridex.ide.ui.swing.XPanel;
import com.belridex.ide.ui.swing.XScrollPane;
import com.belridex.ide.ui.swing.XTable;
import com.belridex.ide.util.Dialogs;
import com.belridex.ide.util.IdeUtils;
import com.belridex.ide.util.Validator;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.lang.StringUtils;
import org.apache.openjpa.lib.conf.Configurations;
import org.apache.openjpa.lib.util.Localizer;
import org.apache.openjpa.lib.util.Options;

/**
 * Editor for the properties of a java bean.
 *
 */
public class BeanComponent
    implements ActionListener, ListSelectionListener, Validator 
{
    private static final Localizer _loc = Localizer.forPackage
        (BeanComponent.class);

    /**
     * Column indices of the table: property name first, then its value.
     */
    private static final int KEY = 0;
    private static final int VALUE = 1;

    private final Class _bean;
    /**
     * Initial properties string, parsed into the first rows and returned unchanged when the dialog
     * is cancelled.
     */
    private String _default;
    /**
     * Capitalised property name mapped to its PropertyDescriptor, filled by introspect; being a
     * TreeMap, its keys come out sorted, so the combo box lists names alphabetically.
     */
    private Map _props;
    private JPanel _panel;
    private JButton _add;
    private JButton _remove;
    private Model _model;
    private Table _table;
    /**
     * Editor for the key column, built on the _attrs combo box, which holds only the names no row
     * uses yet.
     */
    private RetainComboBoxEditor _attribute;
    private JComboBox _attrs;
    private ComboBoxTableCellRenderer _renderer;
    /**
     * MessageFormat pattern for the heading, with the bean class name as argument {0}.
     */
    private String _format;
    private String _desc;
    
    /**
     * Uses the localized default heading format and description.
     */
    public BeanComponent(Class beanClass, String properties) {
        this(beanClass, properties, _loc.get("bean-format").getMessage(),
            _loc.get("bean-desc").getMessage());
    }

    public BeanComponent(Class beanClass, String properties, 
        String format, String desc) {
        _bean = beanClass;
        _default = properties;
        _format = format;
        _desc = desc;
    }

    /**
     * Grid layout: the label spans both columns in row 0, the table spans rows 1 to 3 in column 0
     * and takes all spare space, and Add and Remove stack in column 1.
     */
    private void init() {
        _panel = new XPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        gbc.insets = new Insets(3, 10, 3, 10);
        gbc.fill = GridBagConstraints.HORIZONTAL;

        InfoLabel label = new InfoLabel(
            MessageFormat.format(_format, _bean.getName()), _desc);
        _panel.add(label, gbc);
        gbc.gridy++;

        gbc.gridwidth = 1;
        gbc.gridheight = 3;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;

        _table = buildTable();
        _table.getSelectionModel().addListSelectionListener(this);
        IdeUtils.setTableScroll(_table, 4);

        JScrollPane scroll = new XScrollPane(_table,
            ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        _panel.add(scroll, gbc);

        // Moves one column right of the table, since gridwidth is 1 here.
        gbc.gridx += gbc.gridwidth;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        _add = new XButton(IdeConstants.ADD);
        _add.addActionListener(this);
        _panel.add(_add, gbc);

        gbc.gridy++;
        _remove = new XButton(IdeConstants.REMOVE);
        _remove.addActionListener(this);
        _panel.add(_remove, gbc);
    }

    /**
     * Skips properties whose getPropertyType is null and any non-primitive, non-String type, so
     * the inherited "class" property (type Class) is left out. A getter getMaxSize yields name
     * "maxSize", stored under "MaxSize"; the names are returned in sorted order.
     */
    private String[] introspect() {
        _props = new TreeMap();
        try {
            BeanInfo info = Introspector.getBeanInfo(_bean);
            PropertyDescriptor[] pds = info.getPropertyDescriptors();
            Class type;
            for (int i = 0; i < pds.length; i++) {
                type = pds[i].getPropertyType();
                if (type != null)
                    if (type.isPrimitive() || String.class.equals(type))
                        _props.put(StringUtils.capitalise(pds[i].getName()), pds[i]);
            }
        } catch (IntrospectionException ie) {
            // Introspection failure is rethrown unchecked as IdeException with the key "intro".
            throw new IdeException("intro", ie);
        }
        return (String[]) _props.keySet().toArray
        
    (new String[0]);
    }

    /**
     * introspect must run before the loop, because every option is looked up in the _props it
     * fills.
     */
    private Table buildTable() {
        Options opts = Configurations.parseProperties(_default);
        String[] props = introspect();
        _attrs = new XComboBox(props);
        _attribute = new RetainComboBoxEditor(_attrs);
        _renderer = new ComboBoxTableCellRenderer(props);
        _model = new Model();

        String key, raw;
        PropertyDescriptor pd;
        Class type;
        Object value;
        Enumeration e = opts.propertyNames();
        while (e.hasMoreElements()) {
            raw = (String) e.nextElement();
            // Option names are capitalised like the map keys, so "maxSize=5" matches "MaxSize";
            // names the bean lacks are skipped.
            key = StringUtils.capitalise(raw);
            pd = (PropertyDescriptor) _props.get(key);
            if (pd == null)
                continue;

            value = null;
            type = filter(pd);

            try {
                // Int and boolean properties are read as such; other numbers are converted to
                // their wrapper type and strings keep the raw text.
                if (Integer.class.equals(type))
                    value = new Integer(opts.getIntProperty(raw));
                else if (Boolean.class.equals(type))
                    value = (opts.getBooleanProperty(raw))
                        ? Boolean.TRUE
                        : Boolean.FALSE;
                else
                    value = convert(type, opts.getProperty(raw));
            } catch (NumberFormatException nfe) {
                // unparsable values leave the row empty
            }

            // A property already used by a row is taken out of the combo box, so each property can
            // appear in only one row. Initial rows are always added, even without a value.
            _model.attrs.add(new Attribute(key, value));
            _attrs.removeItem(key);
        }

        Table table = new Table(_model);
        // Row height is the taller of the combo renderer and the combo editor, so the key cell
        // fits its combo box.
        table.setRowHeight(Math.max(_renderer.getPreferredSize().height,
            _attribute.getComponent().getPreferredSize().height));
        return table;
    }

    /**
     * Joins rows as key=value separated by commas, skipping rows without a key or value, and
     * quotes values that contain a comma: rows (MaxSize, 5) and (Name, a,b) give
     * MaxSize=5,Name="a,b". Keys keep their capitalised form.
     */
    public String getProperties() {
        StringBuffer buf = new StringBuffer();
        synchronized (_model.attrs) {
            boolean first = true;
            for (Iterator i = _model.attrs.iterator(); i.hasNext();) {
                Attribute attr = (Attribute) i.next();
                if (attr.value == null || attr.key == null)
                    continue;

                if (first)
                    first = false;
                else
                    buf.append(',');
                buf.append(attr.key).append('=');
                String val = attr.value.toString();
                if (val.indexOf(",") >= 0) {
                    val = new StringBuffer().append('"').append(val).append('"').toString();
                }
                buf.append(val);
            }
        }
        return buf.toString();
    }

    /**
     * Fails when any row's value is null or blank, and points the resulting ValidationException at
     * the table.
     */
    public void doValidation() {
        if (!_model.doValidation())
            throw new ValidationException(_loc.get("bean-validation"), _table);
    }

    /**
     * The panel is built on the first call only; later calls return the same panel.
     */
    public JComponent getComponent() {
        if (_panel == null)
            init();
        return _panel;
    }

    /**
     * Only _add and _remove register this listener, so any other source is handled as Remove.
     */
    public void actionPerformed(ActionEvent ae) {
        if (_add == ae.getSource())
            addPressed();
        else
            removePressed();
    }

    /**
     * Appends a row with neither key nor value; the user fills it by choosing a key and then a
     * value.
     */
    private void addPressed() {
        // validate current entry
        if (!_model.doValidation())
            return;
        _model.addRow();
    }

    /**
     * Returns a name to the combo box, ignoring null and names already listed so the box holds no
     * duplicates; the name is appended at the end.
     */
    private void safeAdd(Object o) {
        if (o == null)
            return;
        DefaultComboBoxModel model = (DefaultComboBoxModel) _attrs.getModel();
        if (model.getIndexOf(o) < 0)
            _attrs.addItem(o);
    }

    private void removePressed() {
        // The anchor index is -1 before any selection and stays put when its row is removed, so
        // it counts only while its row is selected.
        int row = _table.getSelectionModel().getAnchorSelectionIndex();
        if (row < 0 || !_table.isRowSelected(row))
            return;

        // The removed row's name goes back into the combo box so another row can choose it.
        Attribute attr = _model.removeRow(row);
        if (attr.key != null)
            safeAdd(attr.key);

        checkAddButton();
    }

    /**
     * Add stays enabled only while some property name is still unused by any row.
     */
    public void checkAddButton() {
        _add.setEnabled(_attrs.getItemCount() > 0);
    }

    /**
     * The anchor index is -1 before any selection, which keeps Remove disabled.
     */
    public void valueChanged(ListSelectionEvent lse) {
        int row = _table.getSelectionModel().getAnchorSelectionIndex();
        _remove.setEnabled(row >= 0);
    }

    /**
     * Maps int, short, long, double, float and boolean to their wrapper classes so that convert
     * and the table's class-keyed renderer and editor lookups work; String and other types are
     * returned as they are.
     */
    private Class filter(PropertyDescriptor pd) {
        Class type = pd.getPropertyType();
        if (int.class.equals(type))
            return Integer.class;
        if (short.class.equals(type))
            return Short.class;
        if (long.class.equals(type))
            return Long.class;
        if (double.class.equals(type))
            return Double.class;
        if (float.class.equals(type))
            return Float.class;
        if (boolean.class.equals(type))
            return Boolean.class;
        return type;
    }

    /**
     * Converts a String to the given number wrapper type; blank or unparsable text gives null.
     * Other values and types are returned unchanged.
     */
    private static Object convert(Class type, Object val) {
        if (!(val instanceof String) || type == null || !Number.class.isAssignableFrom(type))
            return val;
        // Trimmed first, so " 5 " parses as 5; a blank string throws NumberFormatException and
        // gives null.
        String str = ((String) val).trim();
        try {
            if (Integer.class.equals(type))
                return Integer.valueOf(str);
            if (Short.class.equals(type))
                return Short.valueOf(str);
            if (Long.class.equals(type))
                return Long.valueOf(str);
            if (Double.class.equals(type))
                return Double.valueOf(str);
            if (Float.class.equals(type))
                return Float.valueOf(str);
        } catch (NumberFormatException nfe) {
            return null;
        }
        // Number types not listed above keep the raw value.
        return val;
    }

    /**
     * Uses the localized default heading format and description.
     */
    public static String configureDialog(Component owner, String title,
        Class beanClass, String properties) {
        return configureDialog(owner, title, beanClass, properties,
            _loc.get("bean-format").getMessage(),
            _loc.get("bean-desc").getMessage());
    }

    /**
     * Shows the editor at a preferred 500x300. CANCEL_OPTION returns the original string; any
     * other result returns the edited properties.
     */
    public static String configureDialog(Component owner, String title,
        Class beanClass, String properties, String format, String desc) {
        BeanComponent bc = new BeanComponent(beanClass, properties,
            format, desc);
        bc.getComponent().setPreferredSize(new Dimension(500, 300));
        int retVal = Dialogs.showConfirmDialog(owner,
            bc.getComponent(), title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (JOptionPane.CANCEL_OPTION == retVal) {
            return bc._default;
        }
        return bc.getProperties();
    }

    /**
     * One table row: key is null until the user picks a property, and value is null until one is
     * entered or when the initial text could not be parsed.
     */
    private static class Attribute {

        String key;
        Object value;

        Attribute(String key, Object value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * Rows are kept in display order in attrs, which getProperties and Table also read directly.
     */
    private class Model
        extends AbstractTableModel {

        List attrs = new LinkedList();

        public int getColumnCount() {
            return 2;
        }

        public String getColumnName(int col) {
            switch (col) {
                case KEY:
                    return _loc.get("bean-key").getMessage();
                case VALUE:
                    return _loc.get("bean-value").getMessage();
            }

            throw new IllegalArgumentException();
        }

        public int getRowCount() {
            return attrs.size();
        }

        /**
         * A fresh row fails here, because its value stays null until a key is chosen and a value
         * entered.
         */
        public boolean doValidation() {
            for (Iterator i = attrs.iterator(); i.hasNext();) {
                Object val = ((Attribute) i.next()).value;
                if (val == null || IdeUtils.isEmpty(val.toString()))
                    return false;
            }
            return true;
        }

        /**
         * Returns the removed row so its key can be given back to the combo box.
         */
        public Attribute removeRow(int row) {
            Object removed = attrs.remove(row);
            fireTableRowsDeleted(row, row);
            return (Attribute) removed;
        }

        /**
         * Refuses, like addPressed, while a row lacks a value; otherwise appends and reports the
         * new last index, e.g. index 3 when there were 3 rows.
         */
        public void addRow(String key, Object value) {
            // validate current entry
            if (!BeanComponent.this._model.doValidation())
                return;
            attrs.add(new Attribute(key, value));
            fireTableRowsInserted(getRowCount() - 1, getRowCount() - 1);
        }
        
        public void addRow() {
            addRow(null, null);
        }

        public void remove(Attribute attr) {
            attrs.remove(attr);
            fireTableRowsDeleted(attrs.size(), attrs.size());
        }

        /**
         * The value cell becomes editable only once the row has a key, because its editor and type
         * come from that key's descriptor.
         */
        public boolean isCellEditable(int row, int col) {
            if (col == KEY)
                return true;

            Attribute attr = (Attribute) attrs.get(row);
            return attr.key != null;
        }

        public void setValueAt(Object val, int row, int col) {
            if (row < 0 || row >= attrs.size())
                return;

            Attribute attr = (Attribute) attrs.get(row);
            if (val == null) 
                // do not allow nulls, use blanks instead
                val = "";

            // Set when the key changes, so a value typed for the previous property is dropped.
            boolean reset = false;
            switch (col) {
                case KEY:
                    if (attr.key == null || !attr.key.equals(val)) {
                        reset = true;
                        // The previous name goes back to the combo box.
                        if (attr.key != null)
                            safeAdd(attr.key);
                    }
                    attr.key = val.toString();
                    // The chosen name leaves the combo box so no other row can take it; choosing
                    // the same name again leaves reset false and keeps the value.
                    _attrs.removeItem(attr.key);
                    checkAddButton();
                    break;

                case VALUE:
                    // the number editors commit Strings; they are stored as the property's type
                    attr.value = (attr.key == null) ? val
                        : convert(filter((PropertyDescriptor) _props.get(attr.key)), val);
                    break;
            }

            // After a key change the value is cleared, but boolean properties start as FALSE,
            // which is neither null nor blank, so such a row passes validation without further
            // edits.
            if (reset) {
                attr.value = null;
                if (Boolean.class.equals(filter((PropertyDescriptor) 
                    _props.get(attr.key))))
                    attr.value = Boolean.FALSE;
                // The value cell is refreshed too, since it changed besides the edited cell.
                fireTableCellUpdated(row, VALUE);
            }
            fireTableCellUpdated(row, col);
        }

        public Object getValueAt(int row, int col) {
            Attribute attr = (Attribute) attrs.get(row);
            switch (col) {
                case KEY:
                    return attr.key;
                case VALUE:
                    return attr.value;
            }
            throw new IllegalStateException();
        }
    }

    /**
     * Picks a renderer and editor per cell instead of per column.
     */
    private class Table
        extends XTable {

        Table(Model model) {
            super(model);
        }

        /**
         * Key cells use the combo renderer; value cells use the default renderer for Object until
         * a key is chosen, then the one for the property's wrapper type.
         */
        public TableCellRenderer getCellRenderer(int row, int col) {
            if (col == KEY)
                return _renderer;

            Attribute attr = (Attribute) _model.attrs.get(row);
            if (attr.key == null)
                return getDefaultRenderer(Object.class);

            PropertyDescriptor pd = (PropertyDescriptor) 
                    _props.get(attr.key);
            return getDefaultRenderer(filter(pd));
        }

        /**
         * Same choice as getCellRenderer, with the key column edited through the combo box.
         */
        public TableCellEditor getCellEditor(int row, int col) {
            if (col == KEY)
                return _attribute;

            Attribute attr = (Attribute) _model.attrs.get(row);
            if (attr.key == null)
                return getDefaultEditor(Object.class);

            PropertyDescriptor pd = (PropertyDescriptor) 
                    _props.get(attr.key);
            return getDefaultEditor(filter(pd));
        }
    }

}
