/*
 * Shows a small label whose icon and tooltip tell whether the builder's current query compiles
 * against a fresh broker. Change events may arrive on any thread; they are queued and a run on the
 * event thread handles only the newest, discarding older ones. The last failure is kept so a
 * double-click can open a dialog with its full details, and the tooltip carries the failure
 * message wrapped as HTML.
 */
package kodo.ide.query;

import com.belridex.ide.ui.ExceptionPanel;
import com.belridex.ide.ui.swing.XLabel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.apache.openjpa.kernel.Broker;
import org.apache.openjpa.kernel.BrokerFactory;
import org.apache.openjpa.kernel.Query;
import org.apache.openjpa.lib.util.Localizer;

/**
 * Validates a query as it is constructed in a query builder. Shows
 * an "invalid" icon when the query cannot be obtained, and a "valid"
 * icon when the query can be obtained from its provider.
 *
 *
 */
class QueryValidator
    extends XLabel
    implements QueryProviderListener, Runnable {

    private static Localizer _loc = Localizer.forPackage(QueryValidator.class);

    /**
     * Replaceable through setBrokerFactory; each validation pass opens a new broker from it.
     */
    private BrokerFactory factory;

    private final Icon valid;
    private final Icon invalid;
    /**
     * Synchronized because eventOccured may add from any thread while run reads and clears it on
     * the event thread.
     */
    private final List events = Collections.synchronizedList(new ArrayList());
    /**
     * Set by each failed validation and cleared at the start of every pass; null means the last
     * check succeeded or none has run.
     */
    private Throwable error = null;

    public QueryValidator(BrokerFactory factory) {
        setBrokerFactory(factory);
        this.valid = new ImageIcon(QueryValidator.class.
            getResource("query_valid.gif"));
        this.invalid = new ImageIcon(QueryValidator.class.
            getResource("query_invalid.gif"));

        // Starts as invalid until the first event is validated.
        this.setIcon(invalid);

        addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && error != null) {
                    ExceptionPanel.showErrorDialog(SwingUtilities.
                        getWindowAncestor(QueryValidator.this),
                        error.toString(), error);
                }
            }
        });
    }

    /**
     * Set the broker factory to use for running queries.
     */
    public void setBrokerFactory(BrokerFactory factory) {
        this.factory = factory;
    }

    public void eventOccured(QueryProviderEvent e) {
        events.add(e);
        // Every event posts a run, but the first run empties the queue, so the runs that follow
        // find it empty and return.
        SwingUtilities.invokeLater(this);
    }

    public void run() {
        QueryProviderEvent e;
        synchronized (events) {
            if (events.size() == 0)
                return;
            // Only the newest event matters; earlier ones describe stale query states and are
            // dropped.
            e = (QueryProviderEvent) events.get(events.size() - 1);
            events.clear();
        }

        Broker broker = null;
        this.error = null;
        try {
            broker = factory.newBroker();
            Query q = e.getQueryProvider().getQuery(broker, true);
            // A null query is forced into the catch path so it is shown as invalid, just like a
            // compile failure.
            if (q == null)
                throw new NullPointerException();
            setIcon(valid);
            setToolTipText(_loc.get("validator-valid").getMessage());
        } catch (Throwable t) {
            setIcon(invalid);
            // A null message leaves the tooltip null, which Swing treats as no tooltip.
            setToolTipText(wrapHtml(t.getMessage(), 80));
            error = t;
        } finally {
            // The provider may close the broker itself, so cleanup runs only on a broker that is
            // still open.
            if (broker != null && !broker.isClosed()) {
                if (broker.isActive())
                    broker.rollback();
                broker.close();
            }
        }
    }

    private static String wrapHtml(String msg, int cols) {
        StringBuffer wrapped = new StringBuffer();
        StringBuffer line = new StringBuffer();
        if (msg == null)
            return null;
        // Spaces come back as their own tokens, so the original spacing is kept in the output.
        StringTokenizer tokenizer = new StringTokenizer(msg, " ", true);
        while (tokenizer.hasMoreTokens()) {
            String tok = tokenizer.nextToken();
            // With cols 10, "aaaa bbbb cccc" fills the line to "aaaa bbbb " (10 chars); adding
            // "cccc" would exceed 10, so a break is inserted, giving "<html>aaaa bbbb
            // <br>cccc</html>".
            if (line.length() + tok.length() > cols) {
                wrapped.append(line).append("<br>");
                line.setLength(0);
            }
            line.append(tok);
        }
        wrapped.append(line);
        return "<html>" + wrapped + "</html>";
    }
}
