/*
 * Swing panel for building a JPQL query from three inputs: a candidate class field, a query text
 * area and a two-column name/value parameter table. An edit to any of them reaches the registered
 * QueryProviderListeners through fireQueryChanged, except during setQueryBuilderData, which loads
 * every field quietly and then fires once. getQuery turns the fields into a broker query.
 * getParameterMap compiles that query to learn the declared parameter types and converts the
 * table's strings to them. QueryBuilderData snapshots the raw fields so they can be saved,
 * compared and shown as one line.
 */
package kodo.ide.query;

import com.belridex.ide.ui.AddRemoveTable;
import com.belridex.ide.ui.AddRemoveTablePanel;
import com.belridex.ide.ui.swing.XLabel;
import com.belridex.ide.ui.swing.XPanel;
import com.belridex.ide.ui.swing.XScrollPane;
import com.belridex.ide.ui.swing.XSplitPane;
import com.belridex.ide.ui.swing.XTextArea;
import com.belridex.ide.ui.swing.XTextField;
import com.belridex.ide.util.GenericListener;
import com.belridex.ide.util.TypeAheadListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.apache.openjpa.kernel.Broker;
import org.apache.openjpa.kernel.Filters;
import org.apache.openjpa.kernel.Query;
import org.apache.openjpa.kernel.jpql.JPQLParser;
import org.apache.openjpa.lib.util.Localizer;
import org.apache.openjpa.meta.ClassMetaData;
import org.apache.openjpa.util.ClassResolver;

/**
 * Panel in which a JPQL query is built: its candidate class, its text and the values of its
 * parameters. {@link QueryProviderListener}s hear of every change.
 */
