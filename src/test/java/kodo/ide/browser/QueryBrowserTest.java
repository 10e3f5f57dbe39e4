/*
 * Runs QueryBrowser.main twice. The first run has no arguments, and captured System.err must show
 * usage text that mentions -p. The second run uses a copy of stubs/persistence.xml whose HSQLDB
 * URLs point to an in-memory database, and it opens a frame titled with that file's path. The test
 * finds the frame among all frames, checks the browser's parts and menu, and disposes it.
 */
package kodo.ide.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belridex.ide.ui.Gui;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.swing.JCheckBox;
import javax.swing.JFrame;

import kodo.ide.query.QueryBrowserToolBar;
import kodo.ide.query.QueryBuilder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The query browser's start from its command line.
 */
public class QueryBrowserTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Without class arguments it prints the usage; with the sample unit it opens the window. */
    @Test(timeout = 60000)
    public void start()
        throws Exception
    {
        // The original stream is restored in finally, so errors still print even if main throws.
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try
        {
            QueryBrowser.main(new String[0]);
        }
        finally
        {
            System.setErr(err);
        }
        assertTrue(out.toString(), out.toString().contains("-p"));

        File xml = tmp.newFile("persistence.xml");
        String unit = new String(Files.readAllBytes(new File("stubs/persistence.xml").toPath()),
            "UTF-8");
        // Each jdbc:hsqldb URL, up to the next double quote, becomes the in-memory "mem:start"
        // database; the copy lives in the temporary folder.
        Files.write(xml.toPath(), unit.replaceAll("jdbc:hsqldb:[^\"]*", "jdbc:hsqldb:mem:start").
            getBytes("UTF-8"));
        QueryBrowser.main(new String[]{ "-p", xml.getPath(), "sample.Department",
            "sample.Employee" });
        Frame[] frames = Frame.getFrames();
        JFrame frame = null;
        // The frame is matched by comparing its title with the path given after -p; if no frame
        // matches, frame stays null.
        for (int i = 0; i < frames.length; i++)
            if (xml.getPath().equals(frames[i].getTitle()))
                frame = (JFrame) frames[i];
        try
        {
            assertTrue(frame.isShowing());
            QueryBrowser browser = (QueryBrowser) Gui.find(frame, QueryBrowser.class, null);
            assertNotNull(Gui.find(browser, QueryBuilder.class, null));
            assertNotNull(Gui.find(browser, QueryTabs.class, null));
            assertNotNull(Gui.find(browser, JCheckBox.class, null));
            assertNotNull(Gui.find(browser, QueryBrowserToolBar.class, null));
            // The first menu of the frame's menu bar must hold 8 items.
            assertEquals(8, frame.getJMenuBar().getMenu(0).getItemCount());
        }
        finally
        {
            frame.dispose();
        }
    }
}
