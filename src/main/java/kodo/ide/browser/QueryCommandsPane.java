/*
 * Displays a query's generated SQL as read-only, syntax-highlighted text. showQuery stores the
 * statements and formats them. Each resize formats them again, using a line length taken from the
 * pane's current width. The Java, XML and result parts of the consumer contract do nothing here,
 * and getResults is always empty.
 */
package kodo.ide.browser;

import com.belridex.ide.ui.swing.XTextPane;
import com.belridex.ide.util.syntax.SyntaxDocument;
import com.belridex.ide.util.syntax.sql.SQLLexer;

import java.awt.Font;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.apache.openjpa.kernel.Query;
import org.apache.openjpa.lib.jdbc.SQLFormatter;

public class QueryCommandsPane
    extends XTextPane
    implements QueryConsumer
{
    /**
     * Kept so that a resize can reformat the last statements without the caller supplying them
     * again.
     */
    private String[] queries = null;

    public QueryCommandsPane() {
        super(new SyntaxDocument(new SQLLexer()));
        setFont(new Font("Monospaced", Font.PLAIN, 12));
        setEditable(false);

        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                reformatQueryText();
            }
        });
    }

    /**
     * Counts how many X characters fit in the current width; for example, a width of 600 pixels
     * with 7-pixel characters gives 85. Returns 0 when the character width is 0, which avoids
     * dividing by zero.
     */
    public int getColumns() {
        int charWidth = SwingUtilities.computeStringWidth
            (getFontMetrics(getFont()), "X");

        if (charWidth == 0)
            return 0;

        return getWidth() / charWidth;
    }

    public void showJava(Query q, Map params) {
    }

    public void showXML(String name, Query q, Map params) {
    }

    public void showQuery(String[] queries) {
        this.queries = queries;
        reformatQueryText();
    }

    private void reformatQueryText() {
        if (queries == null || queries.length == 0) {
            setText("");
            return;
        }
            
        StringBuffer val = new StringBuffer();
        for (int i = 0; i < queries.length; i++) {
            String query = queries[i];

            SQLFormatter formatter = new SQLFormatter();
            // With 85 columns, lines wrap at 82. At 5 columns or fewer, the formatter keeps its
            // default line length.
            if (getColumns() > 5)
                formatter.setLineLength(getColumns() - 3);
            query = formatter.prettyPrint(query).toString();

            // Each statement is followed by two line separators, which leaves a blank line between
            // statements.
            val.append(query).append(System.getProperty("line.separator")).
                append(System.getProperty("line.separator"));
        }

        // Skips setText when the text is unchanged, so a resize that gives the same wrapping does
        // not move the caret back to the top.
        if (getText() != null && getText().equals(val.toString()))
            return;

        setText(val.toString());
        setCaretPosition(0);
    }

    public Collection getResults() {
        return Collections.EMPTY_LIST;
    }

    public void setResults(Query q, Map params) {
    }
}