public class QueryBuilder
    extends XPanel
    implements QueryProvider
{
    private static Localizer _loc = Localizer.forPackage(QueryBuilder.class);

    private final JTextField _candidate;
    /**
     * Resolves the candidate text as it changes; getQuery treats a null class entry as no
     * candidate.
     */
    private final ClassValidator _classValidator;
    private final JTextArea _text;
    private final AddRemoveTable _params;
    // set while several fields change at once, so listeners hear of it once
    private boolean _quiet = false;

    public QueryBuilder(ClassResolver resolver)
    {
        super(new BorderLayout());

        _candidate = new XTextField();
        _classValidator = new ClassValidator(_candidate, resolver);
        _candidate.getDocument().addDocumentListener(_classValidator);
        _candidate.getDocument().addDocumentListener(new TypeAheadListener(
            _candidate, new RegisteredClassTypeAheadProvider()));
        JPanel top = new XPanel(new BorderLayout(5, 0));
        top.add(new XLabel(_loc.get("builder-candidate").getMessage()),
            BorderLayout.WEST);
        top.add(_candidate, BorderLayout.CENTER);
        add(top, BorderLayout.NORTH);

        _text = new XTextArea();
        _text.setFont(new Font("Monospaced", Font.PLAIN, 12));
        _text.setLineWrap(true);
        _text.setWrapStyleWord(true);
        JPanel query = new XPanel(new BorderLayout());
        query.add(new XLabel(_loc.get("builder-query").getMessage()),
            BorderLayout.NORTH);
        query.add(new XScrollPane(_text), BorderLayout.CENTER);

        _params = new AddRemoveTable(new DefaultTableModel(new Object[]{
            _loc.get("builder-param-name").getMessage(),
            _loc.get("builder-param-value").getMessage() }, 0));
        _params.setPreferredScrollableViewportSize(new Dimension(250, 80));
        // Standard JTable client property: an open cell edit is committed when the table loses
        // focus.
        _params.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        JPanel params = new XPanel(new BorderLayout());
        params.add(new XLabel(_loc.get("builder-parameters").getMessage()),
            BorderLayout.NORTH);
        params.add(new AddRemoveTablePanel(new XScrollPane(_params), _params,
            true, false), BorderLayout.CENTER);

        JSplitPane split = new XSplitPane(JSplitPane.VERTICAL_SPLIT);
        split.setTopComponent(query);
        split.setBottomComponent(params);
        // Gives the query area 70% of any extra height when the split pane resizes.
        split.setResizeWeight(.7);
        add(split, BorderLayout.CENTER);

        // One listener on all three inputs, so any edit fires a change unless _quiet is set.
        GenericListener changes = new GenericListener(this) {
            public void eventOccurred() {
                fireQueryChanged();
            }
        };
        changes.install(_candidate);
        changes.install(_text);
        changes.install(_params);
    }

    /**
     * The query of the builder's fields; blank text selects all instances of the candidate, and
     * given text takes its candidate type from its own FROM clause.
     * Invalid input throws.
     */
    public Query getQuery(Broker broker, boolean compile)
    {
        Class candidate = _classValidator.getClassEntry();
        String text = _text.getText().trim();
        // Blank text with a resolved class becomes a select-all over the type alias; for alias
        // Person the text is "SELECT x FROM Person x", and the class is passed as candidate.
        if (text.length() == 0 && candidate != null)
        {
            ClassMetaData meta = broker.getConfiguration().
                getMetaDataRepositoryInstance().getMetaData(candidate,
                broker.getClassLoader(), true);
            text = "SELECT x FROM " + meta.getTypeAlias() + " x";
        }
        else
            candidate = null;
        Query q = broker.newQuery(JPQLParser.LANG_JPQL, candidate, text);
        if (compile)
            q.compile();
        return q;
    }

    /**
     * Parameter name to value, each value converted to the type the query declares for that
     * parameter. A value that can't be converted throws.
     */
    public Map getParameterMap(Broker broker)
    {
        // Commits a value still being typed so getTableData includes it.
        if (_params.isEditing())
            _params.getCellEditor().stopCellEditing();
        // Compiling yields the declared parameter types, keyed by the query's own key objects.
        Map types = getQuery(broker, true).getParameterTypes();
        Map params = new LinkedHashMap();
        String[][] rows = _params.getTableData();
        for (int i = 0; i < rows.length; i++)
        {
            String name = rows[i][0].trim();
            if (name.length() == 0)
                continue;
            Object key = name;
            Class type = null;
            // Keys are matched by their string form, so a positional key such as Integer 1 matches
            // the name "1" and becomes the map key. With no match, the key stays the name string
            // and the type stays null, so the value remains text.
            for (Iterator it = types.keySet().iterator(); it.hasNext();)
            {
                Object k = it.next();
                if (name.equals(String.valueOf(k)))
                {
                    key = k;
                    type = (Class) types.get(k);
                }
            }
            // LinkedHashMap keeps table order; a repeated name replaces the earlier value but
            // keeps the first row's position.
            params.put(key, toValue(name, rows[i][1], type));
        }
        return params;
    }

    /**
     * The value as the given type, through the type's valueOf(String) or String constructor.
     */
    private static Object toValue(String name, String value, Class type)
    {
        // Covers undeclared parameters and types such as String or Object that accept the text
        // unchanged.
        if (type == null || type.isAssignableFrom(String.class))
            return value;
        // Turns a primitive type into its wrapper, so an int parameter looks up a method on
        // Integer.
        Class wrapped = Filters.wrap(type);
        try
        {
            try
            {
                // Static valueOf is tried first: for type int and text "42", Integer.valueOf gives
                // 42.
                return wrapped.getMethod("valueOf", new Class[]{ String.class }).
                    invoke(null, new Object[]{ value });
            }
            catch (NoSuchMethodException nsme)
            {
                return wrapped.getConstructor(new Class[]{ String.class }).
                    newInstance(new Object[]{ value });
            }
        }
        catch (Exception e)
        {
            // Any failure, including a parse error raised inside valueOf or the constructor,
            // surfaces as one IllegalArgumentException naming the parameter, value and declared
            // type.
            throw new IllegalArgumentException(_loc.get("builder-bad-param",
                name, value, type.getName()).getMessage(), e);
        }
    }

    public QueryBuilderData getQueryBuilderData()
    {
        // Commits the open edit so the snapshot holds it.
        if (_params.isEditing())
            _params.getCellEditor().stopCellEditing();
        return new QueryBuilderData(_candidate.getText(), _text.getText(),
            _params.getTableData());
    }

    public void setQueryBuilderData(QueryBuilderData data)
    {
        // Keeps the setText calls and row additions from each firing a change; finally clears the
        // flag even if loading throws, and the call after it sends the single notification.
        _quiet = true;
        try
        {
            // Cancels rather than commits, so a pending edit is not written into rows about to be
            // replaced.
            if (_params.isEditing())
                _params.getCellEditor().cancelCellEditing();
            _candidate.setText(data._candidate);
            _text.setText(data._query);
            DefaultTableModel model = (DefaultTableModel) _params.getModel();
            // Empties the table; a null parameter array leaves it empty.
            model.setRowCount(0);
            for (int i = 0; data._params != null && i < data._params.length; i++)
                model.addRow(data._params[i]);
        }
        finally
        {
            _quiet = false;
        }
        fireQueryChanged();
    }

    /**
     * Empties every field.
     */
    public void clear()
    {
        setQueryBuilderData(new QueryBuilderData("", "", null));
    }

    public void addQueryProviderListener(QueryProviderListener l)
    {
        listenerList.add(QueryProviderListener.class, l);
    }

    private void fireQueryChanged()
    {
        if (_quiet)
            return;
        QueryProviderEvent e = new QueryProviderEvent(this);
        // getListeners returns a new array, so listeners added during dispatch wait for the next
        // event.
        QueryProviderListener[] ls =
            listenerList.getListeners(QueryProviderListener.class);
        for (int i = 0; i < ls.length; i++)
            ls[i].eventOccured(e);
    }

    /**
     * The values of a builder's fields, saved to query files and kept in the recent queries.
     */
    public static class QueryBuilderData
        implements Serializable
    {
        /**
         * Saved query files and recent queries are read back by serialization; changing this value
         * makes earlier saved data unreadable.
         */
        private static final long serialVersionUID = 1L;

        private final String _candidate;
        private final String _query;
        /**
         * Rows of name and value strings; may be null, as clear passes.
         */
        private final String[][] _params;

        /**
         * @param params name/value rows
         */
        public QueryBuilderData(String candidate, String query, String[][] params)
        {
            _candidate = candidate;
            _query = query;
            _params = params;
        }

        public boolean equals(Object other)
        {
            if (!(other instanceof QueryBuilderData))
                return false;
            QueryBuilderData data = (QueryBuilderData) other;
            // String.valueOf lets null fields compare without an exception; Arrays.deepEquals
            // compares the rows cell by cell and treats two null arrays as equal.
            return String.valueOf(_candidate).equals(String.valueOf(data._candidate))
                && String.valueOf(_query).equals(String.valueOf(data._query))
                && Arrays.deepEquals(_params, data._params);
        }

        public int hashCode()
        {
            // Hashes the same normalised values that equals compares, so equal data hashes alike.
            return String.valueOf(_candidate).hashCode()
                ^ String.valueOf(_query).hashCode()
                ^ Arrays.deepHashCode(_params);
        }

        /**
         * The query on one line (the candidate when the text is blank), then the parameters.
         */
        public String toString()
        {
            String s = (_query == null || _query.trim().length() == 0)
                ? _candidate : _query;
            // Collapses whitespace runs: "SELECT x\n  FROM Person x" becomes "SELECT x FROM Person
            // x".
            StringBuffer buf = new StringBuffer(
                String.valueOf(s).trim().replaceAll("\\s+", " "));
            // Rows {"n","Bob"} and {"a","3"} append " [n=Bob, a=3]"; an empty array appends
            // nothing.
            for (int i = 0; _params != null && i < _params.length; i++)
                buf.append(i == 0 ? " [" : ", ").append(_params[i][0]).
                    append('=').append(_params[i][1]).
                    append(i == _params.length - 1 ? "]" : "");
            return buf.toString();
        }
    }
}
