/*
 * Tests QueryTabs on the sample unit, covering result tabs built from executed queries, SQL tabs
 * from showQuery, and Java and XML tabs generated from a query and its parameters. The static
 * helpers dig through the component tree. A results tab is a split pane: its top panel holds a
 * statistics label and a scrolled QueryResultTreeTable, and its bottom part holds the SQL. The
 * table's tree column renderer is the JTree whose rows match the table's. QueryResultTreeTableTest
 * reuses these helpers, and every test runs on the event thread through SampleUnit.onEventThread.
 */
package kodo.ide.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belridex.ide.ui.treetable.TreeTableModel;
import com.belridex.ide.util.syntax.SyntaxDocument;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.JTree;

import org.apache.openjpa.kernel.Query;
import org.junit.Test;

/**
 * The query browser's result tabs on the stubs/ sample unit.
 */
public class QueryTabsTest
{
    /**
     * Each tab's content is taken to be a JScrollPane, and the view is what it scrolls.
     */
    static Object view(Object tab)
    {
        return ((JScrollPane) tab).getViewport().getView();
    }

    /**
     * Component 1 of the top panel is the scrolled table; component 0 is the statistics label.
     */
    static QueryResultTreeTable table(JSplitPane split)
    {
        JPanel panel = (JPanel) split.getTopComponent();
        return (QueryResultTreeTable) view(panel.getComponent(1));
    }

    static JTree tree(QueryResultTreeTable table)
    {
        return (JTree) table.getDefaultRenderer(TreeTableModel.class);
    }

    /**
     * Presses the mouse along the row left of its node, as a user opens it by its handle.
     */
    static void clickOpen(QueryResultTreeTable table, int row)
    {
        // Presses the mouse at each x from 0 to the row's indent and stops once the row is
        // expanded, so the test needn't know where the handle is drawn; editCellAt passes each
        // press to the tree column.
        Rectangle r = tree(table).getRowBounds(row);
        for (int x = 0; x < r.x && !tree(table).isExpanded(row); x++)
            table.editCellAt(row, 0, new MouseEvent(table, MouseEvent.MOUSE_PRESSED,
                System.currentTimeMillis(), InputEvent.BUTTON1_MASK, x,
                r.y + r.height / 2, 1, false));
    }

    /**
     * The row's text in the tree column.
     */
    static String text(QueryResultTreeTable table, int row)
    {
        // The last path component's toString is the label shown in the tree column.
        return tree(table).getPathForRow(row).getLastPathComponent().toString();
    }

    @Test(timeout = 60000)
    public void resultsTabShowsInstancesFieldsAndSQL()
        throws Exception
    {
        SampleUnit.onEventThread(new Callable() {
            public Object call()
                throws Exception
            {
                QueryTabs tabs = new QueryTabs();
                tabs.setResults(SampleUnit.query("Department",
                    "SELECT d FROM Department d ORDER BY d.id"), new HashMap());

                assertEquals("Department results", tabs.getTitleAt(0));
                // The two departments are the two results, and the tab title comes from the entity
                // name.
                assertEquals(2, tabs.getResults().size());
                JSplitPane split = (JSplitPane) tabs.getComponentAt(0);
                String stats = ((JLabel) ((JPanel) split.getTopComponent()).getComponent(0))
                    .getText();
                // Only the count at the start of the label is checked; the time that follows "in"
                // varies.
                assertTrue(stats, stats.startsWith("2 results in "));
                String sql = ((JTextPane) view(split.getBottomComponent())).getText();
                // The bottom pane shows the SQL that was run, with the table alias t0.
                assertTrue(sql, sql.contains("SELECT t0.id, t0.name")
                    && sql.contains("FROM Department t0"));

                QueryResultTreeTable table = table(split);
                assertEquals(2, table.getRowCount());
                assertEquals("name", table.getColumnName(2));
                // LongId has no public fields, so the id part of the label is empty
                assertEquals("Department: ", text(table, 0));
                // Column 2 is the name field, so row 0 shows the first department's name.
                assertEquals("Sales", table.getValueAt(0, 2));

                // a managed instance expands into its fields, leaves first; the lazy collection
                // loads
                clickOpen(table, 0);
                // Expanding row 0 inserts the id and name leaves, labelled (type)name=value,
                // followed by the employees collection.
                assertEquals(Arrays.asList("(long)id=1", "(String)name=Sales", "(List)employees"),
                    Arrays.asList(new String[] { text(table, 1),
                        text(table, 2), text(table, 3) }));
                // Field rows leave the name column null.
                assertEquals(null, table.getValueAt(1, 2));
                tree(table).expandRow(3);
                assertEquals("Employee: ", text(table, 4));
                assertEquals(null, table.getValueAt(4, 2));
                // The employee rows sit below row 3, and seven rows in all put the second
                // department, Research, at row 6; so the list adds two rows, the first of them at
                // row 4.
                assertEquals(7, table.getRowCount());
                assertEquals("Research", table.getValueAt(6, 2));
                tree(table).collapseRow(0);
                // Collapsing row 0 hides its fields and the nested list, leaving the two
                // departments.
                assertEquals(2, table.getRowCount());
                return null;
            }
        });
    }

