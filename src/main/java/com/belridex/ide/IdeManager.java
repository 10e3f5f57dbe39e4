package com.belridex.ide;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Manages the life cycle of the IDE's shared services.
 */
public class IdeManager {

    private final List _shutdownListeners = new ArrayList();

    public synchronized void addShutdownListener(ShutdownListener listener) {
        _shutdownListeners.add(listener);
    }

    /**
     * Asks every listener whether shutdown may start; if all agree, tells
     * them it has started.
     *
     * @return true if shutdown started, false if a listener vetoed it
     */
    public boolean shutdown() {
        List listeners;
        synchronized (this) {
            listeners = new ArrayList(_shutdownListeners);
        }
        for (Iterator itr = listeners.iterator(); itr.hasNext();)
            if (!((ShutdownListener) itr.next()).shutdownStarting())
                return false;
        for (Iterator itr = listeners.iterator(); itr.hasNext();)
            ((ShutdownListener) itr.next()).shutdownStarted();
        return true;
    }
}
