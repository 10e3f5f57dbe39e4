package com.belridex.ide.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belridex.ide.util.Storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Properties;

import org.apache.openjpa.lib.log.Log;
import org.junit.Test;

/**
 * Tests LogPanelStorage as the provider and listener of a LogPanelFactory.
 */
public class LogPanelStorageTest
{
    /**
     * Storage is initialized once per JVM; another test may have done it, so the root is read
     * back from Storage.
     */
    static Properties stored() throws Exception
    {
        Field root = Storage.class.getDeclaredField("ROOT");
        root.setAccessible(true);
        Properties props = new Properties();
        InputStream in = new FileInputStream(new File((File) root.get(null),
            "com.belridex.ide.ui.LogPanelStorage.storage"));
        props.load(in);
        in.close();
        return props;
    }

    @Test(timeout = 20000)
    public void testKeepsVerbosityPerChannel() throws Exception
    {
        if (!Storage.isInitialized())
        {
            File dir = new File("target/test-storage");
            dir.mkdirs();
            Storage.initialize(dir);
        }
        LogPanelStorage storage = new LogPanelStorage();
        storage.reset();
        assertEquals(LogPanelFactory.NO_VERBOSITY, storage.provideVerbosity("SQL"));
        storage.verbosityChanged("SQL", Log.ERROR);
        assertEquals(Log.ERROR, storage.provideVerbosity("SQL"));
        assertEquals("5", stored().getProperty("SQL"));

        LogPanelFactory f = new LogPanelFactory(true, storage);
        f.addVerbosityListener(storage);
        assertFalse(f.getLog("openjpa.jdbc.SQL").isWarnEnabled());
        assertTrue(f.getLog("openjpa.jdbc.SQL").isErrorEnabled());
        assertTrue(f.getLog("openjpa.Query").isTraceEnabled());
        f.setLogVerbosity("Query", Log.WARN);
        assertEquals("4", stored().getProperty("Query"));

        storage.reset();
        assertEquals(LogPanelFactory.NO_VERBOSITY, storage.provideVerbosity("Query"));
        assertNull(stored().getProperty("SQL"));
    }
}
