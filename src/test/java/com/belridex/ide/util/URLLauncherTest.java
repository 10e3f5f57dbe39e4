/*
 * Tests URLLauncher on systems whose file separator is '/'. The first test runs the launcher's
 * main in a child JVM with a fake gnome-moz-remote script first on PATH; it expects the script to
 * receive "--newwin" and the URL. The second test runs only when none of the three browser names
 * is on PATH. It launches two URLs while Gui.modal answers each window that opens, and expects the
 * program picked in a file dialog to receive the second URL.
 */
package com.belridex.ide.util;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;

import com.belridex.ide.ui.Gui;

import java.awt.FileDialog;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;

import org.junit.Test;

public class URLLauncherTest {

    /**
     * True if any PATH entry holds an executable file named cmd.
     */
    private static boolean onPath(String cmd) {
        String[] dirs = System.getenv("PATH").split(File.pathSeparator);
        for (int i = 0; i < dirs.length; i++)
            if (new File(dirs[i], cmd).canExecute())
                return true;
        return false;
    }

    @Test(timeout = 60000)
    public void unixBrowserGetsTheUrl() throws Exception {
        assumeTrue(File.separatorChar == '/');
        File dir = Files.createTempDirectory("browser").toFile();
        File script = new File(dir, "gnome-moz-remote");
        FileWriter out = new FileWriter(script);
        // The script writes all its arguments to a file named args in its own directory.
        out.write("#!/bin/sh\necho \"$@\" > \"" + dir + "/args\"\n");
        out.close();
        script.setExecutable(true);

        // A child JVM is used so that the changed PATH applies to the launcher; inheritIO shows
        // its output.
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
            "-cp", System.getProperty("java.class.path"), URLLauncher.class.getName(),
            "http://example.com/x").inheritIO();
        // Putting the temporary directory first makes the fake script win over any real one.
        pb.environment().put("PATH", dir + File.pathSeparator + System.getenv("PATH"));
        Process p = pb.start();
        // If the child hangs it is killed, and its nonzero exit code then fails the assertion
        // below with the message.
        if (!p.waitFor(30, TimeUnit.SECONDS))
            p.destroyForcibly();
        assertEquals("launcher failed or hung", 0, p.waitFor());
        assertEquals("--newwin http://example.com/x",
            new String(Files.readAllBytes(new File(dir, "args").toPath()), "UTF-8").trim());
    }

    @Test(timeout = 60000)
    public void allFailedAsksThenReports() throws Exception {
        assumeTrue(File.separatorChar == '/' && !onPath("gnome-moz-remote")
            && !onPath("mozilla") && !onPath("netscape"));
        // The directory name contains a space, so the program path chosen later does too.
        final File dir = Files.createTempDirectory("a browser").toFile();
        FileWriter out = new FileWriter(new File(dir, "b"));
        // Using $0, the script writes its arguments to b.args beside itself.
        out.write("#!/bin/sh\necho \"$@\" > \"$0.args\"\n");
        out.close();
        new File(dir, "b").setExecutable(true);
        // seen[0] counts file dialogs; seen[1] ends one above the number of Next clicks.
        final int[] seen = new int[2];
        Gui.modal(Window.class, new Gui.Answer() {
            public void answer(Window w) {
                if (w instanceof FileDialog) {
                    // The first file dialog is closed without a choice; only the second gets the
                    // directory and the program b.
                    if (seen[0]++ == 1) {
                        ((FileDialog) w).setDirectory(dir.getPath());
                        ((FileDialog) w).setFile("b");
                    }
                    w.setVisible(false);
                } else if (w instanceof JDialog) {
                    AbstractButton next = Gui.button(w, "Next");
                    // Clicks Next while the button exists and is enabled; an end value of 3 means
                    // two clicks.
                    for (seen[1] = 1; next != null && next.isEnabled(); seen[1]++)
                        next.doClick();
                    Gui.button(w, "Continue").doClick();
                }
            }
        }, new Callable() {
            public Object call() throws Exception {
                URLLauncher.launch(new URL("http://example.com/y"));
                URLLauncher.launch(new URL("http://example.com/z"));
                return null;
            }
        });
        assertEquals(2, seen[0]);
        assertEquals(3, seen[1]);
        // b must have received the URL from the second launch, z.
        assertEquals("http://example.com/z",
            new String(Files.readAllBytes(new File(dir, "b.args").toPath()), "UTF-8").trim());
    }
}
