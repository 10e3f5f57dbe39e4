/*
 * Drives LogPanelFactory as an OpenJPA log factory and checks what appears in its Swing tabs. Each
 * test builds a fresh factory and reaches its tabbed pane and tab texts through the two static
 * helpers. Tabs are read after Gui.drain, because messages reach the tabs only afterwards. The
 * nested Recorder serves both as a sub-log and as a verbosity listener, so one list shows log
 * lines and level changes in the order they arrived. The last test places the factory's component
 * in a visible frame and works the tab popup on the event thread.
 */
package com.belridex.ide.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.apache.openjpa.kernel.Bootstrap;
import org.apache.openjpa.kernel.Broker;
import org.apache.openjpa.kernel.BrokerFactory;
import org.apache.openjpa.kernel.QueryLanguages;
import org.apache.openjpa.lib.conf.MapConfigurationProvider;
import org.apache.openjpa.lib.log.AbstractLog;
import org.apache.openjpa.lib.log.Log;
import org.junit.Test;

/**
 * Tests LogPanelFactory: tabs, verbosity, sub-logs, tab menu and OpenJPA's own logging.
 */
public class LogPanelFactoryTest
{
    /**
     * Assumes the factory's component is a JPanel whose first child is the tabbed pane; any other
     * layout fails with a ClassCastException.
     */
    static JTabbedPane tabs(LogPanelFactory f)
    {
        return (JTabbedPane) ((JPanel) f.getComponent()).getComponent(0);
    }

    /**
     * Finds the tab by title and reads the whole document of the JTextPane inside that tab's
     * JScrollPane; an unknown title gives index -1, and getComponentAt then throws.
     */
    static String tabText(LogPanelFactory f, String title) throws Exception
    {
        JTabbedPane tabs = tabs(f);
        JPanel panel = (JPanel) tabs.getComponentAt(tabs.indexOfTab(title));
        JTextPane pane = (JTextPane) ((JScrollPane) panel.getComponent(0))
            .getViewport().getView();
        return pane.getDocument().getText(0, pane.getDocument().getLength());
    }

    /** Records what it hears. */
    static class Recorder
        extends AbstractLog
        implements LogPanelFactory.VerbosityListener
    {
        /**
         * Raw list filled in arrival order: log calls add "level message", such as "4 w" for a
         * warning, and verbosity changes add "name=level".
         */
        final List heard = new ArrayList();

        /**
         * Enabled for every level, so the factory hands it every message it gets.
         */
        public boolean isEnabled(short level)
        {
            return true;
        }

        public void log(short level, String msg, Throwable t)
        {
            heard.add(level + " " + msg);
        }

        public void verbosityChanged(String name, short verbosity)
        {
            heard.add(name + "=" + verbosity);
        }
    }

    @Test(timeout = 20000)
    public void testOneTabPerTruncatedChannel() throws Exception
    {
        // With true the factory truncates channel names to the part after the last dot, so both
        // names below map to the same SQL log.
        LogPanelFactory f = new LogPanelFactory(true);
        Log log = f.getLog("openjpa.jdbc.SQL");
        assertSame(log, f.getLog("x.SQL"));
        // No tab exists until the first message arrives.
        assertEquals(0, tabs(f).getTabCount());
        log.info("select 1");
        Gui.drain();
        assertEquals(1, tabs(f).getTabCount());
        assertEquals("SQL", tabs(f).getTitleAt(0));
        assertTrue(tabText(f, "SQL").contains("INFO : select 1"));

        // With false the full channel name becomes the tab title, and the test expects the tab to
        // exist right after the level check, with no message and no drain.
        LogPanelFactory full = new LogPanelFactory(false);
        full.getLog("openjpa.jdbc.SQL").isInfoEnabled();
        assertEquals("openjpa.jdbc.SQL", tabs(full).getTitleAt(0));
        // release is expected to drop every tab.
        f.release();
        assertEquals(0, tabs(f).getTabCount());
    }

    /** Mend: setLogVerbosity right after getLog, before the panel exists. */
    @Test(timeout = 20000)
    public void testSetLogVerbosityBeforeFirstMessage() throws Exception
    {
        LogPanelFactory f = new LogPanelFactory(true);
        Recorder listener = new Recorder();
        f.addVerbosityListener(listener);
        Log log = f.getLog("openjpa.jdbc.SQL");
        // The level is set by the truncated name before any message, so no panel exists yet; the
        // listener must still hear SQL=5 (Log.ERROR), and the panel built later must keep that
        // level.
        f.setLogVerbosity("SQL", Log.ERROR);
        assertEquals("[SQL=5]", listener.heard.toString());
        log.warn("hidden");
        log.error("shown");
        Gui.drain();
        String text = tabText(f, "SQL");
        assertFalse(text, text.contains("hidden"));
        assertTrue(text, text.contains("shown"));
    }

    @Test(timeout = 20000)
    public void testSubLogsHearEvenWhenDisabled() throws Exception
    {
        LogPanelFactory f = new LogPanelFactory(true);
        Recorder sub = new Recorder();
        f.addSubLog(sub);
        // Disabling the factory must not silence sub-logs: the recorder alone keeps trace enabled
        // and receives the warning.
        f.setEnabled(false);
        Log log = f.getLog("openjpa.Runtime");
        assertTrue(log.isTraceEnabled());
        // Recorder keeps only level and message, so the throwable leaves no entry in heard.
        log.warn("w", new Exception());
        // Removing the same sub-log twice returns true and then false.
        assertTrue(f.removeSubLog(sub));
        assertFalse(f.removeSubLog(sub));
        // With the factory disabled and no sub-log left, nothing is enabled, so "gone" reaches
        // neither the recorder nor a tab.
        assertFalse(log.isTraceEnabled());
        log.info("gone");
        assertEquals("[4 w]", sub.heard.toString());
        assertEquals(0, tabs(f).getTabCount());
    }

