package kodo.ide.browser;

import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

import org.apache.openjpa.kernel.Bootstrap;
import org.apache.openjpa.kernel.Broker;
import org.apache.openjpa.kernel.BrokerFactory;
import org.apache.openjpa.kernel.Query;
import org.apache.openjpa.kernel.jpql.JPQLParser;
import org.apache.openjpa.lib.conf.ConfigurationProvider;
import org.apache.openjpa.lib.conf.ProductDerivations;

/**
 * Test setup: the stubs/ sample unit on an in-memory HSQLDB database filled by the sample loader
 * (the enhanced sample classes are on the test class path, see pom.xml).
 */
public class SampleUnit
{
    private static BrokerFactory _factory;

    public static synchronized BrokerFactory factory()
        throws Exception
    {
        if (_factory == null)
        {
            ConfigurationProvider conf = ProductDerivations.load
                (new File("stubs/persistence.xml"), null, null);
            conf.addProperty("openjpa.ConnectionURL", "jdbc:hsqldb:mem:sample");
            _factory = Bootstrap.getBrokerFactory(conf, null);
            Broker broker = _factory.newBroker();
            Class.forName("sample.SampleLoader").getMethod("fill", Broker.class)
                .invoke(null, broker);
            broker.close();
        }
        return _factory;
    }

    /**
     * A JPQL query of a sample class on a new broker.
     */
    public static Query query(String candidate, String jpql)
        throws Exception
    {
        return factory().newBroker().newQuery(JPQLParser.LANG_JPQL,
            Class.forName("sample." + candidate), jpql);
    }

    /**
     * Runs the body on the event thread, after the events queued before it (the tree table posts
     * its table events), and rethrows what it throws.
     */
    public static void onEventThread(final Callable body)
        throws Exception
    {
        final Throwable[] thrown = new Throwable[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                try
                {
                    body.call();
                }
                catch (Throwable t)
                {
                    thrown[0] = t;
                }
            }
        });
        if (thrown[0] instanceof Error)
            throw (Error) thrown[0];
        if (thrown[0] != null)
            throw (Exception) thrown[0];
    }
}