    @Test(timeout = 60000)
    public void projectionsBecomeValueRows()
        throws Exception
    {
        SampleUnit.onEventThread(new Callable() {
            public Object call()
                throws Exception
            {
                QueryTabs tabs = new QueryTabs();
                // The projection gets a null parameter map; each of the three employees becomes a
                // row whose tree-column value is the list of name and salary, with salary as a
                // Double.
                tabs.setResults(SampleUnit.query("Employee",
                    "SELECT e.name, e.salary FROM Employee e ORDER BY e.id"), null);

                QueryResultTreeTable table = table((JSplitPane) tabs.getComponentAt(0));
                assertEquals(3, table.getRowCount());
                assertEquals(Arrays.asList(new Object[] { "Alice", new Double(5200) }),
                    table.getValueAt(0, 0));
                // Value rows have nothing in column 1.
                assertEquals(null, table.getValueAt(0, 1));
                // Expanding a value row adds no children, so the count stays at 3.
                tree(table).expandRow(0);
                assertEquals(3, table.getRowCount());
                return null;
            }
        });
    }

    @Test(timeout = 60000)
    public void showQueryFormatsTheSQL()
        throws Exception
    {
        SampleUnit.onEventThread(new Callable() {
            public Object call()
                throws Exception
            {
                QueryTabs tabs = new QueryTabs();
                // showQuery takes the SQL statements as an array and shows them in a
                // QueryCommandsPane, backed by a SyntaxDocument, in a tab titled "SQL".
                tabs.showQuery(new String[] {
                    "SELECT t0.ID, t0.NAME FROM DEPARTMENT t0 WHERE t0.ID = 1" });

                assertEquals("SQL", tabs.getTitleAt(0));
                QueryCommandsPane pane = (QueryCommandsPane) view(tabs.getComponentAt(0));
                assertTrue(pane.getStyledDocument() instanceof SyntaxDocument);
                // The formatted text must put FROM on a new line after SELECT; (?s) lets .* cross
                // line breaks.
                assertTrue(pane.getText(),
                    pane.getText().matches("(?s)SELECT.*\\n\\s*FROM.*WHERE.*"));
                return null;
            }
        });
    }