    /** A real OpenJPA configuration logs into the factory while it runs SQL on HSQLDB. */
    @Test(timeout = 60000)
    public void testOpenJPALogsIntoTabs() throws Exception
    {
        LogPanelFactory f = new LogPanelFactory(true);
        Map props = new HashMap();
        // The factory instance itself is given as the openjpa.Log value, and the first assertion
        // expects the configuration to return that same instance.
        props.put("openjpa.Log", f);
        props.put("openjpa.ConnectionDriverName", "org.hsqldb.jdbcDriver");
        props.put("openjpa.ConnectionURL", "jdbc:hsqldb:mem:logpanelfactory");
        props.put("openjpa.ConnectionUserName", "sa");
        props.put("openjpa.ConnectionPassword", "");
        props.put("openjpa.MetaDataFactory", "jpa");
        BrokerFactory bf = Bootstrap.newBrokerFactory(
            new MapConfigurationProvider(props), getClass().getClassLoader());
        try
        {
            assertSame(f, bf.getConfiguration().getLogFactory());
            Broker broker = bf.newBroker();
            // A native SQL query on an HSQLDB system table makes OpenJPA write to its Runtime,
            // Query and SQL channels.
            broker.newQuery(QueryLanguages.LANG_SQL,
                "SELECT COUNT(*) FROM INFORMATION_SCHEMA.SYSTEM_USERS").execute();
            broker.close();
        }
        finally
        {
            // Closing in finally releases the broker factory even when a step above fails.
            bf.close();
        }
        // Messages reach the tabs only after draining, so the checks follow it.
        Gui.drain();
        assertTrue(tabText(f, "Runtime").contains("Starting OpenJPA"));
        assertTrue(tabText(f, "Query").contains("SYSTEM_USERS"));
        assertTrue(tabText(f, "SQL").contains("executing prepstmnt"));
    }

    /** Right-click on a tab (Xvfb): the popup marks the level and acts on that tab. */
    @Test(timeout = 30000)
    public void testTabPopupMenu() throws Exception
    {
        final LogPanelFactory f = new LogPanelFactory(true);
        Recorder listener = new Recorder();
        f.addVerbosityListener(listener);
        // Query logs first, so it takes tab 0 and SQL takes tab 1, the tab right-clicked below.
        f.getLog("openjpa.Query").info("q");
        f.getLog("openjpa.jdbc.SQL").info("s");
        final JFrame frame = new JFrame();
        // Carries results out of the event thread so the assertions run on the test thread: popup,
        // first and second item texts, the level submenu summary, the first level's color and the
        // tabs left over.
        final Object[] seen = new Object[6];
        try
        {
            // Swing state is driven on the event thread; the popup itself shows there later
            SwingUtilities.invokeAndWait(new Runnable()
            {
                public void run()
                {
                    frame.getContentPane().add(f.getComponent());
                    frame.setSize(500, 300);
                    frame.setVisible(true);
                    JTabbedPane tabs = tabs(f);
                    // Tab bounds are known only once the frame is visible and laid out, hence the
                    // order above.
                    Rectangle r = tabs.getBoundsAt(1);
                    // A button-3 press at the middle of tab 1 is the right-click on the SQL tab.
                    tabs.dispatchEvent(new MouseEvent(tabs, MouseEvent.MOUSE_PRESSED,
                        System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
                        r.x + r.width / 2, r.y + r.height / 2, 1, true, MouseEvent.BUTTON3));
                }
            });
            // The popup is shown later, so the queue is drained before it is looked up.
            Gui.drain();
            SwingUtilities.invokeAndWait(new Runnable()
            {
                public void run()
                {
                    JPopupMenu popup = Gui.findPopup(frame);
                    seen[0] = popup;
                    // Without a popup the other slots stay null, and the assertNotNull below fails
                    // first.
                    if (popup == null)
                        return;
                    seen[1] = ((JMenuItem) popup.getComponent(0)).getText();
                    JMenuItem close = (JMenuItem) popup.getComponent(1);
                    seen[2] = close.getText();
                    JMenu levels = (JMenu) popup.getComponent(2);
                    seen[3] = levels.getText() + " " + levels.getItemCount() + " "
                        + levels.getItem(0).getText() + " " + levels.getItem(3).getText();
                    seen[4] = levels.getItem(0).getForeground();
                    // doClick(0) clicks without the press delay; picking WARN must tell the
                    // listener SQL=4, showing the menu acts on the clicked tab.
                    levels.getItem(3).doClick(0);
                    // Close must remove only SQL, leaving one tab titled Query.
                    close.doClick(0);
                    JTabbedPane tabs = tabs(f);
                    seen[5] = tabs.getTabCount() + " " + tabs.getTitleAt(0);
                    // Hides the popup before the frame is disposed.
                    popup.setVisible(false);
                }
            });
            assertNotNull(seen[0]);
            assertEquals("Reset", seen[1]);
            assertEquals("Close", seen[2]);
            // Six levels in the submenu, TRACE first and WARN fourth.
            assertEquals("Verbosity 6 TRACE WARN", seen[3]);
            // A fresh tab is at TRACE, and the test expects that item drawn in this blue as the
            // mark of the current level.
            assertEquals(new Color(0x0000C0), seen[4]);
            assertEquals("[SQL=4]", listener.heard.toString());
            assertEquals("1 Query", seen[5]);
        }
        finally
        {
            frame.dispose();
        }
    }
}
