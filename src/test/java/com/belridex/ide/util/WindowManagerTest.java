package com.belridex.ide.util;

import static org.junit.Assert.*;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.swing.JPanel;

import org.junit.Test;

/**
 * Each step runs in a fresh JVM, since Storage is initialized once per JVM and an id may be
 * restored only once.
 */
public class WindowManagerTest
{
    /** args: storage directory, then "remember" or "forget". Prints the restored bounds. */
    public static void main(String[] args)
    {
        Storage.initialize(new File(args[0]));
        JPanel panel = new JPanel();
        WindowManager.restore("main", panel, new Point(1, 2), new Dimension(30, 40));
        Rectangle r = panel.getBounds();
        System.out.println(r.x + " " + r.y + " " + r.width + " " + r.height);
        if ("remember".equals(args[1]))
        {
            panel.setBounds(10, 20, 300, 200);
            WindowManager.remember(panel);
        }
        else
            WindowManager.forget(panel);
    }

    private static String run(File dir, String action)
        throws Exception
    {
        return run(WindowManagerTest.class, dir, action);
    }

    /**
     * Runs the main of the class in a fresh headless JVM with the storage directory and action as
     * arguments, and returns the first line it prints.
     */
    public static String run(Class main, File dir, String action)
        throws Exception
    {
        Process p = new ProcessBuilder(new String[]{
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
            main.getName(), dir.getPath(), action })
            .redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
        assertTrue(p.waitFor(30, TimeUnit.SECONDS));
        assertEquals(line, 0, p.exitValue());
        return line;
    }

    @Test(timeout = 120000)
    public void boundsAreRememberedRestoredAndForgotten()
        throws Exception
    {
        File dir = Files.createTempDirectory("windows").toFile();
        assertEquals("1 2 30 40", run(dir, "remember"));
        assertEquals("10 20 300 200", run(dir, "forget"));
        assertEquals("1 2 30 40", run(dir, "forget"));
    }
}