    @Test(timeout = 60000)
    public void showJavaAndXMLShowTheQuery()
        throws Exception
    {
        SampleUnit.onEventThread(new Callable() {
            public Object call()
                throws Exception
            {
                Query q = SampleUnit.query("Employee",
                    "SELECT e FROM Employee e\nWHERE e.salary < :max AND e.name <> :n");
                // The LinkedHashMap keeps max before n, and n's value holds both kinds of quote to
                // exercise escaping.
                Map params = new LinkedHashMap();
                params.put("max", new Double(5000));
                params.put("n", "O'Neil \"Jr\"");
                QueryTabs tabs = new QueryTabs();
                tabs.showJava(q, params);

                // the text and values as Java literals, escaped and keeping their types
                assertEquals("sample.Employee", tabs.getTitleAt(0));
                JTextPane java = (JTextPane) view(tabs.getComponentAt(0));
                assertTrue(java.getStyledDocument() instanceof SyntaxDocument);
                String code = java.getText();
                // The query's newline becomes \n inside the Java literal; the Double prints as
                // 5000.0D; the double quotes in n's value become \" while the apostrophe stays as
                // it is.
                assertTrue(code, code.contains("em.createQuery(\"SELECT e FROM Employee e\\n"
                    + "WHERE e.salary < :max AND e.name <> :n\");"));
                assertTrue(code, code.contains("query.setParameter(\"max\", 5000.0D);"));
                assertTrue(code,
                    code.contains("query.setParameter(\"n\", \"O'Neil \\\"Jr\\\"\");"));
                assertTrue(code, code.contains("return query.getResultList();"));

                tabs.showXML("EmployeeQuery", q, params);
                // showXML replaces the Java tab rather than adding one; inside the query element,
                // < and <> become &lt; and &lt;&gt;.
                assertEquals(1, tabs.getTabCount());
                assertEquals("EmployeeQuery", tabs.getTitleAt(0));
                JTextPane xml = (JTextPane) view(tabs.getComponentAt(0));
                assertTrue(xml.getStyledDocument() instanceof SyntaxDocument);
                assertEquals("<named-query name=\"EmployeeQuery\">\n    <query>SELECT e FROM "
                    + "Employee e\nWHERE e.salary &lt; :max AND e.name &lt;&gt; :n</query>\n"
                    + "</named-query>\n", xml.getText());
                return null;
            }
        });
    }

    @Test(timeout = 60000)
    public void tabsReplaceUnlessNewTabsAndCloseByTheirIcon()
        throws Exception
    {
        SampleUnit.onEventThread(new Callable() {
            public Object call()
            {
                QueryTabs tabs = new QueryTabs();
                String[] sql = { "SELECT 1 FROM DEPARTMENT" };
                tabs.showQuery(sql);
                tabs.showQuery(sql);
                // A second showQuery replaces the tab while opening new tabs is off; after
                // setOpenNewTabs(true), each call adds a tab.
                assertEquals(1, tabs.getTabCount());
                tabs.setOpenNewTabs(true);
                tabs.showQuery(sql);
                assertEquals(2, tabs.getTabCount());

                JFrame frame = new JFrame();
                try
                {
                    frame.getContentPane().add(tabs);
                    frame.setSize(500, 300);
                    frame.setVisible(true);
                    // Painting the shown frame at once lays out the tabs, so getTabBounds gives
                    // real bounds.
                    tabs.paintImmediately(0, 0, tabs.getWidth(), tabs.getHeight());
                    // click along the second tab until its close icon removes it
                    Rectangle r = tabs.getUI().getTabBounds(tabs, 1);
                    // Clicks go left to right across the middle of the second tab until the tab
                    // count drops, so the test doesn't depend on where the close icon is drawn.
                    for (int x = r.x; x < r.x + r.width && tabs.getTabCount() == 2; x++)
                        tabs.dispatchEvent(new MouseEvent(tabs, MouseEvent.MOUSE_CLICKED,
                            System.currentTimeMillis(), InputEvent.BUTTON1_MASK, x,
                            r.y + r.height / 2, 1, false));
                    assertEquals(1, tabs.getTabCount());
                }
                finally
                {
                    // Disposing in finally releases the window even when an assertion fails.
                    frame.dispose();
                }
                return null;
            }
        });
    }
}
