/*
 * Tests that a FileTracker polling a temporary file stays quiet while the file is unchanged and
 * reports one event for one timestamp change. It then reports repeatedly once the file is deleted,
 * and its worker thread ends after IdeManager.shutdown. The listener runs on the worker thread, so
 * the events list is only read and written while synchronized on it.
 */
package com.belridex.ide.util;

import static org.junit.Assert.*;

import com.belridex.ide.IdeManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class FileTrackerTest
{
    /** Keeps the listener reachable while the test runs: the tracker holds it weakly. */
    private FileListener listener;

    @Test(timeout = 30000)
    public void pollsChangesAndStopsOnShutdown()
        throws Exception
    {
        File f = File.createTempFile("tracked", ".txt");
        final List events = new ArrayList();
        listener = new FileListener() {
            public void fileEvent(File file) {
                synchronized (events) {
                    events.add(file);
                }
            }
        };
        IdeManager manager = new IdeManager();
        // The worker thread is searched for right after tracking starts, so it can be joined at
        // the end.
        new FileTracker(100, manager).track(f, listener);
        Thread worker = findWorker();
        assertNotNull(worker);

        Thread.sleep(300);
        assertEquals(0, count(events));
        // Moves the modification time 5000 ms ahead so it surely differs from the time the tracker
        // last saw.
        assertTrue(f.setLastModified(f.lastModified() + 5000));
        waitFor(events, 1);
        // The extra wait spans several polls, so the count staying at 1 shows a single change
        // yields a single event.
        Thread.sleep(400);
        assertEquals(1, count(events));
        assertSame(f, events.get(0));

        assertTrue(f.delete());
        waitFor(events, 4); // every poll while missing

        assertTrue(manager.shutdown());
        worker.join(5000);
        assertFalse(worker.isAlive());
    }

    private static Thread findWorker()
    {
        // activeCount is only an estimate, so the array gets 10 spare slots; the first thread
        // whose class name starts with "FileTracker$" counts as the worker.
        Thread[] all = new Thread[Thread.activeCount() + 10];
        int n = Thread.enumerate(all);
        for (int i = 0; i < n; i++)
            if (all[i].getClass().getName().startsWith(FileTracker.class.getName() + "$"))
                return all[i];
        return null;
    }

    private static int count(List events)
    {
        synchronized (events) {
            return events.size();
        }
    }

    /**
     * Polls every 20 ms with no limit of its own; the test's timeout ends a wait that never
     * succeeds.
     */
    private static void waitFor(List events, int n)
        throws InterruptedException
    {
        while (count(events) < n) Thread.sleep(20);
    }
}
