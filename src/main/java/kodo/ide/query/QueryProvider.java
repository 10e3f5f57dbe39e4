package kodo.ide.query;

import org.apache.openjpa.kernel.Broker;
import org.apache.openjpa.kernel.Query;

/**
 * Common interface for any object that can produce a query. Useful for
 * passing around {@link QueryBuilder} models without exposing the
 * {@link QueryBuilder} class.
 */
public interface QueryProvider {

    public Query getQuery(Broker broker, boolean compile);
}
