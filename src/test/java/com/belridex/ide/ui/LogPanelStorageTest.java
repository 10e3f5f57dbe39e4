package com.belridex.ide.ui;

import static org.junit.Assert.assertEquals;

import com.belridex.ide.util.Storage;
import com.belridex.ide.util.WindowManagerTest;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.openjpa.lib.log.Log;
import org.junit.Test;

/**
 * Tests LogPanelStorage as provider and listener of a LogPanelFactory. Each run is a fresh JVM,
 * since Storage is initialized once per JVM and the levels are meant to outlive a run.
 */
public class LogPanelStorageTest
{
    /**
     * args: storage directory, then "set", "reset" or "show". Prints the stored level of "SQL"
     * and whether its log is enabled for WARN.
     */
    public static void main(String[] args)
    {
        Storage.initialize(new File(args[0]));
        LogPanelStorage storage = new LogPanelStorage();
        LogPanelFactory f = new LogPanelFactory(true, storage);
        f.addVerbosityListener(storage);
        Log log = f.getLog("openjpa.jdbc.SQL");
        System.out.println(storage.provideVerbosity("SQL") + " " + log.isWarnEnabled());
        if ("set".equals(args[1]))
            f.setLogVerbosity("SQL", Log.ERROR);
        else if ("reset".equals(args[1]))
            storage.reset();
    }

    private static String run(File dir, String action) throws Exception
    {
        return WindowManagerTest.run(LogPanelStorageTest.class, dir, action);
    }

    private static Properties stored(File dir) throws Exception
    {
        Properties props = new Properties();
        InputStream in = new FileInputStream(new File(dir,
            "com.belridex.ide.ui.LogPanelStorage.storage"));
        props.load(in);
        in.close();
        return props;
    }

    @Test(timeout = 120000)
    public void testLevelsKeptAcrossRuns() throws Exception
    {
        File dir = Files.createTempDirectory("logpanels").toFile();
        assertEquals("8888 true", run(dir, "set"));
        assertEquals("5", stored(dir).getProperty("SQL"));
        assertEquals("5 false", run(dir, "reset"));
        assertEquals(null, stored(dir).getProperty("SQL"));
        assertEquals("8888 true", run(dir, "show"));
    }
}
