/*
 * Shows queries in closeable tabs as plain command text, generated Java source, an orm.xml
 * named-query snippet, or executed results. Each show or set call first runs checkNewTabs, which
 * clears all tabs unless opening new tabs is enabled, then adds its tab and selects it. A results
 * tab is a split pane whose client properties carry the copied result list and the query's broker.
 * getResults reads that list back for the selected tab, and removeTabAt closes the broker when a
 * split-pane tab is removed.
 */
package kodo.ide.browser;

import com.belridex.ide.IdeConstants;
import com.belridex.ide.ui.CloseableTabbedPane;
import com.belridex.ide.ui.swing.XLabel;
import com.belridex.ide.ui.swing.XPanel;
import com.belridex.ide.ui.swing.XScrollPane;
import com.belridex.ide.ui.swing.XSplitPane;
import com.belridex.ide.ui.swing.XTextPane;
import com.belridex.ide.util.syntax.SyntaxDocument;
import com.belridex.ide.util.syntax.java.JavaLexer;
import com.belridex.ide.util.syntax.xml.XMLLexer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;

import kodo.ide.query.QueryCodeGenerator;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.openjpa.kernel.Broker;
import org.apache.openjpa.kernel.Query;
import org.apache.openjpa.lib.util.Localizer;
import org.apache.openjpa.meta.ClassMetaData;

import serp.util.Strings;

