/*
 * Edits one plugin setting, or a list of them, as rows of class name and property string in a
 * two-column table, and writes the rows back as one comma-separated string. Both constructors feed
 * parallel class and property arrays into init, which builds the alias-based class renderer and
 * editor, lays out the table, and seeds the Model. The Table subclass picks renderers and editors
 * per cell: class cells are colored by whether the unaliased class loads through the given loader,
 * and property cells open a bean dialog only when it does. Cell edits and row removals fire an
 * action event carrying the current getString() to registered listeners.
 */
package com.belridex.ide.ui;

import com.belridex.ide.IdeConstants;
import com.belridex.ide.ui.swing.XButton;
import com.belridex.ide.ui.swing.XComponent;
import com.belridex.ide.ui.swing.XScrollPane;
import com.belridex.ide.ui.swing.XTable;
import com.belridex.ide.ui.swing.XTextField;
import com.belridex.ide.util.Dialogs;
import com.belridex.ide.util.IdeUtils;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.JTextComponent;

import org.apache.openjpa.lib.conf.PluginListValue;
import org.apache.openjpa.lib.conf.PluginValue;
import org.apache.openjpa.lib.conf.Value;
import org.apache.openjpa.lib.util.Localizer;

/**
 * A component for editing {@link PluginValue}s as class/properties pairs.
 */
