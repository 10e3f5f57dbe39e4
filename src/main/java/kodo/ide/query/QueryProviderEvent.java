package kodo.ide.query;

import java.util.EventObject;

/**
 * Event sent to {@link QueryProviderListener}s when the query of its provider may have changed.
 */
public class QueryProviderEvent
    extends EventObject
{
    public QueryProviderEvent(QueryProvider provider)
    {
        super(provider);
    }

    public QueryProvider getQueryProvider()
    {
        return (QueryProvider) getSource();
    }
}