public class QueryTabs
    extends CloseableTabbedPane
    implements QueryConsumer
{
    private static Localizer _loc = Localizer.forPackage
        (QueryTabs.class);

    // client properties of a results tab's split pane
    private static final String RESULTS = "results";
    /**
     * Keeping the list and broker on the split pane itself lets getResults and removeTabAt find
     * them from the tab component alone, with no separate map to keep in step.
     */
    private static final String BROKER = "broker";

    /**
     * While false, every new tab replaces all open tabs, so only the newest one remains.
     */
    private boolean _openNewTabs = false;

    public QueryTabs()
    {
        // A height of 0 leaves the height to the enclosing layout and asks only for a width of
        // 400.
        setPreferredSize(new Dimension(400, 0));
    }

    public void showQuery(String[] queries)
    {
        // This must run before add, or the loop would remove the tab just added.
        checkNewTabs();

        QueryCommandsPane commands = new QueryCommandsPane();
        commands.showQuery(queries);
        // The pane is wrapped in a scroll pane, so getResults has to unwrap the viewport to reach
        // the QueryCommandsPane.
        Component c = add(_loc.get("querytabs-title").getMessage(),
            new XScrollPane(commands));
        setSelectedComponent(c);
    }

    public void showJava(Query q, Map params)
    {
        checkNewTabs();

        JTextPane source = new XTextPane(new SyntaxDocument(new JavaLexer()));
        source.setFont(new Font("Monospaced", Font.PLAIN, 12));
        source.setEditable(false);
        source.setText(QueryCodeGenerator.getCode(q, params).toString());
        // The tab title is the fully qualified candidate class name.
        Component c = add(q.getCandidateType().getName(),
            new XScrollPane(source));
        setSelectedComponent(c);
    }

    public void showXML(String name, Query q, Map params)
    {
        checkNewTabs();

        // The query as a named-query element of an orm.xml mapping file.
        JTextPane source = new XTextPane(new SyntaxDocument(new XMLLexer()));
        source.setFont(new Font("Monospaced", Font.PLAIN, 12));
        source.setEditable(false);
        // Escaping keeps quotes, ampersands and angle brackets in the name or query from breaking
        // the markup, so a query containing a < b shows as a &lt; b.
        source.setText("<named-query name=\"" + StringEscapeUtils.escapeXml(name)
            + "\">" + IdeConstants.LINE_SEP + "    <query>"
            + StringEscapeUtils.escapeXml(q.getQueryString()) + "</query>" + IdeConstants.LINE_SEP
            + "</named-query>" + IdeConstants.LINE_SEP);
        Component c = add(name, new XScrollPane(source));
        setSelectedComponent(c);
    }

    /**
     * Results of the selected tab: those a results tab shows, else those of a query consumer, else
     * an empty list. An empty list is also returned when no tab is selected, because null fails
     * the instanceof tests.
     */
    public Collection getResults()
    {
        Component cur = getSelectedComponent();
        // A results tab is tested first because its split pane holds the list directly.
        if (cur instanceof JSplitPane)
            return (Collection) ((JSplitPane) cur).getClientProperty(RESULTS);
        // Other tabs wrap their content in a scroll pane, so the view inside it is tested as the
        // consumer.
        if (cur instanceof JScrollPane)
            cur = ((JScrollPane) cur).getViewport().getView();

        if (cur instanceof QueryConsumer)
            return ((QueryConsumer) cur).getResults();
        return Collections.EMPTY_LIST;
    }

    public void setResults(Query q, Map params)
    {
        checkNewTabs();
        
        long start = System.currentTimeMillis();
        Object results = q.execute(params);
        // Only execute is timed, so starting at 1000 ms and ending at 1250 ms gives 250.
        int executionTime = (int) (System.currentTimeMillis() - start);

        // A single non-collection result becomes a one-element list, so the tab and the count
        // handle both cases the same way.
        if (!(results instanceof Collection))
            results = Arrays.asList(results);
        else
        {
            // The elements are copied before closeAll closes the query's open results, so the tab
            // keeps a usable list afterwards.
            ArrayList res = new ArrayList();
            for (Iterator i = ((Collection) results).iterator(); i.hasNext();)
                res.add(i.next());
            q.closeAll();
            results = res;
        }

        QueryResultTreeTable tree;
        if (q.getResultType() == null)
        {
            // no result type; use the candidate type metadata for the results
            Broker broker = q.getBroker();
            Class candidate = q.getCandidateType();
            // With no result type, rows are whole candidate objects, so the tree is built from the
            // candidate class's metadata.
            ClassMetaData meta = broker.getConfiguration()
                .getMetaDataRepositoryInstance().getMetaData
                	(candidate, broker.getClassLoader(), true);
            tree = QueryResultTreeTable.newInstance(meta,
                (Collection) results, broker);
        }
        else
            tree = null;

        JPanel panel = new XPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        // Results are a collection at this point, so count is the size of the list.
        int count = (results instanceof Collection)
            ? ((Collection) results).size() : 1;
        JLabel time = new XLabel(_loc.get("query-execution-stats",
            new Integer(count), new Integer(executionTime)).getMessage());
        panel.add(time);

        panel.add(new XScrollPane(tree,
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED));

        QueryCommandsPane datasource = new QueryCommandsPane();
        // The lower pane shows the datastore commands the query issues with these parameters.
        String[] queries = q.getDataStoreActions(params);
        datasource.showQuery(queries);
        JScrollPane datasourceScroll = new XScrollPane(datasource);

        JSplitPane split = new XSplitPane(JSplitPane.VERTICAL_SPLIT,
            panel, datasourceScroll);
        split.putClientProperty(RESULTS, results);
        split.putClientProperty(BROKER, q.getBroker());
        Component c = add(
            _loc.get("querytabs-results-class", Strings.getClassName
                (q.getCandidateType())).getMessage(), split);
        setSelectedComponent(c);

        split.setOneTouchExpandable(true);
        split.setDividerLocation(0.75);
        split.setResizeWeight(.8);
    }

    /**
     * Also closes the broker of a results tab, through which its results loaded related objects.
     */
    public void removeTabAt(int index)
    {
        // The component is fetched before removal because the index no longer refers to it
        // afterwards.
        Component c = getComponentAt(index);
        super.removeTabAt(index);
        if (c instanceof JSplitPane)
        {
            Broker broker = (Broker) ((JSplitPane) c).getClientProperty(BROKER);
            // An open transaction is rolled back first, so the broker is closed with no
            // transaction active.
            if (broker.isActive())
                broker.rollback();
            broker.close();
        }
    }

    public void setOpenNewTabs(boolean openNewTabs)
    {
        _openNewTabs = openNewTabs;
    }

    public boolean getOpenNewTabs()
    {
        return _openNewTabs;
    }

    public void checkNewTabs()
    {
        // With the flag false and three tabs open, index 0 is removed three times until the count
        // is zero; with the flag true the loop does not run.
        while (!getOpenNewTabs() && getTabCount() > 0)
            remove(getComponentAt(0));
    }
}
