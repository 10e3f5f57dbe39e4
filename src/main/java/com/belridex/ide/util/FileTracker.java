/*
 * Polls files on disk from a low-priority daemon thread and calls FileListeners when a tracked
 * file changes, moves or disappears. track() registers a listener and stores a FileInfo snapshot
 * of the file's modification time and absolute path. The first call to track() starts the Worker.
 * Every interval, checkFiles() compares each snapshot with the disk under _lock, collects Update
 * objects, then calls listeners after the lock is released. A file whose listener set has become
 * empty is removed from tracking on the next poll.
 */
package com.belridex.ide.util;

import com.belridex.ide.IdeManager;
import com.belridex.ide.ShutdownListener;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.openjpa.lib.util.ReferenceHashMap;
import org.apache.openjpa.lib.util.ReferenceHashSet;
import org.apache.openjpa.lib.util.ReferenceMap;
import org.apache.openjpa.lib.util.concurrent.ReentrantLock;

/** <p>Utility to track files on disk; can be used to automatically update linked
 *  objects if the file is modified.</p>
 */
public class FileTracker
    implements ShutdownListener
{
    private final ReentrantLock _lock = new ReentrantLock();
    /**
     * Weak keys let an entry vanish once its File key is no longer strongly held. Values are weak
     * sets, so a listener that is no longer referenced elsewhere also drops out.
     */
    private final Map _tracked = new ReferenceHashMap(ReferenceMap.WEAK, ReferenceMap.HARD);
    /**
     * Holds one FileInfo snapshot per tracked file, with the same weak keys as _tracked.
     */
    private final Map _info = new ReferenceHashMap(ReferenceMap.WEAK, ReferenceMap.HARD);
    private final Worker _worker;

    /**
     * @param manager if specified, tracker will listen for shutdown
     */
    public FileTracker(long interval, IdeManager manager)
    {
        _worker = new Worker(interval);
        if (manager != null)
            manager.addShutdownListener(this);
    }

    /**
     * Each call replaces the snapshot, so the file's current modification time becomes the new
     * baseline for every listener on that file.
     */
    public void track(File f, FileListener listener)
    {
        _lock.lock();
        try
        {
            Collection listeners = (Collection)_tracked.get(f);
            if (listeners == null)
            {
                listeners = new ReferenceHashSet(ReferenceHashSet.WEAK);
                _tracked.put(f, listeners);
            }
            listeners.add(listener);
            _info.put(f, new FileInfo(f));
            // Only the first track starts the worker; later calls find it alive.
            if (!_worker.isAlive())
                _worker.start();
        }
        finally
        {
            _lock.unlock();
        }
    }

    /**
     * Removing the last listener, or calling for a file that is not tracked, drops both the
     * listener set and the snapshot.
     */
    public void stopTracking(File f, FileListener listener)
    {
        _lock.lock();
        try
        {
            Collection listeners = (Collection)_tracked.get(f);
            if (listeners != null)
                listeners.remove(listener);
            if (listeners == null || listeners.size() == 0)
            {
                _tracked.remove(f);
                _info.remove(f);
            }
        }
        finally
        {
            _lock.unlock();
        }
    }

    public boolean shutdownStarting()
    {
        return true;
    }

    /**
     * Clears listeners under the lock, then stops the worker outside it.
     */
    public void shutdownStarted()
    {
        _lock.lock();
        try
        {
            _tracked.clear();
        }
        finally
        {
            _lock.unlock();
        }
        if (_worker.isAlive())
            _worker.halt();
    }

    /**
     * Listeners run after the lock is released, so a fileEvent handler may call track or
     * stopTracking without blocking the poll. If three listeners watch one changed file, three
     * Updates are queued and run in that order.
     */
    public void checkFiles()
    {
        Collection updates = new LinkedList();

        _lock.lock();
        try
        {
            List toRemove = new LinkedList();

            Iterator i = _tracked.keySet().iterator();
            while (i.hasNext())
            {
                File track = (File)i.next();
                Collection listeners = (Collection)_tracked.get(track);
                // The file is still checked this round, but with no listeners no Update is queued.
                if (listeners.size() == 0)
                    toRemove.add(track);

                FileInfo info = (FileInfo)_info.get(track);
                if (info != null && info.update(track))
                {
                    // different ... note all the updates we have to process;
                    // actually perform the updates later so that we release
                    // the lock first
                    Iterator j=listeners.iterator();
                    while (j.hasNext())
                    {
                        updates.add(new Update(track, (FileListener)j.next()));
                    }
                }
            }

            i = toRemove.iterator();
            while (i.hasNext())
            {
                File track = (File)i.next();
                _tracked.remove(track);
                _info.remove(track);
            }
        }
        finally
        {
            _lock.unlock();
        }

        Iterator i = updates.iterator();
        while (i.hasNext())
        {
            ((Update)i.next()).update();
        }
    }

    private static class Update
    {
        private File _file;
        private FileListener _listener;

        Update(File file, FileListener listener)
        {
            _file = file;
            _listener = listener;
        }

        /**
         * Drops both references once the event has been delivered.
         */
        void update()
        {
            _listener.fileEvent(_file);
            _listener = null;
            _file = null;
        }
    }

    private static class FileInfo
    {
        private long _lastModified;
        private String _path;

        FileInfo(File f)
        {
            _lastModified = f.lastModified();
            _path = f.getAbsolutePath();
        }

        /**
         * A missing file or a changed absolute path reports a change without updating the
         * snapshot, so it keeps reporting on every poll. A changed modification time is recorded,
         * so it reports only once per edit.
         */
        boolean update(File f)
        {
            boolean different = false;
            if (!f.exists())
                // alas, the file is gone
                different = true;
            else if (!_path.equals(f.getAbsolutePath()))
                // alas, the file may have moved to a new location ...
                different = true;
            else if (_lastModified != f.lastModified())
            {
                different = true;
                _lastModified = f.lastModified();
            }

            return different;
        }
    }

    private class Worker
        extends Thread
    {
        private final long _interval;
        private volatile boolean _run = false;

        Worker(long interval)
        {
            _interval = interval;
            // Daemon status keeps the poller from holding the JVM open.
            setPriority(Thread.MIN_PRIORITY);
            setDaemon(true);
        }

        /**
         * The interrupt wakes a sleeping run loop so it sees _run false after at most one more
         * checkFiles.
         */
        void halt()
        {
            _run = false;
            interrupt(); // break out of sleep if needed
        }

        /**
         * Throws if the worker is already running. After sleeping, checkFiles still runs once
         * before the loop test, even after an interrupt.
         */
        public void run()
        {
            if (_run)
                throw new IllegalStateException();
            _run = true;

            while (_run)
            {
                try
                {
                    sleep(_interval);
                } catch (InterruptedException ie) 
                {
                    // we were interrupted by a halt() - stop
                    halt(); 
                }
                checkFiles();
            }
        }
    }
}