public class PluginComponent
    extends XComponent
{
    private static final Localizer _loc = Localizer.forPackage(PluginComponent.class);
    /**
     * Placeholder text drawn in property cells whose property string is empty or null; the model
     * value itself stays empty.
     */
    private static final String _none = _loc.get("plugin-noprops").getMessage();

    /**
     * Border given to property cells in single mode, where the scroll pane itself has no border.
     */
    private static final Border _singleBorder =
        BorderFactory.createBevelBorder(BevelBorder.LOWERED);

    /**
     * Column indexes shared by the Model, the Table overrides and PropertiesEditor.
     */
    private static final int CLASS = 0;
    private static final int PROPS = 1;

    /**
     * True only when built from a PluginValue; init reads it to drop the header, scrollbars and
     * add/remove buttons, so it must be set before init runs.
     */
    private boolean _single = false;

    private JTable _table;
    private JButton _add;
    private JButton _remove;

    /**
     * Loader used both to test whether a row's class resolves and by the class combo box editor.
     */
    private ClassLoader _loader;
    private ComboBoxTableCellRenderer _renderer;

    /**
     * Either the PluginValue or the PluginListValue being edited; every alias and unalias
     * conversion goes through it.
     */
    private Value _plugin;
    private Model _model;
    private TableCellEditor _classEditor;
    private TableCellEditor _propertiesEditor;

    public PluginComponent(PluginValue plugin, ClassLoader loader) {
        _single = true;
        _plugin = plugin;
        _loader = loader;

        // The single value is wrapped in one-element arrays so init handles both kinds of setting
        // the same way.
        init(new String[]{ plugin.getClassName() }, new String[]
            { plugin.getProperties() });
    }

    public PluginComponent(PluginListValue plugin, ClassLoader loader) {
        _plugin = plugin;
        _loader = loader;

        String[] classes = plugin.getClassNames();
        String[] props = plugin.getProperties();
        // init reads props[i] for each class index, so the two arrays are expected to be the same
        // length.
        init(classes, props);
    }

    /**
     * Walks the rows in order, skips rows with a null class (such as blank rows from the add
     * button), aliases each class and appends its properties in parentheses when non-empty. For
     * rows (A, ""), (null, null), (B, "x=1") the result is the alias of A, a comma, then the alias
     * of B followed by "(x=1)".
     */
    public String getString() {
        StringBuffer buf = new StringBuffer();
        boolean first = true;
        Plugin plugin;
        for (Iterator i = _model.values.iterator(); i.hasNext();) {
            plugin = (Plugin) i.next();
            if (plugin.cls == null)
                continue;

            if (first)
                first = false;
            else
                buf.append(',');
            buf.append(_plugin.alias(plugin.cls));
            if (!IdeUtils.isEmpty(plugin.props)) {
                buf.append('(');
                buf.append(plugin.props);
                buf.append(')');
            }
        }
        return buf.toString();
    }

    /**
     * The alias array is flat key/value pairs; only the keys at even indexes become choices in the
     * class renderer. For ten alias entries, keys holds entries 0, 2, 4, 6 and 8.
     */
    private void init(String[] classes, String[] props) {
        String[] aliases = _plugin.getAliases();
        String[] keys = new String[aliases.length / 2];

        for (int i = 0; i < aliases.length; i += 2)
            keys[i / 2] = aliases[i];

        // One renderer instance draws every class cell; getCellRenderer recolors its text
        // component before each use.
        _renderer = new ComboBoxTableCellRenderer(keys, true, true);
        _classEditor = new DefaultCellEditor(new PluginComboBox
					     (String.class.getName(), _plugin,
					      _loader));

        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        // major table property for the parent
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 3;
        gbc.fill = GridBagConstraints.BOTH;

        _model = new Model();
        _table = new Table(_model);
        // Row height follows the combo renderer's preferred height so the class cells are not
        // clipped.
        _table.setRowHeight(_renderer.getPreferredSize().height);

        // for a single field, put table in scroll,
        // remove headers and set scroll cell height to 1
        JScrollPane scroll;
        // A single setting shows exactly one row with no header and no scrollbars, so it looks
        // like a plain field.
        if (_single) {
            scroll = new XScrollPane(_table, ScrollPaneConstants.
                VERTICAL_SCROLLBAR_NEVER, ScrollPaneConstants.
                HORIZONTAL_SCROLLBAR_NEVER);
            IdeUtils.setTableScroll(_table, 1);
            scroll.setBorder(BorderFactory.createEmptyBorder());
            _table.setTableHeader(null);
        } else {
            scroll = new XScrollPane(_table, ScrollPaneConstants.
                VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.
                HORIZONTAL_SCROLLBAR_NEVER);
            // A list shows three rows at a time and scrolls vertically when there are more.
            IdeUtils.setTableScroll(_table, 3);
        }

        add(scroll, gbc);

        // The buttons sit in grid column 2 at rows 1 and 2, beside the table, which spans three
        // grid rows.
        if (!_single) {
            gbc.gridheight = 1;
            gbc.gridx = 2;
            gbc.weightx = 0;
            gbc.weighty = 0;
            gbc.fill = GridBagConstraints.HORIZONTAL;

            // table buttons
            _add = new XButton(IdeConstants.ADD);
            add(_add, gbc);

            gbc.gridy = 2;
            _remove = new XButton(IdeConstants.REMOVE);
            add(_remove, gbc);

            // Listeners are installed only here because the buttons exist only in list mode.
            installListeners();
        }

        // fill in table rows
        for (int i = 0; i < classes.length; i++)
            _model.addRow(_plugin.alias(classes[i]), props[i]);

        // Created last because the PropertiesEditor constructor copies _table's foreground and
        // font, so the table must already exist.
        _propertiesEditor = new PropertiesEditor();
    }

    private void installListeners() {
        _add.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Appends a blank row; getString ignores it until a class is chosen.
                _model.addRow(null, null);
            }
        });

        _remove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // The anchor index is -1 before any selection and stays put when its row is
                // removed, so it counts only while its row is selected.
                int row = _table.getSelectionModel().getAnchorSelectionIndex();
                if (_table.isRowSelected(row))
                    _model.removeRow(row);
            }
        });
    }

    /**
     * Take an aliased class name and return the corresponding {@link Class}.
     * Return null if there is no matching class, or the class is not
     * loadable.
     */
    private Class unalias(String name) {
		String cls = _plugin.unalias(name);

        try {
            // Loading with initialize set to false runs no static initializers; any exception
            // during loading, such as an unknown class name, yields null.
            return Class.forName(cls, false, _loader);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The buttons and table header exist only in list mode; in single mode the header was removed
     * and the buttons never created.
     */
    public void setFont(Font font) {
        _table.setFont(font);
        if (!_single) {
            _add.setFont(font);
            _remove.setFont(font);
            _table.getTableHeader().setFont(font);
        }
        super.setFont(font);
    }

    /////////////////////
    // Listener support
    /////////////////////

    public void addActionListener(ActionListener listener) {
        listenerList.add(ActionListener.class, listener);
    }

    public void removeActionListener(ActionListener listener) {
        listenerList.remove(ActionListener.class, listener);
    }

    /**
     * The event is built lazily so getString() runs only when at least one listener is registered,
     * and all listeners share that one event.
     */
    private void fireActionEvent() {
        ActionEvent ae = null;
        EventListener[] listeners = listenerList.getListeners(ActionListener.class);
        for (int i = 0; i < listeners.length; i++) {
            if (ae == null)
                ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getString());
            ((ActionListener) listeners[i]).actionPerformed(ae);
        }
    }

    ////////////
    // Testing
    ////////////

    public static void main(String[] args) {
        // Manual test: builds a sample setting with an alias table, shows the editor in a dialog,
        // then prints the resulting string.
        PluginValue value = new PluginValue("foo", false);
        value.setDefault("goo");
        value.setAliases(new String[]
            { "false", null, "integer", Integer.class.getName(), "double",
            Double.class.getName(), "number", Number.class.getName(),
            "float", Float.class.getName(), "string", String.class.getName() });
        value.setString("false");

        PluginComponent component = new PluginComponent(value, PluginComboBox.class.getClassLoader());
        Dialogs.showConfirmDialog(null, component);
        System.out.println("Props;" + component.getString());
        System.exit(0);
    }

    private class Table extends XTable {
        Table(Model model) {
            super(model);
        }

        /**
         * Class cells and non-empty property cells use the normal renderer path with the table
         * font; an empty property cell is rendered with the placeholder text instead of its model
         * value.
         */
        public Component prepareRenderer(TableCellRenderer renderer, int row,
            int col) {
            if (col != PROPS) {
                Component c = super.prepareRenderer(renderer, row, col);
                c.setFont(getFont());
                return c;
            }

            Plugin plugin = (Plugin) _model.values.get(row);
            if (!IdeUtils.isEmpty(plugin.props)) {
                Component c = super.prepareRenderer(renderer, row, col);
                if (_single && c instanceof JComponent)
                    ((JComponent) c).setBorder(_singleBorder);
                return c;
            }

            // no properties: render the placeholder text
            boolean selected = isCellSelected(row, col);
            // Focus is worked out the way JTable does it: the cell is the anchor in both the row
            // and column selection models and the table has focus.
            boolean rowFocus = selectionModel.getAnchorSelectionIndex() == row;
            boolean colFocus = (columnModel.getSelectionModel().
                getAnchorSelectionIndex() == col);
            boolean focus = rowFocus && colFocus && hasFocus();
            Component c = renderer.getTableCellRendererComponent(this, _none,
                selected, focus, row, col);
            if (_single && c instanceof JComponent)
                ((JComponent) c).setBorder(_singleBorder);
            c.setFont(getFont());
            return c;
        }

        /**
         * Has a side effect: before returning the shared class renderer, it sets its text color
         * for this row's class, so the color reflects whichever row is being painted.
         */
        public TableCellRenderer getCellRenderer(int row, int col) {
            if (col == PROPS)
                return super.getCellRenderer(row, col);

            Plugin plugin = (Plugin) _model.values.get(row);

            // set class column's color based on whether the class can be found
            JTextComponent text = (JTextComponent) _renderer.getEditor().
                getEditorComponent();

            String cls = _plugin.unalias(plugin.cls);
            try {
                // An empty or null class is not loaded and is shown in the valid color; only a
                // failed load turns it to the invalid color.
                if (!IdeUtils.isEmpty(cls))
                    Class.forName(cls, false, _loader);

                text.setForeground(IdeConstants.VALID_COLOR);
            } catch (Exception e) {
                text.setForeground(IdeConstants.INVALID_COLOR);
            }
            return _renderer;
        }

        public Component prepareEditor(TableCellEditor editor, int row,
            int col) {
            Component c = super.prepareEditor(editor, row, col);
            c.setFont(getFont());
            // Only property cells in single mode get the bevel border, matching how they are
            // rendered.
            if (col == PROPS && _single && c instanceof JComponent)
                ((JComponent) c).setBorder(_singleBorder);
            return c;
        }

        /**
         * Class cells always use the alias combo box; property cells use the bean dialog editor
         * only when the row's class resolves, otherwise the table's default editor for the column.
         */
        public TableCellEditor getCellEditor(int row, int col) {
            Plugin plugin = (Plugin) _model.values.get(row);
            if (col == PROPS) {
                if (unalias(plugin.cls) == null)
                    return super.getCellEditor(row, col);
                return _propertiesEditor;
            }
            return _classEditor;
        }
    }

    private class Model
        extends AbstractTableModel
    {
        public int getColumnCount() {
            return 2;
        }

        /**
         * Row i of the table is element i of this list; the outer class and Table read it
         * directly.
         */
        private List values = new LinkedList();

        public String getColumnName(int col) {
            if (col == CLASS)
                return _loc.get("plugin-class").getMessage();
            return _loc.get("plugin-props").getMessage();
        }

        public int getRowCount() {
            return values.size();
        }

        /**
         * An out-of-range index, including -1, returns null and fires nothing; otherwise the table
         * is told of the deletion before action listeners see the new string.
         */
        public Plugin removeRow(int row) {
            if (row < 0 || row >= values.size())
                return null;

            Plugin p = (Plugin) values.remove(row);
            fireTableRowsDeleted(row, row);
            fireActionEvent();
            return p;
        }

        /**
         * Appends at the end and notifies only the table, not action listeners, so seeding rows in
         * init and adding blank rows fire no action event.
         */
        public void addRow(String cls, String props) {
            values.add(new Plugin(cls, props));
            fireTableRowsInserted(values.size() - 1, values.size() - 1);
        }

        public boolean isCellEditable(int row, int col) {
            return true;
        }

        public Object getValueAt(int row, int col) {
            Plugin plugin = (Plugin) values.get(row);
            return (CLASS == col) ? plugin.cls : plugin.props;
        }

        /**
         * Stores the value's string form (null stays null), repaints the cell, then notifies
         * action listeners with the updated getString().
         */
        public void setValueAt(Object val, int row, int col) {
            Plugin plugin = (Plugin) values.get(row);
            if (CLASS == col)
				plugin.cls = (val == null) ? null : val.toString();
			else
				plugin.props = (val == null) ? null : val.toString();
            fireTableCellUpdated(row, col);
            fireActionEvent();
        }
    }

    /**
     * One table row: cls holds the class name as shown (aliased), props the raw property string.
     */
    private static class Plugin {
        String cls;
        String props;

        Plugin(String cls, String props) {
            this.cls = cls;
            this.props = props;
        }
    }

    /**
     * Replaces the text field with a button: one click starts editing and shows the button, and
     * pressing it opens the bean configuration dialog for the row's class. The dialog result
     * becomes the cell value when fireEditingStopped makes the table call getCellEditorValue and
     * then Model.setValueAt.
     */
    private class PropertiesEditor
        extends DefaultCellEditor
    {
        String value;
        JButton button = new XButton();
        /**
         * Class resolved from the row when editing starts; getCellEditor hands out this editor
         * only when that class resolves.
         */
        Class bean;

        public PropertiesEditor() {
            super(new XTextField());
            button.setForeground(_table.getForeground());
            button.setBorderPainted(false);
            button.setFocusPainted(false);
            button.setFont(_table.getFont());

            // Swapping the inherited editor component makes the table display the button instead
            // of the text field passed to super.
            editorComponent = button;
            setClickCountToStart(1);

            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    value = BeanComponent.configureDialog(getParent(),
                        _loc.get("plugin-title").getMessage(), bean, value);

                    // set editor value and stop cell edit
                    fireEditingStopped();
                }
            });
        }

        public Object getCellEditorValue() {
            return value;
        }

        /**
         * Seeds the button label and the edited value from the cell, then resolves the bean class
         * from the same row's class column.
         */
        public Component getTableCellEditorComponent(JTable table,
            Object value, boolean selected, int row, int col) {
            ((JButton) editorComponent).setText((value == null) ? null : value.
                toString());
            this.value = (String) value;
            bean = unalias(table.getValueAt(row, CLASS).toString());
            return editorComponent;
        }
    }
}
