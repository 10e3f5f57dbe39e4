package kodo.ide.browser;

import java.io.File;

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
}
