package kodo.ide.query;

import java.util.EventListener;

/**
 * Listener told whenever the query of a {@link QueryProvider} may have changed.
 */
public interface QueryProviderListener
    extends EventListener
{
    public void eventOccured(QueryProviderEvent e);
}
