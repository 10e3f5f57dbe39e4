/*
 * Stand-in host (stubs/): puts the sample application's rows into its database. Compiled by
 * ecj -1.5 in the Maven build, which also runs it once on stubs/persistence.xml.
 */
package sample;

import java.io.File;

import org.apache.openjpa.kernel.Bootstrap;
import org.apache.openjpa.kernel.Broker;
import org.apache.openjpa.kernel.BrokerFactory;
import org.apache.openjpa.kernel.Query;
import org.apache.openjpa.kernel.jpql.JPQLParser;
import org.apache.openjpa.lib.conf.ProductDerivations;

/**
 * Fills the sample database: two departments with three employees. Usage:
 * <code>java sample.SampleLoader [persistence.xml]</code> (default stubs/persistence.xml).
 */
public class SampleLoader
{
    public static void main(String[] args)
    {
        String file = (args.length > 0) ? args[0] : "stubs/persistence.xml";
        BrokerFactory factory = Bootstrap.getBrokerFactory(ProductDerivations.load
            (new File(file), null, SampleLoader.class.getClassLoader()), null);
        Broker broker = factory.newBroker();
        try
        {
            Query q = broker.newQuery(JPQLParser.LANG_JPQL,
                "SELECT COUNT(d) FROM Department d");
            q.setUnique(true);
            Number count = (Number) q.execute();
            if (count.intValue() == 0)
                fill(broker);
            System.out.println("sample rows in " + file);
        }
        finally
        {
            broker.close();
            factory.close();
        }
    }

    /**
     * Persists the sample rows in one transaction of the given broker.
     */
    public static void fill(Broker broker)
    {
        Department sales = new Department(1, "Sales");
        sales.addEmployee(11, "Alice", 5200);
        sales.addEmployee(12, "Bob", 4100);
        Department research = new Department(2, "Research");
        research.addEmployee(21, "Carol", 6300);

        broker.begin();
        broker.persist(sales, null);
        broker.persist(research, null);
        broker.commit();
    }
}
