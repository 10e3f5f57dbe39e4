package com.belridex.ide;

/**
 * Listens for the shutdown of an {@link IdeManager}.
 */
public interface ShutdownListener {

    /**
     * Asked before shutdown; return false to veto it.
     */
    public boolean shutdownStarting();

    /**
     * Told once every listener agreed and shutdown has begun.
     */
    public void shutdownStarted();
}
