/*
 * Keeps each log's verbosity level in a Storage keyed by log name. It acts as the factory's
 * provider for stored levels and as its listener for changes, and reset removes every stored
 * level.
 */
package com.belridex.ide.ui;

import com.belridex.ide.util.Resetable;
import com.belridex.ide.util.Storage;

import java.util.Enumeration;

/**
 * Log panel verbosity storage.
 *
 */
public class LogPanelStorage
    implements Resetable, LogPanelFactory.VerbosityProvider,
        LogPanelFactory.VerbosityListener
{
    private Storage _sto = Storage.forClass
        (LogPanelStorage.class);

    /**
     * Names that were never stored give NO_VERBOSITY, so the panel default applies.
     */
    public short provideVerbosity(String name)
    {
        return (short) _sto.getIntProperty(name,
            LogPanelFactory.NO_VERBOSITY);
    }

    public void verbosityChanged(String name, short verbosity)
    {
        _sto.setProperty(name, verbosity);
    }

    public synchronized void reset()
    {
        for (Enumeration e = _sto.propertyNames(); e.hasMoreElements();)
            _sto.removeProperty((String) e.nextElement());
    }
}
